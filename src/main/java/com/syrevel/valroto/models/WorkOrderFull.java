/*
 * Holds a full work order as a JSON-backed model. The constructors either parse a JSON string or
 * store each field under a fixed key through put, and the getters read those keys back, rebuilding
 * nested objects such as Area or Building from their stored JSON and falling back to an empty
 * value when that fails. Parcels carry the model as one JSON string. Editing goes through the
 * inner WorkOrderEditor from getWorkOrderEditor, which takes a deep-copy snapshot when first
 * created, applies setters to this model and reports hasChanged by comparing the two with equals.
 */
package com.syrevel.valroto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.valroto.dudesdk.models.BaseModel;
import com.syrevel.valroto.workorders.WorkOrderStatus;

import org.json.JSONException;

public class WorkOrderFull extends BaseModel implements WorkOrderModel {

    /**
     * Rebuilds instances from a parcel by reading one string and parsing it as JSON; a
     * JSONException yields a freshly built empty work order instead of propagating.
     */
    public static final Parcelable.Creator<WorkOrderFull> CREATOR = new Parcelable.Creator<WorkOrderFull>() {
        @Override
        public WorkOrderFull createFromParcel(Parcel source) {
            try {
                return new WorkOrderFull(source);
            } catch (JSONException e) {
                return WorkOrderFull.getEmptyWorkOrder();
            }
        }

        @Override
        public WorkOrderFull[] newArray(int size) {
            return new WorkOrderFull[size];
        }
    };
    /**
     * Created lazily by getWorkOrderEditor. Being transient, it is left out of Java serialization,
     * and the string constructor never sets it, so a rebuilt instance starts without an editor and
     * gets a new snapshot on first use.
     */
    transient WorkOrderEditor mWorkOrderEditor;

    /**
     * Parses the whole work order from JSON and throws JSONException on malformed input; the
     * CREATOR and fromBaseModel turn that exception into an empty work order.
     */
    public WorkOrderFull(String jsonString) throws JSONException {
        super(jsonString);
    }

    /**
     * Builds a work order field by field: the id goes to the base model and each other argument is
     * stored under its own key by a private setter that prints and swallows any JSONException.
     * pmTitle is not a parameter, so a model built this way carries no pmTitle.
     */
    public WorkOrderFull(String actionTaken, double actualHours, Area area, Assignee assignedTo, Building building, Craft
            craft, String createdDateTime, String description, Equipment equipment, long id, Location location,
                         Priority priority, Purpose purpose, String requestedDateTime, Requester requester, long
                                 statusId) {
        super(id, null);
        setActionTaken(actionTaken);
        setActualHours(actualHours);
        setArea(area);
        setAssignedTo(assignedTo);
        setBuilding(building);
        setCraft(craft);
        setCreatedDateTime(createdDateTime);
        setDescription(description);
        setEquipment(equipment);
        setLocation(location);
        setPriority(priority);
        setPurpose(purpose);
        setRequestedDateTime(requestedDateTime);
        setRequester(requester);
        setStatus(statusId);
    }

    /**
     * Reads the parcel's next string and parses it with the JSON constructor.
     */
    public WorkOrderFull(Parcel source) throws JSONException {
        this(source.readString());
    }

    /**
     * Placeholder used when parsing fails: id NONE_ID (0), status 0, empty strings, zero hours,
     * and each nested field set to its type's empty value, with priority set to MEDIUM_PRIORITY.
     * Each call builds a new instance.
     */
    public static WorkOrderFull getEmptyWorkOrder() {
        return new WorkOrderFull("", 0d, Area.getEmptyArea(""), Assignee.UNASSIGNED, Building.EMPTY_BUILDING, Craft
                .EMPTY_CRAFT, "", "", Equipment.EMPTY_EQUIPMENT, NONE_ID, Location.EMPTY_LOCATION, Priority
                .MEDIUM_PRIORITY, Purpose.EMPTY_PURPOSE, "", Requester.EMPTY_REQUESTER, 0);
    }

    public String getActionTaken() {
        return getString("actionTaken");
    }

    /**
     * Returns 0 when getDouble throws, so callers cannot tell an unreadable value from a real 0.0.
     */
    public double getActualHours() {
        try {
            return getDouble("actualHours");
        } catch (JSONException e) {
            return 0;
        }
    }

    public Location getLocation() {
        try {
            // The stored value is turned back into JSON text and parsed into a new Location on
            // every call, so changes to the returned object do not reach this model; the other
            // nested getters work the same way.
            return new Location(get("location").toString());
        } catch (JSONException e) {
            return Location.EMPTY_LOCATION;
        }
    }

    /**
     * Yields the empty location's id when the stored location cannot be parsed.
     */
    public long getLocationId() {
        return getLocation().getId();
    }

