/*
 * Declares the call point detail lookup for a host user and a guest code, with the
 * getCallPointInfo path, the hostUm and guestCode form keys, and result codes, of which 401900 is
 * checked as success.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.PointDetailInfoResult;

public interface GetPointInfoService extends NetService {
   
	public static final String GET_POINT_INFO_URL = "/mo/communication/getCallPointInfo.do";
	
	public static final int RESULT_CODE_CALL_SUCCESSFUL = 401900;
	public static final int RESULT_CODE_CALL_EXCEPTION = 401901;
	public static final int RESULT_CODE_MO_EXCEPTION = 401902;
	
	public static final String HOST_UM = "hostUm";
	public static final String GUEST_CODE = "guestCode";
	
	public PointDetailInfoResult getPointInfoService(String um, String guestCode);
    
}
