/*
 * Builds the status filter row. It binds the multi-select field and creates a paged query that
 * fetches statuses over the network under the given tag.
 */
package com.syrevel.valroto.workorders.list.filtering.viewholders;

import android.view.View;

import com.valroto.dudesdk.multiselect.FFMultiSelectField;
import com.valroto.dudesdk.views.FFPickList;
import com.syrevel.valroto.R;
import com.syrevel.valroto.network.NetworkRequestManager;
import com.syrevel.valroto.network.UrlGenerator;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.BaseModelListener;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.ModifyViewHolder;

public class FilterStatusesViewHolder extends ModifyViewHolder {

    public FFMultiSelectField statusesSection;
    public FFPickList.FFPickListQuery statusesQuery;

    public FilterStatusesViewHolder(View itemView, final Object tag) {
        super(itemView);
        statusesSection = itemView.findViewById(R.id.statuses_section);
        // Unlike the assignee query, the response goes straight to the listener tied to the field
        // with no added entries. Each requested page uses the default page size and the inherited
        // errorListener.
        statusesQuery= new FFPickList.FFPickListQuery() {
            @Override
            public void retrieveModels(int page) {
                NetworkRequestManager.getInstance().getBaseModelList(tag, UrlGenerator.getStatuses(),
                        NetworkRequestManager.DEFAULT_PAGE_SIZE,
                        page,
                        new BaseModelListener(statusesSection),
                        errorListener);
            }
        };
    }
}
