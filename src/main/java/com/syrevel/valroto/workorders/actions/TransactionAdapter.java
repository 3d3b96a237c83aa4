/*
 * Builds the form rows for a status transaction screen and feeds each edit back to the owning
 * TransactionFragment. The constructor picks which rows appear from the target status, and
 * onBindViewHolder binds each row by its layout id: an on-hold reason picker, the action taken
 * text and a time-on-task duration. Changes go straight to the fragment, which writes status and
 * action taken into the work order editor and keeps the chosen hours, while the time is clamped
 * here before being reported.
 */
package com.syrevel.valroto.workorders.actions;

import android.support.annotation.StringRes;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valroto.dudesdk.adapters.FFForm;
import com.valroto.dudesdk.models.BaseModel;
import com.valroto.dudesdk.utils.DateTimePicker;
import com.valroto.dudesdk.views.FFDurationField;
import com.valroto.dudesdk.views.FFPickList;
import com.valroto.dudesdk.views.FFSelectField;
import com.valroto.dudesdk.views.FFTextField;
import com.syrevel.valroto.R;
import com.syrevel.valroto.models.WorkOrderFull;
import com.syrevel.valroto.utils.SimpleTextWatcher;
import com.syrevel.valroto.workorders.WorkOrderBucket;
import com.syrevel.valroto.workorders.WorkOrderStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link FFForm} that holds the fields for the transactions view.
 */
public class TransactionAdapter extends FFForm {
//-------------
// Constants
//-------------

    private final static int ON_HOLD_INDEX = 0;

//--------------
// Member Data
//--------------

    private WorkOrderFull     workOrder;
    private WorkOrderStatus   status;
    private TransactionFragment fragment;
    private boolean           includeOnHold;
    /**
     * Starting floor for the time on task; a smaller incoming value is replaced by it, so it never
     * begins at zero or below.
     */
    private double            hoursAndMinutes = .01;
    private int               timeOnTaskPosition;
    private WorkOrderStatus   selectedStatus = WorkOrderStatus.ON_HOLD;

//-----------------
//  Inner Classes
//-----------------

    /**
     * {@link FFViewHolder} for the transaction views.
     */
    public static class ViewHolder extends FFViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

//-----------------
//  Constructors
//-----------------

    public TransactionAdapter(TransactionFragment fragment, WorkOrderFull workOrder, double hoursAndMinutes, WorkOrderStatus status) {
        this.fragment = fragment;
        this.workOrder = workOrder;
        this.status = status;

        if (hoursAndMinutes > this.hoursAndMinutes) {
            this.hoursAndMinutes = hoursAndMinutes;
        }
        // Clamps the starting hours and reports them to the fragment: actualHours 30 becomes
        // 23.99, while -1 or 0 stay at the .01 floor.
        setStartedTime();

        // The reason picker is offered only when the target status is itself in the on-hold
        // bucket.
        includeOnHold = WorkOrderBucket.getOnHoldStatusBucket().contains(status);

        initLayoutList();

        // If the work order already carries an on-hold kind of status, the picker starts on that
        // reason instead of the generic ON_HOLD.
        if (WorkOrderBucket.getOnHoldStatusBucket().contains(WorkOrderStatus.forId(workOrder.getStatusId()))) {
            selectedStatus = WorkOrderStatus.forId(workOrder.getStatusId());
        }
    }

//------------
//  Overrides
//------------

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is a layout resource id from viewsForPositions, so it is inflated directly.
        ViewHolder      holder = new ViewHolder(inflater.inflate(viewType, parent, false));

        holder.itemView.setTag(holder);

        return holder;
    }

    @Override
    public void onBindViewHolder(FFViewHolder genericViewHolder, int position) {
        ViewHolder viewHolder = (ViewHolder) genericViewHolder;

        // Any view type outside these three is left unbound.
        switch (getItemViewType(position)) {
            case R.layout.modify_action_taken:
                setUpActionTakenField(viewHolder);
                break;
            case R.layout.modify_on_hold:
                setUpOnHoldSection(viewHolder);
                break;
            case R.layout.modify_task_time:
                setUpTimeOnTaskField(viewHolder);
                break;
        }
    }

