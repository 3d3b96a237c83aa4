/*
 * Lists preventive-maintenance tasks in a RecyclerView, with rows that can be swiped left or right
 * through advrecyclerview. Each row inflates pm_task_item and takes its stable id from the task
 * id. While a row is dragged, onSetSwipeBackground colours it and shows the matching action view.
 * When a swipe completes, onSwipeItem returns an action that slides the row off in that direction
 * and then resets and rebinds it in place, so the list keeps every task.
 */
package com.syrevel.valroto.workorders.edit.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;
import com.syrevel.valroto.R;
import com.syrevel.valroto.models.WorkOrderModel;
import com.syrevel.valroto.network.parsing.PMTask;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.PMTaskItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PMTaskItemAdapter extends RecyclerView.Adapter<PMTaskItemViewHolder> implements SwipeableItemAdapter<PMTaskItemViewHolder> {

    /**
     * Only used to get an activity context for colours in onSetSwipeBackground, so colouring needs
     * the fragment to be attached.
     */
    private Fragment fragment;

    /**
     * Starts empty, so getItemCount is 0 until setTaskItems is called.
     */
    private List<PMTask> taskItems = new ArrayList<>();
    private WorkOrderModel workOrder;

    /**
     * setHasStableIds has to be set before the adapter is attached to a RecyclerView, which is why
     * it is done in the constructor.
     */
    public PMTaskItemAdapter(Fragment fragment, WorkOrderModel workOrder) {
        // hook up to RecyclerView item id

        this.setHasStableIds(true);
        this.fragment = fragment;
        this.workOrder = workOrder;
    }

    @Override
    public PMTaskItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view type is a layout resource id from getItemViewType, so it is passed straight to
        // inflate.
        return new PMTaskItemViewHolder(inflater.inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(PMTaskItemViewHolder holder, int position) {
        holder.setPmTask(taskItems.get(position));
    }

    @Override
    public int getItemCount() {
        return taskItems.size();
    }

    @Override
    public long getItemId(int position) {
        // The stable id is the task id, so each task in the list needs a distinct id for
        // RecyclerView to track rows correctly.
        return taskItems.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.pm_task_item;
    }

    @Override
    public SwipeResultAction onSwipeItem(PMTaskItemViewHolder holder, int position, int result) {
        // Left and right swipes get actions that finish the slide and then put the row back. Any
        // other result, such as a cancelled swipe, returns the row without moving it.
        switch (result) {
            // swipe right
            case SwipeableItemConstants.RESULT_SWIPED_RIGHT:
                return new SwipeRightResultAction(holder);
            // swipe left
            case SwipeableItemConstants.RESULT_SWIPED_LEFT:
                return new SwipeLeftResultAction(holder);
            // other --- do nothing
            default:
                return new SwipeResultActionDefault();
        }
    }

    /**
     * Stores the given list reference without copying it and sends no notify call, so the
     * RecyclerView shows the new rows only after a later notify or rebind.
     */
    public void setTaskItems(List<PMTask> taskItems) {
        this.taskItems = taskItems;
    }

    // allow swiping left and right
    @Override
    public int onGetSwipeReactionType(PMTaskItemViewHolder holder, int position, int x, int y) {
        return SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_H;
    }

    // advrecyclerview 0.11 asks for this hook; nothing happens when a swipe starts
    @Override
    public void onSwipeItemStarted(PMTaskItemViewHolder holder, int position) {
    }

    /**
     * Colours the row while it is dragged: green with the right-swipe action shown, red with the
     * left one. Any other type leaves the last background in place.
     */
    @Override
    public void onSetSwipeBackground(PMTaskItemViewHolder holder, int position, int type) {

        switch (type) {
            // swipe right
            case SwipeableItemConstants.DRAWABLE_SWIPE_RIGHT_BACKGROUND:
                holder.rightSwipeAction.setVisibility(View.VISIBLE);
                holder.leftSwipeAction.setVisibility(View.INVISIBLE);

                holder.itemView.setBackgroundColor(ContextCompat.getColor(fragment.getActivity(), R.color.green));
                break;
            // swipe left
            case SwipeableItemConstants.DRAWABLE_SWIPE_LEFT_BACKGROUND:
                holder.rightSwipeAction.setVisibility(View.INVISIBLE);
                holder.leftSwipeAction.setVisibility(View.VISIBLE);

                holder.itemView.setBackgroundColor(ContextCompat.getColor(fragment.getActivity(), R.color.red));
                break;
        }
    }

    /**
     * Lets the row slide out to the right. After the animation, the row is restored to its normal
     * position.
     */
    private final class SwipeRightResultAction extends SwipeResultActionMoveToSwipedDirection {
        private PMTaskItemViewHolder holder;

        SwipeRightResultAction(PMTaskItemViewHolder holder) {
            this.holder = holder;
        }

        @Override
        protected void onPerformAction() {

        }

        @Override
        protected void onSlideAnimationEnd() {
            // Without resetting the slide amount, the rebound row would still be drawn shifted off
            // screen.
            holder.setSwipeItemHorizontalSlideAmount(0.0f);
            // Rebinding the row redraws it in place with its normal content.
            notifyItemChanged(holder.getAdapterPosition());
        }

        /**
         * Dropping the holder stops the finished action from keeping a row view reachable.
         */
        @Override
        protected void onCleanUp() {
            // clear the references
            holder = null;
        }
    }

    /**
     * The left-swipe counterpart of SwipeRightResultAction. It has the same reset-and-rebind steps
     * once the slide ends.
     */
    private final class SwipeLeftResultAction extends SwipeResultActionMoveToSwipedDirection {
        private PMTaskItemViewHolder holder;

        public SwipeLeftResultAction(PMTaskItemViewHolder holder) {
            this.holder = holder;
        }

        @Override
        protected void onPerformAction() {

        }

        @Override
        protected void onSlideAnimationEnd() {
            //need to reset itemview swiping area
            holder.setSwipeItemHorizontalSlideAmount(0.0f);
            notifyItemChanged(holder.getAdapterPosition());
        }

        @Override
        protected void onCleanUp() {
            // clear the references
            holder = null;
        }
    }

}
