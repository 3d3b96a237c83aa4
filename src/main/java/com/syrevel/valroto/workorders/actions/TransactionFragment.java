package com.syrevel.valroto.workorders.actions;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valroto.dudesdk.adapters.FFForm;
import com.valroto.dudesdk.fragments.FFFormFragment;
import com.valroto.dudesdk.models.BaseModel;
import com.valroto.dudesdk.views.FFFooterView;
import com.syrevel.valroto.R;
import com.syrevel.valroto.models.TransactionModel;
import com.syrevel.valroto.models.WorkOrderFull;
import com.syrevel.valroto.network.NetworkRequestManager;
import com.syrevel.valroto.network.tracking.NewRelicTracking;
import com.syrevel.valroto.utils.DateTimeUtils;
import com.syrevel.valroto.workorders.WorkOrderBucket;
import com.syrevel.valroto.workorders.WorkOrderStatus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * {@link Fragment} that facilitates making the different status transactions for a {@link WorkOrderFull}.
 */
public class TransactionFragment extends FFFormFragment {
//-------------
//  Constants
//-------------

    private static final String TAG = TransactionFragment.class.getCanonicalName();

    // map of StatusActions that indicates the display info for a given WorkOrderStatus
    private static final Map<WorkOrderStatus, StatusAction> displayMap = new HashMap<>();

//---------------
//  Member Data
//---------------

    private boolean        alreadyModified;
    private boolean        isTabletView;
    private Activity       activity;
    private WorkOrderFull  workOrderFull;
    private WorkOrderStatus action;
    private double         actualHours;
    private TransactionAdapter mAdapter;
//-------------------
//  Static Generator
//-------------------

    static {// populate the status action list
        // setUpForStatus reads the title, background and button text from this map, so any status
        // used as the action needs an entry here.
        displayMap.put(WorkOrderStatus.PAUSED,   StatusAction.PAUSE);
        displayMap.put(WorkOrderStatus.COMPLETE, StatusAction.COMPLETE);
        displayMap.put(WorkOrderStatus.DECLINED, StatusAction.DECLINE);
        displayMap.put(WorkOrderStatus.ON_HOLD,  StatusAction.PLACE_ON_HOLD);
        displayMap.put(WorkOrderStatus.DUPLICATE,  StatusAction.DUPLICATE);
    }

    /**
     * Uses the activity's extra keys, which onSaveInstanceState also uses, so setFieldsFromBundle
     * reads arguments and saved state the same way.
     */
    public static TransactionFragment newInstance(WorkOrderFull workOrderFull, int statusId,
                                                  double initialDuration, boolean alreadyModified, boolean isTabletView) {
        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putParcelable(TransactionActivity.EXTRA_WORK_ORDER, workOrderFull);
        fragmentBundle.putInt(TransactionActivity.EXTRA_STATUS_ID, statusId);
        fragmentBundle.putDouble(TransactionActivity.EXTRA_INITIAL_DURATION, initialDuration);
        fragmentBundle.putBoolean(TransactionActivity.EXTRA_ALREADY_MODIFIED, alreadyModified);
        fragmentBundle.putBoolean(TransactionActivity.EXTRA_IS_TABLET_VIEW, isTabletView);

        TransactionFragment fragment = new TransactionFragment();
        fragment.setArguments(fragmentBundle);

        return fragment;
    }

//--------------------
//  Overrides
//--------------------

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state wins over arguments so values changed after creation, like actualHours,
        // survive recreation. The fields are filled before super.onCreateView and before
        // getAdapter can build the adapter from them.
        setFieldsFromBundle((savedInstanceState != null) ? savedInstanceState : getArguments());

        activity = getActivity();

        View generatedView = super.onCreateView(inflater, container, savedInstanceState);

        // Writes into the inherited tabletHeader and footerContainer, so it runs after
        // super.onCreateView.
        setUpForStatus(action);

        // Letting the list take focus before its children keeps the text field from grabbing focus
        // when the screen opens.
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        recyclerView.setFocusableInTouchMode(true);

