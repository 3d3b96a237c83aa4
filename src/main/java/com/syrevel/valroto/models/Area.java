/*
 * Area is a JSON-backed BaseModel that stores an area number beside the id and name kept by the
 * base class. It is built from JSON text, from an id, name and number, from a parcel holding the
 * JSON as one string, or by reparsing another model. Parse failures give an empty area instead of
 * an exception.
 */
package com.syrevel.valroto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.valroto.dudesdk.models.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class Area extends BaseModel
{
    public static final Parcelable.Creator<Area> CREATOR = new Parcelable.Creator<Area>()
    {
        // Unparseable parcel data yields an empty area with id 0 and an empty name and number.
        @Override
        public Area createFromParcel(Parcel data) {
            try {
                return new Area(data);
            } catch (JSONException e) {
                return Area.getEmptyArea("");
            }
        }

        @Override
        public Area[] newArray(int size) {
            return new Area[size];
        }
    };
    private static final String NUMBER = "number";

    public Area(String jsonArea) throws JSONException {
        super(jsonArea);
    }

    public Area(long id, String name, String number) {
        super(id, name);
        // A failed put is only logged, so construction still completes, just without the number.
        try {
            put(NUMBER, number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Area(Parcel data) throws JSONException {
        this(data.readString());
    }

    public String getNumber() {
        return getString(NUMBER);
    }

    public void setNumber(String number) {
        try {
            put(NUMBER, number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static Area getEmptyArea(String number) {
        return new Area(0, "", number);
    }

    public static Area getDeepCopy(Area areaToCopy) {
        return new Area(areaToCopy.getId(), areaToCopy.getName(), areaToCopy.getNumber());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Area area = (Area) o;
        if (getId() != area.getId()) {
            return false;
        }
        if (getName() != null) {
            if (!getName().equals(area.getName())) {
                return false;
            }
        } else if (area.getName() != null) {
            return false;
        }
        if (getNumber() != null) {
            return getNumber().equals(area.getNumber());
        }
        if (area.getNumber() != null) {
            return false;
        }
        return true;
    }

    /**
     * Folds the 64-bit id into 32 bits, then mixes in name and number with the multiplier 31, each
     * null counting as 0; id 5 with null name and number gives (5 * 31) * 31 = 4805.
     */
    @Override
    public int hashCode() {
        return (((((int) (getId() ^ (getId() >>> 32))) * 31) + (getName() != null ? getName().hashCode() : 0)) * 31) + (getNumber() != null ? getNumber().hashCode() : 0);
    }

    public static Area fromBaseModel(BaseModel baseModel) {
        try {
            return new Area(baseModel.toString());
        } catch (JSONException e) {
            return getEmptyArea("");
        }
    }

    /**
     * A null list gives an empty list; otherwise each element maps to exactly one area, failures
     * becoming empty areas, so input and output sizes always match.
     */
    public static List<Area> fromBaseModelList(List<BaseModel> baseModels) {
        List<Area> areas = new ArrayList<>();
        if (baseModels != null) {
            for (BaseModel bm : baseModels) {
                areas.add(fromBaseModel(bm));
            }
        }
        return areas;
    }
}
