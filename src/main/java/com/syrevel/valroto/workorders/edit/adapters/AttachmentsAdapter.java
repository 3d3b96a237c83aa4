/*
 * Shows work order attachments in the FFAttachmentAdapter base list and supplies the URLs and
 * headers for opening them. Each item's filename is parsed as a URI: a file-scheme name is a local
 * file and is used unchanged, while any other name is turned into a server address from the work
 * order id and attachment id through UrlGenerator. Thumbnails load through one Picasso instance
 * shared by all adapters, whose OkHttp client adds a bearer token to each request. Full views get
 * their token from the header map built in the constructor. A constructor must run before
 * loadThumbnail, because it is what creates the shared Picasso.
 */
package com.syrevel.valroto.workorders.edit.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.valroto.dudesdk.adapters.FFAttachmentAdapter;
import com.valroto.dudesdk.models.FFAttachmentModel;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.syrevel.valroto.models.LoginModel;
import com.syrevel.valroto.network.NetworkRequestManager;
import com.syrevel.valroto.network.UrlGenerator;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AttachmentsAdapter extends FFAttachmentAdapter {

    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String HEADER_BEARER = "Bearer ";
    /**
     * Static and created lazily in the constructor, so loadThumbnail depends on at least one
     * adapter having been built.
     */
    private static Picasso picasso;
    /**
     * Built once per adapter and handed out unchanged by getViewAttachmentHeaders.
     */
    private HashMap<String, String> headers;
    private static final String SCHEME_FILE = "file";

    public AttachmentsAdapter(Context context) {
        super(context);

        // The token is read once, here, for the header map, which keeps this value for as long as
        // this adapter lives.
        final LoginModel loginModel = NetworkRequestManager.getLoginModel();

        // One Picasso instance serves every adapter, so its threads and cache are made only once.
        // Every request it makes through this client gets the Authorization header of the user
        // signed in when it is sent.
        if (picasso == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request original = chain.request();
                            // The token is read inside the interceptor, so each request picks up
                            // the current login rather than the one at client creation.
                            Request request = original.newBuilder()
                                    .addHeader("Authorization", "Bearer " + NetworkRequestManager.getLoginModel().accessToken)
                                    .build();
                            return chain.proceed(request);
                        }
                    })
                    .build();

            // Built with the application context so the static instance does not keep an activity
            // alive.
            picasso = new Picasso.Builder(context.getApplicationContext())
                    .downloader(new OkHttp3Downloader(client))
                    .build();
        }

        headers = new HashMap<>();
        headers.put(HEADER_AUTHORIZATION, HEADER_BEARER + loginModel.accessToken);
    }

    @Override
    protected void loadThumbnail(FFAttachmentViewHolder holder, int position) {
        String url;
        // Local files keep their file URI, and server items use the preview URL rather than the
        // full one.
        FFAttachmentModel itemAt = (FFAttachmentModel) items.get(position);
        Uri uri = Uri.parse(itemAt.getFilename());
        if (SCHEME_FILE.equals(uri.getScheme())) {
            url = uri.toString();
        } else {
            url = UrlGenerator.getAttachmentPreview(itemAt.getWorkOrderId(), itemAt.getId());
        }
        // fit() with centerInside() scales the image down to the thumbnail view's bounds and keeps
        // its aspect ratio.
        picasso.load(url)
                .fit()
                .centerInside()
                .into(holder.thumbnail);
    }

    @Override
    public String getAttachmentUrl(int position) {
        FFAttachmentModel itemAt = getItemAt(position);
        Uri uri = Uri.parse(itemAt.getFilename());
        if (SCHEME_FILE.equals(uri.getScheme())) {
            return uri.toString();
        }
        // Unlike loadThumbnail, this builds the full-size attachment URL.
        return UrlGenerator.getFullAttachmentUrl(itemAt.getWorkOrderId(), itemAt.getId());
    }

    @Nullable
    @Override
    public HashMap<String, String> getViewAttachmentHeaders() {
        return headers;
    }
}
