/*
 * Equipment is a JSON-backed BaseModel for an item that records its item number and the id and
 * name of its area, building and location beside the base id and name. It is built from the nine
 * values, JSON text, a parcel carrying one JSON string, or another model, and parse failures give
 * the shared EMPTY_EQUIPMENT. Equality and hashing look only at the id, so two records with the
 * same id match even when other fields differ.
 */
package com.syrevel.valroto.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valroto.dudesdk.models.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class Equipment extends BaseModel
{
    public static final Equipment EMPTY_EQUIPMENT = new Equipment(0, "", 0, "", 0, "", 0, "", "");
    public static final Parcelable.Creator<Equipment> CREATOR = new Parcelable.Creator<Equipment>()
    {
        @Override
        public Equipment createFromParcel(Parcel data) {
            try {
                return new Equipment(data);
            } catch (JSONException e) {
                return EMPTY_EQUIPMENT;
            }
        }

        @Override
        public Equipment[] newArray(int size) {
            return new Equipment[size];
        }
    };

    public Equipment(String jsonEquipment) throws JSONException {
        super(jsonEquipment);
    }

    /**
     * Argument order is area, building, id, item number, location, name; all puts share one try,
     * so a failed put is logged and the keys after it stay unset.
     */
    public Equipment(long areaId, String areaName, long buildingId, String buildingName, long id, String itemNumber, long locationId, String locationName, String name) {
        super(id, name);
        try {
            put("areaId", areaId);
            put("areaName", areaName);
            put("buildingId", buildingId);
            put("buildingName", buildingName);
            put("itemNumber", itemNumber);
            put("locationId", locationId);
            put("locationName", locationName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Equipment(Parcel data) throws JSONException {
        this(data.readString());
    }

    /**
     * Both parts present gives "item - name", only the item number gives the number followed by "
     * - ", otherwise the name alone; item "P-7" with name "Pump" gives "P-7 - Pump", item "P-7"
     * alone gives "P-7 - ", name "Pump" alone gives "Pump".
     */
    public String getFullName() {
        if (TextUtils.isEmpty(getItemNumber()) || TextUtils.isEmpty(getName())) {
            return !TextUtils.isEmpty(getItemNumber()) ? getItemNumber() + " - " : this.getName();
        } else {
            return getItemNumber() + " - " + this.getName();
        }
    }

    public String getItemNumber() {
        return getString("itemNumber");
    }

    public long getBuildingId() {
        return getLong("buildingId");
    }

    public long getAreaId() {
        return getLong("areaId");
    }

    public long getLocationId() {
        return getLong("locationId");
    }

    public String getAreaName() {
        return getString("areaName");
    }

    public String getBuildingName() {
        return getString("buildingName");
    }

    public String getLocationName() {
        return getString("locationName");
    }

    /**
     * Rebuilds through the nine-value constructor, so the copy holds those nine fields and no
     * other keys of the source.
     */
    public static Equipment getDeepCopy(Equipment equipmentToCopy) {
        return new Equipment(equipmentToCopy.getAreaId(),
                equipmentToCopy.getAreaName(),
                equipmentToCopy.getBuildingId(),
                equipmentToCopy.getBuildingName(),
                equipmentToCopy.getId(),
                equipmentToCopy.getItemNumber(),
                equipmentToCopy.getLocationId(),
                equipmentToCopy.getLocationName(),
                equipmentToCopy.getName());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Equipment equipment = (Equipment) o;
        if (getId() != equipment.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Only the id, as in equals, so equal items hash alike.
        return (int) (getId() ^ (getId() >>> 32));
    }

    public static Equipment fromBaseModel(BaseModel baseModel) {
        try {
            return new Equipment(baseModel.toString());
        } catch (JSONException e) {
            return EMPTY_EQUIPMENT;
        }
    }

    /**
     * A null list gives an empty list; each element maps to exactly one item, failures becoming
     * EMPTY_EQUIPMENT, so sizes match.
     */
    public static List<Equipment> fromBaseModelList(List<BaseModel> baseModels) {
        List<Equipment> equipments = new ArrayList<>();
        if (baseModels != null) {
            for (BaseModel bm : baseModels) {
                equipments.add(fromBaseModel(bm));
            }
        }
        return equipments;
    }
}
