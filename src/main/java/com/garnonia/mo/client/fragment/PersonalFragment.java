/*
 * Web fragment whose error and page-finished callbacks are empty overrides, so neither event has
 * any effect here.
 */
package com.garnonia.mo.client.fragment;

import android.webkit.WebView;

/**
 * Fragment for Personal.
 */
public class PersonalFragment extends WebCommonFragment {

    @Override
    public void processReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
    
    @Override
    public void processReceivedFinish(WebView view, String url) {
    }
}
