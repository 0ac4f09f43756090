/* Stand-in for the Baidu map SDK (not on Maven Central): place names completing typed text. */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult extends SearchResult {

	public static class SuggestionInfo {
		public String key;
		public String city;
		public String district;
	}

	List<SuggestionInfo> suggestions = new ArrayList<SuggestionInfo>();

	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
