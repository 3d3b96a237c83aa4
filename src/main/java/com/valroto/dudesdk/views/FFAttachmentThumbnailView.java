package com.valroto.dudesdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An {@link android.widget.ImageView} whose height is set exactly from its width
 * such that the width to height ratio is 3:4.
 */
public final class FFAttachmentThumbnailView extends ImageView
{
    private static final int WIDTH_RATIO = 3;
    private static final int HEIGHT_RATIO = 4;

    /**
     * Constructor.
     * @param context the {@link android.content.Context} to use.
     * @param attrs the {@link android.util.AttributeSet} containing the XML attributes.
     */
    public FFAttachmentThumbnailView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        double width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Height is forced to width * 4 / 3 and truncated, and the incoming height spec is
        // ignored. For example, width 300 gives exactly 400, width 100 gives 133, and width 0
        // gives 0.
        int heightMeasure = View.MeasureSpec.makeMeasureSpec(
                (int) (width * ((double) HEIGHT_RATIO / WIDTH_RATIO)), View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasure);
    }
}
