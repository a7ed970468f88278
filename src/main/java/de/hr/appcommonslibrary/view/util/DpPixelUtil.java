/*
 * Converts dp to whole pixels by screen density, e.g. 10 dp at density 2.75 rounds 27.5 to 28.
 */
package de.hr.appcommonslibrary.view.util;

import android.content.Context;

public class DpPixelUtil {

private final float density;

public DpPixelUtil (Context context) {
	density = context.getResources().getDisplayMetrics().density;
}

public int dpToPx (int dp) {
	return Math.round(dp * density);
}

}
