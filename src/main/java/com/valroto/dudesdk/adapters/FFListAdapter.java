/*
 * Base adapter for a paged, swipeable list of BaseModel rows with single selection. Subclasses
 * supply the row layout as the view type, plus the view holder, the bind logic, the swipe actions
 * and the swipe colors and labels. This class wraps each row in ff_list_item and handles storage,
 * selection and paging. Selection is kept as both a position and a model id, and after inserts and
 * removals the position is recomputed from the id. Binding a row near the end asks the
 * PagingListener for another page, and the caller must answer through onPagingSuccess or
 * onPagingError to clear isRequestingItems so later pages can be requested.
 */
package com.valroto.dudesdk.adapters;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.activities.FFListActivity;
import com.valroto.dudesdk.adapters.viewholders.FFListViewHolder;
import com.valroto.dudesdk.models.BaseModel;
import com.valroto.dudesdk.models.MetaData;
import com.valroto.dudesdk.utils.FFColorUtils;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;

import java.util.ArrayList;
import java.util.List;

public abstract class FFListAdapter extends RecyclerView.Adapter<FFListViewHolder>
        implements SwipeableItemAdapter<FFListViewHolder> {

    /**
     * Delay in milliseconds before a swiped row is rebound after its slide animation ends.
     */
    private static final long SWIPE_BACK_DELAY = 250;
    /**
     * Binding any of the last this-many rows can trigger a next-page request; see
     * onBindViewHolder.
     */
    protected static final int PAGING_THRESHOLD = 5;

    /**
     * Guards list changes and lookups; the monitor is reentrant, so methods that call
     * getPositionForId while holding it do not block themselves.
     */
    private final Object lock = new Object();
    protected List<BaseModel> listItems = new ArrayList<>();
    /**
     * Adapter position of the selected row, or -1 when there is none; it is refreshed from
     * selectedId, which stays fixed while the row's position shifts.
     */
    private int selectedPosition = -1;
    private long selectedId = -1;
    protected PagingListener pagingListener;
    /**
     * Set when a page request is sent and cleared by onPagingSuccess or onPagingError; it stops
     * repeat requests while one is pending.
     */
    protected boolean isRequestingItems = false;

    public FFListAdapter(@NonNull PagingListener pagingListener) {
        this.pagingListener = pagingListener;
        // Stable ids come from getItemId, so model ids must be unique for RecyclerView and
        // getPositionForId to match rows correctly.
        setHasStableIds(true);
    }

    /**
     * Linear scan returning the first index whose model id matches, or -1 if none does; its cost
     * grows with the list size.
     */
    public int getPositionForId(long id) {
        synchronized (lock) {
            int count = listItems.size();
            for (int index = 0; index < count; index++) {
                if (listItems.get(index).getId() == id) {
                    return index;
                }
            }
            return -1;
        }
    }

    public void clear() {
        synchronized (lock) {
            int oldSize = listItems.size();
            listItems.clear();
            // Announces removal of the whole old range: 12 rows removes positions 0 through 11.
            notifyItemRangeRemoved(0, oldSize);
        }
    }

    public void add(@NonNull BaseModel model) {
        synchronized (lock) {
            listItems.add(model);
            notifyItemInserted(listItems.size() - 1);
        }
    }

    public void addAtIndex(@NonNull BaseModel model, int index) {
        synchronized (lock) {
            listItems.add(index, model);
            // Inserting before the selected row shifts it down by one, so its position is looked
            // up again by id.
            selectedPosition = getPositionForId(selectedId);
            notifyItemInserted(index);
        }
    }

    /**
     * Replaces the row that has the same id with the new model and rebinds it; a model whose id is
     * not in the list is ignored, not added.
     */
    public void insertAtIdIndex(@NonNull BaseModel model) {
        synchronized (lock) {
            int positionToReplace = getPositionForId(model.getId());
            if (positionToReplace != -1) {
                listItems.set(positionToReplace, model);
                notifyItemChanged(positionToReplace);
            }
        }
    }

    public BaseModel removeByModelId(@NonNull BaseModel model) {
        synchronized (lock) {
            int position = getPositionForId(model.getId());
            if (position != -1) {
                BaseModel result = listItems.remove(position);
                notifyItemRemoved(position);

                // Update selected position
                if (selectedPosition == position) {
                    // Removing the selected row leaves nothing selected; otherwise the selected
                    // row may have moved up and is found again by its id.
                    selectedPosition = -1;
                } else {
                    selectedPosition = getPositionForId(selectedId);
                }

                return result;
            }
        }
        // Returned when no row has the model's id.
        return null;
    }

    public BaseModel removeByIndex(int index) {

        synchronized (lock) {

            // Make sure we got a valid index
            if (index < 0 || index >= getItemCount()) {
                return null;
            }

            // Perform the remove and dispatch change notification
            BaseModel result = listItems.remove(index);
            notifyItemRemoved(index);

            // Update the selected position and clear our selected id if we removed the selected row
            if (index == selectedPosition) {
                selectedPosition = -1;
            } else {
                // Rows after the removed index move up by one, so the selected row's position is
                // refreshed from its id.
                selectedPosition = getPositionForId(selectedId);
            }
            return result;
        }
    }

    public void addAll(List<BaseModel> items) {
        synchronized (lock) {
            int oldSize = listItems.size();
            listItems.addAll(items);
            int newSize = listItems.size();
            // Recomputed from selectedId, so a selected model that arrives in this batch gets its
            // position.
            selectedPosition = getPositionForId(selectedId);
            // Counted from the list sizes: growing from 20 to 35 announces 15 rows starting at
            // position 20.
            notifyItemRangeInserted(oldSize, newSize - oldSize);
        }
    }

    /**
     * Bounds-checked accessor that returns null outside 0 to count-1, unlike getItemId, which
     * indexes the list directly.
     */
    public BaseModel getItemAt(int index) {

        synchronized (lock) {
            if (index < 0 || index >= getItemCount()) {
                return null;
            }

            return listItems.get(index);
        }
    }

    /**
     * Clears both the position and the id so later inserts and removals do not restore the
     * selection, then rebinds the row that was selected.
     */
    public void clearSelectedPosition() {
        int selected = selectedPosition;
        selectedPosition = -1;
        selectedId = -1;
        notifyItemChanged(selected);
    }

    /**
     * A position of -1 is ignored. Otherwise both the new and the previous row are rebound so
     * their selected state redraws, and the id is taken from the model so the selection can follow
     * the row when it moves; an out-of-range position leaves the id at -1.
     */
    public void setSelectedPosition(int position) {
        if (position != -1) {
            int previouslySelected = selectedPosition;
            selectedPosition = position;
            BaseModel selectedModel = getItemAt(position);
            selectedId = selectedModel != null ? selectedModel.getId() : -1;
            notifyItemChanged(selectedPosition);
            if (previouslySelected != -1) {
                notifyItemChanged(previouslySelected);
            }
        }
    }

    /**
     * Rebinds only the selected row, for when its content has changed; does nothing when there is
     * no selection.
     */
    public void notifySelectedChanged() {
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public FFListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.ff_list_item, parent, false);
        // The view type is used as a layout resource id, so a subclass's getItemViewType must
        // return one; that layout is attached inside the shared row's ff_swipe_container.
        layoutInflater.inflate(viewType, (ViewGroup) view.findViewById(R.id.ff_swipe_container), true);

        return getViewHolderInstance(view);
    }

    protected abstract FFListViewHolder getViewHolderInstance(View view);

    public final void onBindViewHolder(FFListViewHolder holder, int position) {
        int count = getItemCount();
        // With 20 rows and a threshold of 5, binding positions 16 to 19 requests a page when the
        // previous response reports more than 20 total records and no request is pending.
        if (position > (count - FFListAdapter.PAGING_THRESHOLD) && pagingListener.getPreviousRequestMetaData().totalRecords > count && !isRequestingItems) {
            // Set before the call so that a bind during the request does not send a second one.
            isRequestingItems = true;
            requestNextPage();
        }

        // Marks only the row at selectedPosition as selected.
        holder.itemView.setSelected(position == selectedPosition ? true : false);
        // The model travels with the view as its tag, so click listeners can read it without
        // knowing a position.
        holder.itemView.setTag(getItemAt(position));

        onBindFFListViewHolder(holder, position);
    }

    public abstract void onBindFFListViewHolder(FFListViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    /**
     * Stable id for RecyclerView; unlike getItemAt, this has no bounds check.
     */
    public long getItemId(int position) {
        return listItems.get(position).getId();
    }

    /**
     * Must return a layout resource id, because onCreateViewHolder inflates it into the swipe
     * container.
     */
    @Override
    public abstract int getItemViewType(int position);

    private void requestNextPage() {
        if (pagingListener != null) {
            pagingListener.onNextPageRequested();
        }
    }

    public final boolean isRequestingItems() {
        return isRequestingItems;
    }

    public final void setIsRequestingItems(boolean requesting) {
        this.isRequestingItems = requesting;
    }

    public final void setPagingListener(@NonNull PagingListener pagingListener) {
        this.pagingListener = pagingListener;
    }

    /**
     * The add is posted to a Handler on the calling thread's Looper, so it runs after the current
     * work, while the request flag is cleared at once, before the posted addAll runs.
     */
    public final void onPagingSuccess(@NonNull final List<BaseModel> itemsToAdd) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                addAll(itemsToAdd);
            }
        });
        setIsRequestingItems(false);
    }

    /**
     * Only clears the flag, so the next bind near the end tries the page again.
     */
    public final void onPagingError() {
        setIsRequestingItems(false);
    }

    @Override
    public SwipeResultAction onSwipeItem(FFListViewHolder holder, int position, int result) {
        SwipeResultAction affectedAction;

        // Make sure the position we were given is valid
        if (position < 0 || position >= listItems.size()) {
            affectedAction = new SwipeResultActionDefault();
            return affectedAction;
        }

        // Right and left swipes get the subclass's actions; any other result leaves the row in
        // place with the default action.
        switch (result) {
            case SwipeableItemConstants.RESULT_SWIPED_RIGHT:
                affectedAction = getSwipeRightAction(holder, position);
                break;
            case SwipeableItemConstants.RESULT_SWIPED_LEFT:
                affectedAction = getSwipeLeftAction(holder, position);
                break;
            default:
                affectedAction = new SwipeResultActionDefault();
                return affectedAction;
        }

        return affectedAction;
    }

    protected abstract SwipeRightResultAction getSwipeRightAction(FFListViewHolder holder, int position);

    protected abstract SwipeLeftResultAction getSwipeLeftAction(FFListViewHolder holder, int position);

    /**
     * Every row can swipe both ways; the position and touch coordinates are not used.
     */
    @Override
    public int onGetSwipeReactionType(FFListViewHolder holder, int position, int x, int y) {
        // Horizontal swipe in both directions
        return SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_H;
    }

    /**
     * Required by advrecyclerview 0.11; nothing happens when a swipe starts.
     */
    @Override
    public void onSwipeItemStarted(FFListViewHolder holder, int position) {
    }

    @Override
    public void onSetSwipeBackground(FFListViewHolder holder, int position, int type) {

        int overlayColor = getSwipeBackgroundColor(position, type);
        // Maps the subclass's color to a color resource; 0 means no mapping, and the background is
        // left as it was.
        int resId = FFColorUtils.getSwipeColorResForColor(overlayColor);

        if (resId != 0) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), resId));
        }

        // Only the label for the current direction is shown, so a row swiped one way and then the
        // other never shows both; other background types leave the labels unchanged.
        switch (type) {
            case SwipeableItemConstants.DRAWABLE_SWIPE_RIGHT_BACKGROUND:
                // Show and set the right swipe text
                holder.rightSwipeAction.setVisibility(View.VISIBLE);
                holder.leftSwipeAction.setVisibility(View.INVISIBLE);
                holder.rightSwipeAction.setText(getRightSwipeText(position));
                break;
            case SwipeableItemConstants.DRAWABLE_SWIPE_LEFT_BACKGROUND:
                // Show and set the left swipe text
                holder.leftSwipeAction.setVisibility(View.VISIBLE);
                holder.rightSwipeAction.setVisibility(View.INVISIBLE);
                holder.leftSwipeAction.setText(getLeftSwipeText(position));
                break;
        }
    }

    protected abstract int getSwipeBackgroundColor(int position, int actionType);

    protected abstract String getRightSwipeText(int position);

    protected abstract String getLeftSwipeText(int position);

    /**
     * Implemented by the list's owner; getPreviousRequestMetaData must not return null, since
     * onBindViewHolder reads totalRecords from it on every bind.
     */
    public interface PagingListener {
        void onNextPageRequested();

        MetaData getPreviousRequestMetaData();
    }

    /**
     * Base for right-swipe results: the row slides off in the swipe direction, the subclass does
     * the work in onPerformAction, and when the slide ends the row is reset and rebound so it
     * comes back into view.
     */
    public abstract class SwipeRightResultAction extends SwipeResultActionMoveToSwipedDirection {

        protected FFListViewHolder holder;
        protected FFListAdapter ffListAdapter;
        protected int position;

        public SwipeRightResultAction(FFListAdapter adapter, FFListViewHolder holder, int position) {
            this.ffListAdapter = adapter;
            this.holder = holder;
            this.position = position;
        }

        @Override
        protected abstract void onPerformAction();

        @Override
        protected void onSlideAnimationEnd() {

            // On tablets the swiped row also becomes the selected one.
            if (FFListActivity.isTabletView()) {
                ffListAdapter.setSelectedPosition(position);
            }

            // Put the view back to the original position so that when the view is rebound, it does not just pop to it's old position.
            holder.setSwipeItemHorizontalSlideAmount(0);

            // Post a notification to the adapter to rebind the item.
            final FFListAdapter tempAdapter = ffListAdapter;
            // The local copy keeps the adapter for the delayed runnable, because onCleanUp may
            // null the field before 250 ms have passed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tempAdapter.notifyItemChanged(position);
                }
            }, SWIPE_BACK_DELAY);
        }

        @Override
        protected void onCleanUp() {
            // Drops the references once the library is done with the action, so it no longer holds
            // the adapter or the holder.
            ffListAdapter = null;
            holder = null;
        }
    }

    /**
     * Mirror of SwipeRightResultAction for left swipes, with the same reset, tablet selection and
     * delayed rebind.
     */
    public abstract class SwipeLeftResultAction extends SwipeResultActionMoveToSwipedDirection {

        protected FFListViewHolder holder;
        protected FFListAdapter ffListAdapter;
        protected int position;

        public SwipeLeftResultAction(FFListAdapter adapter, FFListViewHolder holder, int position) {
            this.ffListAdapter = adapter;
            this.holder = holder;
            this.position = position;
        }

        @Override
        protected abstract void onPerformAction();

        @Override
        protected void onSlideAnimationEnd() {

            if (FFListActivity.isTabletView()) {
                ffListAdapter.setSelectedPosition(position);
            }

            // Put the view back to the original position so that when the view is rebound, it does not just pop to it's old position.
            holder.setSwipeItemHorizontalSlideAmount(0);

            // Post a notification to the adapter to rebind the item.
            final FFListAdapter tempAdapter = ffListAdapter;
            // As in the right-swipe case, the delayed rebind uses the local copy because onCleanUp
            // clears the field.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tempAdapter.notifyItemChanged(position);
                }
            }, SWIPE_BACK_DELAY);
        }

        @Override
        protected void onCleanUp() {
            ffListAdapter = null;
            holder = null;
        }
    }
}
