package com.syrevel.valroto.network.parsing;

import com.android.volley.ParseError;
import com.valroto.dudesdk.models.BaseModel;

import org.json.JSONException;

public class BaseModelParseStrategy extends ClassParseStrategy<BaseModel>{

    public BaseModelParseStrategy() {
        super(BaseModel.class);
    }

    /**
     * The raw body goes straight to BaseModel. A body that is not a JSON object becomes a
     * ParseError, so the error listener gets it.
     */
    @Override
    public BaseModel parseResponse(String response) throws ParseError {
        BaseModel model = null;
        try {
            model = new BaseModel(response);
        } catch (JSONException e){
            throw new ParseError(e);
        }
        return model;
    }
}
