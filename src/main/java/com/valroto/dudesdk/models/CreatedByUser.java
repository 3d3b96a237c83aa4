/*
 * Holds a user's id, first name, last name and email address as JSON keys on a BaseModel. getName
 * reports the first and last names joined by a space instead of the NAME key.
 */
package com.valroto.dudesdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

public final class CreatedByUser extends BaseModel{

    public static final String KEY_FIRST_NAME = "firstName";
    public static final String KEY_LAST_NAME = "lastName";
    public static final String KEY_EMAIL_ADDRESS = "emailAddress";

    /**
     * With both names empty, getName on this instance returns a single space.
     */
    public static final CreatedByUser EMPTY_CREATED_BY_USER = new CreatedByUser(0, "", "", "");

    public static final Parcelable.Creator<CreatedByUser> CREATOR = new Parcelable.Creator<CreatedByUser>() {
        @Override
        public CreatedByUser createFromParcel(Parcel source) {
            try {
                return new CreatedByUser(source);
            } catch (JSONException e) {
                e.printStackTrace();
                // Parcel text that isn't valid JSON gives null, not a model.
                return null;
            }
        }

        @Override
        public CreatedByUser[] newArray(int size) {
            return new CreatedByUser[size];
        }
    };

    public CreatedByUser(String json) throws JSONException {
        super(json);
    }

    public CreatedByUser(long id, String firstName, String lastName,
                         String emailAddress) {
        // NAME is left unset, because getName below builds the name from the other keys.
        super(id, null);
        try {
            put(KEY_FIRST_NAME, firstName);
            put(KEY_LAST_NAME, lastName);
            put(KEY_EMAIL_ADDRESS, emailAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public CreatedByUser(Parcel source) throws JSONException {
        super(source);
    }

    @Override
    public String getName() {
        // Missing parts read as "", so a user with only the first name "A" yields "A ".
        // BaseModel.equals compares this joined value.
        return getFirstName() + " " + getLastName();
    }

    public String getFirstName() {
        return getString(KEY_FIRST_NAME);
    }

    public String getLastName() {
        return getString(KEY_LAST_NAME);
    }

    public String getEmailAddress() {
        return getString(KEY_EMAIL_ADDRESS);
    }

}
