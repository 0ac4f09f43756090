/*
 * Web fragment that replaces the base error and page-finished handling with empty methods, so both
 * events are ignored.
 */
package com.garnonia.mo.client.fragment;

import android.webkit.WebView;

/**
 * Fragment for Performance.
 */
public class PerformanceFragment extends WebCommonFragment {
    

    @Override
    public void processReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
    
    @Override
    public void processReceivedFinish(WebView view, String url) {
    }

    
}
