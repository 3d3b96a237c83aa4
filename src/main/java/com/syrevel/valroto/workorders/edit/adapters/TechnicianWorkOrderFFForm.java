/*
 * Adjusts the work order form for a technician; every change applies only to existing work orders,
 * except the assignee picker. For an existing order, the location row switches to a tech layout
 * that also holds an equipment picker. Picker choices are fetched for the order's location and
 * building and then filtered to exact matches. Picking or clearing equipment updates the editor,
 * refreshes the location row and saves in the background. For new orders the base behaviour is
 * kept. The assignee picker offers only the signed-in user.
 */
package com.syrevel.valroto.workorders.edit.adapters;

import android.text.TextUtils;

import com.valroto.dudesdk.models.BaseModel;
import com.valroto.dudesdk.models.BaseModelList;
import com.valroto.dudesdk.views.FFPickList;
import com.syrevel.valroto.R;
import com.syrevel.valroto.models.Assignee;
import com.syrevel.valroto.models.Equipment;
import com.syrevel.valroto.models.UserModel;
import com.syrevel.valroto.models.WorkOrderFull;
import com.syrevel.valroto.network.UrlGenerator;
import com.syrevel.valroto.workorders.edit.ModifyWorkOrdersFragment;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.AssignmentsViewHolder;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.EquipmentModelListener;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.ExpandingLocationTechViewHolder;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.ExpandingViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TechnicianWorkOrderFFForm extends ModifyWorkOrderFFForm {

    public TechnicianWorkOrderFFForm(ModifyWorkOrdersFragment fragment, WorkOrderFull workOrderFull, boolean isNewWorkOrder, UserModel userModel) {
        super(fragment, workOrderFull, isNewWorkOrder, userModel);
    }

    @Override
    protected void setUpDisplayedViewsList() {
        // The base list is built first, then only the layout at LOCATION_INDEX is swapped.
        super.setUpDisplayedViewsList();
        if (!isNewWorkOrder) {
            // Removing and re-adding at the same index keeps the list size and every other row's
            // position unchanged.
            viewsForPositions.remove(LOCATION_INDEX);
            viewsForPositions.add(LOCATION_INDEX, R.layout.modify_location_tech_expanding);
        }
    }

    @Override
    protected FFPickList.FFPickListDialogListener getEquipmentListDialogListener() {
        // New orders use the base listener. Existing orders get one that writes the choice to the
        // editor straight away and saves.
        if (isNewWorkOrder) {
            return super.getEquipmentListDialogListener();
        } else {
            return new FFPickList.FFPickListDialogListener() {
                @Override
                public void onItemSelected(BaseModel newSelectedObject, boolean isCleared) {
                    // This is called when equipment is selected.
                    if (isCleared) {
                        // A cleared choice stores the EMPTY_EQUIPMENT placeholder rather than
                        // null.
                        getWorkOrderModel().getWorkOrderEditor().setEquipment(Equipment.EMPTY_EQUIPMENT);
                    } else {
                        Equipment equipment = Equipment.fromBaseModel(newSelectedObject);
                        getWorkOrderModel().getWorkOrderEditor().setEquipment(equipment);
                        fullEquipmentModel = equipment;
                    }
                    // The equipment picker is part of the location row, so that row is redrawn to
                    // show the new value.
                    notifyItemChanged(LOCATION_INDEX);
                    updateWorkOrderInBackground();
                }
            };
        }
    }

    @Override
    protected void setUpExpandingSection(ExpandingViewHolder holder) {
        // This tests isNewWorkOrder the same way setUpDisplayedViewsList does. The cast below
        // expects the holder that goes with the tech layout swapped in there.
        if (isNewWorkOrder) {
            super.setUpExpandingSection(holder);
        } else {
            final ExpandingLocationTechViewHolder expandedHolder = (ExpandingLocationTechViewHolder) holder;
            holder.expandingField.setUp(formatter.getLocationDrilldown(getWorkOrderModel()));

            // The current equipment name is the initial text. The validator is tied to the
            // equipment rule and to LOCATION_INDEX, and "fullName" is the field shown for each
            // choice.
            expandedHolder.equipmentSection.setUpWithQuery(getWorkOrderModel().getEquipmentName(),
                    getDefaultValidator(
                            rules.getEquipment(),
                            fragment.getString(R.string.error_fill_in, fragment.getString(R.string.lc_equipment)),
                            LOCATION_INDEX
                    ),
                    fragment.getString(R.string.select_equipment),
                    "fullName",
                    true,
                    getEquipmentListDialogListener(),
                    new FFPickList.FFPickListQuery() {
                        @Override
                        public void retrieveModels(int startIndex) {
                            // The request URL carries the order's location and building ids.
                            // startIndex is passed on to request the next page.
                            dispatchListRequest(
                                    UrlGenerator.getEquipment(getWorkOrderModel().getLocationId(), getWorkOrderModel().getBuildingId()),
                                    new EquipmentModelListener(expandedHolder.equipmentSection) {
                                        @Override
                                        public void onResponse(BaseModelList response) {
                                            // keep only equipment at the work order's location and building
                                            List<BaseModel> toRemove = new ArrayList<>();
                                            // Mismatches are collected first and removed after the
                                            // loop, so the list is not changed while the for-each
                                            // walks it. For example, with location 5 and building
                                            // 2, an item at location 5 and building 3 is dropped.
                                            long locationId = getWorkOrderModel().getLocationId();
                                            long buildingId = getWorkOrderModel().getBuildingId();
                                            for (BaseModel baseModel : response) {
                                                Equipment equipment = Equipment.fromBaseModel(baseModel);
                                                if (locationId != equipment.getLocationId() || buildingId != equipment.getBuildingId()) {
                                                    toRemove.add(baseModel);
                                                }
                                            }
                                            response.removeAll(toRemove);
                                            // The filtered list goes to the base listener, and it
                                            // may be empty if nothing matched.
                                            super.onResponse(response);
                                        }
                                    },
                                    getListErrorListener(),
                                    startIndex
                            );
                        }
                    }
            );
            // The equipment rule decides whether the picker can be used.
            setFieldEnabled(rules.getEquipment(), expandedHolder.equipmentSection);
        }
    }

    @Override
    protected void setUpAssignedToSection(AssignmentsViewHolder holder) {
        // The base set-up runs first, then the assignee picker is set up again with a list holding
        // only the current user.
        super.setUpAssignedToSection(holder);
        List<BaseModel> technicianList = new ArrayList<>(1);
        technicianList.add(Assignee.fromUserModel(userModel));
        // TextUtils.isEmpty is true for both null and "", so either case shows the unassigned
        // technician text.
        String assigneeButtonText = TextUtils.isEmpty(getWorkOrderModel().getAssignedTo().getFullName()) ? fragment.getString(R.string.status_unassigned_technician) : getWorkOrderModel().getAssignedTo().getFullName();
        holder.assigneeSection.setUpWithCustomList(
                assigneeButtonText,
                getDefaultValidator(rules.getAssignee(), fragment.getString(R.string.error_fill_in, fragment.getString(R.string.lc_assignee)), ASSIGNMENTS_INDEX),
                fragment.getString(R.string.select_assignee),
                technicianList,
                "fullName",
                true,
                getAssigneeListDialogListener()
        );
    }
}
