/*
 * Request bean asking which conferences a terminal belongs to; termAlias is the only child element
 * under a termConferList root.
 */
package com.zennevio.nst.movc.svcm.entity;

import com.zennevio.nst.movc.anno.SvcmXmlAnno;

//终端加入会议列表 请求
@SvcmXmlAnno(name="termConferList")
public class TermConfListReq extends CommonRequest {
	//url
	private static final String URL="/inter/termConferList.do";
	/**
	 * A null alias is still sent, as an empty element.
	 */
	@SvcmXmlAnno(name="termAlias")
	private String termAlias;

	public TermConfListReq() {
		super(URL);
	}
	public String getTermAlias() {
		return termAlias;
	}

	public void setTermAlias(String termAlias) {
		this.termAlias = termAlias;
	}

}
