/*
 * Lets the user draw a signature, writes it as a PNG into the app's files directory on a
 * background task, and hands its file Uri back to the hosting activity as an OK result before
 * finishing that activity. Ink callbacks switch the screen between a placeholder message and the
 * clear and submit buttons. The drawn bitmap goes into the saved state and is drawn back when the
 * view is recreated, waiting for layout if the view has no size yet. The save task reads the
 * progress bar field and calls getActivity() when it finishes, so both must point at the current
 * view and host by then.
 */
package com.valroto.dudesdk.signature;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.fragments.FFCameraFragment;
import com.valroto.dudesdk.utils.FFFileUtils;
import com.simplify.ink.InkView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Date;

public final class FFSignatureFragment extends Fragment {
    /**
     * Key of the result extra, which holds a Uri built with Uri.fromFile for the saved PNG.
     */
    public static final String EXTRA_SIGNATURE_URI = "com.valroto.dudesdk.signature.EXTRA_SIGNATURE_URI";
    /**
     * Bundle key for the bitmap written in onSaveInstanceState and read back in reloadBitmap.
     */
    private static final String KEY_SIGNATURE_BITMAP = "com.valroto.dudesdk.signature.KEY_SIGNATURE_BITMAP";

    /**
     * View fields are assigned again on every onCreateView, because the retained instance outlives
     * each inflated layout.
     */
    private View messageView;
    private View signatureButtons;
    private InkView signatureView;
    private ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_ff_signature, container, false);
        // The instance is retained across configuration changes, so a save that finishes after the
        // screen turned hands its result to the new activity.
        setRetainInstance(true);
        progressBar = view.findViewById(R.id.ff_signature_progress_bar);
        signatureView = view.findViewById(R.id.ff_signature_view);
        signatureButtons = view.findViewById(R.id.ff_signature_buttons);
        messageView = view.findViewById(R.id.ff_signature_message);

        // The placeholder message and the buttons are shown in turn, so the buttons appear only
        // once something has been drawn.
        signatureView.addListener(new InkView.InkListener() {
            /**
             * This callback occurs when the signature is cleared
             */
            @Override
            public void onInkClear() {
                messageView.setVisibility(View.VISIBLE);
                signatureButtons.setVisibility(View.INVISIBLE);
            }

            /**
             * This callback occurs when the signature is drawn to
             */
            @Override
            public void onInkDraw() {
                messageView.setVisibility(View.INVISIBLE);
                signatureButtons.setVisibility(View.VISIBLE);
            }
        });

        view.findViewById(R.id.ff_clear_signature).setOnClickListener(new View.OnClickListener() {

            /**
             * Erase the signature and show placeholder
             */
            @Override
            public void onClick(View v) {
                signatureView.clear();
            }
        });

        view.findViewById(R.id.ff_submit_signature).setOnClickListener(new View.OnClickListener() {
            /**
             * Save the signature asynchronously and return the image
             */
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                // The bitmap is taken on the UI thread before the task starts, with white passed
                // as its background color. The progress bar stays visible until onPostExecute
                // hides it.
                new FFSignatureFragment.SaveSignature().execute(
                        signatureView.getBitmap(ContextCompat.getColor(getActivity(), android.R.color.white)));
            }
        });

        // A saved state exists only when the view is being recreated, for example after a
        // rotation.
        if (savedInstanceState != null) {
            reloadBitmap(savedInstanceState);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // If the bitmap cannot be taken, the error is only printed and the signature is lost on
        // recreation. The super call still runs either way.
        try {
            outState.putParcelable(KEY_SIGNATURE_BITMAP, signatureView.getBitmap());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }

    private void reloadBitmap(Bundle bundle) {
        //restoring data saved inside onSaveInstanceState
        final Bitmap signature = bundle.getParcelable(KEY_SIGNATURE_BITMAP);
        if (signature != null) {
            // The bitmap can only be drawn once the view has a size. Before the first layout, its
            // width and height are zero.
            if (isLaidOut(signatureView)) {
                signatureView.drawBitmap(signature, 0, 0, null);
                signatureButtons.setVisibility(View.VISIBLE);
            } else {
                signatureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so it draws only once. Only this
                        // branch also hides the placeholder message.
                        signatureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        signatureView.drawBitmap(signature, 0, 0, null);
                        signatureButtons.setVisibility(View.VISIBLE);
                        messageView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Uses View.isLaidOut from KitKat on. Older releases treat a nonzero width and height as laid
     * out.
     */
    private boolean isLaidOut(View view) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            return view.isLaidOut();
        else
            return view.getWidth() > 0 && view.getHeight() > 0;
    }


    /**
     * Runs on the background thread. It returns the file Uri, or null when the file cannot be
     * opened. The name is "IMG_" plus the current time formatted by
     * FFCameraFragment.fileNameFormatter, plus ".png".
     */
    private Uri saveSignatureToFile(Bitmap bitmap) {
        String fileName = "IMG_" + FFCameraFragment.fileNameFormatter.format(new Date()) + ".png";

        File signatureFile = new File(getActivity().getFilesDir(), fileName);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(signatureFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            // The finally block still flushes and closes the stream before the caller receives
            // this Uri.
            return Uri.fromFile(signatureFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The toast is posted to the UI thread because this code runs on the task's worker
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), R.string.ff_signature_error, Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            if (fileOutputStream != null) {
                FFFileUtils.cleanUpOutputStream(fileOutputStream);
            }
        }
        return null;
    }

    /**
     * Async task to save the signature without locking up the main (UI) thread.
     */
    private class SaveSignature extends AsyncTask<Bitmap, Void, Uri> {
        @Override
        protected Uri doInBackground(Bitmap... params) {
            // Only the first bitmap passed to execute is saved.
            return saveSignatureToFile(params[0]);
        }

        @Override
        protected void onPostExecute(Uri uri) {
            progressBar.setVisibility(View.GONE);
            // When the write failed, only the progress bar is hidden. The drawn signature stays on
            // screen and no result is set. Once the activity has finished, the fragment is detached
            // and there is no one to hand the result to.
            if (uri != null && getActivity() != null) {
                Intent signatureData = new Intent();
                signatureData.putExtra(EXTRA_SIGNATURE_URI, uri);
                getActivity().setResult(Activity.RESULT_OK, signatureData);
                getActivity().finish();
            }
        }
    }
}
