/*
 * Shows long toasts from either a string resource id or a literal message; both overloads do
 * nothing when the context is null.
 */
package com.syrevel.valroto.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

public class ToastHelper {

  public static void displayToast(Context context, @StringRes int stringResId) {
    if (context != null) {
      Toast.makeText(context, stringResId, Toast.LENGTH_LONG).show();
    }
  }

  public static void displayToast(Context context, String message) {
    if (context != null) {
      Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
  }
}
