/*
 * Subclass that overrides both page hooks with empty bodies, keeping the inherited page behaviour
 * unchanged.
 */
package com.garnonia.mo.client.fragment;

import android.webkit.WebView;

public class WorkerShareFragment extends WebCommonFragment {

	@Override
	public void processReceivedFinish(WebView view, String url) {
	}

	@Override
	public void processReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
	}
}
