package com.syrevel.valroto.network.parsing;

import com.android.volley.ParseError;
import com.valroto.dudesdk.models.BaseModel;

import org.json.JSONException;

public class BaseModelParseStrategy extends ClassParseStrategy<BaseModel>{

    public BaseModelParseStrategy() {
        super(BaseModel.class);
    }

    /**
     * The raw body goes straight to BaseModel. A JSONException is logged, and null is returned
     * instead of a ParseError.
     */
    @Override
    public BaseModel parseResponse(String response) throws ParseError {
        BaseModel model = null;
        try {
            model = new BaseModel(response);
        } catch (JSONException e){
            e.printStackTrace();
        }
        return model;
    }
}
