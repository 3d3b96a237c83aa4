package com.valroto.dudesdk.models;

import android.os.Parcelable;

/**
 * Common interface for all DUDE models in an effort to provide methods which will provide common
 * functionality to UI elements that interact with models.
 */
public interface IBaseModel extends Parcelable {

	/**
	 * The name of the model, which can be displayed to the user in the UI.
	 */
	String getName();

	/**
	 * Returns the Id of the model.
	 */
	long getId();

}
