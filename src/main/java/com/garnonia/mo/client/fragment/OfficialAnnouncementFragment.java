/*
 * Web fragment whose received-error and page-finished hooks are overridden with empty bodies, so
 * neither event does anything here.
 */
package com.garnonia.mo.client.fragment;

import android.webkit.WebView;

/**
 * Fragment for OfficialAnnouncement.
 */
public class OfficialAnnouncementFragment extends WebCommonFragment {

    @Override
    public void processReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
    @Override
    public void processReceivedFinish(WebView view, String url) {
    }
    
}
