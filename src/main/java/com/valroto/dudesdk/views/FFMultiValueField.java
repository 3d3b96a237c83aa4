/*
 * A label, a text content view, a delete icon and a grid list of items, all inflated from the
 * field's own layout in the constructor. Styled attributes set the label, the content description
 * and the column count. setUp attaches the grid adapter and passes the item-deleted listener on to
 * it, and view-only mode hides the content view and the delete icon.
 */
package com.valroto.dudesdk.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.adapters.FFMultiValueAdapter;

public class FFMultiValueField extends RelativeLayout {
    protected TextView labelView;
    protected PlusTextView contentView;
    protected ImageView deleteView;
    protected RecyclerView gridRecyclerView;

    /**
     * Views are looked up right after inflation, because the attribute setters below write to
     * them. The column count defaults to 1, and the content text starts empty.
     */
    public FFMultiValueField(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.ff_multi_value_field, this);

        labelView = findViewById(R.id.label_view);
        contentView = findViewById(R.id.content_view);
        deleteView = findViewById(R.id.ff_delete_view);

        gridRecyclerView = findViewById(R.id.ff_grid_layout);

        TypedArray typedArray = context
                .obtainStyledAttributes(attrs, R.styleable.FFMultiValueField);

        setLabelText(typedArray.getString(R.styleable.FFMultiValueField_ff_label_text));
        setContentViewDescription(typedArray.getString(R.styleable.FFMultiValueField_ff_content_view_description));
        int columns = typedArray.getInt(R.styleable.FFMultiValueField_ff_num_columns, 1);
        gridRecyclerView.setLayoutManager(new GridLayoutManager(context, columns));

        typedArray.recycle();

        contentView.setText("");
    }

    /**
     * The listener may be null; the adapter receives it as given.
     */
    protected final void setUp(@NonNull FFMultiValueAdapter gridAdapter, @Nullable final FFMultiValueField.OnItemDeletedListener onItemDeletedListener) {
        gridRecyclerView.setAdapter(gridAdapter);

        gridAdapter.setOnItemDeletedListener(onItemDeletedListener);
    }

    /**
     * Disables the content and delete views, but the grid keeps its own enabled state.
     */
    protected final void setUpViewOnlyField(@NonNull FFMultiValueAdapter gridAdapter) {
        setUp(gridAdapter, null);
        setContentViewEnabled(false);
        setDeleteViewEnabled(false);
    }

    public final void setLabelText(String text) {
        labelView.setText(text);
    }

    /**
     * When enabled, the content view is visible and the delete view keeps an end margin beside it.
     * When disabled, the content view is GONE and the delete view moves to the parent's end with
     * no margins. Enabling again resets the margin but keeps the ALIGN_PARENT_END rule.
     */
    public final void setContentViewEnabled(boolean isEnabled) {
        contentView.setEnabled(isEnabled);
        contentView.setVisibility(isEnabled ? VISIBLE : GONE);

        LayoutParams layoutParams = ((LayoutParams) deleteView.getLayoutParams());

        if (isEnabled) {
            int margin = getContext().getResources().
                    getDimensionPixelOffset(R.dimen.ff_mp_med);
            layoutParams.setMargins(0, 0, margin, 0);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.setMargins(0, 0, 0, 0);
        }
    }

    public final void setDeleteViewEnabled(boolean isEnabled) {
        deleteView.setEnabled(isEnabled);
        // INVISIBLE keeps the icon's space, unlike the content view, which uses GONE.
        deleteView.setVisibility(isEnabled ? VISIBLE : INVISIBLE);
    }

    public final void setGridViewEnabled(boolean isEnabled) {
        gridRecyclerView.setEnabled(isEnabled);
    }

    public final void setContentViewDescription(String description) {
        contentView.setContentDescription(description);
    }

    /**
     * Values of 0 or below are ignored; the cast relies on the GridLayoutManager set in the
     * constructor.
     */
    public final void setNumColumns(int numColumns) {
        if (numColumns > 0) {
            ((GridLayoutManager) gridRecyclerView.getLayoutManager()).setSpanCount(numColumns);
        }
    }

    /**
     * Validity comes only from the content view, not from the grid items.
     */
    public final boolean isValid() {
        return contentView.isValid();
    }

    public final RecyclerView getGridRecyclerView() {
        return gridRecyclerView;
    }

    public final void setGridRecyclerViewAdapter(FFMultiValueAdapter adapter) {
        gridRecyclerView.setAdapter(adapter);
    }

    public final FFMultiValueAdapter getGridRecyclerViewAdapter() {
        // The adapter must be an FFMultiValueAdapter, or null.
        return (FFMultiValueAdapter) gridRecyclerView.getAdapter();
    }

    public interface OnItemDeletedListener {
        void onItemDeleted(long itemId);
    }
}
