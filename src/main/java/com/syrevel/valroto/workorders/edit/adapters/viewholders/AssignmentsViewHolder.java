/*
 * Form row holder for three pick-list fields: assignee, craft and purpose. Each field has a query
 * that loads one page of options from its own URL. When a query's retrieveModels is called with an
 * offset, it sends a request of the default page size through the shared NetworkRequestManager. A
 * new BaseModelListener then hands the returned page to the matching field, and failures raise the
 * error toast inherited from ModifyViewHolder. The same tag object goes with every request made
 * from this holder.
 */
package com.syrevel.valroto.workorders.edit.adapters.viewholders;

import android.view.View;

import com.valroto.dudesdk.views.FFPickList;
import com.valroto.dudesdk.views.FFSelectField;
import com.syrevel.valroto.R;
import com.syrevel.valroto.network.NetworkRequestManager;
import com.syrevel.valroto.network.UrlGenerator;

public class AssignmentsViewHolder extends ModifyViewHolder {
    public FFSelectField assigneeSection;
    public FFSelectField craftSection;
    public FFSelectField purposeSection;

    public FFPickList.FFPickListQuery assigneeQuery;
    public FFPickList.FFPickListQuery craftQuery;
    public FFPickList.FFPickListQuery purposeQuery;

    public AssignmentsViewHolder(final View itemView, final Object tag) {
        super(itemView);
        assigneeSection = itemView.findViewById(R.id.assignee_section);
        craftSection = itemView.findViewById(R.id.craft_section);
        purposeSection = itemView.findViewById(R.id.purpose_section);

        // Each retrieveModels reads its section field when it runs, not when the query is built,
        // and makes a fresh listener per page. errorListener is already set here because the
        // ModifyViewHolder constructor runs before this body.
        assigneeQuery = new FFPickList.FFPickListQuery() {
            @Override
            public void retrieveModels(int offset) {
                NetworkRequestManager.getInstance().getBaseModelList(tag, UrlGenerator.getAssignees(), NetworkRequestManager.DEFAULT_PAGE_SIZE,
                        offset, new BaseModelListener(assigneeSection), errorListener);
            }
        };
        craftQuery = new FFPickList.FFPickListQuery() {
            @Override
            public void retrieveModels(int offset) {
                NetworkRequestManager.getInstance().getBaseModelList(tag, UrlGenerator.getCrafts(), NetworkRequestManager.DEFAULT_PAGE_SIZE,
                        offset, new BaseModelListener(craftSection), errorListener);
            }
        };
        purposeQuery = new FFPickList.FFPickListQuery() {
            @Override
            public void retrieveModels(int offset) {
                NetworkRequestManager.getInstance().getBaseModelList(tag, UrlGenerator.getPurposes(), NetworkRequestManager.DEFAULT_PAGE_SIZE,
                        offset, new BaseModelListener(purposeSection), errorListener);
            }
        };
        itemView.setTag(this);

    }
}
