package com.syrevel.valroto.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valroto.dudesdk.models.BaseModel;

import org.json.JSONException;

/**
 * Person who requested a work order, stored under the JSON keys emailAddress, firstName, fullName,
 * lastName, phoneNumber and userName. It has no id or name of its own.
 */
public class Requester extends BaseModel
{
    /**
     * Every field empty. A missing or null key also reads as empty, so a requester with no data
     * equals this one. Returned whenever parsing fails.
     */
    public static final Requester EMPTY_REQUESTER = new Requester("", "", "", "", "", "");
    public static final Parcelable.Creator<Requester> CREATOR = new Parcelable.Creator<Requester>()
    {
        @Override
        public Requester createFromParcel(Parcel data)
        {
            try
            {
                return new Requester(data);
            }
            catch (JSONException e)
            {
                return EMPTY_REQUESTER;
            }
        }

        @Override
        public Requester[] newArray(int size)
        {
            return new Requester[size];
        }
    };

    public Requester(String jsonRequester) throws JSONException
    {
        super(jsonRequester);
    }

    /**
     * The base id and name are left unset, as in Assignee.
     */
    public Requester(String emailAddress, String firstName, String fullName, String lastName, String phoneNumber,
                     String userName)
    {
        super(-1, null);
        try
        {
            put("emailAddress", emailAddress);
            put("firstName", firstName);
            put("fullName", fullName);
            put("lastName", lastName);
            put("phoneNumber", phoneNumber);
            put("userName", userName);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public Requester(Parcel data) throws JSONException
    {
        this(data.readString());
    }

    public String getEmailAddress()
    {
        return getString("emailAddress");
    }

    public String getFirstName()
    {
        return getString("firstName");
    }

    public String getFullName()
    {
        return getString("fullName");
    }

    public String getLastName()
    {
        return getString("lastName");
    }

    public String getPhoneNumber()
    {
        return getString("phoneNumber");
    }

    public String getUserName()
    {
        return getString("userName");
    }

    public static Requester getDeepCopy(Requester requesterToCopy)
    {
        return new Requester(requesterToCopy.getEmailAddress(), requesterToCopy.getFirstName(),
                requesterToCopy.getFullName(), requesterToCopy.getLastName(), requesterToCopy.getPhoneNumber(),
                requesterToCopy.getUserName());
    }

    /**
     * Compares the six fields. The base id and name are not checked.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Requester requester = (Requester) o;
        return TextUtils.equals(getEmailAddress(), requester.getEmailAddress())
                && TextUtils.equals(getFirstName(), requester.getFirstName())
                && TextUtils.equals(getFullName(), requester.getFullName())
                && TextUtils.equals(getLastName(), requester.getLastName())
                && TextUtils.equals(getPhoneNumber(), requester.getPhoneNumber())
                && TextUtils.equals(getUserName(), requester.getUserName());
    }

    @Override
    public int hashCode()
    {
        int result = 0;
        for (String field : new String[] {getEmailAddress(), getFirstName(), getFullName(), getLastName(),
                getPhoneNumber(), getUserName()}) {
            result = 31 * result + (field != null ? field.hashCode() : 0);
        }
        return result;
    }

    /**
     * Unparsable input yields the shared EMPTY_REQUESTER instance, not null.
     */
    public static Requester fromBaseModel(BaseModel baseModel)
    {
        try
        {
            return new Requester(baseModel.toString());
        }
        catch (JSONException e)
        {
            return EMPTY_REQUESTER;
        }
    }
}
