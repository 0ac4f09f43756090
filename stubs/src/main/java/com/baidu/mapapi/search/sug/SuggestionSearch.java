/* Stand-in for the Baidu map SDK (not on Maven Central): suggestions from the stand-in's place table
 * (PlaceTable), places of the city first, at most 10. Answers are posted to the main thread, never null. */
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {

	private static final int MAX = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		final SuggestionResult result = new SuggestionResult();
		String keyword = option.keyword == null ? "" : option.keyword;
		String city = PlaceTable.city(option.city);
		List<PlaceTable.Place> found = new ArrayList<PlaceTable.Place>();
		if (city != null) {
			found.addAll(PlaceTable.search(city, keyword));
		}
		for (PlaceTable.Place p : PlaceTable.search(null, keyword)) {
			if (!found.contains(p)) {
				found.add(p);
			}
		}
		for (PlaceTable.Place p : found) {
			if (result.suggestions.size() == MAX) {
				break;
			}
			SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
			info.key = p.name;
			info.city = p.city;
			info.district = p.district;
			result.suggestions.add(info);
		}
		result.error = result.suggestions.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND
				: SearchResult.ERRORNO.NO_ERROR;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetSuggestionResult(result);
				}
			}
		});
		// Always true here, since the answer is built from the local place table. The Baidu SDK's
		// method returns false when it could not send the request.
		return true;
	}

	/** Answers not yet delivered are dropped. */
	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
