package com.valroto.dudesdk.multiselect;

import android.support.annotation.Nullable;

import com.valroto.dudesdk.models.BaseModel;
import com.valroto.dudesdk.views.FFViewValidator;

import java.util.List;

/**
 * An abstract class which implements a {@link FFViewValidator} and adds a set of items which this
 * validator can utilize to provide validaiton for a {@link FFMultiSelectField}. The validator
 * receives the most up to date values contained by the flow layout within a
 * {@link FFMultiSelectField}.
 *
 * Important: The {@link BaseModel} and text parameters passed to
 * {@link #validate(BaseModel, String)} are ignored.
 */
public abstract class FFMultiSelectValidator extends FFViewValidator {

	/**
	 * Null until setBaseModels is called, so validate(List) may receive null.
	 */
	private List<BaseModel> baseModels;

	public FFMultiSelectValidator(@Nullable String errorMessage, int adapterPosition) {
		super(null, errorMessage, adapterPosition);
	}

	/**
	 * Stores the given list itself, not a copy. FFMultiSelectField passes a new list on every
	 * change.
	 */
	final void setBaseModels(List<BaseModel> baseModels) {
		this.baseModels = baseModels;
	}

	/**
	 * Validation implemented in {@link #validate(List)}.
	 * @param ignored The ignored parameter.
	 * @return The result of {@link #validate(List)} for the current values.
	 */
	@Override
	protected final boolean validate(@Nullable BaseModel ignored, String text) {
		// Both arguments are ignored. The result depends only on the stored models.
		return validate(baseModels);
	}
	/**
	 * Custom validations implemented simply by specifying specific field logic which may interact
	 * with the provided set of {@link BaseModel} values.
	 * @param baseModels Initial or most up to date set of values selected by the {@link FFMultiSelectField}.
	 * @return true if this validator is able to be successfully validated, false otherwise.
	 */
	protected abstract boolean validate(@Nullable List<BaseModel> baseModels);
}
