/*
 * Request bean for the deleteConfer call; only the conference id is serialized, as a conferId
 * element under a deleteConfer root.
 */
package com.zennevio.nst.movc.svcm.entity;

import com.zennevio.nst.movc.anno.SvcmXmlAnno;

//结束 会议请求
@SvcmXmlAnno(name="deleteConfer")
public class EndConferReq extends CommonRequest {
	//url
	private static final String URL="/inter/deleteConfer.do";
	@SvcmXmlAnno(name="conferId")
	private long conferID;

	public EndConferReq() {
		super(URL);
	}
	public long getConferID() {
		return conferID;
	}

	public void setConferID(long conferID) {
		this.conferID = conferID;
	}

	

}
