/*
 * Parses a single task body. Gson reads the body into a tree, which is written back to text for
 * the PMTask constructor. If that constructor throws JSONException, the error is logged and null
 * is returned.
 */
package com.syrevel.valroto.network.parsing;

import com.android.volley.ParseError;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONException;

public class PMTaskParser extends ClassParseStrategy<PMTask>{

    public PMTaskParser(Class<PMTask> classType) {
        super(classType);
    }

    @Override
    public PMTask parseResponse(String response) throws ParseError {
        JsonParser parser = new JsonParser();
        JsonElement jsonElement = parser.parse(response);
        return fromJSON(jsonElement);
    }

    private PMTask fromJSON(JsonElement element) {
        PMTask toRet = null;
        try {
            toRet = new PMTask(element.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toRet;
    }
}
