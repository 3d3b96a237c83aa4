/*
 * Fetches a paged list by chaining requests: each page's response is appended to one accumulated
 * list and triggers the next request until the server's total record count is reached, then the
 * whole list goes to genericListListener.
 */
package com.syrevel.valroto.network;

import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.valroto.dudesdk.models.BaseModelList;

/**
 * Used to aggregate paged calls before returning the result.
 */
public class FullListGetter {
    protected Fragment fragment;
    protected Response.Listener<BaseModelList> genericListListener;
    protected Response.ErrorListener errorListener;
    protected Response.Listener<BaseModelList> pageListener = new PageListener();
    /**
     * Starts null and becomes the first page's own list object; it is never reset, so a second
     * fetch on the same instance appends to it.
     */
    private BaseModelList fullBaseModelList;
    protected String url;

    public FullListGetter(Fragment fragment, String url,
                          Response.Listener<BaseModelList> genericListListener,
                          Response.ErrorListener errorListener) {
        this.fragment = fragment;
        this.url = url;
        this.genericListListener = genericListListener;
        this.errorListener = errorListener;
    }

    public void getFullGenericList(int start) {
        NetworkRequestManager.getInstance().getBaseModelList(fragment,
                url, NetworkRequestManager.DEFAULT_PAGE_SIZE, start, pageListener, errorListener);
    }

    private class PageListener implements Response.Listener<BaseModelList> {
        @Override
        public void onResponse(BaseModelList response) {
            if (fullBaseModelList == null) {
                fullBaseModelList = response;
            } else {
                fullBaseModelList.addAll(response);
            }

            // For example, with totalRecords 45 and a first page ending at index 19, the next
            // request starts at 20. Errors on any page go straight to errorListener.
            if (fullBaseModelList.size() < response.getMetaData().totalRecords) {
                getFullGenericList(response.getMetaData().actualEndIndex + 1);
            } else {
                genericListListener.onResponse(fullBaseModelList);
            }

        }
    }
}
