package com.syrevel.valroto.network.parsing;

import com.android.volley.ParseError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.syrevel.valroto.network.requests.BaseRequest;

/**
 * Parses the body with Gson into the class given to the constructor. Subclasses override
 * parseResponse for types Gson cannot fill, such as BaseModel.
 */
public class ClassParseStrategy<T> implements BaseRequest.ResponseParseStrategy<T> {

    private static final Gson gson = new Gson();
    private final Class<T> classType;

    public ClassParseStrategy(Class<T> classType) {
        this.classType = classType;
    }

    /**
     * An empty body gives null. Malformed JSON, or JSON of the wrong shape, becomes a ParseError.
     */
    @Override
    public T parseResponse(String response) throws ParseError {
        try {
            return gson.fromJson(response, classType);
        } catch (JsonParseException e) {
            throw new ParseError(e);
        }
    }
}
