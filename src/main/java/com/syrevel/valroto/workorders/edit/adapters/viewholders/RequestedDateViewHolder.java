/*
 * Form row holder that finds the requested-date date-time field and stores itself as the view's
 * tag, so code holding only the view can get the holder back.
 */
package com.syrevel.valroto.workorders.edit.adapters.viewholders;

import android.view.View;

import com.valroto.dudesdk.adapters.FFForm;
import com.valroto.dudesdk.views.FFDateTimeField;
import com.syrevel.valroto.R;

public class RequestedDateViewHolder extends FFForm.FFViewHolder {
    public FFDateTimeField requestedDateSection;

    public RequestedDateViewHolder(View itemView) {
        super(itemView);
        requestedDateSection = itemView.findViewById(R.id.requested_date_section);
        itemView.setTag(this);
    }
}