        return generatedView;
    }

    @Override
    protected FFForm getFForm() {
        return getAdapter();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Requests in this file are tagged with this fragment, so pending ones are cancelled and
        // their listeners do not run after stop. The bar they would hide is hidden here, so the
        // footer can be tapped again on return.
        NetworkRequestManager.getInstance().cancelAllForTag(this);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // clears the child fragment manager held by the support Fragment
        try {
            // If the support library has no field by this name, detaching throws a
            // RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

//----------------------
// Private Helper Methods
//----------------------

    private void setFieldsFromBundle(Bundle bundle) {
        workOrderFull = bundle.getParcelable(TransactionActivity.EXTRA_WORK_ORDER);
        // A missing id reads as 0 and goes through forId like any other value.
        action = WorkOrderStatus.forId(bundle.getInt(TransactionActivity.EXTRA_STATUS_ID));
        actualHours = bundle.getDouble(TransactionActivity.EXTRA_INITIAL_DURATION, 0d);
        alreadyModified = bundle.getBoolean(TransactionActivity.EXTRA_ALREADY_MODIFIED);
        isTabletView = bundle.getBoolean(TransactionActivity.EXTRA_IS_TABLET_VIEW);
    }

    /**
     * Sets up the title and button color based off of the selected status.
     */
    private void setUpForStatus(WorkOrderStatus status) {
        // A status with no map entry yields null here, and reading the title then fails.
        StatusAction statusAction = displayMap.get(status);

        if (isTabletView) {
            tabletHeader.setText(statusAction.title);
        } else {
           getActivity().setTitle(statusAction.title);// displays the title
        }

        List<FFFooterView> footerViews = new ArrayList<>(1);// list of views with the evaluated colors and buttons
        // Declined and duplicate skip the transaction request and finish at once. Every other
        // status first sends the timed transaction.
        switch (status) {// sets footer based status selected
            case DECLINED:
            case DUPLICATE:
                footerViews.add(new FFFooterView(getDeclinedDuplicateListener(), statusAction.background, getString(statusAction.buttonString)));
                break;
            default:
                footerViews.add(new FFFooterView(getDefaultListener(), statusAction.background, getString(statusAction.buttonString)));
                break;
        }

        footerContainer.setUp(null, footerViews);
    }


    @NonNull
    private FFFooterView.OnFooterClickedListener getDeclinedDuplicateListener() {
        return new FFFooterView.OnFooterClickedListener() {
            @Override
            public void onFooterClicked() {
                NewRelicTracking.recordEvent("Android-Tap", NewRelicTracking.getActionTrackingKeyForWOStatus(action));
                // The status is written to the editor first, so finishStatusTransaction sees it
                // when checking for changes.
                onStatusChangeSelected(action);
                finishStatusTransaction();
            }
        };
    }

    @NonNull
    private FFFooterView.OnFooterClickedListener getDefaultListener() {
        return new FFFooterView.OnFooterClickedListener() {
            @Override
            public void onFooterClicked() {
                NewRelicTracking.recordEvent("Android-Tap", NewRelicTracking.getActionTrackingKeyForWOStatus(action));
                onStatusChangeSelected(action);
                // The visible progress bar marks a request in flight, so taps while one is pending
                // do nothing. Both listeners hide it again.
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                    TransactionModel transactionModel = generateWorkOrderTransaction();

                    NetworkRequestManager.getInstance().putWorkOrderTransaction(workOrderFull,
                            transactionModel, transactionListener, errorListener, TransactionFragment.this);
                }
            }
        };
    }

    /**
     * Listener for the work order transaction request.
     */
    private Response.Listener<TransactionModel> transactionListener = new Response.Listener<TransactionModel>() {
        /**
         * called when the work order transaction model has been
         * pushed to the server and it has returned the request.
         */
        @Override
        public void onResponse(TransactionModel response) {
            progressBar.setVisibility(View.GONE);
            finishStatusTransaction();
        }
    };

    /**
     * basic error handling for the {@link #transactionListener}.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // On failure the bar is hidden and the user told. The screen stays open and another
            // tap retries.
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getString(R.string.update_create_error), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(TransactionActivity.EXTRA_WORK_ORDER, workOrderFull);
        // The action is non-null here because onCreateView sets it from the bundle.
        outState.putInt(TransactionActivity.EXTRA_STATUS_ID, action.id);
        outState.putDouble(TransactionActivity.EXTRA_INITIAL_DURATION, actualHours);
        outState.putBoolean(TransactionActivity.EXTRA_ALREADY_MODIFIED, alreadyModified);
        outState.putBoolean(TransactionActivity.EXTRA_IS_TABLET_VIEW, isTabletView);
        super.onSaveInstanceState(outState);
    }

//-----------------------
// Public Helper Methods
//-----------------------

    /**
     * @return the {@link TransactionAdapter} for this fragment's RecyclerView.
     */
    public TransactionAdapter getAdapter() {
        // Built once from fields set in onCreateView. Later changes to actualHours reach only the
        // transaction, not this adapter.
        if (mAdapter == null) {
            mAdapter = new TransactionAdapter(this, workOrderFull, actualHours, action);
        }
        return mAdapter;
    }

    public void onStatusChangeSelected(WorkOrderStatus newStatus) {

        // Locally tracked statuses are never written to the editor.
        if (!WorkOrderBucket.getLocallyTrackedStatuses().contains(newStatus)) {

            // A generic ON_HOLD does not overwrite a more specific on-hold status the work order
            // already has.
            if(WorkOrderStatus.ON_HOLD.equals(newStatus)) {

                WorkOrderStatus status = WorkOrderStatus.forId(workOrderFull.getStatusId());

                if(!WorkOrderBucket.getOnHoldStatusBucket().contains(status)) {
                    workOrderFull.getWorkOrderEditor().setStatus(newStatus);
                }

            } else {
                workOrderFull.getWorkOrderEditor().setStatus(newStatus);
            }
        }
    }

    /**
     * Sets the new action taken by the tech.
     */
    public void onActionTakenChanged(String actionTaken) {
        workOrderFull.getWorkOrderEditor().setActionTaken(actionTaken);
    }

    /**
     * The adapter calls this with its clamped value, between .01 and 23.99 unless negative.
     */
    public void onNewTimeChosen(double hoursAndMinutes) {
        actualHours = hoursAndMinutes;
    }

    /**
     * @return A {@link TransactionModel} to send with the work order transaction to the server,
     * with the current set fields.
     */
    private TransactionModel generateWorkOrderTransaction() {
        return new TransactionModel(roundTimeOnTask(actualHours), DateTimeUtils.generateCurrentTimeStamp(), workOrderFull.getId());
    }


    /**
     * Rounds to two decimals with a floor of .01. For example, 1.236 becomes 1.24, and 0.004
     * rounds to 0 and becomes .01.
     */
    private double roundTimeOnTask(double timeOnTask) {
        if (timeOnTask == 0) return .01; // Exclude 0
        double roundedTime = (double) Math.round(timeOnTask * 100) / 100;

        return roundedTime == 0 ? .01 : roundedTime; // Exclude 0
    }

    /**
     * Sends the work order to the server, with all of the local updates made to the work order.
     */
    private void putFullWorkOrderUpdate(WorkOrderFull editedWorkOrder) {
        NetworkRequestManager.getInstance().putWorkOrderUpdate(editedWorkOrder, new Response.Listener<BaseModel>() {
           @Override
           public void onResponse(BaseModel response) {
               progressBar.setVisibility(View.GONE);
               // The work order rebuilt from the server response is what goes back to the
               // activity.
               completeTransaction(WorkOrderFull.fromBaseModel(response));
           }
                                                               }, updateErrorListener, this);
    }

    private final Response.ErrorListener updateErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try{
                // Any failure here, including a missing response or error key, falls through to
                // the generic message below.
                String errorString = new String(error.networkResponse.data);
                JSONObject errorResponse = new JSONObject(errorString);
                String errorMessage = errorResponse.getString(getString(R.string.key_error_message));
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                Log.e(TAG, errorMessage);
            } catch (Exception e){
                Toast.makeText(getActivity(), getString(R.string.update_create_error), Toast.LENGTH_LONG).show();
                Log.e(TAG, e.getMessage() == null ? getString(R.string.update_create_error) : e.getMessage());
            }
            // No result is sent, so the screen stays open with the local edits in place.
            progressBar.setVisibility(View.GONE);
        }
    };

//------------------------
// Transaction Completion
//------------------------

    /**
     * Sends the work order, with the current updates, to the server if it has been modified,
     * otherwise completes the transaction right away.
     */
    private void finishStatusTransaction() {

        // Edits flagged when the screen opened force the full update, even when the editor itself
        // reports no change here.
        if (!workOrderFull.getWorkOrderEditor().hasChanged() && !alreadyModified) {// Not editing details of work order

           completeTransaction(workOrderFull);

        } else {// The work order has been modified
            putFullWorkOrderUpdate(workOrderFull);// Sends Work Order for Save Purpose
        }
    }

    /**
     * Hands the resulting work order and the selected status to the hosting activity.
     */
    private void completeTransaction(WorkOrderFull workOrderToReturn) {
        ((TransactionCompletedListener) activity).onTransactionCompleted(workOrderToReturn, action);
    }

    /**
     * The hosting activity must implement this. completeTransaction casts to it without checking.
     */
    public interface TransactionCompletedListener {
        void onTransactionCompleted(WorkOrderFull newWorkOrderFull, WorkOrderStatus newStatus);
    }
}
