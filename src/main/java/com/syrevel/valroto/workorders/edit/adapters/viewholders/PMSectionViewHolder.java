/*
 * Holder for a work order's PM task section: a title taken from the work order above a nested list
 * of PMTask rows that can be swiped and tapped. The constructor sets the title and a touch
 * listener that turns finger-up events into item clicks for the listener given to
 * setOnItemClickListener. setUpRecyclerView(fragment) then builds the layout manager, divider,
 * touch guard, swipe manager, animator and wrapped adapter. It must run before setUp, which hands
 * the task list to that adapter. cleanUpRecyclerView releases these again, after which setUp needs
 * a fresh setUpRecyclerView.
 */
package com.syrevel.valroto.workorders.edit.adapters.viewholders;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.syrevel.valroto.R;
import com.syrevel.valroto.models.WorkOrderModel;
import com.syrevel.valroto.network.parsing.PMTask;
import com.syrevel.valroto.views.DividerItemDecoration;
import com.syrevel.valroto.workorders.edit.adapters.PMTaskItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class PMSectionViewHolder extends ModifyViewHolder {
    private WorkOrderModel workOrder;
    private RecyclerView taskRecyclerView;
    private PMTaskItemAdapter taskItemAdapter;
    private DividerItemDecoration itemDecoration;
    private RecyclerViewTouchActionGuardManager recyclerViewTouchActionGuardManager;
    private RecyclerViewSwipeManager recyclerViewSwipeManager;
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Empty until setUp replaces it with the caller's list, which is held by reference rather than
     * copied.
     */
    private List<PMTask> taskItems = new ArrayList<PMTask>();
    private OnItemClickListener itemClickListener;
    private TextView itemTitle;
    /**
     * Duration in milliseconds of the animation that returns a swiped row to its resting position.
     */
    private final static long SWIPE_BACK_DURATION = 500;

    /**
     * Receives the adapter position of the tapped task row, which can be RecyclerView.NO_POSITION
     * if that row is being removed.
     */
    public interface OnItemClickListener {
        void onItemClicked(int position);
    }

    public PMSectionViewHolder(View itemView, WorkOrderModel workOrder) {
        super(itemView);
        this.workOrder = workOrder;
        taskRecyclerView = itemView.findViewById(R.id.task_recycler_view);
        // A fixed size lets RecyclerView skip relaying out itself when adapter contents change.
        // Disabling nested scrolling leaves scrolling to the outer form list.
        taskRecyclerView.setHasFixedSize(true);
        taskRecyclerView.setNestedScrollingEnabled(false);
        taskRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Returning false claims no gesture, so the touch guard and swipe manager added
                // later still see every touch. A finger-up that no swipe has claimed reaches this
                // method, and is resolved as a click in onTouchEvent below.
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    onTouchEvent(rv, e);
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    View view = rv.findChildViewUnder(e.getX(), e.getY());
                    // touches outside any child (dividers, padding) are ignored
                    if (view == null) {
                        return;
                    }
                    int position = rv.getChildAdapterPosition(view);
                    // With no listener set, taps are simply dropped.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClicked(position);
                    }
                }
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        itemTitle = itemView.findViewById(R.id.pm_task_title);
        itemTitle.setText(workOrder.getPMTitle());
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Call once before setUp. Calling it again without cleanUpRecyclerView adds a second divider
     * and attaches new managers alongside the old ones.
     */
    public void setUpRecyclerView(Fragment fragment) {
        //setup layout manager
        layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false);
        taskRecyclerView.setLayoutManager(layoutManager);

        //setup divider
        itemDecoration = new DividerItemDecoration(itemView.getContext(), LinearLayoutManager.VERTICAL);
        taskRecyclerView.addItemDecoration(itemDecoration);

        //setup touch and swipe manager
        recyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        recyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        recyclerViewTouchActionGuardManager.setEnabled(true);
        recyclerViewSwipeManager = new RecyclerViewSwipeManager();

        //setup animator
        final GeneralItemAnimator animator = new SwipeDismissItemAnimator();
        // With change animations off, item-changed updates rebind rows in place instead of
        // cross-fading old and new views.
        animator.setSupportsChangeAnimations(false);
        taskRecyclerView.setItemAnimator(animator);
        //setup adapter
        taskItemAdapter = new PMTaskItemAdapter(fragment, workOrder);
        // The RecyclerView gets the swipe manager's wrapper, while setUp keeps talking to the
        // unwrapped taskItemAdapter.
        wrappedAdapter = recyclerViewSwipeManager.createWrappedAdapter(taskItemAdapter);
        taskRecyclerView.setAdapter(wrappedAdapter);
        recyclerViewTouchActionGuardManager.attachRecyclerView(taskRecyclerView);
        //setup swipe manager
        recyclerViewSwipeManager.setReturnToDefaultPositionAnimationDuration(SWIPE_BACK_DURATION);
        recyclerViewSwipeManager.attachRecyclerView(taskRecyclerView);
    }

    /**
     * Releases the managers first, then the RecyclerView's animator, adapter and divider, then the
     * wrapper chain. Each manager and the wrapper is nulled after release, so a repeated call
     * skips them.
     */
    public void cleanUpRecyclerView() {
        if (recyclerViewSwipeManager != null) {
            recyclerViewSwipeManager.release();
            recyclerViewSwipeManager = null;
        }

        if (recyclerViewTouchActionGuardManager != null) {
            recyclerViewTouchActionGuardManager.release();
            recyclerViewTouchActionGuardManager = null;
        }

        // Detaching the adapter here means the wrapper is no longer attached when
        // WrapperAdapterUtils.releaseAll runs below.
        if (taskRecyclerView != null) {
            taskRecyclerView.setItemAnimator(null);
            taskRecyclerView.setAdapter(null);
            taskRecyclerView.removeItemDecoration(itemDecoration);
        }

        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        // With taskItemAdapter null, setUp throws until setUpRecyclerView runs again.
        taskItemAdapter = null;
        layoutManager = null;
    }

    /**
     * The list is shared with the adapter, not copied, and notifyDataSetChanged rebinds every row
     * because no finer change is reported.
     */
    public void setUp(List<PMTask> taskItems) {
        this.taskItems = taskItems;
        taskItemAdapter.setTaskItems(this.taskItems);
        taskItemAdapter.notifyDataSetChanged();
    }
}
