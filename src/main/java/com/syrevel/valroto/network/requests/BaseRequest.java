package com.syrevel.valroto.network.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.syrevel.valroto.network.parsing.StringParseStrategy;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request whose body is turned into T by a ResponseParseStrategy. The headers live in one
 * mutable map: setHeaders replaces it with a copy, and getHeaders returns that same map.
 */
public class BaseRequest<T> extends Request<T> {

    /**
     * Turns the response body into the result. A ParseError reaches the error listener unchanged.
     */
    public interface ResponseParseStrategy<T> {
        T parseResponse(String response) throws ParseError;
    }

    public static final ResponseParseStrategy<String> NO_PARSE_STRAT = new StringParseStrategy();

    private final Response.Listener<T> listener;
    private final ResponseParseStrategy<T> strategy;
    private Map<String, String> headers = new HashMap<>();

    public BaseRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener,
                       ResponseParseStrategy<T> strategy) {
        // Volley keeps the error listener, so deliverError reaches it even for a request never queued.
        super(method, url, errorListener);
        this.listener = listener;
        this.strategy = strategy;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    /**
     * The body is read in the charset of the Content-Type header, UTF-8 when it names none. The
     * parsed result may be null.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        try {
            return Response.success(strategy.parseResponse(body), HttpHeaderParser.parseCacheHeaders(response));
        } catch (ParseError e) {
            return Response.error(e);
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
