/* Stand-in for the Baidu map SDK (not on Maven Central): suggestion callback, called on the main thread. */
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
	void onGetSuggestionResult(SuggestionResult result);
}
