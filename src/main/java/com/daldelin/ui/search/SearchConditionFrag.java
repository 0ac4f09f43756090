/*
 * Abstract fragment whose subclasses start their own search in search().
 */
package com.daldelin.ui.search;

import android.support.v4.app.Fragment;

public abstract class SearchConditionFrag extends Fragment {
	public abstract void search();
}
