/*
 * Drives the tutorial video screen through its shadow VideoView, which does not prepare or fail by
 * itself. The tests therefore call the prepared and error listeners the activity registered. One
 * test checks the clip's URI, autoplay, and that a rotation keeps the position but leaves playback
 * paused. The other checks that a playback error shows a dialog whose button closes the screen.
 */
package com.valroto.dudesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.VideoView;

import com.valroto.dudesdk.activities.TutorialVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class TutorialVideoActivityTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own set-up activity,
     * started with the bundled clip's resource id.
     */
    private final ActivityController<TutorialVideoActivity> controller = Robolectric.buildActivity(TutorialVideoActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), TutorialVideoActivity.class)
                    .putExtra(TutorialVideoActivity.VIDEO_RESOURCE_KEY, R.raw.tutorial_video)).setup();

    /**
     * The view is looked up through controller.get() on every call, so it follows the activity
     * recreated by a configuration change.
     */
    private VideoView view() {
        return controller.get().findViewById(R.id.video_view);
    }

    private ShadowVideoView video() {
        return shadowOf(view());
    }

    @Test
    public void playsTheClipAndKeepsItsPlaceOnRotation() {
        assertEquals("android.resource://com.syrevel.valroto/" + R.raw.tutorial_video, video().getVideoURIString());
        // Playback starts only once the prepared listener runs, and the test invokes it itself.
        video().getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        view().seekTo(4200);

        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // After the configuration change, the recreated screen is prepared again. It must seek
        // back to 4200 ms and stay paused instead of restarting.
        controller.configurationChange(landscape);
        video().getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(4200, view().getCurrentPosition());
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
    }

    @Test
    public void playbackErrorShowsDialogAndGoBackCloses() {
        // A playback error shows the dialog, and its positive button finishes the activity once
        // the looper runs.
        video().getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The video could not be played.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }
}
