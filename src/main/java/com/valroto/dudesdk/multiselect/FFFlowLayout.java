package com.valroto.dudesdk.multiselect;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.models.BaseModel;
import com.valroto.dudesdk.views.PlusTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Dynamically populates a flow layout with Views for the values added to the field. This class uses
 * a view holder stored in each child's tag. The view holder stores the generic {@link BaseModel}
 * displayed in each of the flow layout children.
 * <br/>
 * The view holders are never directly read for information, but the contained {@link BaseModel}
 * implementations can be obtained with {@link #getBaseModelList()}
 *
 * @see FFMultiSelectField
 */
public final class FFFlowLayout extends ViewGroup {

	private int horizontalSpacing;
	private int verticalSpacing;

	private FFMultiSelectField.OnItemAddedListener onItemAddedListener;
	private FFMultiSelectField.OnItemDeletedListener onItemDeletedListener;

	private boolean deleteDisplayed = false;

	/**
	 * Both spacings default to 0 px when the attributes are not set.
	 */
	public FFFlowLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.FFFlowLayout);
		horizontalSpacing = a.getDimensionPixelSize(R.styleable.FFFlowLayout_ff_horizontal_spacing,
				0);
		verticalSpacing = a.getDimensionPixelSize(R.styleable.FFFlowLayout_ff_vertical_spacing, 0);
		a.recycle();
	}

	/**
	 * Only places children at the x and y computed in onMeasure, so it relies on a measure pass
	 * having run first.
	 */
	@Override
	protected void onLayout(boolean sizeChanged, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			FFFlowLayoutParams lp = (FFFlowLayoutParams) child.getLayoutParams();

			child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(),
					lp.y + child.getMeasuredHeight());
		}
	}

	public void setUp(@Nullable FFMultiSelectField.OnItemDeletedListener onItemDeletedListener,
					  @Nullable FFMultiSelectField.OnItemAddedListener onItemAddedListener,
					  @NonNull List<BaseModel> baseModels) {
		this.onItemDeletedListener = onItemDeletedListener;
		this.onItemAddedListener = onItemAddedListener;

		for (BaseModel baseModel : baseModels) {
			addValue(baseModel);
		}
	}

	/**
	 * Every child must carry an FFFlowLayoutViewHolder tag, because toggleDeleteOverlay and
	 * getBaseModelList cast each tag to it.
	 */
	public void addValue(BaseModel baseModel) {
		RelativeLayout relativeLayout
				= (RelativeLayout) inflate(getContext(),
				R.layout.ff_flow_layout_child, null);
		relativeLayout.setTag(new FFFlowLayoutViewHolder(baseModel, relativeLayout));
		addView(relativeLayout);
		// The view is added before the listener runs, so getBaseModelList already includes the new
		// model here.
		if (onItemAddedListener != null) {
			onItemAddedListener.onItemAdded(baseModel);
		}
	}

	/**
	 * deleteDisplayed tracks the state that was last applied to all children. It flips after every
	 * child has been updated.
	 */
	public void toggleDeleteOverlay() {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			FFFlowLayoutViewHolder flowLayoutViewHolder =
					(FFFlowLayoutViewHolder) child.getTag();
			flowLayoutViewHolder.childDeleteOverlay.setVisibility(deleteDisplayed ? View.INVISIBLE
					: View.VISIBLE);
		}

		deleteDisplayed = !deleteDisplayed;
	}

	/**
	 * Calls with the current state do nothing, so repeated calls are safe.
	 */
	public void toggleDeleteOverlay(boolean shouldBeVisible) {
		if (deleteDisplayed != shouldBeVisible) {
			toggleDeleteOverlay();
		}
	}

	/**
	 * Returns a new list on each call. Changing it does not add or remove views.
	 */
	public List<BaseModel> getBaseModelList() {
		List<BaseModel> baseModels = new ArrayList<>(getChildCount());

		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			FFFlowLayoutViewHolder viewHolder = (FFFlowLayoutViewHolder) child.getTag();
			baseModels.add(viewHolder.baseModel);
		}

		return baseModels;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Subtracting the right padding makes a line wrap before it would run into the padding.
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		// With an UNSPECIFIED width, no child ever wraps and all children stay on one line.
		boolean growHeight = mode != MeasureSpec.UNSPECIFIED;

		int xOffset = getPaddingLeft();
		int yOffset = getPaddingTop();

		// Height of the current line
		int maxHeight = 0;
		int maxWidth = 0;
		// Spacing stays 0 when there are no children
		int spacing = 0;

		int viewCount = getChildCount();
		for (int i = 0; i < viewCount; i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);

			FFFlowLayoutParams flowLayoutParams = (FFFlowLayoutParams) child.getLayoutParams();

			spacing = horizontalSpacing;

			// Force the next child view to the next line if we should be growing the height
			// and the next item in the line is beyond our edge
			if (growHeight && xOffset + child.getMeasuredWidth() > width) {
				yOffset += maxHeight + verticalSpacing;
				// Removes the trailing spacing from the finished line. In the example above this
				// gives 260 - 10 = 250.
				maxWidth = Math.max(maxWidth, xOffset - horizontalSpacing);
				xOffset = getPaddingLeft();
				maxHeight = 0;
			}

			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());

			flowLayoutParams.x = xOffset;
			flowLayoutParams.y = yOffset;

			xOffset += child.getMeasuredWidth() + horizontalSpacing;
		}

		// The last line counts too, also when its child wrapped onto it.
		maxWidth = Math.max(maxWidth, xOffset - spacing);

		maxWidth += getPaddingRight();
		// The last line's height is not added inside the loop, so it is added here together with
		// the bottom padding.
		yOffset += maxHeight + getPaddingBottom();

		// resolveSize keeps the wanted size within what the parent's measure specs allow.
		setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
				resolveSize(yOffset, heightMeasureSpec));
	}

	/**
	 * Rejecting other params makes the framework convert them, so the casts in onMeasure and
	 * onLayout hold.
	 */
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof FFFlowLayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new FFFlowLayoutParams(FFFlowLayoutParams.WRAP_CONTENT,
				FFFlowLayoutParams.WRAP_CONTENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Only width and height are carried over. Any margins in p are dropped.
		return new FFFlowLayoutParams(p.width, p.height);
	}

	/**
	 * Layout parameters holding the child position computed in {@link #onMeasure(int, int)}.
	 */
	private static class FFFlowLayoutParams extends ViewGroup.LayoutParams {
		/**
		 * Written by onMeasure and read by onLayout.
		 */
		int x;
		int y;

		FFFlowLayoutParams(int width, int height) {
			super(width, height);
		}
	}

	/**
	 * Provides view lookups for our flow layout child views.
	 */
	private final class FFFlowLayoutViewHolder {

		private BaseModel baseModel;
		// TODO: Expose through child view ID?
		ImageView childDeleteOverlay;

		FFFlowLayoutViewHolder(final BaseModel baseModel, final View itemView) {
			this.baseModel = baseModel;

			PlusTextView textView = itemView.findViewById(R.id.ff_flow_child_text);
			textView.setText(baseModel.getName());

			this.childDeleteOverlay = itemView.findViewById(R.id.ff_delete_overlay);
			childDeleteOverlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The view is removed before the listener runs, so getBaseModelList no longer
					// includes this model.
					removeView(itemView);

					// TODO: Determine how if this should be called when deleting all values from the flow layout?
					if (onItemDeletedListener != null) {
						onItemDeletedListener.onItemDeleted(baseModel);
					}
				}
			});
		}
	}
}
