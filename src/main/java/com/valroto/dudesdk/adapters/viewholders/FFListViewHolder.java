/*
 * Finds the swipe action labels, side bar and swipe container inside a recycler item view, and
 * gives the container to the swipe library as the part that moves when swiped.
 */
package com.valroto.dudesdk.adapters.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.adapters.FFListItemClickListener;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;

/**
 * Base class for {@link android.support.v7.widget.RecyclerView.ViewHolder} classes. Provides references to the recycler item's swipeable components, and sets
 * the item's {@link android.view.View.OnClickListener}.
 */
public class FFListViewHolder extends AbstractSwipeableItemViewHolder {

    public TextView rightSwipeAction;

    public TextView leftSwipeAction;

    public View sideBar;

    public ViewGroup swipeContainer;

    public FFListViewHolder(View itemView, FFListItemClickListener listener) {
        super(itemView);
        // The listener goes on the root item view, not on the swipe container.
        itemView.setOnClickListener(listener);
        // findViewById returns null for an id missing from the item layout, leaving that field
        // null.
        rightSwipeAction = itemView.findViewById(R.id.ff_right_swipe_action);
        leftSwipeAction = itemView.findViewById(R.id.ff_left_swipe_action);
        sideBar = itemView.findViewById(R.id.ff_list_side_bar);
        swipeContainer = itemView.findViewById(R.id.ff_swipe_container);
    }

    @Override
    public final View getSwipeableContainerView() {
        // Null if the layout has no ff_swipe_container.
        return swipeContainer;
    }

}
