/*
 * Turns a task-list response into a PMTaskList. The top-level object's "results" become PMTask
 * elements through fromArray, and Gson maps "resultsMetaData" to MetaData. The filter passed to
 * the list is always null. Malformed JSON is rethrown as a Volley ParseError, and a body whose top
 * level is not an object yields null.
 */
package com.syrevel.valroto.network.parsing;

import com.android.volley.ParseError;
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

public class PMTaskListParser implements BaseRequest.ResponseParseStrategy<PMTaskList> {

    private static final String KEY_FILTER = "filter";
    private static final String KEY_RESULTS = "results";
    private static final String KEY_META_DATA = "resultsMetaData";

    private Class<? extends Filter> filter;

    private static final Gson gson = new Gson();
    private static final Class<MetaData> META_DATA = MetaData.class;

    @Override
    public PMTaskList parseResponse(String response) throws ParseError {
        JsonParser parser = new JsonParser();
        JsonElement jsonElement;
        PMTaskList list = null;

        try {
            jsonElement = parser.parse(response);
            if (jsonElement.isJsonObject()) {
                JsonObject obj = (JsonObject) jsonElement;
                JsonElement jsonFilter = obj.get(KEY_FILTER);
                JsonArray jsonResultsArray = obj.getAsJsonArray(KEY_RESULTS);
                JsonObject jsonMetaData = obj.getAsJsonObject(KEY_META_DATA);
                // The list is built with a null filter whatever "filter" holds in the body.
                list = new PMTaskList(null, fromArray(jsonResultsArray), gson.fromJson(jsonMetaData, META_DATA));
            }
        } catch (JsonSyntaxException e) {
            throw new ParseError(e);
        }
        return list;
    }

    /**
     * As in the other list parsers, each element is reserialized and given to the PMTask
     * constructor. One that throws JSONException is logged and skipped, and the rest keep their
     * order.
     */
    private List<PMTask> fromArray(JsonArray array) {
        int i, count;
        List<PMTask> list = new ArrayList<>(array.size());
        count = array.size();
        for (i = 0; i < count; i++) {
            JsonElement obj = array.get(i);

            try {
                list.add(new PMTask(obj.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
