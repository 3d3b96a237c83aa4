/*
 * An AppCompatTextView that takes its typeface from FontsCache, either through the typeface_name
 * XML attribute (read as in CustomButtonView) or through a font name passed in code.
 */
package com.syrevel.valroto.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.syrevel.valroto.R;
import com.syrevel.valroto.utils.FontsCache;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleAttributes(attrs);
    }

    public CustomTextView(Context context, String fontName) {
        super(context);
        // The lookup result goes to setTypeface directly, without the null check that the XML path
        // applies.
        setTypeface(FontsCache.typefaceForName(fontName));
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handleAttributes(attrs);
    }

    /**
     * Protected so that subclasses can change how attributes are read; both XML constructors call
     * it right after super.
     */
    protected void handleAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        Typeface typeface = FontsCache.typefaceForName(a.getString(R.styleable.CustomTextView_typeface_name));
        if (typeface != null) {
            setTypeface(typeface);
        }

        a.recycle();
    }
}
