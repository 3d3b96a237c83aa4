/*
 * Turns a generic list response into a BaseModelList. It reads the "filter", "results" and
 * "resultsMetaData" members of the top-level object. Gson maps the filter to the Filter subtype
 * given at construction and the metadata to MetaData, and each result becomes a BaseModel.
 * Malformed JSON becomes a Volley ParseError; a body whose top level is an array or primitive
 * returns null instead.
 */
package com.syrevel.valroto.network.parsing;

import com.android.volley.ParseError;
import com.valroto.dudesdk.models.BaseModel;
import com.valroto.dudesdk.models.BaseModelList;
import com.valroto.dudesdk.models.Filter;
import com.valroto.dudesdk.models.MetaData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.syrevel.valroto.network.requests.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BaseModelListParser implements BaseRequest.ResponseParseStrategy<BaseModelList> {

    private static final String KEY_FILTER = "filter";
    private static final String KEY_RESULTS = "results";
    private static final String KEY_META_DATA = "resultsMetaData";

    private Class<? extends Filter> filterClass;

    private static final Gson gson = new Gson();
    private static final Class<MetaData> META_DATA = MetaData.class;

    /**
     * The same parser class serves different list endpoints by varying only this Filter subtype.
     */
    public BaseModelListParser(Class<? extends Filter> filterClass) {
        this.filterClass = filterClass;
    }

    @Override
    public BaseModelList parseResponse(String response) throws ParseError {
        JsonParser parser = new JsonParser();
        JsonElement jsonElement;
        BaseModelList list = null;

        try {
            jsonElement = parser.parse(response);
            if (jsonElement.isJsonObject()) {
                JsonObject obj = (JsonObject) jsonElement;
                JsonObject jsonFilter = obj.getAsJsonObject(KEY_FILTER);
                JsonArray jsonResultsArray = obj.getAsJsonArray(KEY_RESULTS);
                JsonObject jsonMetaData = obj.getAsJsonObject(KEY_META_DATA);
                list = new BaseModelList(
                        gson.fromJson(jsonFilter, filterClass),
                        fromArray(jsonResultsArray),
                        gson.fromJson(jsonMetaData, META_DATA)
                );
            }
        } catch (JsonSyntaxException e) {
            throw new ParseError(e);
        }
        return list;
    }

    /**
     * Each element is reserialized and passed to the BaseModel constructor. Elements that throw
     * JSONException are logged and skipped, so the result can be shorter than the array but keeps
     * its order.
     */
    private List<BaseModel> fromArray(JsonArray array) {
        int i, count;
        List<BaseModel> list = new ArrayList<>(array.size());
        count = array.size();
        for (i = 0; i < count; i++) {
            JsonElement obj = array.get(i);

            try {
                list.add(new BaseModel(obj.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
