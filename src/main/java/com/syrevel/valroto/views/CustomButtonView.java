/*
 * A Button whose typeface comes from the typeface_name attribute of the CustomTextView styleable,
 * resolved through FontsCache when the view is built from XML.
 */
package com.syrevel.valroto.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.syrevel.valroto.R;
import com.syrevel.valroto.utils.FontsCache;

public class CustomButtonView extends Button {

    public CustomButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleAttributes(attrs);
    }

    public CustomButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handleAttributes(attrs);
    }

    private void handleAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        Typeface tf = FontsCache.typefaceForName(a.getString(R.styleable.CustomTextView_typeface_name));
        // When FontsCache returns null, the button keeps the typeface set by its style.
        if (tf != null) {
            setTypeface(tf);
        }

        // Recycling hands the TypedArray back for reuse, so it must come after the attribute has
        // been read.
        a.recycle();
    }
}
