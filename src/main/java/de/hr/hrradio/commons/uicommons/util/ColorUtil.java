package de.hr.hrradio.commons.uicommons.util;

import android.graphics.Color;

public class ColorUtil {

    /**
     * The colour with its alpha scaled by the factor, e.g. 0.16f for a light tint.
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
