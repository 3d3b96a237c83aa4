package com.syrevel.valroto.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrevel.valroto.models.LoginModel;
import com.syrevel.valroto.network.requests.BaseRequest;
import com.syrevel.valroto.utils.LoginCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends authorized requests through NetworkRequestManager, first refreshing the access token when
 * the cached one has expired or is due for refresh.
 */
public class RequestHandler {
    private static final String TAG = RequestHandler.class.getName();
    /**
     * This holder is separate from the instance NetworkRequestManager.initQueue creates, and each
     * instance keeps its own isRefreshing.
     */
    private static RequestHandler mRequestHandler;
    private LoginCache loginCache;
    /**
     * True while a refresh is in flight. Every refresh listener clears it, on success or failure,
     * so only one refresh is sent at a time.
     */
    private boolean isRefreshing = false;

    public RequestHandler(Context context) {
        loginCache = LoginCache.getInstance(context);
    }

    public static RequestHandler getInstance(Context context) {
        if (mRequestHandler == null) {
            mRequestHandler = new RequestHandler(context);
        }
        return mRequestHandler;
    }

    /**
     * While isRefreshing is true, requests go out at once with the cached token, even an expired
     * one. The only throw is for a missing login model.
     */
    public void handleRequest(Object tag, BaseRequest request) throws NetworkRequestManager.NetworkExecutionException {
        LoginModel loginModel = loginCache.getLoginModel();


        // If we can't get the login model, then we have a problem.
        if (loginModel == null) {
            throw new NetworkRequestManager.NetworkExecutionException("Invalid user login");
        }
        // If we are not refreshing yet and the token is expired, refresh it and send this request once the new token arrives.
        else if (!isRefreshing && loginModel.isExpired()) {
            isRefreshing = true;
            // The request is held by the listener and queued only after the new token arrives. The
            // refresh goes under this handler's own tag, so a screen cancelling its requests cannot
            // drop it and leave isRefreshing set.
            NetworkRequestManager.getInstance().sendTokenRefreshRequest(this, loginModel.refreshToken,
                    new ExpiredTokenRefreshListener(request, tag), new ExpiredTokenRefreshErrorListener(request));

        }
        // Token is not expired but is soon to expire: refresh it in the background and send this request
        // right away with the current access token.
        else if (!isRefreshing && loginModel.shouldRefreshToken()) {
            isRefreshing = true;
            NetworkRequestManager.getInstance().sendTokenRefreshRequest(this, loginModel.refreshToken,
                    new TokenRefreshListener(), new TokenRefreshErrorListener());
            request.setHeaders(getAccessHeader(loginModel));
            addRequest(request, tag); // Add the request that needed to be sent
        }
        // Otherwise just do the task at hand with the current accessToken.
        else {
            request.setHeaders(getAccessHeader(loginModel));
            addRequest(request, tag);
        }
    }

    private Map<String, String> getAccessHeader(LoginModel loginModel) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "text/json");
        headers.put("Authorization", "Bearer " + loginModel.accessToken);
        return headers;
    }

    private void addRequest(Request<?> request, Object tag) {
        NetworkRequestManager.getInstance().addRequest(request, tag);
    }

    private class ExpiredTokenRefreshListener implements Response.Listener<LoginModel> {
        private BaseRequest request;
        private Object tag;

        ExpiredTokenRefreshListener(BaseRequest request, Object tag) {
            this.request = request;
            this.tag = tag;
        }

        @Override
        public void onResponse(LoginModel loginModel) {
            // The new login is saved and the flag cleared before resending, so requests made from
            // here on send the new token.
            loginCache.saveLoginModel(loginModel);
            isRefreshing = false;
            request.setHeaders(getAccessHeader(loginModel));
            addRequest(request, tag);
        }
    }

    private class ExpiredTokenRefreshErrorListener implements Response.ErrorListener {
        private BaseRequest request;

        ExpiredTokenRefreshErrorListener(BaseRequest request) {
            this.request = request;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            isRefreshing = false;
            Log.e(TAG, "Unable to refresh expired token");
            // The held request was never queued; deliverError hands the refresh failure to its own
            // error listener.
            request.deliverError(volleyError);
        }
    }

    private class TokenRefreshErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The request has already gone out. A later handleRequest call starts a new refresh
            // while the token is still due.
            isRefreshing = false;
            Log.e(TAG, "Unable to refresh token");
        }
    }

    private class TokenRefreshListener implements Response.Listener<LoginModel> {
        @Override
        public void onResponse(LoginModel loginModel) {
            loginCache.saveLoginModel(loginModel);
            isRefreshing = false;
        }
    }
}
