/*
 * Holds the name filter row's text field, looked up once from the item view by id so later binding
 * needs no repeated search.
 */
package com.syrevel.valroto.workorders.list.filtering.viewholders;

import android.view.View;

import com.valroto.dudesdk.adapters.FFForm;
import com.valroto.dudesdk.views.FFTextField;
import com.syrevel.valroto.R;

public class FilterNameViewHolder extends FFForm.FFViewHolder {

    public FFTextField nameSection;

    public FilterNameViewHolder(View itemView) {
        super(itemView);
        nameSection = itemView.findViewById(R.id.name_section);
    }
}
