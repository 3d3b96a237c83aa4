/*
 * Adds location, area and building ids, taken in that order, to Filter's start index, page size
 * and end index.
 */
package com.syrevel.valroto.models;

import com.valroto.dudesdk.models.Filter;

public class EquipmentFilter extends Filter
{
    public final int areaId;
    public final int buildingId;
    public final int locationId;

    public EquipmentFilter(int locationId, int areaId, int buildingId, int startIndex, int pageSize, int endIndex)
    {
        super(startIndex, pageSize, endIndex);
        this.locationId = locationId;
        this.areaId = areaId;
        this.buildingId = buildingId;
    }
}
