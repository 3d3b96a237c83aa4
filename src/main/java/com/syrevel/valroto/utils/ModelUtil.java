/*
 * Shared constants: an empty work order list and the string keys used for work order and user
 * fields. The key strings are case sensitive, so changing a value changes what every user of that
 * constant reads or writes.
 */
package com.syrevel.valroto.utils;

import com.valroto.dudesdk.models.BaseModelList;
import com.valroto.dudesdk.models.MetaData;
import com.syrevel.valroto.models.WorkOrderFilter;

import java.util.ArrayList;

public class ModelUtil {

    /**
     * One shared instance built from the empty work order filter, an empty list and empty
     * metadata; every caller receives this same object rather than a fresh one.
     */
    public static final BaseModelList EMPTY_ORDER_LIST =
            new BaseModelList(WorkOrderFilter.EMPTY_FILTER, new ArrayList<>(), MetaData.EMPTY_META_DATA);

    //WORK ORDER KEYS
    public static final String DESCRIPTION = "description";
    public static final String USER_NAME = "userName";
    public static final String LOCATION = "location";
    public static final String LOCATION_NAME = "locationName";
    public static final String LOCATION_ID = "locationId";
    public static final String ITEM_NUMBER = "itemNumber";
    public static final String ASSIGNED_TO = "assignedTo";
    public static final String CRAFT = "craft";
    public static final String PRIORITY = "priority";
    public static final String ACTUAL_HOURS = "actualHours";
    public static final String AREA = "area";
    public static final String AREA_ID = "areaId";
    public static final String AREA_NAME = "areaName";
    public static final String AREA_NUMBER = "areaNumber";
    public static final String BUILDING = "building";
    public static final String BUILDING_NAME = "buildingName";
    public static final String BUILDING_ID = "buildingId";
    public static final String EQUIPMENT = "equipment";
    public static final String EQUIPMENT_NAME = "equipmentName";
    public static final String STATUS = "status";
    public static final String STATUS_ID = "statusId";
    public static final String REQUESTER = "requester";
    /**
     * The constant name PMTASK_TITLE maps to the shorter key "pmTitle".
     */
    public static final String PMTASK_TITLE = "pmTitle";
    public static final String CREATED_DATE_TIME = "createdDateTime";
    public static final String REQUESTED_DATE_TIME = "requestedDateTime";
    public static final String STATUSES = "statuses";
    public static final String PURPOSE = "purpose";
    public static final String ACTION_TAKEN = "actionTaken";

    //USER KEYS
    public static final String DIRECT_REPORTS = "directReports";
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    public static final String FULL_NAME = "fullName";
    public static final String EMAIL_ADDRESS = "emailAddress";
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String ROLE_ID = "roleId";
}
