/*
 * Turns a list response body into an FFAttachmentModelList. parseResponse reads the top-level
 * object's "filter", "results" and "resultsMetaData" members. Gson maps the filter to the class
 * given at construction and the metadata to MetaData, while fromArray turns each result into an
 * FFAttachmentModel. Malformed JSON is rethrown as a Volley ParseError, and a top-level value that
 * is not an object yields null.
 */
package com.syrevel.valroto.network.parsing;

import com.android.volley.ParseError;
import com.valroto.dudesdk.models.FFAttachmentModel;
import com.valroto.dudesdk.models.FFAttachmentModelList;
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

public class AttachmentListParser implements BaseRequest.ResponseParseStrategy<FFAttachmentModelList>{

    private static final String KEY_FILTER = "filter";
    private static final String KEY_RESULTS = "results";
    private static final String KEY_META_DATA = "resultsMetaData";

    private Class<? extends Filter> filterClass;

    private static final Gson gson = new Gson();
    private static final Class<MetaData> META_DATA = MetaData.class;

    /**
     * filterClass decides which Filter subtype the "filter" member is mapped to.
     */
    public AttachmentListParser(Class <? extends Filter> filterClass){
        this.filterClass = filterClass;
    }

    @Override
    public FFAttachmentModelList parseResponse(String response) throws ParseError {
        JsonParser parser = new JsonParser();
        JsonElement jsonElement;
        FFAttachmentModelList list = null;

        try{
            jsonElement = parser.parse(response);
            if (jsonElement.isJsonObject()){
                JsonObject obj = (JsonObject)jsonElement;
                // gson.fromJson returns null when handed a null element, so an absent "filter" or
                // "resultsMetaData" member reaches the list as null.
                JsonObject jsonFilter = obj.getAsJsonObject(KEY_FILTER);
                JsonArray jsonResultsArray = obj.getAsJsonArray(KEY_RESULTS);
                JsonObject jsonMetaData = obj.getAsJsonObject(KEY_META_DATA);
                list = new FFAttachmentModelList(
                        gson.fromJson(jsonFilter, filterClass),
                        fromArray(jsonResultsArray),
                        gson.fromJson(jsonMetaData, META_DATA)
                );
            }
        }catch(JsonSyntaxException e){
            throw new ParseError(e);
        }
        return list;
    }

    /**
     * Each element is written back to JSON text and handed to the FFAttachmentModel constructor.
     * An element whose constructor throws JSONException is logged and dropped. So three results
     * with one bad element give a list of two, in the original order.
     */
    private List<FFAttachmentModel> fromArray(JsonArray array){
        int i, count;
        List<FFAttachmentModel> list = new ArrayList<>(array.size());
        count = array.size();
        for(i = 0; i<count; i++){
            JsonElement obj = array.get(i);

            try {
                list.add(new FFAttachmentModel(obj.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
