package com.valroto.dudesdk.views;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.valroto.dudesdk.models.BaseModel;

/**
 * Use this class for passing a strategy to validate views and to allow us to automatically keep
 * track of validation status in the upstream client code. To use, simply
 * extend this class and supply your own definition of how the contentView must be validated.
 *
 * @see #initValidation(String)
 * @see #validate(BaseModel, String)
 */
public abstract class FFViewValidator {
    private int adapterPosition;
    private BaseModel baseModel;
    protected String errorMessage;

    /**
     * Being private, this forces subclasses to call the three-argument constructor.
     */
    @SuppressWarnings({"unused", "unusedConstructor"})
    private FFViewValidator() { }

    /**
     * Default constructor to be supplied by client code in order for us to validate their input
     *
     * @param baseModel        the BaseModel for client code to acquire context from
     * @param errorMessage     the error message to display if validation fails
     * @param adapterPosition  the adapter position, used to show which adapter
     *                         represents an invalid field
     */
    public FFViewValidator(@Nullable BaseModel baseModel,
                           @Nullable final String errorMessage,
                           final int adapterPosition) {
        this.baseModel = baseModel;
        this.errorMessage = errorMessage;
        this.adapterPosition = adapterPosition;
    }

    /**
     * Validates the field. User input will be passed to the abstract method
     * {@link #validate(BaseModel, String)}
     *
     * @see #validate(BaseModel, String)
     * @param userInput the user input to be validated depending on client code implementation
     *                  of {@link #validate(BaseModel, String)})
     * @return whether we are valid or not
     */
    public final boolean initValidation(final String userInput) {
        // validate receives the model given at construction, which may be null.
        return validate(baseModel, userInput);
    }

    /**
     * Get the appropriate error message given the validation that fails
     *
     * @return the error message
     */
    public final String getErrorMessage() {
        // Never returns null; a null or empty message gives "".
        return TextUtils.isEmpty(errorMessage) ? "" : errorMessage;
    }

    /**
     * Gets the FF Adapter position, if any. Used so client can determine if this field was automatically
     * validated
     *
     * @return the adapter position that this view belongs to, if any
     */
    public final int getAdapterPosition() {
        // Returned exactly as passed to the constructor; this class defines no "none" value.
        return adapterPosition;
    }

    /**
     * Strategy to validate the passed in contentView
     *
     * @param baseModel the BaseModel to extract info for context purposes, can be null
     * @param viewValue the contentView in form of string. Can handle further processing to extract the value
     * @return whether the contentView is valid/invalid
     */
    protected abstract boolean validate(@Nullable BaseModel baseModel, final String viewValue);
}
