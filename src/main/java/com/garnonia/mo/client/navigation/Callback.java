package com.garnonia.mo.client.navigation;

import android.view.View;

/**
 * Main interface for area functions.
 */
public interface Callback {

	void onAddNavigation(View v, Navigation navigation);
	
	/**
	 * Called on tapping an item, with the Navigation stored as its tag.
	 */
	void onViewNavigation(Navigation navigation);

	/**
	 * Called when a dragging of the area completes and rearrange() is called to
	 * re-order the list.
	 */
	void onDragFinish();

}
