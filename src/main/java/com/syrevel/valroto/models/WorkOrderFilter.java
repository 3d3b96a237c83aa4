package com.syrevel.valroto.models;

import com.valroto.dudesdk.models.Filter;

/**
 * The "filter" object of a GET workorders response, parsed with Gson.
 */
public class WorkOrderFilter extends Filter
{
    public static final WorkOrderFilter EMPTY_FILTER = new WorkOrderFilter(0, 0, 0);

    public WorkOrderFilter(int startIndex, int pageSize, int endIndex)
    {
        super(startIndex, pageSize, endIndex);
    }
}
