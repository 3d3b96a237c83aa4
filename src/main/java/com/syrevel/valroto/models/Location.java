package com.syrevel.valroto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.valroto.dudesdk.models.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Location of a work order (JSON key "location"), with only an id and a name. BaseModel compares
 * the id and name.
 */
public class Location extends BaseModel
{
    /**
     * Id 0 and an empty name. Every parse failure in this class returns this one shared instance.
     */
    public static final Location EMPTY_LOCATION = new Location(0, "");
    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>()
    {
        @Override
        public Location createFromParcel(Parcel data) {
            try {
                return new Location(data);
            } catch (JSONException e) {
                return EMPTY_LOCATION;
            }
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    public Location(String jsonLocation) throws JSONException {
        super(jsonLocation);
    }

    public Location(long id, String name) {
        super(id, name);
    }

    public Location(Parcel data) throws JSONException {
        this(data.readString());
    }

    /**
     * Copies only the id and name. Other JSON keys are dropped.
     */
    public static Location getDeepCopy(Location locationToCopy) {
        return new Location(locationToCopy.getId(), locationToCopy.getName());
    }

    public static Location fromBaseModel(BaseModel baseModel) {
        try {
            return new Location(baseModel.toString());
        } catch (JSONException e) {
            return EMPTY_LOCATION;
        }
    }

    /**
     * A null list gives an empty list. Failed entries become EMPTY_LOCATION, keeping one output per
     * input.
     */
    public static List<Location> fromBaseModelList(List<BaseModel> baseModels) {
        List<Location> locations = new ArrayList<>();
        if (baseModels != null) {
            for (BaseModel bm : baseModels) {
                locations.add(fromBaseModel(bm));
            }
        }
        return locations;
    }
}
