package com.syrevel.valroto.workorders.edit.adapters.viewholders;

import android.view.View;

import com.valroto.dudesdk.views.FFSelectField;
import com.syrevel.valroto.R;

public class ExpandingLocationTechViewHolder extends ExpandingViewHolder {
    public FFSelectField equipmentSection;

    /**
     * locationTechCollapsed sets the starting expanded state in ExpandingViewHolder before
     * equipmentSection is looked up.
     */
    public ExpandingLocationTechViewHolder(View itemView, boolean locationTechCollapsed) {
        super(itemView, locationTechCollapsed);
        equipmentSection = itemView.findViewById(R.id.equipment_section);
        itemView.setTag(this);
    }
}
