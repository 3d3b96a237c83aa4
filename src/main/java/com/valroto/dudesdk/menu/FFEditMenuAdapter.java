/*
 * Adapter that shows FFEditMenuItem rows, each with a background, icon, label and delete button.
 * Every mutator changes the list while holding a private lock and sends the matching insert or
 * remove notification so the rows stay in step with the data. Delete clicks are not handled here:
 * they pass the row's current position to the item's deleted listener, and a row disappears only
 * if that listener calls remove.
 */
package com.valroto.dudesdk.menu;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valroto.dudesdk.R;

import java.util.ArrayList;
import java.util.List;

public final class FFEditMenuAdapter extends RecyclerView.Adapter<FFEditMenuAdapter.FFEditMenuViewHolder> {
    private List<FFEditMenuItem> editMenuItems = new ArrayList<>();
    private final Object lock = new Object();
    private Context context;

    FFEditMenuAdapter(Context context) {
        this.context = context;
    }

    public void add(FFEditMenuItem item) {
        synchronized(lock) {
            editMenuItems.add(item);
            // After the add the new item is last, so a list of 3 becomes 4 and index 3 is reported
            // as inserted.
            notifyItemInserted(editMenuItems.size() - 1);
        }
    }

    public void addAll(List<FFEditMenuItem> list) {
        synchronized(lock) {
            // The size taken before addAll is where the new range starts, so 2 existing items plus
            // 3 new ones report positions 2 to 4.
            int size = editMenuItems.size();
            editMenuItems.addAll(list);
            notifyItemRangeInserted(size, list.size());
        }
    }

    public void remove(int position) {
        synchronized(lock) {
            // Later items shift up one index, and an index outside the list throws from
            // List.remove.
            editMenuItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public FFEditMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FFEditMenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.ff_edit_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final FFEditMenuViewHolder holder, int position) {
        final FFEditMenuItem editMenuItem = editMenuItems.get(position);
        holder.itemView.setBackgroundResource(editMenuItem.getMenuButtonColorDrawable());
        holder.iconView.setImageResource(editMenuItem.getIconId());
        holder.label.setText(editMenuItem.getLabelText());
        holder.label.setTextColor(ContextCompat.getColorStateList(context, editMenuItem.getTextColorId()));
        // A new listener is set on every bind, so a recycled holder never fires the callback of
        // the item it showed before.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The position is read at click time because earlier removals shift rows without
                // rebinding them; it can be RecyclerView.NO_POSITION while the row is being
                // removed.
                editMenuItem.getDeletedListener().onMenuItemDeleted(holder.getAdapterPosition());
            }
        });
    }

    @Override public int getItemCount() {
        return editMenuItems.size();
    }

    final class FFEditMenuViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView iconView;
        ImageView deleteView;

        FFEditMenuViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.ff_menu_item_label);
            iconView = view.findViewById(R.id.ff_menu_icon);
            deleteView = view.findViewById(R.id.ff_edit_menu_delete);
        }
    }
}
