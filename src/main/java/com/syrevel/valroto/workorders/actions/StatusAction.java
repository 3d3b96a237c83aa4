package com.syrevel.valroto.workorders.actions;

import com.syrevel.valroto.R;

/**
 * buttonString and title are string resource ids, and a title of 0 means no title. background is a
 * plain number from 1 to 4, not a resource id.
 */
public enum StatusAction {
    CREATE(R.string.option_create, 4, 0),
    CREATE_AND_COMPLETE(R.string.option_create_and_complete, 2, 0),
    MORE(R.string.option_more, 3, 0),
    COMPLETE(R.string.option_complete, 2, R.string.title_complete),
    PAUSE(R.string.option_pause, 4, R.string.title_pause_work_order),
    START(R.string.option_start, 4, 0),
    REOPEN(R.string.option_reopen, 2, 0),
    VOID(R.string.option_void, 3, 0),
    CLOSE(R.string.option_close, 3, 0),
    ASSIGN(R.string.option_assign, 2, 0),
    /**
     * These three use the same string for both the button and the screen title.
     */
    PLACE_ON_HOLD(R.string.title_place_on_hold, 4, R.string.title_place_on_hold),
    DECLINE(R.string.title_decline, 1, R.string.title_decline),
    DUPLICATE(R.string.title_duplicate, 2, R.string.title_duplicate);

    public final int buttonString;
    public final int background;
    public final int title;

    /**
     * @param buttonString string to display on button
     * @param background   background of button
     * @param title        title to display on screen, 0 for none
     */
    StatusAction(int buttonString, int background, int title) {
        this.buttonString = buttonString;
        this.background = background;
        this.title = title;
    }
}
