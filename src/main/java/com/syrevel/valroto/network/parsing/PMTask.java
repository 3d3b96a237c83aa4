/*
 * A BaseModel holding one task's JSON, with typed getters for its id, procedure, description,
 * completed flag and comments keys.
 */
package com.syrevel.valroto.network.parsing;

import android.os.Parcel;
import android.support.annotation.Nullable;

import com.valroto.dudesdk.models.BaseModel;

import org.json.JSONException;

public class PMTask extends BaseModel {

    public static final String KEY_PM_TASK_ID = "id";
    public static final String KEY_PM_TASK_PROCEDURE = "procedure";
    public static final String KEY_PM_TASK_DESCRIPTION = "description";
    public static final String KEY_PM_TASK_COMPLETED = "completed";
    public static final String KEY_PM_TASK_COMMENTS = "comments";

    public PMTask(String data) throws JSONException {
        super(data);
    }

    public PMTask(long id, @Nullable String data) {
        super(id, data);
    }

    public PMTask(Parcel in) throws JSONException {
        super(in);
    }

    public final String getTaskId() { return getString(KEY_PM_TASK_ID); }

    public final String getTaskProcedure() { return getString(KEY_PM_TASK_PROCEDURE); }

    public final String getTaskDescription() { return getString(KEY_PM_TASK_DESCRIPTION); }

    public final boolean getTaskCompleted() { return getBoolean(KEY_PM_TASK_COMPLETED); }

    public String getTaskComments() { return getString(KEY_PM_TASK_COMMENTS); }

    /**
     * Any JSONException from BaseModel, such as a missing or non-boolean value, is read as false.
     * As a result, getTaskCompleted never throws for a task that lacks "completed".
     */
    @Override
    public boolean getBoolean(String name){
        try{
            return super.getBoolean(name);
        }catch(JSONException j){
            return false;
        }
    }

}
