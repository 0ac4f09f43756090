/*
 * Declares the display name lookup by SIP code, with the endpoint path and the sipCode form key.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.DisplayName;

/**
 * 根据SipCode获取对应联系人的信息
 *
 */
public interface GetNameBySipCode extends NetService {
	public static final String GET_NAME_BY_SIP_CODE = "/mo/vc/getNameBySipCode.do";
	public static final String SIP_CODE = "sipCode";

	public DisplayName getNameBySipCode(String sipCode);
}
