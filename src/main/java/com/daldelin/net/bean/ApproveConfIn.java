/*
 * Request body for approveConf; an unset approveStatus is 0, the refusal value.
 */
package com.daldelin.net.bean;

/**
 * 审批 (approveConf)
 */
public class ApproveConfIn {
	public String token;
	/** roomId,confBoardroomId,conferId */
	public String confBoardroomIds;
	/** 1 同意, 0 不同意 */
	public int approveStatus;
}
