/*
 * Stores one attachment's fields as JSON keys on top of BaseModel: work order id, creation time,
 * size, file name, description, MIME type and the creator's full name. Getters read them through
 * BaseModel's defaulting overrides, so a missing key gives "" or 0.
 */
package com.valroto.dudesdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

public final class FFAttachmentModel extends BaseModel{

    public static final String KEY_WORK_ORDER_ID = "workOrderId";
    public static final String KEY_CREATED_DATE_TIME = "createdDateTime";
    public static final String KEY_SIZE              = "size";
    public static final String KEY_FILE_NAME         = "filename";
    public static final String KEY_DESCRIPTION       = "description";
    public static final String KEY_MIME_TYPE         = "mime";
    public static final String KEY_CREATED_BY_USER_FULL_NAME = "createdByUserFullName";

    /**
     * Arguments in order are id, work order id, created time, file, description, mime, size and
     * creator name; all are zero or empty.
     */
    public static final FFAttachmentModel EMPTY_ATTACHMENT = new FFAttachmentModel(0,
            0, "", "", "", "", 0, "");

    public static final Parcelable.Creator<FFAttachmentModel> CREATOR = new Parcelable.Creator<FFAttachmentModel>() {
        @Override
        public FFAttachmentModel createFromParcel(Parcel source) {
            try {
                return new FFAttachmentModel(source);
            } catch (JSONException e) {
                e.printStackTrace();
                // Returns null instead of a model when the parcel text isn't valid JSON.
                return null;
            }
        }

        @Override
        public FFAttachmentModel[] newArray(int size) {
            return new FFAttachmentModel[size];
        }
    };

    public FFAttachmentModel(String json) throws JSONException {
        super(json);
    }

    public FFAttachmentModel(long id, long woId,
            String createdDateTime, String file, String description,
            String mime, int size, String createdByUserName) {
        // No name is passed, so the NAME key is left out and getName returns "".
        super(id, null);
        try {
            put(KEY_WORK_ORDER_ID, woId);
            put(KEY_CREATED_DATE_TIME, createdDateTime);
            put(KEY_FILE_NAME, file);
            put(KEY_DESCRIPTION, description);
            put(KEY_MIME_TYPE, mime);
            put(KEY_SIZE, size);
            put(KEY_CREATED_BY_USER_FULL_NAME,createdByUserName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public FFAttachmentModel(Parcel source) throws JSONException {
        super(source);
    }

    public long getWorkOrderId(){
        // Read through the defaulting getLong, so a missing value gives 0.
        return getLong(KEY_WORK_ORDER_ID);
    }

    public String getCreatedDateTime(){
        return getString(KEY_CREATED_DATE_TIME);
    }

    public int getSize(){
        try {
            // getInt is not overridden in BaseModel, so a missing or non-numeric size throws; it
            // is caught here and 0 is returned.
            return getInt(KEY_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String getFilename(){
        return getString(KEY_FILE_NAME);
    }

    public String getDescription(){
        return getString(KEY_DESCRIPTION);
    }

    public String getMimeType(){
        return getString(KEY_MIME_TYPE);
    }

    public String getCreatedByUser(){
        return getString(KEY_CREATED_BY_USER_FULL_NAME);
    }

}
