/*
 * Builds up to three rows for the more-actions list: a block of status buttons, the requester's
 * contact card and, when the logged-in user has a named supervisor, the supervisor's contact card.
 * The row layouts are recorded once in viewsForPositions during construction. Those layout ids
 * double as view types so onCreateViewHolder can choose a holder, while binding goes by position.
 * Button clicks are mapped to statuses and passed to the owning fragment's
 * onMoreOptionButtonSelected.
 */
package com.syrevel.valroto.workorders.actions;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrevel.valroto.R;
import com.syrevel.valroto.models.Requester;
import com.syrevel.valroto.models.SupervisorModel;
import com.syrevel.valroto.models.WorkOrderFull;
import com.syrevel.valroto.utils.LoginCache;
import com.syrevel.valroto.workorders.WorkOrderStatus;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.ModifyViewHolder;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.RequesterViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreActionsAdapter extends RecyclerView.Adapter<ModifyViewHolder> {

    /**
     * These are positions rather than view types, and they match the order in which setUpViews
     * adds layouts.
     */
    private static final int ACTION_BUTTONS = 0;
    private static final int REQUESTER_CONTACT = 1;
    private static final int SUPERVISOR_CONTACT = 2;

    protected MoreActionsFragment fragment;
    /**
     * Holds layout resource ids in display order; its size is the item count.
     */
    protected List<Integer> viewsForPositions = new ArrayList<>();

    private Requester requester;
    private SupervisorModel supervisor;

    /**
     * Set up everything to initialize this adapter
     */
    public MoreActionsAdapter(MoreActionsFragment fragment, WorkOrderFull workOrder) {
        this.fragment = fragment;
        //WorkOrder and User data
        this.requester = workOrder.getRequester();
        // If LoginCache throws, setUpViews never runs, so viewsForPositions stays empty,
        // getItemCount returns 0, and the user is sent to log in.
        try {
            LoginCache loginCache = LoginCache.getInstance(fragment.getActivity());
            this.supervisor = loginCache.getUserModel().getSupervisor();
            //Remaining one time set ups
            setUpViews();
        } catch (LoginCache.LogoutException e) {
            e.printStackTrace();
            e.logout(fragment.getActivity()); // Redirect to login if no user cached
        }
    }


    /**
     * Add the action buttons view and the requester details view.
     * Add a supervisor details view if needed
     */
    private void setUpViews() {
        viewsForPositions.add(R.layout.more_actions_buttons);

        //Add Requester info
        viewsForPositions.add(R.layout.modify_requester);

        //Add Supervisor info if present
        if (supervisor != null && !TextUtils.isEmpty(supervisor.getFullName())) {
            // The supervisor reuses the requester layout so that it also gets a
            // RequesterViewHolder; only its position, 2, tells it apart at bind time.
            viewsForPositions.add(R.layout.modify_requester);
        }
    }

    /**
     * The view type is the layout to inflate for the position
     */
    @Override
    public int getItemViewType(int position) {
        // For example, with a supervisor the list is [more_actions_buttons, modify_requester,
        // modify_requester], so positions 1 and 2 share one view type.
        return viewsForPositions.get(position);
    }

    /**
     * Inflate all views for this adapter
     */
    @Override
    public ModifyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        ModifyViewHolder viewHolder;
        switch (i) {
            // Only the contact layout gets a RequesterViewHolder, which binding later casts to;
            // the button block gets a plain ModifyViewHolder tagged onto its item view.
            case R.layout.modify_requester:
                viewHolder = new RequesterViewHolder(inflater.inflate(i, viewGroup, false), fragment);
                break;
            default:
                viewHolder = new ModifyViewHolder(inflater.inflate(i, viewGroup, false));
                viewHolder.itemView.setTag(viewHolder);
        }
        return viewHolder;
    }

    /**
     * Bind the action buttons, the requester and the supervisor by position.
     */
    @Override
    public void onBindViewHolder(ModifyViewHolder viewHolder, int position) {
        // Binding by position relies on the order set in setUpViews. The casts below hold because
        // positions 1 and 2 are always the modify_requester layout.
        switch (position) {
            case ACTION_BUTTONS:
                //Set up button view
                setUpButtons(viewHolder);
                break;
            case REQUESTER_CONTACT:
                RequesterViewHolder requesterViewHolder = (RequesterViewHolder) viewHolder;
                setUpRequesterAndSupervisor(requesterViewHolder, fragment.getActivity().getString(R.string.title_requester),
                        requester.getFullName(), requester.getPhoneNumber(), requester.getEmailAddress());
                break;
            case SUPERVISOR_CONTACT:
                RequesterViewHolder supervisorViewHolder = (RequesterViewHolder) viewHolder;
                // supervisor is non-null here, because position 2 exists only when setUpViews
                // found a supervisor with a name.
                setUpRequesterAndSupervisor(supervisorViewHolder, fragment.getActivity().getString(R.string.title_supervisor),
                        supervisor.getFullName(), supervisor.getPhoneNumber(), supervisor.getEmailAddress());
                break;
            default:
                break;
        }
    }

    /**
     * Return the number of views in this adapter
     */
    @Override
    public int getItemCount() {
        return viewsForPositions.size();
    }

    /**
     * Set up more action buttons
     */
    private void setUpButtons(ModifyViewHolder viewHolder) {

        //Connect buttons to workOrderStatus
        final Map<Integer, WorkOrderStatus> statusActionViewIdMap = new HashMap<>();
        statusActionViewIdMap.put(R.id.action_place_on_hold, WorkOrderStatus.ON_HOLD);
        statusActionViewIdMap.put(R.id.action_decline_work_order, WorkOrderStatus.DECLINED);
        statusActionViewIdMap.put(R.id.action_mark_as_duplicate, WorkOrderStatus.DUPLICATE);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WorkOrderStatus selectedStatus = statusActionViewIdMap.get(view.getId());
                fragment.onMoreOptionButtonSelected(selectedStatus);
            }
        };

        //Attach clicks to each
        for (Integer id : statusActionViewIdMap.keySet()) {
            // Each id must exist in the more_actions_buttons layout, since the result of
            // findViewById is used without a null check.
            viewHolder.itemView.findViewById(id).setOnClickListener(onClickListener);
        }
    }

    /**
     * Set up requester UI elements
     */
    private void setUpRequesterAndSupervisor(RequesterViewHolder viewHolder,
                                             String headerText,
                                             String nameText,
                                             String phoneNumber,
                                             final String emailAddress) {
        viewHolder.requesterSection.setLabelText(headerText);
        viewHolder.requesterSection.setUpViewOnlyField(nameText);
        viewHolder.contactSection.setUp(phoneNumber, emailAddress);

        //If we are dealing with a supervisor object, update some text
        if (fragment.getActivity().getString(R.string.title_supervisor).equals(headerText)) {
            viewHolder.requesterSection.setContentDescription(fragment.getActivity().getString(R.string.supervisor));
            viewHolder.contactSection.setContactViewsContentDescriptions(
                    fragment.getActivity().getString(R.string.call_supervisor),
                    fragment.getActivity().getString(R.string.text_supervisor),
                    fragment.getActivity().getString(R.string.email_supervisor)
            );
        }
    }
}
