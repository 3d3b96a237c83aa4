package com.syrevel.valroto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.valroto.dudesdk.models.BaseModel;

import org.json.JSONException;

/**
 * Priority of a work order (JSON key "priority"), with only an id and a name.
 */
public class Priority extends BaseModel
{
    /**
     * The default for new work orders. The name must be the R.string.medium text that
     * WorkOrderFormatter looks up. Every parse failure in this class returns this instance too.
     */
    public static final Priority MEDIUM_PRIORITY = new Priority(4, "Medium");
    public static final Parcelable.Creator<Priority> CREATOR = new Parcelable.Creator<Priority>()
    {
        @Override
        public Priority createFromParcel(Parcel data) {
            try {
                return new Priority(data);
            } catch (JSONException e) {
                return MEDIUM_PRIORITY;
            }
        }

        @Override
        public Priority[] newArray(int size) {
            return new Priority[size];
        }
    };

    public Priority(String jsonPriority) throws JSONException {
        super(jsonPriority);
    }

    public Priority(long id, String name) {
        super(id, name);
    }

    public Priority(Parcel data) throws JSONException {
        this(data.readString());
    }

    /**
     * Copies only the id and name. Other JSON keys are dropped.
     */
    public static Priority getDeepCopy(Priority priorityToCopy) {
        return new Priority(priorityToCopy.getId(), priorityToCopy.getName());
    }

    public static Priority fromBaseModel(BaseModel baseModel) {
        try {
            return new Priority(baseModel.toString());
        } catch (JSONException e) {
            return MEDIUM_PRIORITY;
        }
    }
}
