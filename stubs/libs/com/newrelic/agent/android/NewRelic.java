/*
 * Stand-in for com.newrelic.agent.android.NewRelic of the New Relic Android agent, which no Maven
 * registry serves. It has only what the app uses (NewRelicTracking): recordEvent, which logs the
 * event instead of sending it to the analytics service.
 */
package com.newrelic.agent.android;

import android.util.Log;

import java.util.Map;

public class NewRelic {

    private static final String TAG = "NewRelic";

    /**
     * Logs the event type and attributes. Always returns true, as the agent does for a recorded
     * event.
     */
    public static boolean recordEvent(String eventType, Map<String, Object> eventAttributes) {
        Log.i(TAG, "recordEvent " + eventType + " " + eventAttributes);
        return true;
    }
}
