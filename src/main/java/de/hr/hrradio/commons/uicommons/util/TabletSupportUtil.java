/*
 * Treats a device as a tablet when its smallest screen width is at least 600 dp.
 */
package de.hr.hrradio.commons.uicommons.util;

import android.content.Context;

public class TabletSupportUtil {

    private static final int TABLET_MIN_WIDTH_DP = 600;

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }
}
