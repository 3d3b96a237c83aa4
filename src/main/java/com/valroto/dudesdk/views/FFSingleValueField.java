/*
 * A read-only key/value field built on the same layout as the select field; client code supplies a
 * click listener and validator, and validation results restyle the value view and its filler.
 */
package com.valroto.dudesdk.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.valroto.dudesdk.R;

/**
 * A read-only item that shows a readily available value for a "value" to accompany its "key". Use
 * {@link #setUp(String, android.view.View.OnClickListener, FFViewValidator)} to update
 * the widget.
 * <p/>
 */
@SuppressWarnings({"UnusedDeclaration", "unused"})
public class FFSingleValueField extends FFField {
    public FFSingleValueField(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.ff_select_field, this);

        super.getAttributesAndSetUpViews(context, attrs);
    }

    public final void setUp(final String label,
                            final OnClickListener viewOnClickListener,
                            final FFViewValidator validator) {
        // Null is passed for the text watcher because this field takes no typed input, only
        // clicks.
        super.setUp(label, viewOnClickListener, null, validator);
    }

    void updateValidationStyling(boolean isValid) {
        // Valid input gives the grey selector background with the work-order text colour; invalid
        // input, as in updateValidationStyling(false), gives the red selector background with
        // white text.
        final Drawable drawable = ContextCompat.getDrawable(getContext(), isValid ? R.drawable.ff_grey_rounded_background_selector : R.drawable.ff_red_rounded_background_selector);
            contentView.setBackground(drawable);
            contentView.setTextColor(ContextCompat.getColor(getContext(), isValid ? R.color.work_order_text_color : R.color.white));
            setFillerBackground(false, isValid);
    }
}
