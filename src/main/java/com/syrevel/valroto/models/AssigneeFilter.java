/*
 * Adds location and building ids to the paging values Filter receives; the constructor takes the
 * location id first.
 */
package com.syrevel.valroto.models;

import com.valroto.dudesdk.models.Filter;

public class AssigneeFilter extends Filter
{
    public final int buildingId;
    public final int locationId;

    public AssigneeFilter(int locationId, int buildingId, int startIndex, int pageSize, int endIndex)
    {
        super(startIndex, pageSize, endIndex);
        this.locationId = locationId;
        this.buildingId = buildingId;
    }
}
