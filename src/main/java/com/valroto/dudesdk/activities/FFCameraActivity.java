/*
 * Hosts the camera fragment and routes Back to it: while the fragment waits on confirmation of a
 * taken picture, Back returns to the live preview instead of closing the activity.
 */
package com.valroto.dudesdk.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.fragments.FFCameraFragment;
import com.valroto.dudesdk.utils.NavigationUtils;

/**
 * Displays a full screen view of the device camera through an FFCameraFragment, which sets this
 * activity's result.
 */
public class FFCameraActivity extends AppCompatActivity {
    /**
     * Used both to add the fragment and to find it again in onBackPressed, so the two uses must
     * stay the same tag.
     */
    private static final String TAG_CAMERA_FRAGMENT = "com.valroto.dudesdk.fragments.TAG_FF_CAMERA_FRAGMENT";

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ff_camera);

        // The fragment is retained, so it is only added on the first start.
        if (savedInstanceState == null) {
            NavigationUtils.addFragment(getSupportFragmentManager(), new FFCameraFragment(), R.id.ff_camera_fragment,
                    TAG_CAMERA_FRAGMENT, false);
        }
    }

    /**
     * While a taken picture waits for confirmation, Back discards it and shows the preview again.
     */
    @Override
    public void onBackPressed() {
        // The lookup by tag gives null if no fragment was added under it, and Back then closes the
        // activity as usual.
        final FFCameraFragment fragment = (FFCameraFragment) getSupportFragmentManager().findFragmentByTag(TAG_CAMERA_FRAGMENT);
        if (fragment != null && fragment.isWaitingOnConfirmation()) {
            fragment.restartCameraPreview();
        } else {
            super.onBackPressed();
        }
    }
}
