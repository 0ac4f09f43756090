/*
 * Request bean for the addTerm call; the class annotation supplies the root tag and each annotated
 * field becomes one child element when BaseRequest serializes it.
 */
package com.zennevio.nst.movc.svcm.entity;

import com.zennevio.nst.movc.anno.SvcmXmlAnno;

//添加 与会方 请求
@SvcmXmlAnno(name="addTerm")
public class AddTermReq extends CommonRequest {
	//url
	private static final String URL="/inter/addTerm.do";
	/**
	 * Written as a conferId element holding the decimal number, e.g. 42 gives
	 * <conferId>42</conferId>.
	 */
	@SvcmXmlAnno(name="conferId")
	private long conferID;
	@SvcmXmlAnno(name = "termAlias")
	private String termAlias;

	public AddTermReq() {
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
