/*
 * Keeps a model's fields as keys of the JSON object it extends, so the JSON itself is the model's
 * state. The getter overrides swallow JSONException and return defaults instead (empty text, 0 or
 * null), and the typed getters here and in subclasses read through them. Parcelling writes that
 * JSON text as one string, and the creator parses it back.
 */
package com.valroto.dudesdk.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel extends JSONObject implements IBaseModel {

    /**
     * JSONObject.getString turns a JSON null into this text, so it is checked in order to return
     * "" instead.
     */
    private static final String NULL_VALUE = "null";

    public static final String ID = "id";
    public static final String NAME = "name";

    public static final BaseModel EMPTY_BASE_MODEL = new BaseModel(0, "");
    public static final Parcelable.Creator<BaseModel> CREATOR = new Parcelable.Creator<BaseModel>() {
        @Override
        public BaseModel createFromParcel(Parcel source) {
            try {
                return new BaseModel(source);
            } catch (JSONException e) {
                // Parcel text that cannot be parsed yields a model with id 0 and no name key.
                return new BaseModel(0, null);
            }
        }
        @Override
        public BaseModel[] newArray(int size) {
            return new BaseModel[size];
        }
    };

    public BaseModel(String json) throws JSONException {
        super(json);
    }

    public BaseModel(long id, @Nullable String name) {
        super();
        try {
            // Putting null removes the key from a JSONObject, so a negative id leaves ID absent
            // and getId later returns 0.
            if (id >= 0) {
                this.put(ID, id);
            } else {
                this.put(ID, null);
            }
            // A null name likewise removes NAME, and getName then returns "".
            this.put(NAME, name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public BaseModel(Parcel source) throws JSONException {
        this(source.readString());
    }

    @Override
    public long getId() {
        return this.getLong(ID);
    }

    @Override
    public String getName() {
        return this.getString(NAME);
    }

    @Override
    public String getString(String key) {
        try {
            String value = super.getString(key);
            return NULL_VALUE.equals(value) ? "" : value;
        } catch (JSONException e) {
            // missing key is treated as empty
        }
        return "";
    }

    @Override
    public long getLong(String key) {
        try {
            return super.getLong(key);
        } catch (JSONException e) {
            // missing or invalid value is treated as 0
        }
        return 0;
    }

    @Override
    public Object get(String key) {
        try {
            return super.get(key);
        } catch (JSONException e) {
            // missing key yields null
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object, subclass keys included, is written as its toString() JSON, which is
        // the string the Parcel constructor reads back.
        dest.writeString(this.toString());
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        BaseModel otherModel = (BaseModel) other;
        // Equality uses only the class, the id and getName, so other keys are ignored; subclasses
        // that override getName are compared on its result.
        if (this.getId() != otherModel.getId()) {
            return false;
        }
        boolean nameEquals = true;
        if (this.getName() != null) {
            nameEquals = this.getName().equals(otherModel.getName());
        } else if (otherModel.getName() != null) {
            nameEquals = false;
        }
        return nameEquals;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the way Long.hashCode does, then adds the name's hash.
        // Both values come from the same getters equals uses, so equal models hash alike.
        return (int) (31 * (getId() ^ (getId() >>> 32))
                + (getName() != null ? getName().hashCode() :0));
    }
}
