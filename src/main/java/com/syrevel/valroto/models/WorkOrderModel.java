/*
 * Read-only view shared by the full and partial work order classes, giving names, dates, status
 * and assignee alike; NONE_ID (0) marks a missing id.
 */
package com.syrevel.valroto.models;

public interface WorkOrderModel {
    public static final long NONE_ID = 0;

    public long getId();

    public String getLocationName();

    public String getBuildingName();

    public String getPMTitle();

    public String getAreaName();

    public String getAreaNumber();

    public String getEquipmentName();

    public String getDescription();

    public String getPriority();

    public long getStatusId();

    public Assignee getAssignee();

    public String getCreatedAt();

    public String getRequestedAt();
}
