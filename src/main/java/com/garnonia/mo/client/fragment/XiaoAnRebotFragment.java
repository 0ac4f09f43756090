/*
 * A web fragment that adds nothing to WebCommonFragment and takes all its behaviour from it.
 */
package com.garnonia.mo.client.fragment;

public class XiaoAnRebotFragment extends WebCommonFragment {
    
}
