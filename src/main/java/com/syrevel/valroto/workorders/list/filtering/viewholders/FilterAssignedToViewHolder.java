/*
 * Builds the assigned-to filter row. It binds the select field from the item view and creates a
 * paged query that fetches assignees over the network under the given tag. It prepends two fixed
 * filter choices to the result and then passes the list to a listener tied to the field.
 */
package com.syrevel.valroto.workorders.list.filtering.viewholders;

import android.view.View;

import com.valroto.dudesdk.models.BaseModelList;
import com.valroto.dudesdk.views.FFPickList;
import com.valroto.dudesdk.views.FFSelectField;
import com.syrevel.valroto.R;
import com.syrevel.valroto.models.FilterModel;
import com.syrevel.valroto.network.NetworkRequestManager;
import com.syrevel.valroto.network.UrlGenerator;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.BaseModelListener;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.ModifyViewHolder;

public class FilterAssignedToViewHolder extends ModifyViewHolder {

    public FFSelectField assignedToSection;
    public FFPickList.FFPickListQuery assignedToQuery;

    public FilterAssignedToViewHolder(View itemView, final Object tag) {
        super(itemView);
        assignedToSection = itemView.findViewById(R.id.assigned_to_section);
        // The query is created once per holder. Each call to retrieveModels requests the given
        // page at the default page size, and failures go to the inherited errorListener.
        assignedToQuery = new FFPickList.FFPickListQuery() {
            @Override
            public void retrieveModels(int page) {
                NetworkRequestManager.getInstance().getBaseModelList(tag, UrlGenerator.getAssignees(),
                        NetworkRequestManager.DEFAULT_PAGE_SIZE,
                        page,
                        new BaseModelListener(assignedToSection) {
                            @Override
                            public void onResponse(BaseModelList baseModelList) {
                                if (baseModelList != null) {
                                    // Insertion is skipped when the unassigned entry is already
                                    // present, so the two fixed choices land at positions 0 and 1
                                    // only once. A null list passes to super unchanged.
                                    if (!baseModelList.contains(FilterModel.UNASSIGNED_ASSIGNEE)) {
                                        baseModelList.add(0, FilterModel.UNASSIGNED_ASSIGNEE);
                                        baseModelList.add(1, FilterModel.DIRECT_REPORTS_ASSIGNEE);
                                    }
                                }
                                super.onResponse(baseModelList);
                            }
                        },
                        errorListener);
            }
        };
    }
}
