/* Stand-in for zrc's ZrcListView (a GitHub-only widget, not on Maven): what the list draws below
 * its last item. */
package zrc.widget;

import android.graphics.Canvas;

public interface Footable {
    /** Height in pixels the footer takes below the last item. */
    int getHeight();

    /** Draws the footer in l,t,r,b; true to be drawn again (animating). */
    boolean draw(Canvas canvas, int l, int t, int r, int b);
}
