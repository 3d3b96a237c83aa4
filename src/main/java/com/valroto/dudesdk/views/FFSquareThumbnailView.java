package com.valroto.dudesdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A simple {@link android.widget.ImageView} so that we can place it in a square-shaped frame.
 */
@SuppressWarnings("unused")
public class FFSquareThumbnailView extends ImageView {
    public FFSquareThumbnailView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The width spec is passed as the height spec too, so the height follows the width and the
        // view stays square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
