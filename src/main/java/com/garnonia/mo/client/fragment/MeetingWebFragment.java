package com.garnonia.mo.client.fragment;

/**
 * Adds nothing to WebCommonFragment; only the class identity differs.
 */
public class MeetingWebFragment extends WebCommonFragment {}
