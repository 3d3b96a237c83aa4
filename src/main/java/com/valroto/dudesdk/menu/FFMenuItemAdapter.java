/*
 * Holds the flat list of FFMenuItem rows and binds each row's background, icon, label and optional
 * count into a layout chosen per row by getItemViewType. SectionedRecyclerViewAdapter drives it,
 * calling its create and bind methods with base positions. Positions coming back from the
 * RecyclerView are in sectioned form and are mapped back through the adapter given to
 * setSectionedAdapter. A single selected row is tracked by base index: it is seeded from the first
 * bound item flagged selected and moved when a selectable item is clicked.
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
import java.util.Locale;

public final class FFMenuItemAdapter extends RecyclerView.Adapter<FFMenuItemAdapter.FFMenuItemViewHolder>
{
	private Context							context;
	/**
	 * Converts between base and sectioned positions; it must be set before any row is bound or
	 * clicked, since both paths call it.
	 */
	private SectionedRecyclerViewAdapter	sectionedAdapter;
	private List<FFMenuItem>				menuItems	= new ArrayList<FFMenuItem>();
	/**
	 * Base index of the selected item, or -1 while none is known.
	 */
	private int								selectedPosition	= -1;
	
	// FACTORY ----------------------------------------------------------------
	public FFMenuItemAdapter(Context context)
	{
		this.context = context;
	}
	
	// PUBLIC -----------------------------------------------------------------
	
	public void setSectionedAdapter(SectionedRecyclerViewAdapter sectionedAdapter)
	{
		this.sectionedAdapter = sectionedAdapter;
	}
	
	public void add(FFMenuItem item)
	{
		menuItems.add(item);
		// After the add the new item is last, so adding to three items reports an insert at index
		// 3; the sectioned adapter shifts that past its dividers.
		notifyItemInserted(getItemCount() - 1);
	}
	
	public FFMenuItem getMenuItemAtPosition(int pos)
	{
		if (pos >= 0 && pos < getItemCount()) { return menuItems.get(pos); }
		return null;
	}
	
	public void clearMenuItems()
	{
		menuItems.clear();
		// Reset so that the next bind of an item flagged selected can record it again.
		selectedPosition = -1;
		notifyDataSetChanged();
	}
	
	public void removeItemAtPosition(int position)
	{
		menuItems.remove(position);
		// The selection follows its row when a row above it is removed.
		if (position < selectedPosition) { selectedPosition--; }
		notifyItemRemoved(position);
	}
	
	// CUSTOM OVERRIDDEN METHODS ----------------------------------------------
	
	@Override
	public FFMenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// The view type is a layout resource id from getItemViewType, so it can be inflated
		// directly.
		ViewGroup view = (ViewGroup) inflater.inflate(viewType, parent, false);
		FFMenuItemViewHolder holder = new FFMenuItemViewHolder(view);
		holder.itemView.setTag(holder);
		return holder;
	}
	
	@Override
	public void onBindViewHolder(final FFMenuItemViewHolder holder, final int position)
	{
		final FFMenuItem menuItem = menuItems.get(position);
		holder.itemView.setBackgroundResource(menuItem.getMenuButtonColorDrawable());
		holder.icon.setImageResource(menuItem.getIconId());
		setUpLabel(holder.label, menuItem);
		if (menuItem.getCount() > -1)
		{
			setUpMenuItemCount(holder.count, menuItem);
		}
		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				if (menuItem.isSelectable())
				{
					// The holder's adapter position is in the sectioned list, so it is mapped back
					// to a base index. The selection moves before the listener below runs, so the
					// listener already sees the new selection.
					updateSelection(sectionedAdapter.sectionedPositionToPosition(holder.getAdapterPosition()));
				}
				menuItem.getSelectedListener().onMenuItemSelected();
			}
		});
		// Set up selection state, the selection state
		// should be set once, and then the holder will
		// redraw with selection state from there.
		if (menuItem.isSelected())
		{
			// Only the first selected item to be bound records its index; later binds leave it
			// alone, so updateSelection stays in charge of it.
			if (selectedPosition == -1)
			{
				selectedPosition = sectionedAdapter.sectionedPositionToPosition(holder.getAdapterPosition());
			}
		}
		holder.itemView.setSelected(menuItem.isSelected());
	}
	
	public void updateSelection(int newIndex)
	{
		// Selecting the current index again does nothing, so repeated clicks cause no redraws.
		if (selectedPosition != newIndex)
		{
			// If the old position is outside the list
			// we know that it hasn't been set yet.
			if (0 <= selectedPosition && selectedPosition < menuItems.size())
			{
				menuItems.get(selectedPosition).setSelected(false);
				// Notifications use sectioned positions: with dividers before base 0 and 3, base 2
				// is row 3.
				int sectionedPosition = sectionedAdapter.positionToSectionedPosition(selectedPosition);
				notifyItemChanged(sectionedPosition);
			}
			// newIndex must be a valid base index, or get throws.
			menuItems.get(newIndex).setSelected(true);
			int newViewIndex = sectionedAdapter.positionToSectionedPosition(newIndex);
			notifyItemChanged(newViewIndex);
			selectedPosition = newIndex;
		}
	}
	
	// HELPER METHODS ---------------------------------------------------------
	private void setUpLabel(TextView label, FFMenuItem item)
	{
		label.setText(item.getLabelText());
		// A color state list lets the text color follow the row's view states, such as the
		// selected flag set in onBindViewHolder.
		label.setTextColor(ContextCompat.getColorStateList(context, item.getTextColorId()));
	}
	
	private void setUpMenuItemCount(TextView countView, FFMenuItem item)
	{
		// A count of 7 shows as "(7)", with the digits formatted for the default locale.
		countView.setText(String.format(Locale.getDefault(), "(%d)", item.getCount()));
		countView.setTextColor(ContextCompat.getColorStateList(context, item.getTextColorId()));
	}
	
	// REQUIRED OVERRIDDEN METHODS --------------------------------------------
	
	@Override
	public int getItemCount()
	{
		return menuItems.size();
	}
	
	// This method decides which type of layout to use,
	// depending on whether the FFMenuItem has a count.
	@Override
	public int getItemViewType(int position)
	{
		FFMenuItem item = menuItems.get(position);
		// The values returned double as layout ids, which is why onCreateViewHolder inflates
		// viewType itself.
		if (item.getCount() == -1) { return R.layout.ff_menu_item_no_count; }
		return R.layout.ff_menu_item;
	}
	
	final class FFMenuItemViewHolder extends RecyclerView.ViewHolder
	{
		ImageView icon;
		TextView label, count;
		
		FFMenuItemViewHolder(ViewGroup view)
		{
			super(view);
			// The count view is looked up for both layouts, but onBindViewHolder fills it only
			// when the item has a count.
			icon = view.findViewById(R.id.ff_menu_icon);
			label = view.findViewById(R.id.ff_menu_item_label);
			count = view.findViewById(R.id.ff_menu_item_count);
		}
	}
}
