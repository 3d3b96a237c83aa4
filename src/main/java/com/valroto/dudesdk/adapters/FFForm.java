package com.valroto.dudesdk.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter that inflates, for each position, the layout stored in viewsForPositions
 */
public abstract class FFForm
        extends RecyclerView.Adapter<FFForm.FFViewHolder> {

    /**
     * Each entry is a layout resource id. Its index is the adapter position, and the list size is
     * the item count.
     */
    protected List<Integer> viewsForPositions = new ArrayList<>();

    /**
     * Provides a reference to an FFViewHolder
     *
     * @param viewType the layout resource to inflate
     * @return the inflated view, an {@link FFViewHolder}
     */
    @Override
    public FFViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // viewType is the layout id returned by getItemViewType, so it is inflated directly.
        // Positions with the same layout share recycled holders.
        final FFViewHolder viewHolder = new FFViewHolder(inflater.inflate(viewType, viewGroup, false));

        // The tag lets code holding only the itemView get back to its holder.
        viewHolder.itemView.setTag(viewHolder);

        return viewHolder;
    }

    @Override
    public abstract void onBindViewHolder(final FFViewHolder viewHolder, final int position);

    @Override
    public final int getItemCount() {
        return viewsForPositions.size();
    }

    @Override
    public final int getItemViewType(final int position) {
        return viewsForPositions.get(position);
    }

    public static class FFViewHolder
            extends RecyclerView.ViewHolder {

        public FFViewHolder(final View itemView) {
            super(itemView);
        }
    }
}
