/* Stand-in for the Baidu map SDK (not on Maven Central): base of every search answer. */
package com.baidu.mapapi.search.core;

public class SearchResult {

	/**
	 * Far fewer codes than the SDK's enum, which also has NETWORK_ERROR.
	 */
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD, AMBIGUOUS_ROURE_ADDR
	}

	public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
