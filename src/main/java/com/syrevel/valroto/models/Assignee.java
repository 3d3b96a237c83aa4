/*
 * Assignee is a JSON-backed BaseModel for the person a record is assigned to: a role id plus user,
 * first, last and full names, each under its own key. It can be built from a UserModel, from the
 * five values, from JSON text or a parcel, or by reparsing another model. Unparseable input yields
 * the shared UNASSIGNED instance. Equality and hashing use only the four names, so the role id and
 * base id never affect matching.
 */
package com.syrevel.valroto.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valroto.dudesdk.models.BaseModel;

import org.json.JSONException;

public class Assignee extends BaseModel
{
    /**
     * Role 0 and every name null, so isUnassigned is true for it; each parse failure in this class
     * returns this one shared instance.
     */
    public static final Assignee UNASSIGNED = new Assignee(0, null, null, null, null);
    public static final Parcelable.Creator<Assignee> CREATOR = new Parcelable.Creator<Assignee>()
    {
        @Override
        public Assignee createFromParcel(Parcel data)
        {
            try
            {
                return new Assignee(data);
            }
            catch (JSONException e)
            {
                return UNASSIGNED;
            }
        }

        @Override
        public Assignee[] newArray(int size)
        {
            return new Assignee[size];
        }
    };

    /**
     * Uses the user id as the user name and joins first and last name with a single space, so
     * first name A and last name B give the full name "A B".
     */
    public static Assignee fromUserModel(UserModel userModel)
    {
        return new Assignee(userModel.getRole().id, userModel.getUserId(), userModel.getFirstName(), userModel.getLastName(),
                userModel.getFirstName() + " " + userModel.getLastName());
    }

    public Assignee(String jsonAssignee) throws JSONException
    {
        super(jsonAssignee);
    }

    public Assignee(long roleId, String userName, String firstName, String lastName, String fullName)
    {
        // Every assignee built here gets base id -1 and a null base name; getName reports the full
        // name instead.
        super(-1, null);
        try
        {
            put("roleId", roleId);
            put("userName", userName);
            put("firstName", firstName);
            put("lastName", lastName);
            put("fullName", fullName);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public Assignee(Parcel data) throws JSONException
    {
        this(data.readString());
    }

    public long getRoleId()
    {
        return getLong("roleId");
    }

    @Override
    public String getName()
    {
        return getFullName();
    }

    public String getFullName()
    {
        return getString("fullName");
    }

    public String getUserName()
    {
        return getString("userName");
    }

    public String getFirstName()
    {
        return getString("firstName");
    }

    public String getLastName()
    {
        return getString("lastName");
    }

    /**
     * TextUtils.isEmpty treats null and empty text alike, so role 0 with every name null or empty
     * counts as unassigned.
     */
    public boolean isUnassigned()
    {
        return getRoleId() == 0 && TextUtils.isEmpty(getFullName()) && TextUtils.isEmpty(getFirstName())
                && TextUtils.isEmpty(getLastName()) && TextUtils.isEmpty(getUserName());
    }

    public static Assignee getDeepCopy(Assignee assigneeToCopy)
    {
        return new Assignee(assigneeToCopy.getRoleId(), assigneeToCopy.getUserName(), assigneeToCopy.getFirstName(),
                assigneeToCopy.getLastName(), assigneeToCopy.getFullName());
    }

    /**
     * Compares user, first, last and full names pairwise, a null matching only a null; the role id
     * is not compared, so two assignees differing only in role are equal.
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
        Assignee assignee = (Assignee) o;
        if (getUserName() != null) {
            if (!getUserName().equals(assignee.getUserName())) {
                return false;
            }
        } else if (assignee.getUserName() != null) {
            return false;
        }
        if (getFirstName() != null) {
            if (!getFirstName().equals(assignee.getFirstName())) {
                return false;
            }
        } else if (assignee.getFirstName() != null) {
            return false;
        }
        if (getLastName() != null) {
            if (!getLastName().equals(assignee.getLastName())) {
                return false;
            }
        } else if (assignee.getLastName() != null) {
            return false;
        }
        if (getFullName() != null) {
            return getFullName().equals(assignee.getFullName());
        }
        if (assignee.getFullName() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Mixes the four names that equals compares with the usual 31 multiplier; the role id is
        // left out, as equals ignores it.
        return (((((((getUserName() != null ? getUserName().hashCode() : 0)) * 31) + (getFirstName() != null ? getFirstName().hashCode() : 0)) * 31) + (getLastName() != null ? getLastName().hashCode() : 0)) * 31) + (getFullName() != null ? getFullName().hashCode() : 0);
    }

    /**
     * Reparses the model's text form as JSON; on failure the shared UNASSIGNED instance is
     * returned.
     */
    public static Assignee fromBaseModel(BaseModel baseModel)
    {
        try
        {
            return new Assignee(baseModel.toString());
        }
        catch (JSONException e)
        {
            return UNASSIGNED;
        }
    }
}
