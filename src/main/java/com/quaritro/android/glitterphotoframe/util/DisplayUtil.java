package com.quaritro.android.glitterphotoframe.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {
    private static DisplayMetrics displayMetrics;

    /**
     * Reads the screen's metrics. It must run before getScreenSize.
     */
    public static void init(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    /**
     * The screen's width in pixels.
     */
    public static int getScreenSize(Context context) {
        // The context is unused; before init, displayMetrics is null and this throws
        // NullPointerException.
        return displayMetrics.widthPixels;
    }
}
