/*
 * Holds the text, background drawable id and click listener for one footer button, which the
 * footer container reads through the getters when it builds the button.
 */
package com.valroto.dudesdk.views;

import android.support.annotation.NonNull;

import com.valroto.dudesdk.utils.FFColorUtils;

public final class FFFooterView {
    private OnFooterClickedListener listener;
    private int drawableId;
    private String footerText;

    private FFFooterView() {
    }

    /**
     * The color is mapped to a drawable resource once, here; a result of 0 makes the container
     * give the button no background.
     */
    public FFFooterView(@NonNull OnFooterClickedListener listener, int color,
                        @NonNull String footerText) {
        this.listener = listener;
        this.drawableId = FFColorUtils.getFooterBackgroundResForColor(color);
        this.footerText = footerText;
    }

    public OnFooterClickedListener getListener() {
        return listener;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getFooterText() {
        return footerText;
    }

    public interface OnFooterClickedListener {
        void onFooterClicked();
    }
}
