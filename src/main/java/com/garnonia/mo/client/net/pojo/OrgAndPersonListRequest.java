/*
 * Paged request for a department's organisations and people. deptId picks the department, while
 * currentPage and pageSize are kept as strings, so callers convert numbers before setting them.
 */
package com.garnonia.mo.client.net.pojo;

public class OrgAndPersonListRequest extends BaseRequest {
	private String deptId;
	private String currentPage;
	private String pageSize;

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
}
