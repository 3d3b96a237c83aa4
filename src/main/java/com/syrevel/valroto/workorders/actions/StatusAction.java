package com.syrevel.valroto.workorders.actions;

import com.syrevel.valroto.R;
import com.valroto.dudesdk.utils.FFColorUtils;

/**
 * buttonString and title are string resource ids, and a title of 0 means no title. background is
 * one of FFColorUtils' background colours, not a resource id.
 */
public enum StatusAction {
    CREATE(R.string.option_create, FFColorUtils.FF_ORANGE_BACKGROUND, 0),
    CREATE_AND_COMPLETE(R.string.option_create_and_complete, FFColorUtils.FF_GREEN_BACKGROUND, 0),
    MORE(R.string.option_more, FFColorUtils.FF_DARK_GRAY_BACKGROUND, 0),
    COMPLETE(R.string.option_complete, FFColorUtils.FF_GREEN_BACKGROUND, R.string.title_complete),
    PAUSE(R.string.option_pause, FFColorUtils.FF_ORANGE_BACKGROUND, R.string.title_pause_work_order),
    START(R.string.option_start, FFColorUtils.FF_ORANGE_BACKGROUND, 0),
    REOPEN(R.string.option_reopen, FFColorUtils.FF_GREEN_BACKGROUND, 0),
    VOID(R.string.option_void, FFColorUtils.FF_DARK_GRAY_BACKGROUND, 0),
    CLOSE(R.string.option_close, FFColorUtils.FF_DARK_GRAY_BACKGROUND, 0),
    ASSIGN(R.string.option_assign, FFColorUtils.FF_GREEN_BACKGROUND, 0),
    /**
     * These three use the same string for both the button and the screen title.
     */
    PLACE_ON_HOLD(R.string.title_place_on_hold, FFColorUtils.FF_ORANGE_BACKGROUND, R.string.title_place_on_hold),
    DECLINE(R.string.title_decline, FFColorUtils.FF_RED_BACKGROUND, R.string.title_decline),
    DUPLICATE(R.string.title_duplicate, FFColorUtils.FF_GREEN_BACKGROUND, R.string.title_duplicate);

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
