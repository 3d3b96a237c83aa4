/*
 * Maps int color codes to the resource ids used for footer backgrounds, swipe colors and button
 * backgrounds. Background codes 1 to 6 and button codes 7 and 8 do not overlap, and the IntDef
 * annotations let lint check the arguments. A code without a case, including FF_NO_BACKGROUND,
 * maps to 0.
 */
package com.valroto.dudesdk.utils;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;

import com.valroto.dudesdk.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class FFColorUtils {
    public static final int
            FF_RED_BACKGROUND = 1,
            FF_GREEN_BACKGROUND = 2,
            FF_DARK_GRAY_BACKGROUND = 3,
            FF_ORANGE_BACKGROUND = 4,
            FF_LIGHT_BLUE_BACKGROUND = 5,
            FF_NO_BACKGROUND = 6;

    /**
     * SOURCE retention means the check exists only at build and lint time. With flag = true, lint
     * accepts OR-ed values, but the switches below match only single codes. For example,
     * FF_RED_BACKGROUND | FF_GREEN_BACKGROUND = 3 would be read as FF_DARK_GRAY_BACKGROUND.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(flag = true, value = {
            FF_RED_BACKGROUND,
            FF_GREEN_BACKGROUND,
            FF_DARK_GRAY_BACKGROUND,
            FF_ORANGE_BACKGROUND,
            FF_LIGHT_BLUE_BACKGROUND,
            FF_NO_BACKGROUND
    })
    public @interface FFBackgroundColor {
    }

    public static final int
            FF_GREEN_BUTTON = 7,
            FF_GRAY_BUTTON = 8;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(flag = true, value = {
            FF_GREEN_BUTTON,
            FF_GRAY_BUTTON
    })
    public @interface FFButtonColor {
    }

    @DrawableRes
    public static int getFooterBackgroundResForColor(@FFBackgroundColor int color) {
        switch (color) {
            case FF_DARK_GRAY_BACKGROUND:
                return R.drawable.ff_footer_dark_selector;
            case FF_RED_BACKGROUND:
                return R.drawable.ff_footer_red_selector;
            case FF_GREEN_BACKGROUND:
                return R.drawable.ff_footer_green_selector;
            case FF_ORANGE_BACKGROUND:
                return R.drawable.ff_footer_orange_selector;
            case FF_LIGHT_BLUE_BACKGROUND:
                return R.drawable.ff_footer_light_blue_selector;
            default:
                // 0 is never a valid resource id, so a caller can test for it.
                return 0;
        }
    }

    @ColorRes
    public static int getSwipeColorResForColor(int color) {
        switch (color) {
            case FF_DARK_GRAY_BACKGROUND:
                return R.color.dark_gray;
            case FF_RED_BACKGROUND:
                return R.color.red;
            case FF_GREEN_BACKGROUND:
                return R.color.green;
            case FF_ORANGE_BACKGROUND:
                return R.color.orange;
            case FF_LIGHT_BLUE_BACKGROUND:
                return R.color.light_blue;
            default:
                return 0;
        }
    }

    @DrawableRes
    public static int getButtonBackgroundResIdForColor(@FFButtonColor int color) {
        // A background code passed here falls through to 0.
        switch (color) {
            case FF_GRAY_BUTTON:
                return R.drawable.ff_grey_rounded_background_selector;
            case FF_GREEN_BUTTON:
                return R.drawable.ff_green_rounded_background_selector;
            default:
                return 0;
        }
    }
}
