/*
 * Converts density-independent pixels to pixels, rounded to the nearest pixel.
 */
package de.hr.hrradio.commons.uicommons.util;

import android.content.res.Resources;

public class DpPixelUtil {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
