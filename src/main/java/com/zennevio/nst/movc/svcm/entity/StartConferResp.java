/*
 * Result of the create-conference call, adding a conferId field to the result code and description
 * it inherits from BaseResponse.
 */
package com.zennevio.nst.movc.svcm.entity;

import com.zennevio.nst.movc.anno.SvcmXmlAnno;

/**
 *新建 会议 返回结果
 */
public class StartConferResp extends BaseResponse {
	@SvcmXmlAnno(name="conferId")
	private long conferID;

	public long getConferID() {
		return conferID;
	}

	public void setConferID(long conferID) {
		this.conferID = conferID;
	}

	/**
	 * Shows the id together with the inherited result code and description, for example when
	 * logging a reply.
	 */
	@Override
	public String toString() {
		return "StartConferResp [conferID=" + conferID + ", getResultCode()="
				+ getResultCode() + ", getResultDesc()=" + getResultDesc()
				+ "]";
	}
	
	
}
