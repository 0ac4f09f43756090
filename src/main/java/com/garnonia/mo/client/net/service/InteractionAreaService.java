/*
 * Declares the paged fetch of the employee interactive area from find.do, with page and rows
 * passed as strings. Its integer codes 200, 300 and 500 are named for success, exception and
 * failure.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.InteractionResult;

public interface InteractionAreaService extends NetService {
   
	public static final String GET_INTERACTION_URL = "/mo/empInteractiveArea/find.do";
	
	public static final int RESULT_CODE_CALL_SUCCESSFUL = 200;
	public static final int RESULT_CODE_CALL_EXCEPTION = 300;
	public static final int RESULT_CODE_CALL_FAILURE = 500;
	
	public static final String PARAM_PAGE = "page";
	public static final String PARAM_ROWS = "rows";
	
	public InteractionResult getInteractionArea(String page,String rows);
    
}
