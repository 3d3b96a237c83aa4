/*
 * Chooses which status action buttons the footer shows for a work order, in display order. A new
 * work order gets the create actions, an unassigned one gets the assignment actions, and otherwise
 * the passed status decides the set.
 */
package com.syrevel.valroto.utils;

import com.syrevel.valroto.models.Assignee;
import com.syrevel.valroto.models.WorkOrderModel;
import com.syrevel.valroto.workorders.WorkOrderStatus;
import com.syrevel.valroto.workorders.actions.StatusAction;

import java.util.ArrayList;
import java.util.List;

public class FooterContainerHelper {
    /**
     * workOrderModel is read only when workOrderNewState is false, and the status comes from the
     * workOrderStatus argument, not from the model.
     */
    public static List<StatusAction> getStatusActionsToDisplay(WorkOrderModel workOrderModel, boolean workOrderNewState, WorkOrderStatus workOrderStatus) {
        List<StatusAction> actions = new ArrayList<>();

        if (workOrderNewState) {
            actions.add(StatusAction.CREATE_AND_COMPLETE);
            actions.add(StatusAction.CREATE);
        } else {
            if (Assignee.UNASSIGNED.equals(workOrderModel.getAssignee())) {
                actions.add(StatusAction.MORE);
                actions.add(StatusAction.ASSIGN);
            } else {
                switch (workOrderStatus) {
                    case DECLINED:
                    case DUPLICATE:
                        actions.add(StatusAction.REOPEN);
                        actions.add(StatusAction.VOID);
                        break;
                    case COMPLETE:
                        actions.add(StatusAction.REOPEN);
                        actions.add(StatusAction.CLOSE);
                        break;
                    case STARTED:
                        actions.add(StatusAction.MORE);
                        actions.add(StatusAction.COMPLETE);
                        actions.add(StatusAction.PAUSE);
                        break;
                    // Any other status, such as PAUSED or ON_HOLD, gets Start; for example a
                    // PAUSED order shows MORE, COMPLETE, START.
                    default:
                        actions.add(StatusAction.MORE);
                        actions.add(StatusAction.COMPLETE);
                        actions.add(StatusAction.START);
                        break;
                }
            }
        }

        return actions;
    }
}
