/*
 * Builds UserModel and WorkOrderPartial rows from small JSON strings and checks the default
 * filters returned by FilterModel.getDefaultFilterModels. Each filter is judged by which rows
 * isInFilter accepts. The technician's list is relied on in the order open, on hold, finished. A
 * supervisor gets those three, then team at index 3 and unassigned at index 4.
 */
package com.syrevel.valroto.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.syrevel.valroto.network.Role;
import com.syrevel.valroto.workorders.WorkOrderStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The default filters a role gets, and which work-order rows each of them keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterModelTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static UserModel user(String userId, int roleId) {
        // Only userId and roleId are set, which is all the default filters read here.
        return new Gson().fromJson("{\"userId\":\"" + userId + "\",\"roleId\":" + roleId + "}", UserModel.class);
    }

    private static WorkOrderPartial row(long statusId, String assigneeUserName) throws Exception {
        // A null name gives an assignedTo object with roleId 0 and no userName, which is the shape
        // the unassigned filter accepts; a named assignee gets a fixed roleId and that user name.
        String assignee = assigneeUserName == null ? "{\"roleId\":0}" : "{\"roleId\":21,\"userName\":\"" + assigneeUserName + "\"}";
        // Every row has id 1; only the status and the assignee vary between cases.
        return new WorkOrderPartial("{\"id\":1,\"statusId\":" + statusId + ",\"assignedTo\":" + assignee + "}");
    }

    @Test
    public void technicianGetsOwnOpenOnHoldAndFinishedFilters() throws Exception {
        List<FilterModel> filters = FilterModel.getDefaultFilterModels(user("tech", Role.TECHNICIAN.id), context);

        assertEquals(3, filters.size());
        FilterModel open = filters.get(0);
        assertTrue(open.isInFilter(row(WorkOrderStatus.NEW_ORDER.id, "tech")));
        assertFalse("another user's order", open.isInFilter(row(WorkOrderStatus.NEW_ORDER.id, "tech2")));
        assertFalse("an on-hold order", open.isInFilter(row(WorkOrderStatus.ON_HOLD.id, "tech")));
        assertTrue(filters.get(1).isInFilter(row(WorkOrderStatus.ON_HOLD.id, "tech")));
        assertTrue(filters.get(2).isInFilter(row(WorkOrderStatus.COMPLETE.id, "tech")));
        assertFalse("closed orders are in no default filter", filters.get(2).isInFilter(row(WorkOrderStatus.CLOSED.id, "tech")));
    }

    @Test
    public void supervisorAlsoGetsTeamAndUnassignedFilters() throws Exception {
        List<FilterModel> filters = FilterModel.getDefaultFilterModels(user("super", Role.SUPERVISOR_1.id), context);

        assertEquals(5, filters.size());
        FilterModel team = filters.get(3);
        FilterModel unassigned = filters.get(4);
        // The team filter accepts another user's finished order.
        assertTrue(team.isInFilter(row(WorkOrderStatus.COMPLETE.id, "tech2")));
        assertTrue(unassigned.isInFilter(row(WorkOrderStatus.NEW_ORDER.id, null)));
        assertFalse("unassigned orders never list complete statuses", unassigned.isInFilter(row(WorkOrderStatus.COMPLETE.id, null)));
        assertFalse(unassigned.isInFilter(row(WorkOrderStatus.NEW_ORDER.id, "tech")));
    }
}
