/*
 * Returns the response body unchanged, for requests whose caller wants the raw text rather than a
 * model.
 */
package com.syrevel.valroto.network.parsing;

import com.android.volley.ParseError;
import com.syrevel.valroto.network.requests.BaseRequest;

public class StringParseStrategy implements BaseRequest.ResponseParseStrategy<String>{

    public StringParseStrategy() {
    }

    @Override
    public String parseResponse(String response) throws ParseError {
        return response;
    }
}
