package com.valroto.dudesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.valroto.dudesdk.activities.FFDeprecationActivity;
import com.valroto.dudesdk.models.FFDeprecationModel;

/**
 * Shows a deprecation notice whose form is chosen by the model's conspicuity.
 */
public final class FFDeprecationUtils {

    public static void showDeprecationNotification(@NonNull Activity activity, @NonNull FFDeprecationModel deprecationModel) {
        // FF_NO_ISSUE means there is nothing to report
        if (deprecationModel.getCode() != FFDeprecationModel.FF_NO_ISSUE) {
            // Only the small, large and full-screen forms show anything. Any other conspicuity
            // with a code other than FF_NO_ISSUE is silently ignored.
            switch (deprecationModel.getConspicuity()) {
                case FFDeprecationModel.FF_SMALL_NOTIFICATION:
                    // small: snackbar
                    View view = activity.findViewById(android.R.id.content);
                    if (view != null) {
                        showSmallDeprecationMessage(view, deprecationModel);
                    }
                    break;
                case FFDeprecationModel.FF_LARGE_NOTIFICATION:
                    // large: dialog
                    showLargeDeprecationMessage(activity, deprecationModel);
                    break;
                case FFDeprecationModel.FF_FULL_SCREEN_NOTIFICATION:
                    // full screen activity
                    FFDeprecationActivity.openActivity(activity, deprecationModel);
                    break;
            }
        }
    }

    private static void showSmallDeprecationMessage(@NonNull View view, @NonNull FFDeprecationModel deprecationModel) {
        // An indefinite snackbar does not time out. Without the OK action added below, nothing in
        // this code dismisses it.
        final Snackbar dep = Snackbar.make(view, deprecationModel.getMessage(), Snackbar.LENGTH_INDEFINITE);
        if (deprecationModel.isDismissible()) {
            dep.setAction(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dep.dismiss();
                }
            });
        }
        dep.show();
    }

    private static void showLargeDeprecationMessage(Context context, FFDeprecationModel deprecationModel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(deprecationModel.getMessage())
                .setTitle(android.R.string.dialog_alert_title);

        // A non-dismissible dialog gets no button, and back or a touch outside does not cancel it.
        builder.setCancelable(deprecationModel.isDismissible());
        if (deprecationModel.isDismissible()) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        // Create the AlertDialog object and show it
        builder.show();
    }
}
