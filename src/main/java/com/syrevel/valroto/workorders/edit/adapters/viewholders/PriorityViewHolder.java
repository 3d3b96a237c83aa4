/*
 * Form row holder for the priority pick list. Its query fetches pages of priorities at the
 * requested offset and shows any failure with the inherited error toast.
 */
package com.syrevel.valroto.workorders.edit.adapters.viewholders;

import android.view.View;

import com.android.volley.Response;
import com.valroto.dudesdk.views.FFPickList;
import com.valroto.dudesdk.views.FFSelectField;
import com.syrevel.valroto.R;
import com.syrevel.valroto.network.NetworkRequestManager;
import com.syrevel.valroto.network.UrlGenerator;

public class PriorityViewHolder extends ModifyViewHolder {
    public FFSelectField prioritySection;
    public FFPickList.FFPickListQuery query;

    public PriorityViewHolder(View itemView, final Object tag) {
        super(itemView);
        prioritySection = itemView.findViewById(R.id.priority_section);
        // One listener is built up front and reused for every page, so pages always go to the
        // field found here, even if prioritySection is later reassigned.
        final Response.Listener listener = new BaseModelListener(prioritySection);
        query = new FFPickList.FFPickListQuery() {
            @Override
            public void retrieveModels(int offset) {
                NetworkRequestManager.getInstance().getBaseModelList(tag, UrlGenerator.getPriorities(), NetworkRequestManager.DEFAULT_PAGE_SIZE,
                        offset, listener, errorListener);
            }
        };


        itemView.setTag(this);
    }
}
