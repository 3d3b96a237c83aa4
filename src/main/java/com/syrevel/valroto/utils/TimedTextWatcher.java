/*
 * Calls the action with the new text on every change and schedules the runnable one second after
 * each edit. Every change first cancels the runnable queued by the previous edit, so the runnable
 * runs once the text has stayed unchanged for WAIT_TIME.
 */
package com.syrevel.valroto.utils;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;

public class TimedTextWatcher extends SimpleTextWatcher {

    public interface OnTextChangedAction {
        void performAction(String newText);
    }

    private static final long WAIT_TIME = 1000;
    private OnTextChangedAction action;
    private Runnable runnable;
    private Handler delayUpdate = new Handler();

    public TimedTextWatcher(@NonNull Runnable runnable, @NonNull OnTextChangedAction action) {
        this.runnable = runnable;
        this.action = action;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (delayUpdate != null) {
            delayUpdate.removeCallbacks(runnable);
        }
        action.performAction(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This new Handler is bound to the current thread's Looper, and the next onTextChanged
        // cancels the runnable through this same Handler.
        delayUpdate = new Handler();
        delayUpdate.postDelayed(runnable, WAIT_TIME);
    }

}
