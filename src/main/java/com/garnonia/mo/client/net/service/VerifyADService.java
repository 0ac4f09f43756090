/*
 * Declares the account verification call, the form field names its implementation posts, and the
 * result codes the reply may carry.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.VerifyADRequest;
import com.garnonia.mo.client.net.pojo.VerifyADResult;

public interface VerifyADService extends NetService {
	final String VERIFY_AD_URL = "/mo/pamoPhone/verifyAD.do";
	final String PARAM_UM_ID = "umId";
	final String PARAM_UM_PASS = "umPass";
	final String PARAM_DEVICE_ID = "deviceId";
	final String PARAM_DEVICE_SYSTEM = "deviceSystem";
	final String PARAM_DEVICE_NAME = "deviceName"; 
	
	/**
	 * VerifyADServiceImpl accepts only this code; the two codes below surface as
	 * MessagingException codes.
	 */
	final int RESULT_CODE_VERIFY_UM_SUCCESSFUL = 400100;
	final int RESULT_CODE_VERIFY_UM_ERROR = 400105;
	final int RESULT_CODE_VERIFY_UM_FAILURE = 400106;

	public VerifyADResult verifyAD(VerifyADRequest request);
}
