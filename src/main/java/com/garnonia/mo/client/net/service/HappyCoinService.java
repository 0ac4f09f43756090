/*
 * Declares the call that asks the server to award happy coins for a named operation, with its
 * path, the operation form key and integer result codes.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.HappyCoinResult;

public interface HappyCoinService extends NetService {
   
	public static final String PRIZE_HAPPY_COIN_URL = "/mo/happycoin/prizeForOperation.do";
	
	public static final int RESULT_CODE_CALL_SUCCESSFUL = 200;
	public static final int RESULT_CODE_CALL_EXCEPTION = 500;
	
	public static final String PARAM_OPERATION = "operation";
	
	public HappyCoinResult prizeForOperation(String operation);
    
}
