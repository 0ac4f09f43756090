package com.garnonia.mo.client.fragment;

/**
 * 互动
 */
public class InteractionFragment extends WebCommonFragment {



}
