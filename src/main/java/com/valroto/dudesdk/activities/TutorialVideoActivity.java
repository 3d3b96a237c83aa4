/*
 * Plays a video from the app's own raw resources, whose resource id arrives as an intent extra,
 * with a standard media controller. The playback position is saved when the activity's state is
 * saved and read back on restore, and the prepared listener seeks to it once the video is ready.
 * Any playback error, or a failure while setting up the source, shows a non-cancelable dialog
 * whose only button closes the activity.
 */
package com.valroto.dudesdk.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valroto.dudesdk.R;

/**
 * Activity for displaying tutorial videos. The activity takes the resource id of the res/raw
 * resource of the tutorial video.
 */
public final class TutorialVideoActivity
        extends AppCompatActivity {

    public static final String VIDEO_RESOURCE_KEY = "com.valroto.dudesdk.activities.VIDEO_RESOURCE_KEY";
    private static final String VIDEO_POSITION_KEY = "position";

    private MediaController mediaController;
    private VideoView videoView;

    /**
     * Position in milliseconds to seek to when the video is prepared; 0 means play from the start,
     * any other value comes from restored state.
     */
    private int position = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial_video);

        final Intent intent = getIntent();
        final int videoResourceId;
        if (intent != null) {
            // A missing extra or a null intent both give -1, which is put into the resource URI as
            // it is.
            videoResourceId = intent.getIntExtra(VIDEO_RESOURCE_KEY, -1);
        } else {
            videoResourceId = -1;
        }

        if (mediaController == null) {
            mediaController = new MediaController(this);
        }

        videoView = findViewById(R.id.video_view);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                // For example, a restored position of 12000 seeks to 12 seconds and stays paused,
                // while a fresh start at 0 begins playing.
                videoView.seekTo(position);
                if (position == 0) {
                    videoView.start();
                } else {
                    videoView.pause();
                }
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(final MediaPlayer mediaPlayer,
                                   final int what, final int extra) {
                videoView.suspend();
                mediaPlayer.release();
                showAlertDialog();
                // Returning true marks the error as handled, so the VideoView does not go on to
                // call a completion listener.
                return true;
            }
        });

        try {
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + videoResourceId));
        }
        catch (final Exception e) {
            e.printStackTrace();
            showAlertDialog();
        }
    }

    private void showAlertDialog() {
        // Because the dialog can't be cancelled, the button is the only way to dismiss it, and it
        // also finishes the activity.
        new AlertDialog.Builder(this).setTitle(R.string.tutorial_video_error_title)
                .setCancelable(false)
                .setMessage(getString(R.string.tutorial_video_error_message))
                .setPositiveButton(R.string.tutorial_video_error_go_back,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).show();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outStateBundle) {
        // Reads the position before pausing; on restore it is seeked to again when the video is
        // prepared.
        outStateBundle.putInt(VIDEO_POSITION_KEY, videoView.getCurrentPosition());
        videoView.pause();
        super.onSaveInstanceState(outStateBundle);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle inStateBundle) {
        super.onRestoreInstanceState(inStateBundle);
        // getInt gives 0 when the key is absent, which the prepared listener treats as
        // start-and-play.
        position = inStateBundle.getInt(VIDEO_POSITION_KEY);
        videoView.seekTo(position);
    }
}
