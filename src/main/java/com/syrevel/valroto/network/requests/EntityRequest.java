/*
 * Sends a request whose body and Content-Type both come from an HttpEntity given through
 * setEntity, which must be called before Volley asks for either, since both read mEntity.
 */
package com.syrevel.valroto.network.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.valroto.dudesdk.utils.FFFileUtils;

import cz.msebera.android.httpclient.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class EntityRequest<T> extends BaseRequest<T> {

    private HttpEntity mEntity;

    public EntityRequest(int method, String url, Response.Listener<T>
            listener, Response.ErrorListener errorListener, ResponseParseStrategy<T> strategy) {
        super(method, url, listener, errorListener, strategy);
    }

    @Override
    public String getBodyContentType() {
        // The entity's own Content-Type header is used as-is, so the entity must carry one.
        return mEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The entity is written fully into memory, and an IOException makes the request go out
            // with an empty body.
            mEntity.writeTo(bos);
        } catch (IOException ioe) {
            VolleyLog.e("IOException @ " + getClass().getSimpleName());
            return new byte[0];
        }
        finally {
            FFFileUtils.cleanUpOutputStream(bos);
        }
        return bos.toByteArray();
    }

    public void setEntity(HttpEntity entity){
        mEntity = entity;
    }
}
