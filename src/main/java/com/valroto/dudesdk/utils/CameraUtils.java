/*
 * Opens camera 0 with its preview orientation and picture rotation matched to the current screen
 * rotation, and turns on continuous-picture focus when the camera supports it. The rotation it
 * computes is kept in the static CAMERA_ROTATION_DEGREES. Other helpers release a camera, delete a
 * single picture by Uri, or delete every file in the resize directory on a background task.
 */
package com.valroto.dudesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.view.Surface;

import java.io.File;

public final class CameraUtils {
    /**
     * Static and mutable: it holds the value last computed in setCameraRotation and stays 0 until
     * a camera has been opened.
     */
    public static int CAMERA_ROTATION_DEGREES = 0;

    public static Camera getCameraInstance(Activity activity) {
        Camera c = null;
        try {
            // If open succeeds but a later step throws, the camera that was opened is still
            // returned, only partly configured.
            c = Camera.open(0);
            setCameraRotation(c, activity);
            Camera.Parameters parameters = c.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            parameters.setRotation(CAMERA_ROTATION_DEGREES);
            c.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    private static void setCameraRotation(Camera camera, Activity context) {
        int rotation = 0;
        switch (context.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        // Adding 360 keeps the result non-negative. For a sensor at 90 and ROTATION_0 this gives
        // 90. For a sensor at 0 and ROTATION_270 it gives (0 - 270 + 360) % 360 = 90.
        CAMERA_ROTATION_DEGREES = (info.orientation - rotation + 360) % 360;
        //Set the rotation to rotate the preview on screen
        camera.setDisplayOrientation(CAMERA_ROTATION_DEGREES);
    }

    public static void releaseCamera(Camera camera) {
        if (camera != null) {
            // The preview is stopped and its callback cleared before release.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
        }
    }

    public static void deleteAllPictures(@NonNull Context context) {
        File pictureDirectory = FFFileUtils.getPictureAndResizeDirectory(context);
        if (pictureDirectory != null) {
            // The names are listed now and deleted later on a worker thread. Files added in
            // between are kept.
            String[] fileNames = pictureDirectory.list();
            new DeleteAllPictures(pictureDirectory).execute(fileNames);
        }
    }

    /**
     * Returns false when the file is missing, cannot be deleted, or building it throws.
     */
    public static boolean deletePicture(@NonNull Uri picture) {
        boolean deleted = false;
        try {
            File file = new File(picture.getPath());
            deleted = file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deleted;
    }

    private static class DeleteAllPictures extends AsyncTask<String[], Void, Void> {
        private File pictureDir;

        public DeleteAllPictures(File pictureDirs) {
            pictureDir = pictureDirs;
        }

        @Override
        protected Void doInBackground(String[]... files) {
            // Only the names in the array are deleted, and each delete result is ignored.
            for (String file : files[0]) {
                File fileToBeDeleted = new File(pictureDir, file);
                fileToBeDeleted.delete();
            }
            return null;
        }
    }
}
