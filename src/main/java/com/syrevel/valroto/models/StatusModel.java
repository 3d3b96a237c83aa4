package com.syrevel.valroto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.valroto.dudesdk.models.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Work order status in a filter (JSON key "statuses"), with only an id and a name.
 */
public class StatusModel extends BaseModel
{
    public static final Parcelable.Creator<StatusModel> CREATOR = new Parcelable.Creator<StatusModel>()
    {
        @Override
        public StatusModel createFromParcel(Parcel data) {
            try {
                return new StatusModel(data);
            } catch (JSONException e) {
                return new StatusModel(0, "");
            }
        }

        @Override
        public StatusModel[] newArray(int size) {
            return new StatusModel[size];
        }
    };

    public StatusModel(String jsonStatus) throws JSONException {
        super(jsonStatus);
    }

    public StatusModel(long id, String name) {
        super(id, name);
    }

    public StatusModel(Parcel data) throws JSONException {
        this(data.readString());
    }

    private static StatusModel fromBaseModel(BaseModel baseModel) {
        try {
            return new StatusModel(baseModel.toString());
        } catch (JSONException e) {
            return new StatusModel(0, "");
        }
    }

    /**
     * A null list gives an empty list. Failed entries become a model with id 0 and an empty name,
     * keeping one output per input.
     */
    public static List<StatusModel> fromBaseModelList(List<BaseModel> baseModels) {
        List<StatusModel> statuses = new ArrayList<>();
        if (baseModels != null) {
            for (BaseModel bm : baseModels) {
                statuses.add(fromBaseModel(bm));
            }
        }
        return statuses;
    }
}
