/* Stand-in for the gghl wheel date picker (a copied GitHub widget, not on Maven): screen size of
 * an activity. */
package com.gghl.view.wheelview;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenInfo {
    private final int height;

    public ScreenInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
    }

    /** Screen height in pixels. */
    public int getHeight() {
        return height;
    }
}
