/*
 * Shows a work order with nothing editable. Each overridden section puts the order's value into a
 * view-only field, in place of the base class's editable set-up. The requester section still runs
 * the base set-up, then overrides the name and adds the requester's phone and email. Attachments
 * get a new AttachmentsAdapter filled with the form's attachment models.
 */
package com.syrevel.valroto.workorders.edit.adapters;

import com.syrevel.valroto.models.Requester;
import com.syrevel.valroto.models.UserModel;
import com.syrevel.valroto.models.WorkOrderFull;
import com.syrevel.valroto.utils.DateTimeUtils;
import com.syrevel.valroto.workorders.edit.ModifyWorkOrdersFragment;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.ActionTakenViewHolder;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.AssignmentsViewHolder;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.AttachmentViewHolder;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.ExpandingViewHolder;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.PriorityViewHolder;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.ProblemDescriptionViewHolder;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.RequestedDateViewHolder;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.RequesterViewHolder;

public class ViewOnlyWorkOrderFFForm extends ModifyWorkOrderFFForm {

    public ViewOnlyWorkOrderFFForm(ModifyWorkOrdersFragment fragment, WorkOrderFull workOrderFull, boolean isNewWorkOrder, UserModel userModel) {
        super(fragment, workOrderFull, isNewWorkOrder, userModel);
    }

    @Override
    protected void setUpExpandingSection(ExpandingViewHolder holder) {
        // Shows the location drill-down text from the formatter as plain read-only content.
        holder.expandingField.setUpViewOnlyField(formatter.getLocationDrilldown(getWorkOrderModel()));
    }

    @Override
    protected void setUpProblemDescriptionSection(ProblemDescriptionViewHolder holder) {
        holder.problemDescSection.setUpViewOnlyField(getWorkOrderModel().getDescription());
    }

    @Override
    protected void setUpActionTakenSection(ActionTakenViewHolder holder) {
        holder.actionTakenSection.setUpViewOnlyField(getWorkOrderModel().getActionTaken());
    }

    @Override
    protected void setUpPrioritySection(PriorityViewHolder holder) {
        holder.prioritySection.setUpViewOnlyField(getWorkOrderModel().getPriority());
    }

    @Override
    protected void setUpRequesterSection(RequesterViewHolder holder) {
        // The base set-up runs first, and the view-only name then replaces the requester field's
        // content.
        super.setUpRequesterSection(holder);
        holder.requesterSection.setUpViewOnlyField(getWorkOrderModel().getRequesterName());
        Requester requester = getWorkOrderModel().getRequester();
        // Phone and email come from the requester object, not from the displayed name.
        holder.contactSection.setUp(requester.getPhoneNumber(), requester.getEmailAddress());
    }

    @Override
    protected void setUpAssignedToSection(AssignmentsViewHolder holder) {
        // The assignee, craft and purpose are each shown as a single read-only value.
        holder.assigneeSection.setUpViewOnlyField(getWorkOrderModel().getAssignedTo().getFullName());
        holder.craftSection.setUpViewOnlyField(getWorkOrderModel().getCraftName());
        holder.purposeSection.setUpViewOnlyField(getWorkOrderModel().getPurposeName());
    }

    @Override
    protected void setUpRequestedDateSection(RequestedDateViewHolder holder) {
        // The requested-at timestamp is formatted as a date for display.
        holder.requestedDateSection.setUpViewOnlyField(DateTimeUtils.getDateForTimestamp(getWorkOrderModel().getRequestedAt()));
    }

    @Override
    protected void setUpAttachmentsSection(AttachmentViewHolder holder) {
        // A new adapter is built on each call, and it reads the login token when it is
        // constructed.
        AttachmentsAdapter adapter = new AttachmentsAdapter(fragment.getActivity());
        // The adapter gets every attachment model the form holds, local and server alike.
        adapter.addAll(attachmentModels);
        holder.attachmentSection.setUpViewOnlyField(adapter);
    }
}
