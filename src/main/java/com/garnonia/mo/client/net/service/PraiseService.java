/*
 * Declares the calls that read and submit a praise for the client, along with their endpoint paths
 * and result codes.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.BaseResult;
import com.garnonia.mo.client.net.pojo.FindPraiseResult;

public interface PraiseService extends NetService{
	public static final int RESULT_CODE_CALL_EXCEPTION = 300;
	/**
	 * The implementation treats only this code as success.
	 */
	public static final int RESULT_CODE_CALL_SUCCESSFUL = 200;
	public static final int RESULT_CODE_CALL_EXIST = 1;
	public static final int RESULT_CODE_CALL_FAILURE = 500;
	static final String FIND_PRAISE_URL = "/mo/zan/findZanByClinetVersion.do";
	static final String DO_PRAISE_URL = "/mo/zan/zanByClinetVersion.do";
	FindPraiseResult findPraiseByClient();	
	BaseResult doPraiseByClient();
}
