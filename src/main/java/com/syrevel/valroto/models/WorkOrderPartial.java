/*
 * Holds a summary work order as a JSON-backed model whose fields are flat values such as
 * locationName and areaName, not the nested objects of WorkOrderFull. The setters write values
 * under fixed keys and print and swallow any JSONException, and the interface getters read them
 * back. Parcels, base models and lists of base models are converted by parsing their JSON text,
 * with the shared EMPTY_PARTIAL returned when parsing fails.
 */
package com.syrevel.valroto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.valroto.dudesdk.models.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class WorkOrderPartial extends BaseModel implements WorkOrderModel {
    /**
     * One shared placeholder built at class load: id NONE_ID, status 0, empty strings and
     * Assignee.UNASSIGNED. Every failed conversion returns this same instance, and most of its
     * setters are public, so a change made to it is seen by every caller holding it.
     */
    public static final WorkOrderPartial EMPTY_PARTIAL = new WorkOrderPartial(NONE_ID, "", "", "", "", "", "", "",
            0L, Assignee.UNASSIGNED, "", "");
    /**
     * Reads one string from the parcel and parses it; on JSONException it returns EMPTY_PARTIAL
     * instead of failing.
     */
    public static final Parcelable.Creator<WorkOrderPartial> CREATOR = new Parcelable.Creator<WorkOrderPartial>() {
        @Override
        public WorkOrderPartial createFromParcel(Parcel source) {
            try {
                return new WorkOrderPartial(source);
            } catch (JSONException e) {
                return WorkOrderPartial.EMPTY_PARTIAL;
            }
        }

        @Override
        public WorkOrderPartial[] newArray(int size) {
            return new WorkOrderPartial[size];
        }
    };

    public WorkOrderPartial(String jsonString) throws JSONException {
        super(jsonString);
    }

    /**
     * Stores each argument under its flat key; pmTitle is not a parameter, so getPMTitle finds
     * nothing set here.
     */
    public WorkOrderPartial(long id, String locationName, String buildingName, String areaName,
                            String areaNumber, String equipmentName, String description, String priority,
                            long statusId, Assignee
                                    assignedTo, String createdDateTime, String requestedDateTime) {
        super(id, null);
        setLocationName(locationName);
        setBuildingName(buildingName);
        setAreaName(areaName);
        setAreaNumber(areaNumber);
        setEquipmentName(equipmentName);
        setDescription(description);
        setPriority(priority);
        setStatusId(statusId);
        setAssignedTo(assignedTo);
        setCreatedDateTime(createdDateTime);
        setRequestedDateTime(requestedDateTime);
    }

    public WorkOrderPartial(Parcel source) throws JSONException {
        this(source.readString());
    }

    @Override
    public String getLocationName() {
        return getString("locationName");
    }

    @Override
    public String getBuildingName() {
        return getString("buildingName");
    }

    @Override
    public String getPMTitle() {
        return getString("pmTitle");
    }

    @Override
    public String getAreaName() {
        return getString("areaName");
    }

    @Override
    public String getAreaNumber() {
        return getString("areaNumber");
    }

    @Override
    public String getEquipmentName() {
        return getString("equipmentName");
    }

    @Override
    public String getDescription() {
        return getString("description");
    }

    @Override
    public String getPriority() {
        return getString("priority");
    }

    @Override
    public long getStatusId() {
        // Uses the key statusId, whereas WorkOrderFull keeps the status under status.
        return getLong("statusId");
    }

    @Override
    public Assignee getAssignee() {
        // Reads assignedTo as a string and parses it into a new Assignee; on JSONException it
        // prints the trace and returns UNASSIGNED.
        try {
            return new Assignee(getString("assignedTo"));
        } catch (JSONException e) {
            e.printStackTrace();
            return Assignee.UNASSIGNED;
        }    }

    @Override
    public String getCreatedAt() {
        return getString("createdDateTime");
    }

    @Override
    public String getRequestedAt() {
        return getString("requestedDateTime");
    }

    private void setLocationName(String locationName) {
        try {
            put("locationName", locationName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setBuildingName(String buildingName) {
        try {
            put("buildingName", buildingName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the location and building setters, the setters from here on are public, so a partial
     * can be changed after construction.
     */
    public void setAreaName(String areaName) {
        try {
            put("areaName", areaName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setAreaNumber(String areaNumber) {
        try {
            put("areaNumber", areaNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEquipmentName(String equipmentName) {
        try {
            put("equipmentName", equipmentName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setDescription(String description) {
        try {
            put("description", description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setPriority(String priority) {
        try {
            put("priority", priority);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setStatusId(long statusId) {
        try {
            put("statusId", statusId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setAssignedTo(Assignee assignedTo) {
        try {
            put("assignedTo", assignedTo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setCreatedDateTime(String createdDateTime) {
        try {
            put("createdDateTime", createdDateTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setRequestedDateTime(String requestedDateTime) {
        try {
            put("requestedDateTime", requestedDateTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static WorkOrderPartial fromBaseModel(BaseModel model) {
        try {
            return new WorkOrderPartial(model.toString());
        } catch (JSONException e) {
            return WorkOrderPartial.EMPTY_PARTIAL;
        }
    }

    /**
     * A null input gives an empty list, never null. Each element is converted in order, and any
     * element that fails to parse becomes EMPTY_PARTIAL, so the result has as many entries as the
     * input.
     */
    public static List<WorkOrderPartial> fromBaseModelList(List<BaseModel> baseModels) {
        List<WorkOrderPartial> models = new ArrayList<WorkOrderPartial>();
        if (baseModels != null) {
            for (BaseModel baseModel : baseModels) {
                models.add(WorkOrderPartial.fromBaseModel(baseModel));
            }
        }
        return models;
    }
}
