package com.syrevel.valroto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.valroto.dudesdk.models.BaseModel;

import org.json.JSONException;

/**
 * Purpose of a work order (JSON key "purpose"), with only an id and a name.
 */
public class Purpose extends BaseModel
{
    /**
     * Id 0 and an empty name. Every parse failure in this class returns this one shared instance.
     */
    public static final Purpose EMPTY_PURPOSE = new Purpose(0, "");
    public static final Parcelable.Creator<Purpose> CREATOR = new Parcelable.Creator<Purpose>()
    {
        @Override
        public Purpose createFromParcel(Parcel data) {
            try {
                return new Purpose(data);
            } catch (JSONException e) {
                return EMPTY_PURPOSE;
            }
        }

        @Override
        public Purpose[] newArray(int size) {
            return new Purpose[size];
        }
    };

    public Purpose(String jsonPurpose) throws JSONException {
        super(jsonPurpose);
    }

    public Purpose(long id, String name) {
        super(id, name);
    }

    public Purpose(Parcel data) throws JSONException {
        this(data.readString());
    }

    /**
     * Copies only the id and name. Other JSON keys are dropped.
     */
    public static Purpose getDeepCopy(Purpose purposeToCopy) {
        return new Purpose(purposeToCopy.getId(), purposeToCopy.getName());
    }

    public static Purpose fromBaseModel(BaseModel baseModel) {
        try {
            return new Purpose(baseModel.toString());
        } catch (JSONException e) {
            return EMPTY_PURPOSE;
        }
    }
}
