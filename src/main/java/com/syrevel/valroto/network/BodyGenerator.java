/*
 * Builds the JSON request bodies sent for work orders, transactions, preventive-maintenance task
 * updates and status changes, using Gson for transaction models and org.json for the small
 * hand-built bodies whose keys come from RequestKeys.
 */
package com.syrevel.valroto.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.syrevel.valroto.models.TransactionModel;
import com.syrevel.valroto.models.WorkOrderFull;
import com.syrevel.valroto.workorders.WorkOrderStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class BodyGenerator {

    private static final String TAG = BodyGenerator.class.getName();
    private static final Gson gson = new Gson();

    /**
     * Changing a value here changes the key sent on the wire for every body or parameter that uses
     * it.
     */
    public class RequestKeys {
        public static final String BUILDING_ID = "buildingId";
        public static final String AREA_ID = "areaId";
        public static final String LOCATION_ID = "locationId";
        public static final String ASSIGNED_TO = "assignedTo";
        public static final String ID = "id";
        public static final String STATUS = "status";
        public static final String LOCATION = "location";
        public static final String START_INDEX = "startIndex";
        public static final String PAGE_SIZE = "pageSize";
        public static final String INCLUDE_DIRECT_REPORT = "includedirectreport";
        public static final String IS_UNASSIGNED = "isunassigned";
        public static final String NEW_STATUS_ID = "newStatusId";
        public static final String PM_TASK_COMPLETED = "completed";
        public static final String PM_TASK_COMMENT = "comments";
    }

    /**
     * The body is whatever WorkOrderFull.toString produces, so that method defines the request
     * format.
     */
    public static String getWorkOrderBodyString(WorkOrderFull workOrderFull) {
        return workOrderFull.toString();
    }

    /**
     * Wraps name in double quotes, for example Pump becomes "Pump"; null or empty gives a pair of
     * quotes with nothing between.
     */
    private static String addModelName(String name) {
        if (TextUtils.isEmpty(name)) {
            return new StringBuilder().append("\"\"").toString();
        } else {
            return new StringBuilder("\"").append(name).append("\"").toString();
        }
    }

    public static String getTransactionBodyString(TransactionModel transactionModel) {
        return gson.toJson(transactionModel);

    }

    /**
     * Produces an object such as {"completed":true,"comments":"done"}; with a null comment
     * org.json drops the comments key, and a JSONException yields an empty string.
     */
    public static String getPMTaskBodyString(boolean isTaskCompleted, String comment) {
        String bodyString = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(RequestKeys.PM_TASK_COMPLETED, isTaskCompleted);
            jsonObject.put(RequestKeys.PM_TASK_COMMENT, comment);
            bodyString = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bodyString;
    }

    /**
     * Sends only the status id under newStatusId; a JSONException leaves the body as an empty
     * string.
     */
    public static String getStatusChangeBodyString(WorkOrderStatus status) {
        String bodyString = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(RequestKeys.NEW_STATUS_ID, status.id);
            bodyString = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bodyString;
    }


}
