/*
 * Builds the app's standard dialogs: a two-button error alert that is shown at once, and a
 * blocking progress dialog that is returned for the caller to show and dismiss.
 */
package com.syrevel.valroto.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

import com.syrevel.valroto.R;

public class DialogHelper {

    /**
     * The cancel button hands clicks straight to cancelListener, while the "fix this" button first
     * dismisses the dialog and then calls listener only if one was given.
     */
    public static void showErrorDialog(Context context, String message, @Nullable final DialogInterface.OnClickListener listener, @NonNull DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.error_dialog_title)
                .setMessage(message)
                .setNegativeButton(R.string.cancel_editing, cancelListener)
                .setPositiveButton(R.string.fix_this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                })
                .show();
    }

    public static ProgressDialog getProgressDialog(@StringRes int id, Context context){
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(id));
        // Not cancelable, so back presses and outside taps leave it showing, and the caller must
        // dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);

        return progressDialog;
    }
}
