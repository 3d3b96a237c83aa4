package com.syrevel.valroto.workorders.edit.adapters.viewholders;

import android.view.View;

import com.valroto.dudesdk.views.FFSelectField;
import com.syrevel.valroto.R;

public class ExpandingLocationTechViewHolder extends ExpandingViewHolder {
    public FFSelectField equipmentSection;

    /**
     * expanded sets the starting state in ExpandingViewHolder before
     * equipmentSection is looked up.
     */
    public ExpandingLocationTechViewHolder(View itemView, boolean expanded) {
        super(itemView, expanded);
        equipmentSection = itemView.findViewById(R.id.equipment_section);
        itemView.setTag(this);
    }
}
