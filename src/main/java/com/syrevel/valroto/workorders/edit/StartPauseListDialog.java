/*
 * Confirmation dialog shown when starting one work order pauses another. It draws both orders as
 * list rows, the one being stopped and the one being started, plus one button that reports the
 * pair to a Listener and then dismisses. getNotificationDialog packs both orders and the active
 * role into the arguments. onCreateDialog reads them from the saved state when there is one and
 * from the arguments otherwise, and onSaveInstanceState writes them back so they survive
 * re-creation. The row layout, partial or full, depends on the role and on the current assignee
 * filter.
 */
package com.syrevel.valroto.workorders.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syrevel.valroto.R;
import com.syrevel.valroto.models.FilterModel;
import com.syrevel.valroto.models.WorkOrderFull;
import com.syrevel.valroto.models.WorkOrderModel;
import com.syrevel.valroto.network.Role;
import com.syrevel.valroto.utils.FilterPreferenceHelper;
import com.syrevel.valroto.workorders.WorkOrderFormatter;
import com.syrevel.valroto.workorders.WorkOrderStatusManager;
import com.syrevel.valroto.workorders.list.WorkOrderViewHolder;

public class StartPauseListDialog extends DialogFragment {

    public static final String EXTRA_TO_START = "com.syrevel.valroto.workorders.list.EXTRA_TO_START";
    public static final String EXTRA_ALREADY_STARTED = "com.syrevel.valroto.workorders.list.EXTRA_ALREADY_STARTED";
    public static final String EXTRA_ROLE = "com.syrevel.valroto.workorders.list.EXTRA_ROLE";
    /**
     * These three fields are filled in onCreateDialog and saved again in onSaveInstanceState.
     */
    WorkOrderFull starting;
    WorkOrderFull stopping;
    Role role;
    /**
     * The listener is not saved with the state, so after re-creation it must be set again, or the
     * button only dismisses the dialog.
     */
    Listener listener;
    private FilterModel filterModel;

    public static StartPauseListDialog getNotificationDialog(WorkOrderFull stopping, WorkOrderFull starting, Role activeRole) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_ALREADY_STARTED, stopping);
        args.putParcelable(EXTRA_TO_START, starting);
        args.putSerializable(EXTRA_ROLE, activeRole);
        StartPauseListDialog dialog = new StartPauseListDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The saved state takes priority over the arguments, so values written by
        // onSaveInstanceState are the ones used after re-creation.
        if (savedInstanceState != null) {
            stopping = savedInstanceState.getParcelable(EXTRA_ALREADY_STARTED);
            starting = savedInstanceState.getParcelable(EXTRA_TO_START);
            role = (Role) savedInstanceState.getSerializable(EXTRA_ROLE);
        }
        else {
            Bundle args = getArguments();
            stopping = args.getParcelable(EXTRA_ALREADY_STARTED);
            starting = args.getParcelable(EXTRA_TO_START);
            role = (Role) args.getSerializable(EXTRA_ROLE);
        }
        // The filter is read again each time the dialog is built, and shouldDisplayPartial depends
        // on it being set here.
        filterModel = new FilterPreferenceHelper(getActivity()).getCurrentFilter();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent because the AlertDialog becomes the host of this view through
        // setView.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.start_pause_notification, null, false);
        ViewGroup stoppingSection = rootView.findViewById(R.id.stopping_work_order);
        ViewGroup startingSection = rootView.findViewById(R.id.starting_work_order);
        WorkOrderFormatter formatter = new WorkOrderFormatter(getActivity());
        initWorkOrderSection(inflater, stoppingSection, stopping, formatter);
        initWorkOrderSection(inflater, startingSection, starting, formatter);

        Button dialogButton = rootView.findViewById(R.id.pause_start_confirmation_button);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener receives the order being started first and the order being
                    // stopped second.
                    listener.onPauseConfirmed(starting, stopping);
                }
                dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(rootView);
        return builder.create();
    }

    private void initWorkOrderSection(LayoutInflater inflater, ViewGroup sectionView, WorkOrderModel model, WorkOrderFormatter formatter) {
        // Reuses the list row shell and inflates the row content into its ff_swipe_container, so
        // the dialog rows look like rows in the work order list.
        ViewGroup item = (ViewGroup) inflater.inflate(R.layout.ff_list_item, sectionView, false);
        ViewGroup stub = item.findViewById(R.id.ff_swipe_container);
        // The same layout id is passed to format below, so the holder formats the views that were
        // actually inflated.
        inflater.inflate(resourceIdForLoginAndSectionType(), stub, true);
        item.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.secondary_gray));
        WorkOrderViewHolder holder = new WorkOrderViewHolder(item, null, getActivity());
        holder.handleStatusBar(holder.sideBar, WorkOrderStatusManager.getInstance(getActivity()), model);
        holder.format(resourceIdForLoginAndSectionType(), model, formatter);
        // Clicks are turned off because these rows are display only inside the dialog.
        holder.itemView.setClickable(false);
        sectionView.addView(item);
    }

    public int resourceIdForLoginAndSectionType() {
        return shouldDisplayPartial() ? R.layout.work_order_list_item_partial : R.layout.work_order_list_item_full;
    }

    /**
     * A technician always gets the partial layout. Any other role gets the full layout only when
     * the filter's assignee equals DIRECT_REPORTS_ASSIGNEE, and the partial layout for every other
     * assignee.
     */
    public boolean shouldDisplayPartial() {
        return role == Role.TECHNICIAN || !FilterModel.DIRECT_REPORTS_ASSIGNEE.equals(filterModel.getAssignedTo());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(EXTRA_ALREADY_STARTED, stopping);
        outState.putParcelable(EXTRA_TO_START, starting);
        outState.putSerializable(EXTRA_ROLE, role);
        super.onSaveInstanceState(outState);
    }

    public interface Listener {
        void onPauseConfirmed(WorkOrderFull starting, WorkOrderFull stopping);
    }
}
