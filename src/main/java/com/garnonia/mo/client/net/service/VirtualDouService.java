/*
 * Declares the call that fetches a VirtualDouBean, and the reply codes; the implementation accepts
 * only RESULT_CODE_CALL_SUCCESSFUL.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.VirtualDouBean;

public interface VirtualDouService extends NetService {

	final int RESULT_CODE_CALL_EXIST = 1;
	final int RESULT_CODE_CALL_SUCCESSFUL = 200;
	final int RESULT_CODE_CALL_EXCEPTION = 300;
	final int RESULT_CODE_CALL_FAILURE = 500;

	final String GET_VIRTUAL_DOU_URL = "/mo/virtualAccount/getVirtualDou.do";
	
	public VirtualDouBean getVirtualDou();
}
