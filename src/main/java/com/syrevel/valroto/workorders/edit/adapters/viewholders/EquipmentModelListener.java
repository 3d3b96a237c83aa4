/*
 * Success callback for equipment lists that adds a "fullName" entry to each received model, built
 * through Equipment.fromBaseModel, and then passes the list on to the select field.
 */
package com.syrevel.valroto.workorders.edit.adapters.viewholders;

import com.valroto.dudesdk.models.BaseModel;
import com.valroto.dudesdk.models.BaseModelList;
import com.valroto.dudesdk.views.FFSelectField;
import com.syrevel.valroto.models.Equipment;

import org.json.JSONException;

public class EquipmentModelListener extends BaseModelListener {

    public EquipmentModelListener(FFSelectField field) {
        super(field);
    }

    @Override
    public void onResponse(BaseModelList response) {
        // A JSONException only prints its trace and the loop moves on to the next model. The list
        // is forwarded after the loop, so the field sees the added names, and an empty list goes
        // straight through.
        for (BaseModel baseModel : response) {
            Equipment equipment = Equipment.fromBaseModel(baseModel);
            try {
                baseModel.put("fullName", equipment.getFullName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.onResponse(response);
    }
}
