/* Replacement for the DisplayingBitmaps sample helpers (not on Maven): version checks. */
package com.android.displayingbitmaps.util;

import android.os.Build;

public class Utils {
    private Utils() {
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
