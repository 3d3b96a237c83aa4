/*
 * RecyclerView adapter for PM transaction rows, backed by a list of BaseModel items.
 * onCreateViewHolder passes the view type to inflate as a layout resource id and wraps the result
 * in a PMTransactionViewHolder.
 */
package com.syrevel.valroto.workorders.edit.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valroto.dudesdk.models.BaseModel;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.PMTransactionViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PMTaskTransactionAdapter extends RecyclerView.Adapter<PMTransactionViewHolder> {

    private Fragment fragment;

    /**
     * Starts empty, and the row count is always the size of this list.
     */
    private List<BaseModel> taskItems = new ArrayList<>();

    public PMTaskTransactionAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public PMTransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view type arrives as a layout resource id and is inflated directly.
        return new PMTransactionViewHolder(inflater.inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(PMTransactionViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return taskItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
}
