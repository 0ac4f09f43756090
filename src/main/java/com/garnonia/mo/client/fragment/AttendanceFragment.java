/*
 * A web fragment that overrides the page-finished and page-error callbacks with empty bodies, so
 * this class reacts to neither event.
 */
package com.garnonia.mo.client.fragment;

import android.webkit.WebView;

public class AttendanceFragment extends WebCommonFragment {
    
    @Override
    public void processReceivedFinish(WebView view, String url) {
        
      
    }
    @Override
    public void processReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        
       
    }
}
