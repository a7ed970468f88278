/*
 * Opens a URL with whatever app handles ACTION_VIEW for it.
 */
package de.hr.appcommonslibrary.view.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BrowserUtil {

public static void openInBrowser (Context context, String url) {
	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	// A non-activity context needs a new task to start an activity.
	if (!(context instanceof Activity)) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}
	context.startActivity(intent);
}

}
