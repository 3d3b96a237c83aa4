package com.syrevel.valroto.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;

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
        return new Gson().fromJson("{\"userId\":\"" + userId + "\",\"roleId\":" + roleId + "}", UserModel.class);
    }

    private static WorkOrderPartial row(long statusId, String assigneeUserName) throws Exception {
        String assignee = assigneeUserName == null ? "{\"roleId\":0}" : "{\"roleId\":21,\"userName\":\"" + assigneeUserName + "\"}";
        return new WorkOrderPartial("{\"id\":1,\"statusId\":" + statusId + ",\"assignedTo\":" + assignee + "}");
    }

    @Test
    public void technicianGetsOwnOpenOnHoldAndFinishedFilters() throws Exception {
        List<FilterModel> filters = FilterModel.getDefaultFilterModels(user("tech", 21), context);

        assertEquals(3, filters.size());
        FilterModel open = filters.get(0);
        assertTrue(open.isInFilter(row(1, "tech")));
        assertFalse("another user's order", open.isInFilter(row(1, "tech2")));
        assertFalse("an on-hold order", open.isInFilter(row(9, "tech")));
        assertTrue(filters.get(1).isInFilter(row(9, "tech")));
        assertTrue(filters.get(2).isInFilter(row(3, "tech")));
        assertFalse("closed orders are in no default filter", filters.get(2).isInFilter(row(4, "tech")));
    }

    @Test
    public void supervisorAlsoGetsTeamAndUnassignedFilters() throws Exception {
        List<FilterModel> filters = FilterModel.getDefaultFilterModels(user("super", 20), context);

        assertEquals(5, filters.size());
        FilterModel team = filters.get(3);
        FilterModel unassigned = filters.get(4);
        assertTrue(team.isInFilter(row(3, "tech2")));
        assertTrue(unassigned.isInFilter(row(1, null)));
        assertFalse("unassigned orders never list complete statuses", unassigned.isInFilter(row(3, null)));
        assertFalse(unassigned.isInFilter(row(1, "tech")));
    }
}
