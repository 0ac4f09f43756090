/*
 * Subclasses WebCommonFragment for this page and overrides its page-finished and page-error hooks
 * with empty bodies.
 */
package com.garnonia.mo.client.fragment;

import android.webkit.WebView;

/**
 * 薪资单fragment
 */
 
public class WageFragment  extends WebCommonFragment{

	@Override
	public void processReceivedFinish(WebView view,String url) {

	}

	@Override
	public void processReceivedError(WebView view,int errorCode, String description,
			String failingUrl) {
		
	}
	
	

}