    @Override
    public String getLocationName() {
        return getLocation().getName();
    }

    public Building getBuilding() {
        try {
            return new Building(get("building").toString());
        } catch (JSONException e) {
            return Building.EMPTY_BUILDING;
        }
    }

    public long getBuildingId() {
        return getBuilding().getId();
    }

    @Override
    public String getBuildingName() {
        return getBuilding().getName();
    }

    @Override
    public String getPMTitle() {
        return getString("pmTitle");
    }

    public Area getArea() {
        try {
            return new Area(get("area").toString());
        } catch (JSONException e) {
            return Area.getEmptyArea("");
        }
    }

    public long getAreaId() {
        return getArea().getId();
    }

    @Override
    public String getAreaName() {
        return getArea().getName();
    }

    @Override
    public String getAreaNumber() {
        return getArea().getNumber();
    }

    public Assignee getAssignedTo() {
        try {
            return new Assignee(get("assignedTo").toString());
        } catch (JSONException e) {
            return Assignee.UNASSIGNED;
        }
    }

    public String getAssignedToUserName() {
        return getAssignedTo().getUserName();
    }

    public Equipment getEquipment() {
        try {
            return new Equipment(get("equipment").toString());
        } catch (JSONException e) {
            return Equipment.EMPTY_EQUIPMENT;
        }
    }

    public long getEquipmentId() {
        return getEquipment().getId();
    }

    @Override
    public String getEquipmentName() {
        return getEquipment().getFullName();
    }

    public Craft getCraft() {
        try {
            return new Craft(get("craft").toString());
        } catch (JSONException e) {
            return Craft.EMPTY_CRAFT;
        }
    }

    public long getCraftId() {
        return getCraft().getId();
    }

    public String getCraftName() {
        return getCraft().getName();
    }

    public String getCreatedDateTime() {
        return getString("createdDateTime");
    }

    @Override
    public String getDescription() {
        return getString("description");
    }

    /**
     * Exposes only the priority's name for WorkOrderModel; use getPriorityObject or getPriorityId
     * for the object or its id.
     */
    @Override
    public String getPriority() {
        return getPriorityObject().getName();
    }

    public Priority getPriorityObject() {
        try {
            return new Priority(get("priority").toString());
        } catch (JSONException e) {
            // An unparsable priority reads as medium, not as an empty value.
            return Priority.MEDIUM_PRIORITY;
        }
    }

    public long getPriorityId() {
        return getPriorityObject().getId();
    }

    public Requester getRequester() {
        try {
            return new Requester(get("requester").toString());
        } catch (JSONException e) {
            return Requester.EMPTY_REQUESTER;
        }
    }

    public String getRequesterName() {
        return getRequester().getFullName();
    }

    @Override
    public long getStatusId() {
        // The status id lives under the key status here, while WorkOrderPartial reads statusId, so
        // the same JSON does not give a status through both classes.
        return getLong("status");
    }

    /**
     * Interface aliases that return the same data as getAssignedTo and getCreatedDateTime.
     */
    @Override
    public Assignee getAssignee() {
        return getAssignedTo();
    }

    @Override
    public String getCreatedAt() {
        return getCreatedDateTime();
    }

    public Purpose getPurpose() {
        try {
            return new Purpose(get("purpose").toString());
        } catch (JSONException e) {
            return Purpose.EMPTY_PURPOSE;
        }
    }

    public long getPurposeId() {
        return getPurpose().getId();
    }

    public String getPurposeName() {
        return getPurpose().getName();
    }

    @Override
    public String getRequestedAt() {
        // equals, hashCode and getDeepCopy all read the requested date through this method.
        return getString("requestedDateTime");
    }

