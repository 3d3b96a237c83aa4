/*
 * A SurfaceView that registers itself as its holder's callback and drives the given, already
 * opened camera from the surface's lifecycle: creation starts the preview, a change stops and
 * restarts it, and destruction leaves the camera alone. Every camera error is logged, never
 * thrown.
 */
package com.valroto.dudesdk.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the live picture of the given camera. It is not clickable, so taps fall through to the
 * parent, which takes the picture.
 */
public class FFCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = FFCameraPreview.class.getName();
    private final Camera camera;

    public FFCameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        // Without this registration no callback runs and the preview never starts.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    /**
     * The preview is stopped and started again on the changed surface.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Stopping first lets the preview be restarted on the changed surface; a failure here is
        // logged and the restart is still tried.
        try {
            camera.stopPreview();
        } catch (Exception e) {
            Log.w(TAG, "No preview to stop", e);
        }
        startPreview(holder);
    }

    /**
     * The fragment that owns the camera releases it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.w(TAG, "Unable to start the camera preview", e);
        }
    }
}
