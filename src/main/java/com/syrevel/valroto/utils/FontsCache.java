/*
 * Holds a static name-to-Typeface map filled from bundled font assets. initializeTypefaces must
 * run before typefaceForName, which otherwise returns null, and a name with no entry also gives
 * null.
 */
package com.syrevel.valroto.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.syrevel.valroto.R;

import java.util.HashMap;
import java.util.Map;

public class FontsCache {
    private FontsCache() {
    }

    private static final Map<String, Typeface> fontsMap = new HashMap<>();

    public static void initializeTypefaces(final Context context) {
        final Resources resources = context.getResources();
        final AssetManager assets = context.getAssets();

        // The key is the text of a string resource, so callers must look the font up by that same
        // text.
        fontsMap.put(
                resources.getString(R.string.font_open_sans_semi_bold),
                Typeface.createFromAsset(assets, "fonts/OpenSans-Semibold.ttf")
        );
    }

    public static Typeface typefaceForName(String name) {
        return fontsMap.get(name);
    }
}
