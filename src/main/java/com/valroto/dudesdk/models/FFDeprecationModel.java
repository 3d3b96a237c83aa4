/*
 * Holds a deprecation notice (message, code, conspicuity and dismissible flag) as keyed values in
 * the inherited BaseModel store, built from separate fields, from a JSON string or from a parcel.
 * Getters read those keys and pass the raw numbers through the private decode switches, so
 * unrecognised numbers fall back to the lowest level. A failed read yields no issue, no
 * notification or dismissible. The Parcelable creator rebuilds the model from a single string read
 * from the parcel.
 */
package com.valroto.dudesdk.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;

/**
 * A Deprecation Model provides string info with an associated code. These are used to control the
 * behavior and appearance of deprecation messages throughout the application.
 */

public class FFDeprecationModel extends BaseModel {
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_CODE = "code";
	public static final String KEY_CONSPICUITY = "conspicuity";
	public static final String KEY_DISMISSIBLE = "dismissible";

	public static final String KEY_DEPRECATION_MODEL = "com.syrevel.valroto.models.KEY_DEPRECATION_MODEL";

	@IntDef({FF_NO_ISSUE, FF_UPDATE_REQUIRED})
	@Retention(RetentionPolicy.SOURCE)
	public @interface FFDeprecationCode {}
	public static final int FF_NO_ISSUE = 0;
	public static final int FF_UPDATE_REQUIRED = 1;

	@IntDef({FF_NO_NOTIFICATION, FF_SMALL_NOTIFICATION, FF_LARGE_NOTIFICATION, FF_FULL_SCREEN_NOTIFICATION})
	@Retention(RetentionPolicy.SOURCE)
	public @interface FFDeprecationConspicuity {}
	public static final int FF_NO_NOTIFICATION = 0;
	public static final int FF_SMALL_NOTIFICATION = 1;
	public static final int FF_LARGE_NOTIFICATION = 2;
	public static final int FF_FULL_SCREEN_NOTIFICATION = 3;

	public FFDeprecationModel(String message, int code, int conspicuity, boolean dismissible) {
		super(0L, null);
		this.setMessage(message);
		this.setCode(code);
		this.setConspicuity(conspicuity);
		this.setDismissible(dismissible);
	}

	public FFDeprecationModel(String json) throws JSONException {
		super(json);
	}

	public String getMessage() {
		return this.getString(KEY_MESSAGE);
	}

	public void setMessage(String message) {
		try {
			put(KEY_MESSAGE, message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@FFDeprecationCode
	public int getCode() {
		try {
			// A stored code of 5 is read as 5, then the default branch of getCodeForInt turns it
			// into FF_NO_ISSUE.
			return getCodeForInt(getInt(KEY_CODE));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only when getInt throws a JSONException, so a failed read is treated as no
		// issue.
		return FF_NO_ISSUE;
	}

	public void setCode(@FFDeprecationCode int code) {
		try {
			put(KEY_CODE, code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@FFDeprecationConspicuity
	public int getConspicuity() {
		try {
			return getConspicuityForInt(getInt(KEY_CONSPICUITY));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return FF_NO_NOTIFICATION;
	}

	public void setConspicuity(@FFDeprecationConspicuity int conspicuity) {
		try {
			put(KEY_CONSPICUITY, conspicuity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public boolean isDismissible() {
		try {
			return getBoolean(KEY_DISMISSIBLE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A failed read of the flag treats the notice as dismissible, so the user is not blocked.
		return true;
	}

	public void setDismissible(boolean dismissible) {
		try {
			put(KEY_DISMISSIBLE, dismissible);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/*
	 * Parcelable implementation
	 */
	public static final Parcelable.Creator<FFDeprecationModel> CREATOR = new Parcelable.Creator<FFDeprecationModel>() {
		@Override
		public FFDeprecationModel createFromParcel(Parcel in) {
			try {
				return new FFDeprecationModel(in);
			} catch (JSONException e) {
				// If the parcel's string cannot be parsed, this still returns a usable model:
				// empty message, no issue, no notification and dismissible.
				return new FFDeprecationModel("", FF_NO_ISSUE, FF_NO_NOTIFICATION, true);
			}
		}

		@Override
		public FFDeprecationModel[] newArray(int size) {
			return new FFDeprecationModel[size];
		}
	};

	public FFDeprecationModel(Parcel in) throws JSONException {
		// Expects the parcel to hold the whole model as one string, the same form the String
		// constructor parses.
		super(in.readString());
	}


	/*
	 * Decode
	 */
	@FFDeprecationCode
	private int getCodeForInt(int anInt) {
		// Only 1 maps to FF_UPDATE_REQUIRED, and every other value, including 0 and negatives,
		// gives FF_NO_ISSUE.
		switch (anInt) {
			case 1:
				return FF_UPDATE_REQUIRED;
			default:
				return FF_NO_ISSUE;
		}
	}

	@FFDeprecationConspicuity
	private int getConspicuityForInt(int anInt) {
		// Only 1 to 3 map to visible levels, while 0, negatives and anything above 3 give
		// FF_NO_NOTIFICATION.
		switch (anInt) {
			case 1:
				return FF_SMALL_NOTIFICATION;
			case 2:
				return FF_LARGE_NOTIFICATION;
			case 3:
				return FF_FULL_SCREEN_NOTIFICATION;
			default:
				return FF_NO_NOTIFICATION;
		}
	}
}
