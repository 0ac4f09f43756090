/*
 * Declares the IM token fetch from the deviceInfo endpoint, where 400901 is the success code.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.ImTokenResult;

/**
 * IM请求的Token.
 *
 */
public interface ImTokenService extends NetService {
	public static final String TOKEN_URL = "/mo/deviceInfo/getIMtoken.do";
	public static final int RESULT_CODE_SUCCESSFUL = 400901;
	
	public ImTokenResult fetchImToken();
}
