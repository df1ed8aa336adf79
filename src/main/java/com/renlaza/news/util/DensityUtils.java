/*
 * Scales dp by the system display density; at density 2, 8dp gives 16px.
 */
package com.renlaza.news.util;

import android.content.res.Resources;

public class DensityUtils {

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
