/*
 * Both methods get the InputMethodManager from a context and return quietly when it is
 * unavailable.
 */
package com.valroto.dudesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard. Both methods ignore null arguments.
 */
public class KeyboardUtils
{
    public static void closeKeyboard(View view)
    {
        if (view == null)
        {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            // The view's window token names the window to hide the keyboard from; a view not
            // attached to a window has none.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void openKeyboard(Activity activity, View view)
    {
        if (activity == null || view == null)
        {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            // SHOW_IMPLICIT marks the request as not made explicitly by the user.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
