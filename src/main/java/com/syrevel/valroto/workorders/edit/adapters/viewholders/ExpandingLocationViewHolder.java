/*
 * Expanding form section holder for location details: location, building, area, area number and
 * equipment fields. Only the location and area fields get pick-list queries. Each query fetches
 * one page from its URL at the requested offset and delivers it through a BaseModelListener to its
 * field, and errors raise the shared toast. Building and equipment fields are looked up, but this
 * class gives them no query.
 */
package com.syrevel.valroto.workorders.edit.adapters.viewholders;

import android.view.View;

import com.valroto.dudesdk.views.FFPickList;
import com.valroto.dudesdk.views.FFSelectField;
import com.valroto.dudesdk.views.FFTextField;
import com.syrevel.valroto.R;
import com.syrevel.valroto.network.NetworkRequestManager;
import com.syrevel.valroto.network.UrlGenerator;

public class ExpandingLocationViewHolder extends ExpandingViewHolder {
    public FFSelectField locationSection;
    public FFSelectField buildingSection;
    public FFSelectField areaSection;
    public FFTextField areaNumberSection;
    public FFSelectField equipmentSection;

    public FFPickList.FFPickListQuery locationQuery;
    public FFPickList.FFPickListQuery areaQuery;

    public ExpandingLocationViewHolder(View itemView, boolean expanded, final Object tag) {
        // super applies the starting expanded or collapsed state before any of the field lookups
        // below.
        super(itemView, expanded);
        locationSection = itemView.findViewById(R.id.location_section);
        buildingSection = itemView.findViewById(R.id.building_section);
        areaSection = itemView.findViewById(R.id.area_section);
        areaNumberSection = itemView.findViewById(R.id.area_number_section);
        equipmentSection = itemView.findViewById(R.id.equipment_section);

        // The listener targets whatever the section field holds when retrieveModels runs.
        // errorListener was set by ModifyViewHolder before this constructor body.
        locationQuery = new FFPickList.FFPickListQuery() {
            @Override
            public void retrieveModels(int offset) {
                NetworkRequestManager.getInstance().getBaseModelList(tag, UrlGenerator.getLocations(), NetworkRequestManager.DEFAULT_PAGE_SIZE,
                        offset, new BaseModelListener(locationSection), errorListener);
            }
        };
        areaQuery = new FFPickList.FFPickListQuery() {
            @Override
            public void retrieveModels(int offset) {
                NetworkRequestManager.getInstance().getBaseModelList(tag, UrlGenerator.getAreas(), NetworkRequestManager.DEFAULT_PAGE_SIZE,
                        offset, new BaseModelListener(areaSection), errorListener);
            }
        };

        itemView.setTag(this);
    }
}
