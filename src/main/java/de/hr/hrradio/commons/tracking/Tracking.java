package de.hr.hrradio.commons.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt here: it remembers the user's consent
 * and, once given, logs each tracked page instead of sending it.
 */
public class Tracking {

    private static final String PREFERENCES_NAME = "tracking";
    private static final String TRACKING_ALLOWED_KEY = "trackingAllowed";

    private final SharedPreferences preferences;

    public Tracking(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void allowTracking() {
        preferences.edit().putBoolean(TRACKING_ALLOWED_KEY, true).apply();
    }

    public boolean isTrackingAllowed() {
        return preferences.getBoolean(TRACKING_ALLOWED_KEY, false);
    }

    public void track(WandaLevel2 level2, String pageName) {
        if (isTrackingAllowed()) {
            Log.i("Tracking", level2 + ": " + pageName);
        }
    }
}
