/*
 * Plain RecyclerView holder, not a form holder, that only looks up a task title text view for its
 * adapter to fill.
 */
package com.syrevel.valroto.workorders.edit.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syrevel.valroto.R;

public class PMTransactionViewHolder extends RecyclerView.ViewHolder {
    public TextView taskTitle;

    public PMTransactionViewHolder(View itemView) {
        super(itemView);
        taskTitle = itemView.findViewById(R.id.task_title);
    }
}
