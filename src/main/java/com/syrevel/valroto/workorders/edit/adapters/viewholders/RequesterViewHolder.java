/*
 * Form row holder that pairs a requester pick list, fed page by page by requesterQuery, with a
 * contact view that this class looks up but does not load.
 */
package com.syrevel.valroto.workorders.edit.adapters.viewholders;

import android.view.View;

import com.valroto.dudesdk.views.FFContactView;
import com.valroto.dudesdk.views.FFPickList;
import com.valroto.dudesdk.views.FFSelectField;
import com.syrevel.valroto.R;
import com.syrevel.valroto.network.NetworkRequestManager;
import com.syrevel.valroto.network.UrlGenerator;

public class RequesterViewHolder extends ModifyViewHolder {
    public FFSelectField requesterSection;
    public FFContactView contactSection;

    public FFPickList.FFPickListQuery requesterQuery;

    public RequesterViewHolder(View itemView, final Object tag) {
        super(itemView);
        requesterSection = itemView.findViewById(R.id.requester_section);
        contactSection = itemView.findViewById(R.id.contact_section);

        // Each call sends the holder's tag and the offset it was given with the default page size.
        // Results go to whatever requesterSection holds at that moment, and errors go to the
        // shared toast.
        requesterQuery = new FFPickList.FFPickListQuery() {
            @Override
            public void retrieveModels(int offset) {
                NetworkRequestManager.getInstance().getBaseModelList(tag, UrlGenerator.getRequesters(), NetworkRequestManager.DEFAULT_PAGE_SIZE,
                        offset, new BaseModelListener(requesterSection), errorListener);
            }
        };
        itemView.setTag(this);
    }
}
