/*
 * Request bean for the delTerm call, carrying the conference id and terminal alias that are
 * written as conferId and termAlias elements under a delTerm root.
 */
package com.zennevio.nst.movc.svcm.entity;

import com.zennevio.nst.movc.anno.SvcmXmlAnno;

//删除 与会方 请求
@SvcmXmlAnno(name="delTerm")
public class DelTermReq extends CommonRequest {
	//url
	private static final String URL="/inter/delTerm.do";
	@SvcmXmlAnno(name="conferId")
	private long conferID;
	/**
	 * Left null, it still appears as an empty termAlias element.
	 */
	@SvcmXmlAnno(name = "termAlias")
	private String termAlias;

	public DelTermReq() {
		super(URL);
	}
	public long getConferID() {
		return conferID;
	}
	public void setConferID(long conferID) {
		this.conferID = conferID;
	}

	public String getTermAlias() {
		return termAlias;
	}
	public void setTermAlias(String termAlias) {
		this.termAlias = termAlias;
	}

}
