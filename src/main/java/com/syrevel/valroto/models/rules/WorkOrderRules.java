/*
 * Carries one rule string per work-order form field, such as building or priority, and two static
 * checks that turn such a string into flags: isEditable treats every value except "visible" as
 * editable, and isRequired accepts only "required".
 */
package com.syrevel.valroto.models.rules;

public class WorkOrderRules {
    private static final String PROPERTY_VISIBLE = "visible";
    private static final String PROPERTY_REQUIRED = "required";
    /**
     * Each field holds the raw rule string for that form field exactly as passed in; none is
     * checked or changed.
     */
    private String building, request_date, area, purpose, priority, equipment, craft,
            assignee, problem_description, requester, area_number, location;

    public WorkOrderRules(String building, String request_date, String area,
                          String purpose, String priority, String equipment, String craft,
                          String assignee, String problem_description, String requester,
                          String area_number, String location) {
        this.building = building;
        this.request_date = request_date;
        this.area = area;
        this.purpose = purpose;
        this.priority = priority;
        this.equipment = equipment;
        this.craft = craft;
        this.assignee = assignee;
        this.problem_description = problem_description;
        this.requester = requester;
        this.area_number = area_number;
        this.location = location;
    }

    public String getBuilding() {
        return building;
    }

    public String getRequestDate() {
        return request_date;
    }

    public String getArea() {
        return area;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getPriority() {
        return priority;
    }

    public String getEquipment() {
        return equipment;
    }

    public String getCraft() {
        return craft;
    }

    public String getAssignee() {
        return assignee;
    }

    public String getProblemDescription() {
        return problem_description;
    }

    public String getRequester() {
        return requester;
    }

    public String getAreaNumber() {
        return area_number;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Null or any unknown string also counts as editable; for example "required" gives true and
     * "visible" gives false.
     */
    public static boolean isEditable(String property) {
        return !PROPERTY_VISIBLE.equals(property);
    }

    /**
     * Comparison is exact and case-sensitive, so "Required" or null gives false, and "visible" is
     * neither editable nor required.
     */
    public static boolean isRequired(String property) {
        return PROPERTY_REQUIRED.equals(property);
    }


}
