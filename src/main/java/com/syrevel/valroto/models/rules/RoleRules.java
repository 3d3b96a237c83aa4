/*
 * Keeps the work-order field rules for editing and for creating in one process-wide instance; init
 * stores it, and getRoleRules asks RulesJsonParser to load rules while none is stored.
 */
package com.syrevel.valroto.models.rules;

import android.content.Context;
import android.support.annotation.NonNull;

import com.syrevel.valroto.network.Role;
import com.syrevel.valroto.workorders.edit.RulesJsonParser;

public class RoleRules {
    private static RoleRules roleRules;
    private WorkOrderRules edit;
    private WorkOrderRules create;



    public RoleRules(WorkOrderRules edit, WorkOrderRules create) {
        this.edit = edit;
        this.create = create;
    }

    public WorkOrderRules getEdit() {
        return edit;
    }

    public WorkOrderRules getCreate() {
        return create;
    }

    public static void init(RoleRules roleRules) {
        RoleRules.roleRules = roleRules;
    }

    /**
     * Once an instance is stored, currentRole is no longer consulted, so later calls with another
     * role get the same rules.
     */
    public static RoleRules getRoleRules(Context context, @NonNull Role currentRole) {
        if (roleRules == null) {
            RulesJsonParser.loadRulesFromJson(context, currentRole);
        }

        return roleRules;

    }

}
