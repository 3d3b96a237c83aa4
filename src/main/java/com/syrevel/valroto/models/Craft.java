/*
 * Craft is a JSON-backed BaseModel holding just the base id and name, built from JSON text, an id
 * and name, a parcel carrying one JSON string, or another model. Parse failures return
 * EMPTY_CRAFT, and equality and hashing follow id and name.
 */
package com.syrevel.valroto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.valroto.dudesdk.models.BaseModel;

import org.json.JSONException;

public class Craft extends BaseModel
{
    /**
     * Returned by the parcel creator and by fromBaseModel whenever parsing fails; id 0 and an
     * empty name.
     */
    public static Craft EMPTY_CRAFT = new Craft(0L, "");
    public static final Parcelable.Creator<Craft> CREATOR = new Parcelable.Creator<Craft>()
    {
        @Override
        public Craft createFromParcel(Parcel source)
        {
            try
            {
                return new Craft(source);
            }
            catch (JSONException e)
            {
                return EMPTY_CRAFT;
            }
        }

        @Override
        public Craft[] newArray(int size)
        {
            return new Craft[size];
        }
    };
    
    public Craft(String jsonCraft) throws JSONException
    {
        super(jsonCraft);
    }

    public Craft(long id, String name)
    {
        super(id, name);
    }

    public Craft(Parcel source) throws JSONException
    {
        this(source.readString());
    }

    public static Craft getDeepCopy(Craft craftToCopy)
    {
        return new Craft(craftToCopy.getId(), craftToCopy.getName());
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        Craft craft = (Craft) o;
        if (getId() != craft.getId())
        {
            return false;
        }
        if (getName() != null)
        {
            return getName().equals(craft.getName());
        }
        if (craft.getName() != null)
        {
            return false;
        }
        return true;
    }

    /**
     * Same fields as equals: the id folded to 32 bits, times 31, plus the name hash or 0; id 1
     * with a null name gives 31.
     */
    @Override
    public int hashCode()
    {
        return (((int) (getId() ^ (getId() >>> 32))) * 31) + (getName() != null ? getName().hashCode() : 0);
    }

    public static Craft fromBaseModel(BaseModel baseModel)
    {
        try
        {
            return new Craft(baseModel.toString());
        }
        catch (JSONException e)
        {
            return EMPTY_CRAFT;
        }
    }
}
