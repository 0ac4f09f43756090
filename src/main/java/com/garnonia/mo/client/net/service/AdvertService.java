/*
 * Declares the advert lookup call, its request path and its result codes, with 200 meaning
 * success.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.AdvertismentResult;

public interface AdvertService extends NetService{
	
	int RESULT_CODE_CALL_SUCCESSFUL = 200;
	
	int RESULT_CODE_CALL_EXIST = 1;
	
	int RESULT_CODE_CALL_EXCEPTION = 300;
	
	int RESULT_CODE_CALL_FAILURE = 500;
	
	String GET_ADVERT_URL = "/mo/playbill/find.do";
	
	AdvertismentResult getAdvertisment();

}
