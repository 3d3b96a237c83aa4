/*
 * An ArrayList of PMTask that also carries the list response's filter and metadata. The
 * constructor adds the tasks to the list itself through addAll.
 */
package com.syrevel.valroto.network.parsing;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.valroto.dudesdk.models.Filter;
import com.valroto.dudesdk.models.MetaData;

import java.util.ArrayList;
import java.util.List;

public class PMTaskList extends ArrayList<PMTask> {

    private List<PMTask> results = new ArrayList<PMTask>();
    private Filter filter;
    private MetaData resultsMetaData;

    public PMTaskList() {
    }

    public PMTaskList(@Nullable Filter filter, @NonNull List<PMTask> list, @NonNull MetaData metaData){
        this.filter = filter;
        this.addAll(list);
        this.resultsMetaData = metaData;
    }
}
