/*
 * Wraps FFMenuItemAdapter and shows a divider row above chosen base positions, so the RecyclerView
 * sees base rows and dividers as one list. Dividers are kept in a SparseArray keyed by their
 * position in that combined list. The two mapping methods convert between combined and base
 * indexes by counting the dividers that come before a position. Creation, binding, view types and
 * ids are forwarded to the base adapter after conversion, and the base adapter's notifications are
 * re-posted here. Divider positions are stored rather than recomputed, so setSections must be
 * called again when base items shift.
 */
package com.valroto.dudesdk.menu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valroto.dudesdk.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Base view types are layout resource ids, which are never 0, so this value cannot clash with
	 * them.
	 */
	private static final int	SECTION_VIEW_TYPE	= 0;
	private LayoutInflater		layoutInflater;
	private FFMenuItemAdapter mBaseAdapter;
	/**
	 * False while the base adapter is empty, so no rows (not even dividers) are shown. It is set
	 * from the base adapter's count when constructed and on each of its notifications.
	 */
	private boolean				isValid;
	/**
	 * Keyed by sectioned position. setSections fills it in ascending order, and the mapping loops
	 * rely on that when they stop at the first larger entry.
	 */
	private SparseArray<Section> mSections = new SparseArray<>();
	
	// FACTORY --------------------------------------------------------------
	public SectionedRecyclerViewAdapter(Context context, FFMenuItemAdapter baseAdapter)
	{
		layoutInflater = LayoutInflater.from(context);
		mBaseAdapter = baseAdapter;
		isValid = mBaseAdapter.getItemCount() > 0;
		// Recomputes isValid on every base change. Inserts and removals are forwarded at their
		// sectioned positions; changes come with sectioned positions already (updateSelection,
		// updateCount) and are forwarded as they are.
		mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
		{
			@Override public void onChanged()
			{
				isValid = mBaseAdapter.getItemCount() > 0;
				notifyDataSetChanged();
			}
			
			@Override public void onItemRangeChanged(int positionStart, int itemCount)
			{
				isValid = mBaseAdapter.getItemCount() > 0;
				notifyItemRangeChanged(positionStart, itemCount);
			}
			
			@Override public void onItemRangeInserted(int positionStart, int itemCount)
			{
				isValid = mBaseAdapter.getItemCount() > 0;
				notifyItemRangeInserted(positionToSectionedPosition(positionStart), itemCount);
			}
			
			@Override public void onItemRangeRemoved(int positionStart, int itemCount)
			{
				isValid = mBaseAdapter.getItemCount() > 0;
				notifyItemRangeRemoved(positionToSectionedPosition(positionStart), itemCount);
			}
		});
	}
	
	// OVERRIDDEN METHODS -----------------------------------------------------
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		if (viewType == SECTION_VIEW_TYPE)
		{
			// All dividers share one layout and carry no data.
			View view = layoutInflater.inflate(R.layout.ff_menu_divider, viewGroup, false);
			return new SectionViewHolder(view);
		}
		else
		{
			return mBaseAdapter.onCreateViewHolder(viewGroup, viewType);
		}
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// Divider holders need no binding; item holders are given the base index of their row.
		if (holder instanceof FFMenuItemAdapter.FFMenuItemViewHolder)
		{
			mBaseAdapter.onBindViewHolder((FFMenuItemAdapter.FFMenuItemViewHolder) holder, sectionedPositionToPosition(position));
		}
	}
	
	@Override
	public int getItemViewType(int position)
	{
		return isSectionHeaderPosition(position) ? SECTION_VIEW_TYPE : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position));
	}
	
	@Override
	public long getItemId(int position)
	{
		// Divider ids count down from Integer.MAX_VALUE by their index in mSections: the first
		// divider gets MAX_VALUE, the second MAX_VALUE - 1.
		return isSectionHeaderPosition(position) ? Integer.MAX_VALUE - mSections.indexOfKey(position) : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
	}
	
	@Override
	public int getItemCount()
	{
		// For example, 5 items and 2 dividers give 7 rows.
		return isValid ? mBaseAdapter.getItemCount() + mSections.size() : 0;
	}
	
	// CUSTOM METHODS ---------------------------------------------------------
	
	public void setSections(List<Section> sections)
	{
		mSections.clear();
		
		// Sorts the caller's list in place by firstPosition, so offsets are applied in order.
		Collections.sort(sections, new Comparator<Section>()
		{
			@Override
			public int compare(Section section, Section section1)
			{
				return (section.firstPosition == section1.firstPosition) ? 0 : ((section.firstPosition < section1.firstPosition) ? -1 : 1);
			}
		});
		
		int offset = 0;
		// each earlier section header shifts the position by one
		for (Section section : sections)
		{
			// Sections before base 0 and base 3 land at rows 0 and 4, because the second moves
			// down one for the divider above it.
			section.sectionedPosition = section.firstPosition + offset;
			// append is enough here because the keys arrive in ascending order.
			mSections.append(section.sectionedPosition, section);
			++offset;
		}
		
		notifyDataSetChanged();
	}
	
	public void clearDividers()
	{
		mSections.clear();
		notifyDataSetChanged();
	}
	
	private boolean isSectionHeaderPosition(int position)
	{
		return mSections.get(position) != null;
	}
	
	public int sectionedPositionToPosition(int sectionedPosition)
	{
		// A divider row has no base item, so RecyclerView.NO_POSITION is returned.
		if (isSectionHeaderPosition(sectionedPosition)) { return RecyclerView.NO_POSITION; }
		
		int offset = 0;
		// Subtracts one for each divider at or above the position: with dividers at rows 0 and 4,
		// row 5 gives 5 - 2 = 3.
		for (int i = 0; i < mSections.size(); ++i)
		{
			if (mSections.valueAt(i).sectionedPosition > sectionedPosition)
			{
				break;
			}
			--offset;
		}
		return sectionedPosition + offset;
	}
	
	public int positionToSectionedPosition(int position)
	{
		int offset = 0;
		for (int i = 0; i < mSections.size(); ++i)
		{
			// Counts the dividers placed at or before this base item, since a divider is shown
			// above its firstPosition: base 3 with sections at 0 and 3 maps to row 5.
			if (mSections.valueAt(i).firstPosition > position)
			{
				break;
			}
			++offset;
		}
		return position + offset;
	}
	
	/**
	 * This class is used to manipulate the list of sections.
	 */
	public static class Section
	{
		/**
		 * Base index that the divider is shown above.
		 */
		int	firstPosition;
		/**
		 * Position in the combined list, computed by setSections.
		 */
		int	sectionedPosition;
		
		/**
		 * Constructor, sets up first position.
		 */
		public Section(int firstPosition)
		{
			this.firstPosition = firstPosition;
		}
	}
	
	public final class SectionViewHolder extends RecyclerView.ViewHolder
	{
		public SectionViewHolder(View view)
		{
			super(view);
		}
	}
}
