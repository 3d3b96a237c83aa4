/*
 * Holds the query-parameter names that NetworkRequestManager appends to work-order and paged list
 * URLs.
 */
package com.syrevel.valroto.network;

public class RequestKeys {
    /**
     * One pair is added per selected status, so this key can repeat within a single URL.
     */
    public static final String STATUS = "status";
    public static final String START_INDEX = "startIndex";
    public static final String PAGE_SIZE = "pageSize";
    public static final String ASSIGNED_TO = "assignedTo";
    public static final String IS_UNASSIGNED = "isunassigned";
    public static final String INCLUDE_DIRECT_REPORT = "includedirectreport";
    public static final String AREA_ID = "areaId";
    public static final String LOCATION_ID = "locationId";
    public static final String BUILDING_ID = "buildingId";
    public static final String NEW_STATUS_ID = "newStatusId";

}
