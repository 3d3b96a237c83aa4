package com.valroto.dudesdk.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.adapters.FFGalleryAdapter;
import com.valroto.dudesdk.utils.CameraUtils;
import com.valroto.dudesdk.utils.FFFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Displays the photos in the users photo gallery and resizes the selected one
 *
 */
public final class FFGalleryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The current picture uri, after resizing and/or rotating
     */
    private Uri pictureUri;

    /**
     * Key for checking if we have already requested permission
     */
    private static final String KEY_REQUESTING_PERMISSION = "com.valroto.dudesdk.fragments.KEY_REQUESTING_PERMISSION";

    /**
     * Key for saving from gallery
     */
    private static final String KEY_FROM_GALLERY = "com.valroto.dudesdk.fragments.KEY_FROM_GALLERY";

    /**
     * Request code for READ_EXTERNAL permission
     */
    public static final int READ_EXTERNAL_REQUEST_CODE = 1013;

    /**
     * Request code for taking a picture
     */
    public static final int TAKE_PHOTO_REQUEST_CODE = 1019;

    /**
     * Request code for taking a signature
     */
    public static final int SIGNATURE_REQUEST_CODE = 1021;

    /**
     * Flag that holds if we are already requesting permission
     */
    private boolean requestingPermission = false;

    /**
     * Does the current picture come from the gallery
     */
    private boolean fromGallery = false;

    /**
     * Loader id
     */
    private static final int LOAD_PICTURES = 1;

    /**
     * The maximum length of the picture width or height
     */
    private static final int MAX_DIMENSION = 520;

    /**
     * The compression quality 0 - 100, 0 being the worst, and 100 being the best
     */
    private static final int COMPRESSION_QUALITY = 50;

    /**
     * The number of columns in the gallery if its not a tablet
     */
    private static final int NUM_COLUMNS_PHONE = 3;

    /**
     * The number of columns in the gallery on a tablet
     */
    private static final int NUM_COLUMNS_TABLET = 5;

    /**
     * Adapter for the gallery
     */
    private FFGalleryAdapter galleryAdapter;

    /**
     * Progress bar
     */
    public ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ff_gallery, container, false);
        // The instance is retained across configuration changes, so fields survive rotation; the
        // saved bundle below covers recreation after the process is killed.
        setRetainInstance(true);

        // The flags are restored so a recreated fragment does not fire a second permission request
        // while the first dialog is still showing.
        if (savedInstanceState != null) {
            requestingPermission = savedInstanceState.getBoolean(KEY_REQUESTING_PERMISSION);
            fromGallery = savedInstanceState.getBoolean(KEY_FROM_GALLERY);
        }

        RecyclerView galleryRecycler = view.findViewById(R.id.ff_gallery_list);
        galleryAdapter = new FFGalleryAdapter(this);
        galleryRecycler.setAdapter(galleryAdapter);

        //Set the span count based on if its a tablet or not
        final int spanCount = getResources().getBoolean(R.bool.is_tablet) ? NUM_COLUMNS_TABLET : NUM_COLUMNS_PHONE;
        galleryRecycler.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));

        //Setup the progress bar
        progressBar = view.findViewById(R.id.ff_gallery_progress_bar);

        // Without permission the loader is not started here; onRequestPermissionsResult starts it
        // once every permission is granted. If the request is denied, the gallery stays empty.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED && !requestingPermission) {
            requestingPermission = true;
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_REQUEST_CODE);
        } else if (!requestingPermission){
            getLoaderManager().restartLoader(LOAD_PICTURES, null, this);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both flags must be saved here for the restore in onCreateView to work.
        outState.putBoolean(KEY_REQUESTING_PERMISSION, requestingPermission);
        outState.putBoolean(KEY_FROM_GALLERY, fromGallery);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Any non-granted entry blocks loading. An empty grantResults array means the request was
        // interrupted, so it blocks loading too.
        if (requestCode == READ_EXTERNAL_REQUEST_CODE) {
            boolean permissionDenied = grantResults.length == 0;

            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    permissionDenied = true;
                    break;
                }
            }

            // Cleared whatever the outcome, so the next onCreateView may ask again.
            requestingPermission = false;

            if (!permissionDenied) {
                getLoaderManager().restartLoader(LOAD_PICTURES, null, this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK && requestCode == TAKE_PHOTO_REQUEST_CODE) {

            if (data != null) {
                // Only the URI is passed on; the resize task deletes this camera file afterwards
                // because fromGallery stays false on this path.
                final Uri pictureUri = data.getParcelableExtra("com.valroto.dudesdk.fragments.EXTRA_PICTURE_URI");
                new ResizeRotateAndCompress().execute(pictureUri);
            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == SIGNATURE_REQUEST_CODE) {

            if (data != null) {
                final Uri signatureUri = data.getParcelableExtra("com.valroto.dudesdk.signature.EXTRA_SIGNATURE_URI");
                new ResizeRotateAndCompress().execute(signatureUri);
            }
        }
    }

    /**
     * Broadcast the picture uri back to the calling activity. NOTE: We do this in onDetach because we only want
     * to broadcast the final resized/rotated picture. The retained fragment also detaches when the screen turns;
     * only the detach of the finishing gallery broadcasts.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity().isFinishing()) {
            broadcastPictureUri();
        }
    }

    /**
     * Broadcast the picture Uri back to the caller
     */
    private void broadcastPictureUri() {
        Intent broadcastIntent = new Intent("com.valroto.dudesdk.fragments.PICTURE_BROADCAST");

        if (pictureUri != null) {
            broadcastIntent.putExtra("com.valroto.dudesdk.fragments.EXTRA_PICTURE_URI", pictureUri);
        }

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);
    }

    /**
     * A Gallery picture has been selected. Resize it, save the uri and finish
     *
     * @param uri the picture that was selected
     */
    public void onPictureSelected(Uri uri) {
        fromGallery = true;
        new ResizeRotateAndCompress().execute(uri);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Loader<Cursor> loader = null;

        // Shows the spinner and queries file paths of all external images, newest first by
        // DATE_TAKEN.
        if (id == LOAD_PICTURES) {
            progressBar.setVisibility(View.VISIBLE);
            String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            loader = new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                    null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader owns the cursor and hands it over again when the gallery starts again; only a
        // fresh cursor, still before its first row, is read, so each moveToNext advances one row
        // per index and the pictures are added once.
        if (data != null && data.isBeforeFirst()) {
            List<Uri> mImages = new ArrayList<>(data.getCount());

            // loop over cursor and add images to the list
            for (int index = 0; index < data.getCount(); index++) {
                data.moveToNext();
                final int DATA_COLUMN = data.getColumnIndex(MediaStore.Images.Media.DATA);

                String imageLocation = data.getString(DATA_COLUMN);

                // Rows with a null or empty path, and paths getFullPath rejects, are skipped, so
                // the list can be shorter than getCount().
                if (!TextUtils.isEmpty(imageLocation)) {
                    Uri imageUri = Uri.parse(imageLocation);
                    imageUri = getFullPath(imageUri);
                    if (imageUri != null) {
                        mImages.add(imageUri);
                    }
                }
            }
            progressBar.setVisibility(View.GONE);
            galleryAdapter.addAll(mImages);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Tries to resolve the full path of the image uri
     * @param partialPath the uri to resolve
     * @return the uri absolute path
     */
    @Nullable
    private Uri getFullPath(Uri partialPath){

        if (partialPath == null || TextUtils.isEmpty(partialPath.getPath())) {
            return null;
        }

        return Uri.fromFile(new File(partialPath.getPath()));
    }

    /**
     * Gets the rotation degrees of the picture based on the EXIF data
     *
     * @param filePath the file path to get the exif data from
     * @return the rotation degrees
     */
    private float getRotationDegrees(String filePath) {

        float rotationInDegrees = 0;
        int exifOrientation = -1;

        try {
            ExifInterface exif = new ExifInterface(filePath);
            exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationInDegrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationInDegrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationInDegrees = 270;
                break;
        }

        return rotationInDegrees;
    }

    /**
     * Gets the factor to sample the image by
     */
    private int getInSampleSize(int height, int width) {
        return Math.max(width / MAX_DIMENSION, height / MAX_DIMENSION);
    }

    /**
     * Sample the image so that its not using up a ton of memory
     *
     * @param mOriginalImagePath the image location
     * @return the sampled bitmap
     */
    private Bitmap getSampledBitmap(Uri mOriginalImagePath) {
        // resize the image
        File file = new File(mOriginalImagePath.getPath());
        FileInputStream inputStream = null;

        // Two passes: the first reads only the bounds to pick inSampleSize, the second decodes the
        // pixels. The stream is reopened because the first decode consumed it.
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            inputStream = new FileInputStream(file);

            BitmapFactory.decodeStream(inputStream, null, o);
            FFFileUtils.cleanUpInputStream(inputStream);
            o.inSampleSize = getInSampleSize(o.outHeight, o.outWidth);
            o.inJustDecodeBounds = false;
            inputStream = new FileInputStream(file);

            // Returns null if the file cannot be opened or decoded; the caller turns that into an
            // error.
            return BitmapFactory.decodeStream(inputStream, null, o);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } finally {
            if (inputStream != null) {
                FFFileUtils.cleanUpInputStream(inputStream);
            }
        }

        return null;
    }

    /**
     * Scales the picture and preserves aspect ratio
     *
     * @param bitmap the bitmap to scale
     * @return the scaled bitmap
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {

        // widthBitmap and heightBitmap are used later for scaling down the bitmap
        int widthBitmap = bitmap.getWidth();
        int heightBitmap = bitmap.getHeight();

        int scaledWidth;
        int scaledHeight;

        if (widthBitmap > heightBitmap) {
            float scaledFactor = (float) widthBitmap / MAX_DIMENSION;
            scaledWidth = MAX_DIMENSION;
            scaledHeight = (int) (heightBitmap / scaledFactor);
        } else if (heightBitmap > widthBitmap) {
            float scaledFactor = (float) heightBitmap / MAX_DIMENSION;
            scaledHeight = MAX_DIMENSION;
            scaledWidth = (int) (widthBitmap / scaledFactor);
        } else {
            scaledWidth = MAX_DIMENSION;
            scaledHeight = MAX_DIMENSION;
        }

        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }

    /**
     * Rotates the bitmap
     *
     * @param bitmap          the bitmap to rotate
     * @param rotationDegrees the degrees to rotate
     * @return the rotated bitmap
     */
    private Bitmap rotateBitmap(Bitmap bitmap, float rotationDegrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);
        // Rotating 90 or 270 degrees swaps width and height, so the long side stays at
        // MAX_DIMENSION.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Private inner class used to resize and rotate the image from the camera
     */
    private final class ResizeRotateAndCompress extends AsyncTask<Uri, Void, Uri> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Uri doInBackground(Uri... photos) {

            FileOutputStream outputStream = null;
            Uri fileUri = null;
            // The name is built from the current time plus an "rc" suffix, so it differs from the
            // source file name.
            final String currentTime = FFCameraFragment.fileNameFormatter.format(new Date());
            final String photoFileName = "IMG_" + currentTime + "rc.jpg";
            File rotateAndResizeFile = new File(FFFileUtils.getPictureAndResizeDirectory(getActivity()), photoFileName);

            try {
                //Get bitmap and load into memory
                Bitmap scaledBitmap = getSampledBitmap(photos[0]);

                // Turns a failed decode into the catch path, so the user sees the error toast.
                if (scaledBitmap == null) {
                    throw new NullPointerException("The picture bitmap is null");
                }

                //Get the rotation degrees from the exif data
                float rotationDegrees = getRotationDegrees(photos[0].getPath());

                //Scale the bitmap
                scaledBitmap = scaleBitmap(scaledBitmap);

                //Rotate the bitmap
                if (rotationDegrees > 0) {
                    // Rotation is applied after scaling because it only uses the EXIF value read
                    // from the source file.
                    scaledBitmap = rotateBitmap(scaledBitmap, rotationDegrees);
                }

                //Compress to a file
                outputStream = new FileOutputStream(rotateAndResizeFile);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESSION_QUALITY, outputStream);
                fileUri = Uri.fromFile(rotateAndResizeFile);

            } catch (Exception ex) {
                ex.printStackTrace();

                // doInBackground runs off the main thread, so the toast is posted to the UI
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), R.string.ff_error_formatting, Toast.LENGTH_LONG).show();
                    }
                });

            } finally {

                //Delete the taken picture
                if (!fromGallery) {
                    // Camera pictures are deleted whether or not processing succeeded; gallery
                    // pictures are never deleted. fromGallery is never reset once set.
                    CameraUtils.deletePicture(photos[0]);
                }

                if (outputStream != null) {
                    FFFileUtils.cleanUpOutputStream(outputStream);
                }
            }

            // Null on any failure.
            return fileUri;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            progressBar.setVisibility(View.GONE);
            // Must be set before finish(), so the broadcast in onDetach carries the result. The
            // activity finishes even when uri is null; once the user has closed it, the fragment is
            // detached and there is nothing left to finish.
            pictureUri = uri;
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
