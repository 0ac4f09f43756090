/*
 * Answer data for pendingApproveConfList; conferenceList is null when the server omits it.
 */
package com.daldelin.net.bean;

import com.daldelin.confer.Conference;

import java.util.List;

/**
 * 待审批会议应答
 */
public class PendingApproveConfListOut {
	public List<Conference> conferenceList;
}
