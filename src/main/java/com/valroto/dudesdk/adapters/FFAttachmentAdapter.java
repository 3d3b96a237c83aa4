package com.valroto.dudesdk.adapters;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.models.FFAttachmentModel;
import com.valroto.dudesdk.models.FFAttachmentModelList;
import com.valroto.dudesdk.utils.FFFileUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Adapter implementation for handling the rendering of a list of {@link FFAttachmentModel}s
 */
public abstract class FFAttachmentAdapter extends FFMultiValueAdapter {

    protected Context context;
    private DownloadManager downloadManager;
    /**
     * Holds only the id of the latest enqueued download. The receiver ignores completions for any
     * other id.
     */
    private long downloadReference;
    /**
     * Delete mode. When true, bind attaches the delete listener and sets no attachment click
     * listener.
     */
    private boolean shouldShowDelete = false;
    private ProgressDialog downloadDialog;

    private static final String SCHEME_FILE = "file";
    private static final String AUTHORITY_PATH = ".ff_attachments";

    private static final String IMAGE_PREFIX = "image";

    public FFAttachmentAdapter(final Context context) {
        super();
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // One indeterminate, non-cancelable dialog is reused for every download. It is dismissed
        // on finish, on error or on detach.
        downloadDialog = new ProgressDialog(context);
        downloadDialog.setMessage(context.getString(R.string.ff_download_attachment_title));
        downloadDialog.setCancelable(false);
        downloadDialog.setIndeterminate(true);
    }

    public final void add(final FFAttachmentModel item) {
        super.add(item);
    }

    public final void addAll(final FFAttachmentModelList newAttachmentModels) {
        // Holds lock while appending, so the size read and the insert notification describe the
        // same change. With 3 existing items and 2 new ones, positions 3 and 4 are notified.
        synchronized (lock) {
            int oldSize = items.size();
            items.addAll(newAttachmentModels);
            notifyItemRangeInserted(oldSize, newAttachmentModels.size());
        }
    }

