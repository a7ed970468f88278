/*
 * Reports the display's height in pixels from the activity's display metrics.
 */
package de.hr.appcommonslibrary.view.util;

import android.app.Activity;

public class WindowUtil {

private final Activity activity;

public WindowUtil (Activity activity) {
	this.activity = activity;
}

public int getWindowHeightInPx () {
	return activity.getResources().getDisplayMetrics().heightPixels;
}

}
