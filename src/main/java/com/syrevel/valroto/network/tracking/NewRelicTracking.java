/*
 * Translates work order statuses and status actions into short action labels and sends them to New
 * Relic as custom events. A caller picks a label with one of the two mapping methods, or uses a
 * constant directly, and passes it with an event type to recordEvent, which wraps it in a
 * one-entry attribute map. The StringDef annotations are kept only in source, so lint can check
 * arguments against them, but they do not restrict values at run time.
 */
package com.syrevel.valroto.network.tracking;

import android.support.annotation.StringDef;

import com.newrelic.agent.android.NewRelic;
import com.syrevel.valroto.workorders.WorkOrderStatus;
import com.syrevel.valroto.workorders.actions.StatusAction;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class NewRelicTracking {
    private static final String KEY_ACTION = "Action";

    /**
     * Each event carries exactly one attribute, keyed "Action"; for example recordEvent(TAP,
     * CLOSE) sends type "Android-Tap" with {Action: "Close"}.
     */
    public static void recordEvent(final String type, @ActionTrackingKey final String actionValue) {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_ACTION, actionValue);

        NewRelic.recordEvent(type, map);
    }

    /**
     * Several statuses share a label: ON_HOLD, WAITING_FOR_INFO, WAITING_FUNDING and PART_ON_ORDER
     * all give "On-Hold", and IN_PROGRESS gives "Reopen". STARTED and every status not listed give
     * "Start", and a null status throws NullPointerException at the switch.
     */
    @ActionTrackingKey
    public static String getActionTrackingKeyForWOStatus(final WorkOrderStatus status) {
        switch (status) {
            case ON_HOLD:
            case WAITING_FOR_INFO:
            case WAITING_FUNDING:
            case PART_ON_ORDER:
                return ON_HOLD;
            case DECLINED:
                return DECLINE;
            case IN_PROGRESS:
                return REOPEN;
            case CLOSED:
                return CLOSE;
            case COMPLETE:
                return COMPLETE;
            case PAUSED:
                return PAUSE;
            case VOID:
                return VOID;
            case DUPLICATE:
                return DUPLICATE;
            case STARTED:
            default:
                return START;
        }
    }

    /**
     * Most actions map to the label of the same name, but CREATE_AND_COMPLETE gives
     * "Create-Complete", PLACE_ON_HOLD gives "On-Hold", and any action not listed falls to
     * "Duplicate".
     */
    @ActionTrackingKey
    public static String getActionTrackingKeyForStatusAction(final StatusAction action) {
        switch (action) {
            case ASSIGN:
                return ASSIGN;
            case START:
                return START;
            case MORE:
                return MORE;
            case CLOSE:
                return CLOSE;
            case REOPEN:
                return REOPEN;
            case CREATE:
                return CREATE;
            case COMPLETE:
                return COMPLETE;
            case CREATE_AND_COMPLETE:
                return CREATE_COMPLETE;
            case PAUSE:
                return PAUSE;
            case PLACE_ON_HOLD:
                return ON_HOLD;
            case DECLINE:
                return DECLINE;
            case VOID:
                return VOID;
            default:
                return DUPLICATE;
        }
    }

    //TAPS
    public static final String TAP = "Android-Tap";
    public static final String SWIPE = "Android-Swipe";

    @StringDef({TAP, SWIPE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionTrackingType {
    }

    //KEYS
    public static final String ASSIGN = "Assign";
    public static final String START = "Start";
    public static final String MORE = "More";
    public static final String CLOSE = "Close";
    public static final String REOPEN = "Reopen";
    public static final String CREATE = "Create";
    public static final String COMPLETE = "Complete";
    public static final String CREATE_COMPLETE = "Create-Complete";
    public static final String PAUSE = "Pause";
    public static final String ON_HOLD = "On-Hold";
    public static final String DECLINE = "Decline";
    public static final String VOID = "Void";
    public static final String DUPLICATE = "Duplicate";
    public static final String DONE = "Done";
    public static final String NOT_DONE = "Not-Done";

    /**
     * Lists the accepted action labels, including DONE and NOT_DONE, which neither mapping method
     * returns.
     */
    @StringDef({ASSIGN, DONE, NOT_DONE, START, MORE, CLOSE, REOPEN, CREATE, COMPLETE, CREATE_COMPLETE, PAUSE, ON_HOLD, DECLINE, VOID, DUPLICATE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionTrackingKey {
    }
}
