/*
 * Search request with a query text and a page size, which is kept as a String rather than a
 * number.
 */
package com.garnonia.mo.client.net.pojo;

public class SearchOrgOrPersonRequest extends BaseRequest {
	private String query;
	private String pageSize;

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
}
