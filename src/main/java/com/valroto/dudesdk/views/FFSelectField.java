package com.valroto.dudesdk.views;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.models.BaseModel;
import com.valroto.dudesdk.models.BaseModelList;

import java.util.List;

/**
 * ff_select_field widget that brings up a {@link com.valroto.dudesdk.views.FFPickList} when clicked.
 */
@SuppressWarnings({"UnusedDeclaration", "unused"})
public class FFSelectField extends FFField implements FFPickList.FFPickListOnModelsReceivedListener {
    // This is the most recently shown pick list. onModelsReceived forwards pages only to it.
    private FFPickList pickList;

    // Inflate first, then let FFField read attributes; FFTextField and FFSingleValueField use the
    // same order.
    public FFSelectField(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ff_select_field, this);
        super.getAttributesAndSetUpViews(context, attrs);
    }

    /**
     * Sets up the viewOnClickListener to query the server if the user brings up the {@link FFPickList}. In order
     * to extract the elements out of the {@link BaseModelList} object you must also pass the
     * {@link FFPickList.FFPickListDialogListener} and implement the callback for handling the user's selection
     *
     * @param label           text to display as label of this field
     * @param validator       validator to be used
     * @param title           title to show at the top of the modal
     * @param jsonKey         the json key to retrieve from JSONObject
     * @param hasClearOption  whether to show a option for clearing all records
     * @param dialogListener  the listener for the user's selection
     * @param pickListQuery   the query to make when retrieving the list of models
     */
    public final void setUpWithQuery(@Nullable String label,
                                     @Nullable FFViewValidator validator,
                                     @NonNull String title, @NonNull String jsonKey,
                                     boolean hasClearOption,
                                     @NonNull final FFPickList.FFPickListDialogListener dialogListener,
                                     @NonNull final FFPickList.FFPickListQuery pickListQuery) {
        // A select field has no TextWatcher; a click opens a query-driven pick list.
        super.setUp(label, getOnClickListener(title, jsonKey, hasClearOption, dialogListener, pickListQuery), null, validator);
    }

    /**
     * Sets up the viewOnClickListener to use the custom models passed in
     * to bring up the {@link FFPickList}. In order to extract the element of the model selected in the
     * {@link BaseModelList} object you must also pass the
     * {@link FFPickList.FFPickListDialogListener} and implement the callback for handling the user's selection
     *
     * @param label           text to display as label of this field
     * @param validator       validator to be used
     * @param title           title to show at the top of the modal
     * @param modelsToFilter  the models to show in the pick list
     * @param jsonKey         the key to retrieve a String from the passed in JSONObject inside BaseModel to
     *                        filter the list of strings being queried with the user input
     * @param hasClearOption  whether to show a option for clearing all records
     * @param dialogListener  the listener for the user's selection
     */
    public final void setUpWithCustomList(@Nullable String label,
                                          @Nullable FFViewValidator validator,
                                          @NonNull String title,
                                          @NonNull List<BaseModel> modelsToFilter,
                                          @NonNull String jsonKey,
                                          boolean hasClearOption,
                                          @NonNull final FFPickList.FFPickListDialogListener dialogListener) {
        super.setUp(label, getOnClickListener(title, jsonKey, hasClearOption, modelsToFilter, dialogListener), null, validator);
    }

    // Every click builds a new FFPickList, so earlier dialogs no longer receive pages.
    private OnClickListener getOnClickListener(final String title, final String jsonKey,
                                               final boolean hasClearOption,
                                               final FFPickList.FFPickListDialogListener dialogListener,
                                               final FFPickList.FFPickListQuery pickListQuery) {
        return new OnClickListener() {
            public void onClick(View view) {
                showPickList(title, jsonKey, hasClearOption, dialogListener, pickListQuery);
            }
        };
    }

    private OnClickListener getOnClickListener(final String title, final String jsonKey,
                                               final boolean hasClearOption,
                                               final List<BaseModel> baseModelList,
                                               final FFPickList.FFPickListDialogListener dialogListener) {
        return new OnClickListener() {
            public void onClick(View view) {
                showPickList(title, jsonKey, hasClearOption, baseModelList, dialogListener);
            }
        };
    }

    // Listener and query must both be set before show: show is a no-op without a listener, and
    // onCreateDialog reads the query.
    private void showPickList(String title,
                              String jsonKey,
                              boolean hasClearOption,
                              final FFPickList.FFPickListDialogListener dialogListener,
                              final FFPickList.FFPickListQuery pickListQuery) {
        pickList = FFPickList.getInstance(title, jsonKey, hasClearOption);
        pickList.setFFPickListDialogListener(dialogListener);
        pickList.setFFPickListQuery(pickListQuery);
        final FragmentManager fragmentManager = getFragmentManager();
        // Nothing is shown when the context is not an Activity.
        if (fragmentManager != null) {
            pickList.show(fragmentManager);
        }
    }

    private void showPickList(String title,
                              String jsonKey,
                              boolean hasClearOption,
                              List<BaseModel> baseModelList,
                              final FFPickList.FFPickListDialogListener dialogListener) {
        // The list goes into the fragment arguments, so it must be an ArrayList.
        pickList = FFPickList.getInstance(title, jsonKey, hasClearOption, baseModelList);
        pickList.setFFPickListDialogListener(dialogListener);
        final FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            pickList.show(fragmentManager);
        }
    }

    // This works only when the view's context is itself an Activity. A wrapping Context fails the
    // cast and yields null.
    private FragmentManager getFragmentManager() {
        try {
            return ((Activity) getContext()).getFragmentManager();
        } catch (ClassCastException e) {
            Log.e(FFSelectField.class.getName(), "Cannot get FragmentManager from Context");
            return null;
        }
    }

    // Client code passes a fetched page here. It is dropped when no pick list has been shown yet.
    @Override
    public void onModelsReceived(BaseModelList baseModelList) {
        if (pickList != null) {
            pickList.onBaseModelListAvailable(baseModelList);
        }
    }
}
