/*
 * Seven callbacks with no defaults; implementers report from onBackPressed whether they handled
 * the back press, and receive script text through execJavascript.
 */
package com.garnonia.mo.client.fragment;

public interface BackAvailable {
    
    public boolean onBackPressed();
    
    public void onTitle();
    
    public void wltToRefresh();
    
    public void goModifyPwdPage();
    
    public void wltToCaiku();
    
    public void onRefresh();

	public void execJavascript(String executeJS);
}
