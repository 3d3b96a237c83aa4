/*
 * Loads the business rules for one role from the bundled json/business_rules.json. It takes the
 * object under "sd", then the object under the role's key, maps it to RoleRules with Gson and
 * passes the result to RoleRules.init.
 */
package com.syrevel.valroto.workorders.edit;

import android.content.Context;

import com.google.gson.Gson;
import com.syrevel.valroto.models.rules.RoleRules;
import com.syrevel.valroto.network.Role;
import com.syrevel.valroto.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RulesJsonParser {

    private static final String KEY_SD = "sd";
    private static final String KEY_FD = "fd";

    public static void loadRulesFromJson(Context context, Role role) {
        try {
            String rules = FileUtils.getStringFromFile("json/business_rules.json", context);
            JSONObject jsonObject = new JSONObject(rules).getJSONObject(KEY_SD).getJSONObject(Role.getJsonKeyForRole(role));

            RoleRules.init(new Gson().fromJson(jsonObject.toString(), RoleRules.class));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
