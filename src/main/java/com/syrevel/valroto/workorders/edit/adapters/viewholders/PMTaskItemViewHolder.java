/*
 * Holder for one swipeable PM task row. It looks up the title, the status, comment and file icons,
 * and the two swipe-action labels, binds a PMTask through setPmTask, and gives the swipe manager
 * the container view to move.
 */
package com.syrevel.valroto.workorders.edit.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.syrevel.valroto.R;
import com.syrevel.valroto.network.parsing.PMTask;

public class PMTaskItemViewHolder extends AbstractSwipeableItemViewHolder {
    public TextView taskTitle;
    public ImageView statusIcon;
    public ImageView commentsIcon;
    public ImageView filesIcon;
    public TextView rightSwipeAction;
    public TextView leftSwipeAction;
    private PMTask pmTask;
    private View swipeContainer;

    public PMTaskItemViewHolder(View itemView) {
        super(itemView);
        taskTitle = itemView.findViewById(R.id.task_title);
        statusIcon = itemView.findViewById(R.id.task_status_icon);
        commentsIcon = itemView.findViewById(R.id.task_comments_icon);
        filesIcon = itemView.findViewById(R.id.task_files_icon);
        rightSwipeAction = itemView.findViewById(R.id.task_right_swipe_action);
        leftSwipeAction = itemView.findViewById(R.id.task_left_swipe_action);
        swipeContainer = itemView.findViewById(R.id.task_swipe_container);
    }

    public void setPmTask(PMTask pmTask) {
        this.pmTask = pmTask;
        taskTitle.setText(pmTask.getTaskDescription());
        // Both branches set an image, so a reused row never keeps the previous task's status icon.
        if (this.pmTask.getTaskCompleted()) {
            statusIcon.setImageResource(R.mipmap.done_thumb);
        } else {
            statusIcon.setImageResource(R.mipmap.x_thumb);
        }
        // The icon shows only for a non-null comments value whose length is above zero. Null or
        // empty comments hide it with GONE, which also frees its layout space.
        if (this.pmTask.getTaskComments() != null && this.pmTask.getTaskComments().length() > 0) {
            commentsIcon.setVisibility(View.VISIBLE);
        } else {
            commentsIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The swipe manager slides this container, and views outside it stay in place while it moves.
     */
    @Override
    public View getSwipeableContainerView() {
        return swipeContainer;
    }


}