//-------------------------
// Private Helper Methods
//-------------------------

    private void initLayoutList() {
        // Row order is reason picker, action taken, time on task, so the picker is always at
        // ON_HOLD_INDEX when present. For an on-hold target timeOnTaskPosition is 2, otherwise 1;
        // DECLINED and DUPLICATE get no time row and leave it at 0.
        viewsForPositions.clear();
        if (includeOnHold) {
            viewsForPositions.add(R.layout.modify_on_hold);
        }

        viewsForPositions.add(R.layout.modify_action_taken);

        if (status != WorkOrderStatus.DECLINED && status != WorkOrderStatus.DUPLICATE) {
            viewsForPositions.add(R.layout.modify_task_time);
            timeOnTaskPosition = viewsForPositions.size() - 1;
        }
    }

    private List<BaseModel> getOnHoldStatusList() {
        // Four reasons in fixed order, each keyed by its status id with its localized title as the
        // name.
        List<BaseModel> onHoldStatuses = new ArrayList<>(4);
        BaseModel onOrderModel = new BaseModel(WorkOrderStatus.PART_ON_ORDER.id, getString(WorkOrderStatus.PART_ON_ORDER.statusTitle));
        BaseModel waitingForInfoModel = new BaseModel(WorkOrderStatus.WAITING_FOR_INFO.id, getString(WorkOrderStatus.WAITING_FOR_INFO.statusTitle));
        BaseModel waitingFundingModel = new BaseModel(WorkOrderStatus.WAITING_FUNDING.id, getString(WorkOrderStatus.WAITING_FUNDING.statusTitle));
        BaseModel onHoldModel = new BaseModel(WorkOrderStatus.ON_HOLD.id, getString(WorkOrderStatus.ON_HOLD.statusTitle));

        onHoldStatuses.add(onOrderModel);
        onHoldStatuses.add(waitingForInfoModel);
        onHoldStatuses.add(waitingFundingModel);
        onHoldStatuses.add(onHoldModel);

        return onHoldStatuses;
    }

    private void setUpOnHoldSection(ViewHolder viewHolder) {
        ((FFSelectField) viewHolder.itemView.findViewById(R.id.on_hold))
                .setUpWithCustomList(getString(selectedStatus.statusTitle), null, getString(R.string.label_reason),
                                     getOnHoldStatusList(), "name", false, new FFPickList.FFPickListDialogListener() {
                             @Override
                             public void onItemSelected(BaseModel baseModel, boolean isClearedByUser) {
                                 // Maps the picked id back to a status, lets the fragment write it
                                 // to the editor, then rebinds the first row so the field shows
                                 // the new title.
                                 selectedStatus = WorkOrderStatus.forId(baseModel.getId());
                                 fragment.onStatusChangeSelected(selectedStatus);

                                 notifyItemChanged(ON_HOLD_INDEX);
                             }
                         });
    }

    private String getString(@StringRes int stringResource) {
        // Strings come from the fragment, so it must be attached to an activity while rows are
        // bound.
        return fragment.getString(stringResource);
    }

    private void setUpActionTakenField(ViewHolder viewHolder) {
        ((FFTextField) viewHolder.itemView.findViewById(R.id.action_taken_section))
                .setUp(workOrder.getActionTaken(), new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each text change replaces the action taken on the work order editor
                        // through the fragment.
                        fragment.onActionTakenChanged(s.toString());
                    }
                }, null);
    }

    private void setUpTimeOnTaskField(ViewHolder viewHolder) {
        ((FFDurationField) viewHolder.itemView.findViewById(R.id.time_on_task_section))
                .setUp(hoursAndMinutes, new DateTimePicker.TimePickedListener() {
                    @Override
                    public void onTimePicked(double newTime) {
                        // A picked time is clamped like the initial one, so 24 becomes 23.99 and 0
                        // becomes .01, and the row is rebound to show the clamped value.
                        hoursAndMinutes = newTime;
                        setStartedTime();
                        notifyItemChanged(timeOnTaskPosition);
                    }
                });
    }

    private void setStartedTime() {
        if (hoursAndMinutes == 0) {
            hoursAndMinutes = .01;
        } else if (hoursAndMinutes >= 24) { // Exclude 0 and 24
            hoursAndMinutes = 23.99;
        }
        // The fragment keeps this value and later rounds it to two decimals when it builds the
        // transaction request.
        fragment.onNewTimeChosen(hoursAndMinutes);
    }

}
