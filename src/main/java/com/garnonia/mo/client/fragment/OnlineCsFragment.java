package com.garnonia.mo.client.fragment;

/**
 * Fragment for OnlineCs.
 */
public class OnlineCsFragment extends WebCommonFragment {


    
    
}
