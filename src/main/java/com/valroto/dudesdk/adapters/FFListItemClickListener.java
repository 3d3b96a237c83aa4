/*
 * Base click listener for list rows that reads the bound BaseModel from the clicked view's tag,
 * which FFListAdapter.onBindViewHolder sets. On tablet layouts it first marks that model's row as
 * selected in the adapter, then passes the view and the model to the subclass.
 */
package com.valroto.dudesdk.adapters;

import android.support.annotation.NonNull;
import android.view.View;

import com.valroto.dudesdk.activities.FFListActivity;
import com.valroto.dudesdk.models.BaseModel;

public abstract class FFListItemClickListener implements View.OnClickListener {

    protected FFListAdapter ffListAdapter;

    public FFListItemClickListener(@NonNull FFListAdapter ffListAdapter) {
        this.ffListAdapter = ffListAdapter;
    }

    protected abstract void onFFListItemClicked(View view, BaseModel model);

    @Override
    public final void onClick(View view) {
        BaseModel selectedModel = (BaseModel) view.getTag();
        if (FFListActivity.isTabletView()) {
            int selectedPos = ffListAdapter.getPositionForId(selectedModel.getId());
            if (selectedPos != -1) {
                ffListAdapter.setSelectedPosition(selectedPos);
            }

        }
        onFFListItemClicked(view, selectedModel);
    }
}
