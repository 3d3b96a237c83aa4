/*
 * Checks that FFDeprecationUtils.showDeprecationNotification picks its notice from the model's
 * conspicuity. With FF_NO_ISSUE it shows nothing at all. The small level adds a snackbar to the
 * caller's content view, the large level opens an AlertDialog, and full screen starts
 * FFDeprecationActivity. The steps run in order on one caller activity, so each check builds on
 * the state the previous one left.
 */
package com.valroto.dudesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valroto.dudesdk.activities.FFDeprecationActivity;
import com.valroto.dudesdk.models.FFDeprecationModel;
import com.valroto.dudesdk.utils.FFDeprecationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FFDeprecationUtilsTest {

    private final Activity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /**
     * The looper is idled after each call so that notices posted to the main thread exist before
     * the assertions run.
     */
    private void show(int code, int conspicuity, boolean dismissible) {
        FFDeprecationUtils.showDeprecationNotification(caller, new FFDeprecationModel("Please update", code, conspicuity, dismissible));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachConspicuityShowsItsNotice() {
        ViewGroup content = caller.findViewById(android.R.id.content);
        // The child count is recorded so the snackbar can be found as the first view added after
        // it.
        int children = content.getChildCount();
        // Even at full-screen conspicuity, FF_NO_ISSUE must start nothing and show no dialog.
        show(FFDeprecationModel.FF_NO_ISSUE, FFDeprecationModel.FF_FULL_SCREEN_NOTIFICATION, true);
        assertNull(shadowOf(caller).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());

        show(FFDeprecationModel.FF_UPDATE_REQUIRED, FFDeprecationModel.FF_SMALL_NOTIFICATION, true);
        View snackbar = content.getChildAt(children);
        assertEquals("Please update", ((TextView) snackbar.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // Tapping the snackbar action removes it, bringing the content back to its earlier child
        // count.
        snackbar.findViewById(android.support.design.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(children, content.getChildCount());

        show(FFDeprecationModel.FF_UPDATE_REQUIRED, FFDeprecationModel.FF_LARGE_NOTIFICATION, true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        show(FFDeprecationModel.FF_UPDATE_REQUIRED, FFDeprecationModel.FF_FULL_SCREEN_NOTIFICATION, false);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        FFDeprecationActivity screen = Robolectric.buildActivity(FFDeprecationActivity.class, intent).setup().get();
        assertEquals("Please update", ((TextView) screen.findViewById(R.id.ff_deprecation_message)).getText().toString());
        // A notice that cannot be dismissed hides the confirm button and ignores Back, so the
        // screen keeps running.
        assertEquals(View.GONE, screen.findViewById(R.id.ff_deprecation_confirm).getVisibility());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        show(FFDeprecationModel.FF_UPDATE_REQUIRED, FFDeprecationModel.FF_FULL_SCREEN_NOTIFICATION, true);
        screen = Robolectric.buildActivity(FFDeprecationActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // When the notice is dismissible, its confirm button finishes the screen.
        screen.findViewById(R.id.ff_deprecation_confirm).performClick();
        assertTrue(screen.isFinishing());
    }
}
