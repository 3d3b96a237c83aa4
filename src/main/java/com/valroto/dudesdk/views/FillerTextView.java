package com.valroto.dudesdk.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.valroto.dudesdk.R;

/**
 * The filler text view that is used for both the main UI appearance as well as handling
 * clicks when EditText is being modified.
 */
public class FillerTextView extends AppCompatTextView {
    public FillerTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FillerTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This overload takes two flags, unlike View.setBackground(Drawable). isEditText chooses
     * between the edit-text drawables and the selector drawables.
     */
    @SuppressWarnings("deprecation")
    public void setBackground(final boolean isEditText, final boolean isValid) {
        if (isEditText) {
            // An invalid edit text uses the plain red background, not a selector.
            setBackground(ContextCompat.getDrawable(getContext(), isValid ? R.drawable.ff_grey_rounded_edit_text_background : R.drawable.ff_red_rounded_background));
        } else {
            setBackground(ContextCompat.getDrawable(getContext(), isValid ? R.drawable.ff_grey_rounded_background_selector : R.drawable.ff_red_rounded_background_selector));
        }
    }
}
