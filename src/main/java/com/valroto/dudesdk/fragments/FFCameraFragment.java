package com.valroto.dudesdk.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.utils.CameraUtils;
import com.valroto.dudesdk.utils.FFFileUtils;
import com.valroto.dudesdk.views.FFCameraPreview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Displays a full screen view of the device camera.
 */
public final class FFCameraFragment extends Fragment {

    /**
     * The key for the Uri of the taken picture, if successful.
     */
    public static final String EXTRA_PICTURE_URI = "com.valroto.dudesdk.fragments.EXTRA_PICTURE_URI";

    /**
     * The broadcast string for communicating with the containing Activity.
     */
    public static final String PICTURE_BROADCAST = "com.valroto.dudesdk.fragments.PICTURE_BROADCAST";

    /**
     * The date and time format for file name suffixes, when creating files for photographs.
     */
    public static final String DATE_TIME_FILE_NAME_FORMAT = "yyyyMMddHHmmss";

    /**
     * Used for appending file name suffixes, when creating files for photographs.
     */
    public static final SimpleDateFormat fileNameFormatter = new SimpleDateFormat(DATE_TIME_FILE_NAME_FORMAT, Locale.getDefault());

    /**
     * The file prefix, when creating files for photographs.
     */
    public static final String FILE_PREFIX = "IMG_";

    /**
     * The file extension, when creating files for photographs.
     */
    public static final String FILE_EXTENSION = ".jpg";

    /**
     * The {@link android.content.pm.PackageManager} permission request code.
     */
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 1009;

    /**
     * The {@link Camera} object.
     */
    private Camera camera;

    /**
     * The frame that holds the {@link FFCameraPreview}.
     */
    private FrameLayout preview;

    /**
     * Confirmation icon.
     */
    private ImageView usePhotoIcon;

    /**
     * Take photo icon.
     */
    private ImageView shutterIcon;

    /**
     * Uri of the taken picture.
     */
    private Uri pictureUri;

    /**
     * Indicates if the user has granted camera permission.
     */
    private boolean permissionGranted = false;

