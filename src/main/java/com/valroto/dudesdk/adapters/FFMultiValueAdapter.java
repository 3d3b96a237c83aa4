/*
 * Base adapter for a list of BaseModel values that leaves view creation and binding to subclasses.
 * Its add, replace and remove methods change the list under one lock and send the matching
 * RecyclerView notification. Rows are found by model id through a linear scan. The deleted-item
 * listener is only stored here for subclasses to call.
 */
package com.valroto.dudesdk.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.valroto.dudesdk.models.BaseModel;
import com.valroto.dudesdk.views.FFMultiValueField;

import java.util.ArrayList;
import java.util.List;

public abstract class FFMultiValueAdapter extends RecyclerView.Adapter<FFMultiValueAdapter.FFMultiValueViewHolder> {

    /**
     * Order in this list is the adapter's position order; getItemId reads ids from it.
     */
    protected List<BaseModel> items = new ArrayList<>();
    protected FFMultiValueField.OnItemDeletedListener onItemDeletedListener;
    /**
     * Reentrant monitor, so removeModel and insertAtIdIndex can call getPositionForId while
     * holding it.
     */
    protected final Object lock = new Object();

    public int getPositionForId(long id) {
        synchronized (lock) {
            int count = items.size();
            for (int index = 0; index < count; index++) {
                if (items.get(index).getId() == id) {
                    return index;
                }
            }
            return -1;
        }
    }

    public void clear() {
        synchronized (lock) {
            int oldSize = items.size();
            items.clear();
            notifyItemRangeRemoved(0, oldSize);
        }
    }

    public void add(@NonNull BaseModel model) {
        synchronized (lock) {
            items.add(model);
            notifyItemInserted(items.size() - 1);
        }
    }

    public void addAtIndex(@NonNull BaseModel model, int index) {
        synchronized (lock) {
            items.add(index, model);
            notifyItemInserted(index);
        }
    }

    /**
     * Replaces in place only when a model with the same id exists; otherwise nothing changes.
     */
    public void insertAtIdIndex(@NonNull BaseModel model) {
        synchronized (lock) {
            int positionToReplace = getPositionForId(model.getId());
            if (positionToReplace != -1) {
                items.set(positionToReplace, model);
                notifyItemChanged(positionToReplace);
            }
        }
    }

    /**
     * Matches by id rather than by object, so a different instance with the same id removes the
     * stored one, and that stored one is returned; null when no id matches.
     */
    public BaseModel removeModel(@NonNull BaseModel model) {
        synchronized (lock) {
            int position = getPositionForId(model.getId());
            if (position != -1) {
                BaseModel result = items.remove(position);
                notifyItemRemoved(position);
                return result;
            }
        }
        return null;
    }

    /**
     * Same as removeModel but takes the id directly.
     */
    public BaseModel removeModelById(long id) {
        synchronized (lock) {
            int position = getPositionForId(id);
            if (position != -1) {
                BaseModel result = items.remove(position);
                notifyItemRemoved(position);
                return result;
            }
        }
        return null;
    }

    /**
     * Returns null for an index outside 0 to count-1 instead of throwing.
     */
    public BaseModel removeByIndex(int index) {

        synchronized (lock) {

            // Make sure we got a valid index
            if (index < 0 || index >= getItemCount()) {
                return null;
            }

            // Perform the remove and dispatch change notification
            BaseModel result = items.remove(index);
            notifyItemRemoved(index);
            return result;
        }
    }

    public void addAll(List<BaseModel> models) {
        synchronized (lock) {
            int oldSize = items.size();
            items.addAll(models);
            // The range starts at the old size: adding 3 to 4 items announces positions 4 to 6.
            notifyItemRangeInserted(oldSize, models.size());
        }
    }

    public BaseModel getItemAt(int index) {

        synchronized (lock) {
            if (index < 0 || index >= getItemCount()) {
                return null;
            }

            return items.get(index);
        }
    }

    @Override
    public abstract FFMultiValueViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public abstract void onBindViewHolder(FFMultiValueViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Reads the id with no bounds check; RecyclerView uses it only when stable ids are enabled,
     * which this class does not do itself.
     */
    public long getItemId(int position) {
        return items.get(position).getId();
    }


    /**
     * Stores the listener in a protected field for subclasses; this class never calls it.
     */
    public final void setOnItemDeletedListener(FFMultiValueField.OnItemDeletedListener onItemDeletedListener) {
        this.onItemDeletedListener = onItemDeletedListener;
    }

    /**
     * Plain holder with no view lookups; subclasses extend it to bind their rows.
     */
    public class FFMultiValueViewHolder extends RecyclerView.ViewHolder {

        public FFMultiValueViewHolder(View itemView) {
            super(itemView);
        }
    }
}
