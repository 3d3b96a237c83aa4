package com.syrevel.valroto.views;

import android.content.Context;

/**
 * Draws the theme's list divider between the rows of a list. Orientation 1 is a vertical list.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