    /**
     * Displayed while the taken picture is being saved to a file.
     */
    public ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_ff_camera, container, false);

        // The fragment instance survives configuration changes such as rotation, so camera,
        // pictureUri and permissionGranted survive too. Views are still rebuilt here, which is why
        // every view field is looked up again.
        setRetainInstance(true);

        preview = view.findViewById(R.id.ff_camera_preview);
        shutterIcon = view.findViewById(R.id.ff_shutter_button);
        progressBar = view.findViewById(R.id.ff_camera_progress_bar);
        usePhotoIcon = view.findViewById(R.id.ff_use_photo_icon);
        usePhotoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pictureUri is set only after a successful save, and this icon becomes visible
                // only then, so the result carries a written file.
                Intent intent = new Intent();
                intent.putExtra(EXTRA_PICTURE_URI, pictureUri);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        // if permission granted, show camera
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The camera is not opened here when permission is missing. onRequestPermissionsResult
            // sets it up once the permission is granted.
            requestPermissions(new String[] {Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        } else {
            permissionGranted = true;
            setUpCameraView();
        }

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST_CODE:
                // One denied entry counts as failure. An empty grantResults means the request was
                // interrupted, and counts as failure too.
                boolean requestFailed = grantResults.length == 0;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        requestFailed = true;
                        break;
                    }
                }
                if (requestFailed) {
                    showErrorDialog(R.string.ff_camera_required, R.string.ff_camera_permission_refused);
                } else {
                    permissionGranted = true;
                    setUpCameraView();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Displays an {@link android.support.v7.app.AlertDialog}. If the user clicks OK, or cancels, finishes the current Activity.
     *
     * @param title - Title resource id.
     * @param message - Message resource id.
     */
    public void showErrorDialog(@StringRes int title, @StringRes int message) {
        // Both OK and cancel finish the activity, so the screen never stays open without a camera
        // or without permission.
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                })
                .show();
    }

    /**
     * Toggles the visibility of the {@link FFCameraFragment#shutterIcon}, and the clicklistener of the
     * {@link FFCameraFragment#preview}.
     *
     * @param showProgressBar - If true, hides the shutterIcon and disables the preview's clicklistener.
     */
    private void toggleOverlayVisibility(boolean showProgressBar) {
        // hide shutter icon, while we are saving the picture
        shutterIcon.setVisibility(showProgressBar ? View.INVISIBLE : View.VISIBLE);
        // disable clicklistener, while we are saving the picture
        preview.setOnClickListener(showProgressBar ? null : takePicture);
    }

    /**
     * Loads an instance of the current device's {@link android.hardware.Camera}, and creates an instance of {@link com.valroto.dudesdk.views.FFCameraPreview}.
     * If the camera fails to load, a dialog view will display, and the user cannot use this screen.
     */
    public void setUpCameraView() {
        // onPause releases the camera and sets this field to null, so a fresh instance is fetched
        // after each resume.
        if (camera == null) {
            camera = CameraUtils.getCameraInstance(getActivity());
        }
        if(camera != null) {
            // A new preview view is added on every call. onPause removes all children, so previews
            // do not stack up across pause and resume.
            FFCameraPreview cameraPreview = new FFCameraPreview(getActivity(), camera);
            preview.addView(cameraPreview);
            preview.setOnClickListener(takePicture);
        } else { // if there is camera error, disable snap
            showErrorDialog(R.string.ff_camera_error, R.string.ff_camera_load_failed);
        }
    }

    /**
     * Removes the {@link FFCameraPreview}, and {@link android.hardware.Camera} instance.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Because the Camera object is a shared resource, it's very important to release it when the activity is paused.
        preview.removeAllViews();
        CameraUtils.releaseCamera(camera);
        // Setting the field to null after release tells onResume and setUpCameraView to acquire
        // the camera again.
        camera = null;
    }

    /**
     * if {@link FFCameraFragment#permissionGranted} is true, and {@link FFCameraFragment#camera} is null, calls {@link FFCameraFragment#setUpCameraView()}.
     * Resets the shutterIcon and usePhotoIcon visibilities, and removes any old files, if they exist.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The permissionGranted check stops the camera from opening before permission exists. On
        // the first resume after onCreateView, the camera is already set and is not opened twice.
        if (permissionGranted && camera == null) {
            setUpCameraView();
        }

        // reset the visibility of the shutterIcon and usePhotoIcon
        toggleOverlayVisibility(false);
        // After a pause, a picture that was saved but not confirmed is dropped. Its icon is hidden
        // here and the file is deleted below.
        usePhotoIcon.setVisibility(View.INVISIBLE);

        if (pictureUri != null) {
            CameraUtils.deletePicture(pictureUri);
        }
    }

    /**
     * {@link android.hardware.Camera.PictureCallback} instance.
     * Locks the screen orientation and saves the taken picture to a file in the background.
     */
    private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, final Camera camera) {
            // hide shutter icon while saving picture
            toggleOverlayVisibility(true);

            // lock screen orientation while saving picture
            int orientation = getActivity().getResources().getConfiguration().orientation;
            // Pins the orientation the photo was taken in while saving. restartCameraPreview
            // releases it with SCREEN_ORIENTATION_UNSPECIFIED.
            getActivity().setRequestedOrientation(orientation == Configuration.ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // save picture to file in background thread
            new SavePicture().execute(data);
        }
    };

    /**
     * Used for saving the byte array from a {@link Camera.PictureCallback} to a file.
     */
    private class SavePicture extends AsyncTask<byte[], Void, Uri> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Uri doInBackground(byte[]... data) {
            // execute is always called with a single array, so only the first element is saved.
            return savePictureToFile(data[0]);
        }

        @Override
        protected void onPostExecute(Uri uri) {
            // The bar is hidden on failure too. In that case the preview was already restarted
            // from savePictureToFile.
            progressBar.setVisibility(View.GONE);
            if (uri != null) {
                pictureUri = uri;
                usePhotoIcon.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * {@link View.OnClickListener} instance.
     */
    private final View.OnClickListener takePicture = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // takePicture stops the preview until restartCameraPreview calls startPreview
                // again. toggleOverlayVisibility(true) removes this listener while a picture is
                // being saved. Any exception shows the same save-failed toast.
                camera.takePicture(null, null, pictureCallback);
            }
            catch (Exception e){
                Toast.makeText(getActivity(), R.string.ff_save_picture_failed, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Creates a {@link File} for the picture, and attempts to write it to the file.
     *
     * @param bytes - {@link FFCameraFragment#pictureCallback}'s byte[].
     *
     * @return Uri of the created File, or null, if the write failed.
     */
    private Uri savePictureToFile(byte[] bytes) {
        // The name is IMG_, then 14 digits (year, month, day, hour, minute, second), then .jpg. A
        // second picture taken in the same second gets the same name, and opening the stream
        // truncates the earlier file.
        String fileName = FILE_PREFIX + fileNameFormatter.format(new Date()) + FILE_EXTENSION;
        final File pictureFile = new File(FFFileUtils.getPictureAndResizeDirectory(getActivity()), fileName);
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(pictureFile);
            fos.write(bytes);
            return Uri.fromFile(pictureFile);
        } catch (IOException e) {
            e.printStackTrace();
            // This runs on the AsyncTask's background thread, so the toast and the view reset are
            // posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), R.string.ff_save_picture_failed, Toast.LENGTH_LONG).show();
                    // views may only be touched on the UI thread; the preview that takePicture
                    // stopped starts again and the orientation is unlocked, as for a retake
                    restartCameraPreview();
                }
            });
        } finally {
            // fos is null when the constructor threw, so there is nothing to close.
            if (fos != null) {
                FFFileUtils.cleanUpOutputStream(fos);
            }
        }

        // Reached only after an IOException. A null result makes onPostExecute leave pictureUri
        // and the confirm icon unchanged.
        return null;
    }

    /**
     * @return True if {@link FFCameraFragment#usePhotoIcon} is visible.
     */
    public boolean isWaitingOnConfirmation() {
        // True only between a successful save and the next restartCameraPreview or onResume.
        return usePhotoIcon.getVisibility() == View.VISIBLE;
    }

    /**
     * Resets the camera preview.
     */
    public void restartCameraPreview() {
        // Undoes the orientation lock set in pictureCallback. camera must be non-null, so call
        // this only while the fragment is resumed.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        toggleOverlayVisibility(false);
        CameraUtils.deletePicture(pictureUri);
        pictureUri = null;
        usePhotoIcon.setVisibility(View.GONE);
        // Restarts the preview that takePicture stopped.
        camera.startPreview();
    }

}