    /**
     * Every private setter follows one pattern: store the value under a fixed key, and on
     * JSONException print the trace and leave the model unchanged. They are called from the field
     * constructor or from WorkOrderEditor.
     */
    private void setArea(Area area) {
        try {
            put("area", area);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setActualHours(double actualHours) {
        try {
            put("actualHours", actualHours);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getArea returns a freshly parsed copy, so setting the number on it alone would not change
     * this model; writing the changed area back under area is what makes the edit stick. If the
     * area cannot be parsed, the empty area gets the number and replaces the stored value.
     */
    private void setAreaNumber(String areaNumber) {
        try {
            Area area = getArea();
            area.setNumber(areaNumber);
            put("area", area);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setAssignedTo(Assignee assignedTo) {
        try {
            put("assignedTo", assignedTo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setBuilding(Building building) {
        try {
            put("building", building);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setCraft(Craft craft) {
        try {
            put("craft", craft);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setCreatedDateTime(String createdDateTime) {
        try {
            put("createdDateTime", createdDateTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setDescription(String description) {
        try {
            put("description", description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setEquipment(Equipment equipment) {
        try {
            put("equipment", equipment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setLocation(Location location) {
        try {
            put("location", location);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setPriority(Priority priority) {
        try {
            put("priority", priority);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setPurpose(Purpose purpose) {
        try {
            put("purpose", purpose);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setRequester(Requester requester) {
        try {
            put("requester", requester);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setRequestedDateTime(String requestedDateTime) {
        try {
            put("requestedDateTime", requestedDateTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setStatus(long statusId) {
        try {
            put("status", statusId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setActionTaken(String actionTaken) {
        try {
            put("actionTaken", actionTaken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the editor only on the first call, so its snapshot reflects the model at that
     * moment; later calls return the same editor, and hasChanged keeps comparing against that
     * first snapshot.
     */
    public WorkOrderEditor getWorkOrderEditor() {
        if (mWorkOrderEditor == null) {
            mWorkOrderEditor = new WorkOrderEditor();
        }
        return mWorkOrderEditor;
    }

    /**
     * Compares the primitive fields first, then each object field through its getter with
     * null-safe equals. The nested getters parse fresh objects, so equality of area, building and
     * the like rests on those classes' equals. pmTitle is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WorkOrderFull that = (WorkOrderFull) o;

        if (getActualHours() != that.getActualHours()) return false;
        if (getId() != that.getId()) return false;
        if (getStatusId() != that.getStatusId()) return false;
        if (getActionTaken() != null ? !getActionTaken().equals(that.getActionTaken()) : that
                .getActionTaken() != null) return false;
        if (getArea() != null ? !getArea().equals(that.getArea()) : that.getArea() != null) return false;
        if (getAssignedTo() != null ? !getAssignedTo().equals(that.getAssignedTo()) : that
                .getAssignedTo() != null) return false;
        if (getBuilding() != null ? !getBuilding().equals(that.getBuilding()) : that.getBuilding() != null) return
                false;
        if (getCraft() != null ? !getCraft().equals(that.getCraft()) : that.getCraft() != null) return false;
        if (getCreatedDateTime() != null ? !getCreatedDateTime().equals(that.getCreatedDateTime()) : that
                .getCreatedDateTime() != null) return false;
        if (getDescription() != null ? !getDescription().equals(that.getDescription()) : that
                .getDescription() != null) return false;
        if (getEquipment() != null ? !getEquipment().equals(that.getEquipment()) : that.getEquipment() != null) return
                false;
        if (getLocation() != null ? !getLocation().equals(that.getLocation()) : that.getLocation() != null) return
                false;
        if (getPriorityObject() != null ? !getPriorityObject().equals(that.getPriorityObject()) : that
                .getPriorityObject() != null) return false;
        if (getPurpose() != null ? !getPurpose().equals(that.getPurpose()) : that.getPurpose() != null) return false;
        if (getRequestedAt() != null ? !getRequestedAt().equals(that.getRequestedAt()) : that.getRequestedAt() != null) return false;
        return !(getRequester() != null ? !getRequester().equals(that.getRequester()) : that.getRequester() != null);

    }

    /**
     * Uses the same fields that equals compares, so equal work orders hash alike. Each step
     * multiplies the running result by 31 and adds the next field's hash, with null counting as 0.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = getActionTaken() != null ? getActionTaken().hashCode() : 0;
        // A double is hashed through its bit pattern, with the high 32 bits folded into the low 32
        // by xor before the cast to int.
        temp = Double.doubleToLongBits(getActualHours());
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (getArea() != null ? getArea().hashCode() : 0);
        result = 31 * result + (getAssignedTo() != null ? getAssignedTo().hashCode() : 0);
        result = 31 * result + (getBuilding() != null ? getBuilding().hashCode() : 0);
        result = 31 * result + (getCraft() != null ? getCraft().hashCode() : 0);
        result = 31 * result + (getCreatedDateTime() != null ? getCreatedDateTime().hashCode() : 0);
        result = 31 * result + (getDescription() != null ? getDescription().hashCode() : 0);
        result = 31 * result + (getEquipment() != null ? getEquipment().hashCode() : 0);
        // Longs are folded the same way: an id of 5 gives 5, while 2^32 + 1 gives (2^32 + 1) xor 1
        // = 2^32, which casts to 0.
        result = 31 * result + (int) (getId() ^ (getId() >>> 32));
        result = 31 * result + (getLocation() != null ? getLocation().hashCode() : 0);
        result = 31 * result + (getPriorityObject() != null ? getPriorityObject().hashCode() : 0);
        result = 31 * result + (getPurpose() != null ? getPurpose().hashCode() : 0);
        result = 31 * result + (getRequestedAt() != null ? getRequestedAt().hashCode() : 0);
        result = 31 * result + (getRequester() != null ? getRequester().hashCode() : 0);
        result = 31 * result + (int) (getStatusId() ^ (getStatusId() >>> 32));
        return result;
    }

    /**
     * Rebuilds a separate model through the field constructor. Nested objects pass through each
     * type's getDeepCopy, and strings and numbers are copied, so the editor's snapshot holds its
     * own nested objects. Only fields that the constructor takes are carried over, and pmTitle is
     * not one of them.
     */
    public static WorkOrderFull getDeepCopy(WorkOrderFull workOrder) {
        return new WorkOrderFull(
                workOrder.getActionTaken(),
                workOrder.getActualHours(),
                Area.getDeepCopy(workOrder.getArea()),
                Assignee.getDeepCopy(workOrder.getAssignedTo()),
                Building.getDeepCopy(workOrder.getBuilding()),
                Craft.getDeepCopy(workOrder.getCraft()),
                workOrder.getCreatedDateTime(),
                workOrder.getDescription(),
                Equipment.getDeepCopy(workOrder.getEquipment()),
                workOrder.getId(),
                Location.getDeepCopy(workOrder.getLocation()),
                Priority.getDeepCopy(workOrder.getPriorityObject()),
                Purpose.getDeepCopy(workOrder.getPurpose()),
                workOrder.getRequestedAt(),
                Requester.getDeepCopy(workOrder.getRequester()),
                workOrder.getStatusId()
        );
    }

    /**
     * Converts any base model by reparsing its string form; malformed JSON yields an empty work
     * order instead of an exception.
     */
    public static WorkOrderFull fromBaseModel(BaseModel model) {
        try {
            return new WorkOrderFull(model.toString());
        } catch (JSONException e) {
            return WorkOrderFull.getEmptyWorkOrder();
        }
    }

    /**
     * As an inner class, each editor is bound to the work order that created it and can call that
     * work order's private setters. Every setter applies its change to that model at once and
     * returns the editor for chaining, e.g. getWorkOrderEditor().setArea(a).setCraft(c).
     */
    public class WorkOrderEditor {
        /**
         * originalModel is the live outer instance that receives the edits. tempCopy is the deep
         * copy taken at construction; nothing here modifies it, and it is the baseline for
         * hasChanged.
         */
        WorkOrderFull originalModel;
        WorkOrderFull tempCopy;

        public WorkOrderEditor() {
            originalModel = WorkOrderFull.this;
            tempCopy = WorkOrderFull.getDeepCopy(WorkOrderFull.this);
        }

        public WorkOrderFull getModel() {
            return originalModel;
        }

        /**
         * True while the live model differs from the snapshot. Setting a field back to its first
         * value makes this false again, because only current values are compared.
         */
        public boolean hasChanged() {
            return !originalModel.equals(tempCopy);
        }

        public WorkOrderEditor setArea(Area area) {
            originalModel.setArea(area);
            return this;
        }

        /**
         * Goes through setAreaNumber, which rewrites the whole stored area with the new number.
         */
        public WorkOrderEditor setAreaNumber(String areaNumber) {
            originalModel.setAreaNumber(areaNumber);
            return this;
        }

        public WorkOrderEditor setAssignedTo(Assignee assignedTo) {
            originalModel.setAssignedTo(assignedTo);
            return this;
        }

        public WorkOrderEditor setBuilding(Building building) {
            originalModel.setBuilding(building);
            return this;
        }

        public WorkOrderEditor setCraft(Craft craft) {
            originalModel.setCraft(craft);
            return this;
        }

        public WorkOrderEditor setDescription(String description) {
            originalModel.setDescription(description);
            return this;
        }

        public WorkOrderEditor setEquipment(Equipment equipment) {
            originalModel.setEquipment(equipment);
            return this;
        }

        public WorkOrderEditor setLocation(Location location) {
            originalModel.setLocation(location);
            return this;
        }

        public WorkOrderEditor setPriority(Priority priority) {
            originalModel.setPriority(priority);
            return this;
        }

        public WorkOrderEditor setPurpose(Purpose purpose) {
            originalModel.setPurpose(purpose);
            return this;
        }

        public WorkOrderEditor setRequester(Requester requester) {
            originalModel.setRequester(requester);
            return this;
        }

        public WorkOrderEditor setRequestedDateTime(String requestedDateTime) {
            originalModel.setRequestedDateTime(requestedDateTime);
            return this;
        }

        /**
         * Stores only the status's id, matching the long kept under status; a null status throws
         * NullPointerException.
         */
        public WorkOrderEditor setStatus(WorkOrderStatus status) {
            originalModel.setStatus(status.id);
            return this;
        }

        public WorkOrderEditor setActionTaken(String actionTaken) {
            originalModel.setActionTaken(actionTaken);
            return this;
        }
    }
}
