/* Stand-in for the gghl wheel city picker (a copied GitHub widget, not on Maven). */
package com.gghl.view.wheelcity;

public interface OnWheelChangedListener {
    /** The current item of wheel went from oldValue to newValue (indexes). */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
