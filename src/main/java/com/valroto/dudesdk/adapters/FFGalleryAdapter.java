/*
 * Backs a gallery grid whose first two cells are fixed action tiles and whose other cells are
 * picture thumbnails. The constructor puts Uri.EMPTY placeholders at positions 0 and 1.
 * getItemViewType maps those two positions to the camera and signature layouts, and every later
 * position uses the thumbnail layout, loaded from its Uri by Picasso. Every tile's click goes back
 * to the owning FFGalleryFragment: the camera and signature tiles start activities for result
 * through it, and a picture tile passes its Uri to onPictureSelected. Clicks do nothing while the
 * fragment's progress bar is visible.
 */
package com.valroto.dudesdk.adapters;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.activities.FFCameraActivity;
import com.valroto.dudesdk.fragments.FFGalleryFragment;
import com.valroto.dudesdk.signature.FFSignatureActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public final class FFGalleryAdapter extends RecyclerView.Adapter<FFGalleryAdapter.FFGalleryImageViewHolder> {

    /**
     * View-type codes returned for positions 0 and 1; any other position gets the base class's
     * default type, which falls to the thumbnail layout.
     */
    private static final int TAKE_PICTURE_VIEW_TYPE = 1;
    private static final int SIGNATURE_VIEW_TYPE = 2;

    /**
     * Holds the two placeholder entries first, then picture Uris in the order added, so a
     * picture's adapter position equals its index in this list.
     */
    private final List<Uri> pictureUris = new ArrayList<>();
    /**
     * Guards the list changes in add and addAll; the reads in onBindViewHolder and getItemCount
     * take no lock.
     */
    private final Object lock = new Object();
    private FFGalleryFragment fragment;

    public FFGalleryAdapter(FFGalleryFragment fragment) {
        this.fragment = fragment;
        // The placeholders keep getItemCount and positions aligned with the two action tiles;
        // their Uri is never loaded, because those positions bind only a click handler.
        pictureUris.add(0, Uri.EMPTY);
        pictureUris.add(1, Uri.EMPTY);
    }

    public void add(Uri uri) {
        synchronized (lock) {
            pictureUris.add(uri);
            // The new item is at the last index: with 2 placeholders and 3 pictures, a fourth
            // picture is announced at position 5.
            notifyItemInserted(pictureUris.size() - 1);
        }
    }

    public void addAll(List<Uri> uris) {
        synchronized (lock) {
            int oldCount = pictureUris.size();
            pictureUris.addAll(uris);
            // The range starts at the old size, so inserting 4 Uris into a list of 5 announces
            // positions 5 through 8.
            notifyItemRangeInserted(oldCount, uris.size());
        }
    }

    @Override
    public FFGalleryImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;

        // Each of the three layouts must contain a view with id ff_thumbnail, because the view
        // holder looks it up in every case.
        switch (viewType) {
            case TAKE_PICTURE_VIEW_TYPE:
                view = layoutInflater.inflate(R.layout.ff_take_picture_thumbnail, parent, false);
                break;
            case SIGNATURE_VIEW_TYPE:
                view = layoutInflater.inflate(R.layout.ff_signature_thumbnail, parent, false);
                break;
            default:
                view = layoutInflater.inflate(R.layout.ff_thumbnail_image, parent, false);
                break;
        }

        return new FFGalleryImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FFGalleryImageViewHolder holder, int position) {
        final Uri pictureUri;
        switch (getItemViewType(position)) {
            case TAKE_PICTURE_VIEW_TYPE:
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A visible progress bar means the fragment is busy, so the tap is
                        // ignored.
                        if (fragment.progressBar.getVisibility() != View.VISIBLE) {
                            Intent cameraIntent = new Intent(fragment.getActivity(), FFCameraActivity.class);
                            // Started from the fragment rather than the activity, so the result
                            // returns to the fragment's onActivityResult with this request code.
                            fragment.startActivityForResult(cameraIntent, FFGalleryFragment.TAKE_PHOTO_REQUEST_CODE);
                        }
                    }
                });
                break;
            case SIGNATURE_VIEW_TYPE:
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (fragment.progressBar.getVisibility() != View.VISIBLE) {
                            Intent signatureIntent = new Intent(fragment.getActivity(), FFSignatureActivity.class);
                            fragment.startActivityForResult(signatureIntent, FFGalleryFragment.SIGNATURE_REQUEST_CODE);
                        }
                    }
                });
                break;
            default:
                // Final so the click listener below captures the Uri bound to this position.
                pictureUri = pictureUris.get(position);
                // fit() scales the image to the ImageView's measured size, and centerInside keeps
                // the whole image visible within it.
                Picasso.with(fragment.getActivity()).load(pictureUri).fit().centerInside().into(holder.thumbnail);

                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (fragment.progressBar.getVisibility() != View.VISIBLE) {
                            fragment.onPictureSelected(pictureUri);
                        }
                    }
                });
                break;
        }
    }


    @Override
    public int getItemCount() {
        return pictureUris.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position decides the type, which is why the two placeholders must stay at
        // indices 0 and 1.
        switch (position) {
            case 0:
                return TAKE_PICTURE_VIEW_TYPE;
            case 1:
                return SIGNATURE_VIEW_TYPE;
            default:
                return super.getItemViewType(position);
        }
    }

    public final class FFGalleryImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;

        public FFGalleryImageViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.ff_thumbnail);
        }
    }
}
