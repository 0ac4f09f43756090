/*
 * Request body for pendingApproveConfList; only the session token is sent.
 */
package com.daldelin.net.bean;

/**
 * 待审批会议 (pendingApproveConfList)
 */
public class PendingApproveConfListIn {
	public String token;
}
