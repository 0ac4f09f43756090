/*
 * Request bean for the callTerm call; same shape as the addTerm request, but with a callTerm root
 * tag and its own endpoint path.
 */
package com.zennevio.nst.movc.svcm.entity;

import com.zennevio.nst.movc.anno.SvcmXmlAnno;

//邀请 与会方 请求
@SvcmXmlAnno(name="callTerm")
public class ConnTermReq extends CommonRequest {
	//url
	private static final String URL="/inter/callTerm.do";
	@SvcmXmlAnno(name="conferId")
	private long conferId;
	@SvcmXmlAnno(name = "termAlias")
	private String termAlias;
	/**
	 * Passing URL up sets the endpoint path; an unset termAlias is still written, as an empty
	 * termAlias element.
	 */
	public ConnTermReq() {
		super(URL);
		
	}
	public long getConferId() {
		return conferId;
	}
	public void setConferId(long conferId) {
		this.conferId = conferId;
	}
	public String getTermAlias() {
		return termAlias;
	}
	public void setTermAlias(String termAlias) {
		this.termAlias = termAlias;
	}
	
	
}
