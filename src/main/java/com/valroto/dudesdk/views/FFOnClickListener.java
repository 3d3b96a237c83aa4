/*
 * Makes the clicked view focusable and focuses it, closes the keyboard, runs performAction, then
 * clears focus and touch-mode focusability again.
 */
package com.valroto.dudesdk.views;

import android.view.View;

import com.valroto.dudesdk.utils.KeyboardUtils;

public abstract class FFOnClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        KeyboardUtils.closeKeyboard(view);

        performAction(view);

        view.clearFocus();
        view.setFocusableInTouchMode(false);
    }

    protected abstract void performAction(View view);
}
