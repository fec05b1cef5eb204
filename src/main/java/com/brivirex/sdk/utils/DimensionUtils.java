/*
 * Converts density-independent lengths to whole pixels using the given resources' display metrics.
 */
package com.brivirex.sdk.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class DimensionUtils {


    /**
     * Converts a value in density-independent pixels to pixels.
     */
    public static int dpToPx(final Resources resources, final float valueInDp) {
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        // The cast truncates toward zero, so a result of 1.5 px becomes 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

}