    /**
     * Provide a reference to the new attachment view being rendered in this list
     * @return the inflated view, a {@link FFAttachmentViewHolder}
     */
    @Override
    public final FFMultiValueViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        return new FFAttachmentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ff_attachment_view, viewGroup, false));
    }

    /**
     * Instantiate the data for each attachment list item
     * @param viewHolder the ViewHolder that presents the attachment
     * @param position the index of the attachment list item being created
     */
    @Override
    public final void onBindViewHolder(final FFMultiValueViewHolder viewHolder, final int position) {
        final FFAttachmentViewHolder holder = (FFAttachmentViewHolder) viewHolder;

        // INVISIBLE rather than GONE keeps the overlay's space in the layout.
        holder.deleteOverlay.setVisibility(shouldShowDelete ? View.VISIBLE : View.INVISIBLE);

        if (shouldShowDelete) {
            holder.deleteOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The position is read at click time rather than bind time, so it follows
                    // items that moved after binding.
                    onItemDeletedListener.onItemDeleted(getItemId(viewHolder.getAdapterPosition()));
                }
            });
        } else {
            holder.attachmentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    String attachmentUrl = getAttachmentUrl(viewHolder.getAdapterPosition());

                    if (TextUtils.isEmpty(attachmentUrl)) {
                        Toast.makeText(context, R.string.ff_error_attachment, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // file: URIs are already local. They skip the download and go straight to the
                    // move into the attachment directory.
                    if (SCHEME_FILE.equals(Uri.parse(attachmentUrl).getScheme())) {
                        new MoveAttachmentToInternalDirectory().execute(Uri.parse(attachmentUrl));
                    } else {
                        downloadAttachment(viewHolder.getAdapterPosition());
                    }
                }
            });
        }

        // File names are shown only for non-image attachments. Image cells leave fileName
        // untouched here.
        if (!isImageAttachment(position)) {
            final FFAttachmentModel item = getItemAt(position);
            if (!TextUtils.isEmpty(item.getFilename())) {
                holder.fileName.setVisibility(View.VISIBLE);
                holder.fileName.setText(item.getFilename());
            } else {
                holder.fileName.setVisibility(View.GONE);
            }
        }

        loadThumbnail(holder, position);
    }

    /**
     * Determines if this attachment's mime type is considered an image
     * @param position the index of the attachment in the list
     * @return true if the attachment's mime type contains "image", false otherwise
     */
    protected final boolean isImageAttachment(final int position) {
        FFAttachmentModel attachmentModel = getItemAt(position);
        // A null item or an empty mime type gives false. The match is a case-insensitive substring
        // check, so "IMAGE/PNG" counts.
        return attachmentModel != null &&
            !TextUtils.isEmpty(attachmentModel.getMimeType()) &&
            attachmentModel.getMimeType().toLowerCase().contains(IMAGE_PREFIX);
    }

    /**
     * Switches the delete overlay on or off, updating all menu items in this adapter to reflect
     * the correct state.
     */
    public final void toggleDeleteOverlay() {
        shouldShowDelete = !shouldShowDelete;
        notifyDataSetChanged();
    }

    /**
     * If the delete overlay is visible, hides the delete overlay, updating all items managed
     * by this adapter
     */
    public final void hideDeleteOverlay() {
        if (shouldShowDelete) {
            toggleDeleteOverlay();
        }
    }

    /**
     * Returns the {@link FFAttachmentModel} at the requested index
     */
    @Override
    public final FFAttachmentModel getItemAt(int position) {
        return (FFAttachmentModel) items.get(position);
    }

    @Override
    public void onDetachedFromRecyclerView(final RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Unregistering a receiver that is not registered throws. This happens when no download
        // was started or when the receiver already unregistered itself on completion, so the
        // exception is only logged.
        try {
            context.unregisterReceiver(downloadComplete);
        } catch (Exception e) {
            Log.d(FFAttachmentAdapter.class.getName(), "Download receiver already unregistered");
        }

        // Removes the last enqueued download, so it does not complete after the adapter is
        // detached.
        if (downloadManager != null) {
            downloadManager.remove(downloadReference);
        }

        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
    }

    /**
     * Download the attachment at the given position
     */
    @SuppressWarnings("deprecation")
    private void downloadAttachment(int position) {
        // Space is freed before each download.
        FFFileUtils.freeUpAttachmentsSpaceIfNecessary(context);
        FFAttachmentModel attachmentModel = getItemAt(position);

        // Only the last path segment is used, so "a/b/report.pdf" becomes "report.pdf". Empty, "."
        // and ".." are refused because they would name a directory rather than a file in the cache
        // directory.
        String filename = new File(attachmentModel.getFilename()).getName();
        if (TextUtils.isEmpty(filename) || ".".equals(filename) || "..".equals(filename)) {
            displayErrorToast(context);
            return;
        }

        // Downloads land in the external cache first and are moved into the attachment directory
        // afterwards.
        Uri destinationUri = Uri.fromFile(new File(context.getExternalCacheDir(), filename));
        Uri attachmentUrl = Uri.parse(getAttachmentUrl(position));

        // The receiver is registered before enqueue, so the completion broadcast cannot be missed.
        context.registerReceiver(downloadComplete,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        downloadDialog.show();

        DownloadManager.Request request = new DownloadManager.Request(attachmentUrl)
                .setDestinationUri(destinationUri)
                .setVisibleInDownloadsUi(false)
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                .setTitle(attachmentModel.getFilename());

        HashMap<String, String> headers = getViewAttachmentHeaders();
        if (headers != null) {
            for (String headerName : headers.keySet()) {
                request.addRequestHeader(headerName, headers.get(headerName));
            }
        }

        // Replaces any earlier reference. From then on only this download is tracked.
        downloadReference = downloadManager.enqueue(request);
    }

    private final BroadcastReceiver downloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The broadcast arrives for every completed DownloadManager download, so it is
            // filtered by id. The -1 default covers a missing extra.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                    == downloadReference) {
                // The receiver unregisters itself, so later broadcasts are ignored.
                context.unregisterReceiver(this);
                handleDownloadFinished(context);
            }
        }
    };

    /**
     * Handle the the attachment download has finished. Either handle the file uri, or inform
     * the user of an error.
     */
    private void handleDownloadFinished(final Context context) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadReference);
        Cursor cursor = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(query);
        // No row for the id, a status other than successful, or an empty local URI all end in the
        // error toast.
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String uriString = cursor.getString(cursor
                    .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            if (status == DownloadManager.STATUS_SUCCESSFUL &&
                    !TextUtils.isEmpty(uriString)) {
                // Move the attachment from the external directory to the internal directory
                new MoveAttachmentToInternalDirectory().execute(Uri.parse(uriString));
            } else {
                displayErrorToast(context);
            }
        } else {
            displayErrorToast(context);
        }
        cursor.close();
    }

    /**
     * Launch an intent with an attachment's given File Uri to view the attachment
     *
     * @param context the current context
     * @param fileUri The Uri for the file for this attachment
     */
    private void launchViewIntent(final Context context, final Uri fileUri) {
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }

        File file = new File(fileUri.getPath());
        // The file is shared through the FileProvider authority "<package>.ff_attachments", for
        // example "com.example.app.ff_attachments". The file must lie in a path that provider
        // exposes.
        Uri fileForIntent = FileProvider.getUriForFile(context,
            context.getApplicationContext().getPackageName() + AUTHORITY_PATH, file);

        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        // The MIME type comes from the file extension. An unknown extension gives a null type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileUri.getPath());

        viewIntent.setDataAndType(fileForIntent,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        extension));

        // Grants the chosen viewer read access to this content URI only.
        viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(viewIntent, context
                .getString(R.string.ff_open_with)));
    }

    /**
     * Display an error toast and dismiss the download dialog
     */
    private void displayErrorToast(final Context context) {
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
        Toast.makeText(context, context.getString(R.string.ff_error_attachment),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Loads this attachment's thumbnail image into the holder's views.
     *
     * @param holder the View holding this cell and its components
     * @param position The position of the attachment in the adapter's array.
     */
    protected abstract void loadThumbnail(FFAttachmentViewHolder holder, int position);

    /**
     * Pulls the FFAttachmentModel's view URL from the list
     * @return the URL to use for loading the attachment
     */
    public abstract String getAttachmentUrl(int position);

    /**
     * Gets any extra headers necessary for downloading this attachment.
     * @return a HashMap with an extra header for this attachment
     */
    @Nullable
    public abstract HashMap<String, String> getViewAttachmentHeaders();

    public final class FFAttachmentViewHolder
            extends FFMultiValueViewHolder {

        public ImageView thumbnail;
        public ImageView deleteOverlay;
        public TextView fileName;
        public View attachmentView;

        public FFAttachmentViewHolder(final View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ff_thumbnail);
            deleteOverlay = itemView.findViewById(R.id.ff_delete_overlay);
            fileName = itemView.findViewById(R.id.ff_file_name);
            attachmentView = itemView.findViewById(R.id.ff_attachment_view);
        }
    }

    private final class MoveAttachmentToInternalDirectory
            extends AsyncTask<Uri, Void, Uri> {

        @Override
        protected Uri doInBackground(final Uri... params) {
            // Only the first Uri is moved.
            Uri externalUri = params[0];

            File externalFile = new File(externalUri.getPath());
            String filename = externalFile.getName();
            // The file keeps its name in the attachment directory.
            File internalFile = new File(FFFileUtils.getAttachmentDirectory(context), filename);

            Uri internalUri = Uri.fromFile(internalFile);

            boolean finished = FFFileUtils.moveFile(externalUri, internalUri);
            // Null on failure, so onPostExecute shows the error instead of opening a viewer.
            return finished ? internalUri : null;
        }

        @Override
        protected void onPostExecute(final Uri result) {
            if (result != null) {
                launchViewIntent(context, result);
            } else {
                displayErrorToast(context);
            }
        }
    }
}
