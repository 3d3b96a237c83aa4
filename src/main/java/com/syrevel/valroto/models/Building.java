/*
 * Building is a JSON-backed BaseModel carrying only the base id and name, built from JSON text, an
 * id and name, a parcel holding one JSON string, or another model. Each parse failure returns the
 * shared EMPTY_BUILDING, and equality and hashing use id and name.
 */
package com.syrevel.valroto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.valroto.dudesdk.models.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class Building extends BaseModel
{
    public static final Building EMPTY_BUILDING = new Building(0, "");
    public static final Parcelable.Creator<Building> CREATOR = new Parcelable.Creator<Building>()
    {
        @Override
        public Building createFromParcel(Parcel data) {
            try {
                return new Building(data);
            } catch (JSONException e) {
                return EMPTY_BUILDING;
            }
        }

        @Override
        public Building[] newArray(int size) {
            return new Building[size];
        }
    };

    public Building(String jsonBuilding) throws JSONException {
        super(jsonBuilding);
    }

    public Building(long id, String name) {
        super(id, name);
    }

    public Building(Parcel data) throws JSONException {
        this(data.readString());
    }

    public static Building getDeepCopy(Building buildingToCopy) {
        return new Building(buildingToCopy.getId(), buildingToCopy.getName());
    }

    /**
     * Two buildings are equal only when their ids match and their names are both null or equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Building building = (Building) o;
        if (getId() != building.getId()) {
            return false;
        }
        if (getName() != null) {
            return getName().equals(building.getName());
        }
        if (building.getName() != null) {
            return false;
        }
        return true;
    }

    /**
     * Folds the 64-bit id to 32 bits, multiplies by 31 and adds the name hash or 0; id 7 with a
     * null name gives 217.
     */
    @Override
    public int hashCode() {
        return (((int) (getId() ^ (getId() >>> 32))) * 31) + (getName() != null ? getName().hashCode() : 0);
    }

    public static Building fromBaseModel(BaseModel baseModel) {
        try {
            return new Building(baseModel.toString());
        } catch (JSONException e) {
            return EMPTY_BUILDING;
        }
    }

    /**
     * A null list gives an empty list; each element maps to exactly one building, failures
     * becoming EMPTY_BUILDING.
     */
    public static List<Building> fromBaseModelList(List<BaseModel> baseModels) {
        List<Building> buildings = new ArrayList<>();
        if (baseModels != null) {
            for (BaseModel bm : baseModels) {
                buildings.add(fromBaseModel(bm));
            }
        }
        return buildings;
    }
}
