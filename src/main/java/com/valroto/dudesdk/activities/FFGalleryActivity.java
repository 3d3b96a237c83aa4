/*
 * Sets the layout and nothing more; the fragment comes from the layout itself, so no fragment
 * transaction runs here, unlike the camera and signature activities.
 */
package com.valroto.dudesdk.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.valroto.dudesdk.R;

/**
 * Hosts the FFGalleryFragment of its layout. The fragment takes or picks the picture and
 * broadcasts it when this activity finishes.
 */
public class FFGalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ff_gallery);
    }
}
