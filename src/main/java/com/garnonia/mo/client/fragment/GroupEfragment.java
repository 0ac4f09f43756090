/*
 * Defines a fragment that inherits all of WebCommonFragment's behavior unchanged.
 */
package com.garnonia.mo.client.fragment;

public class GroupEfragment extends WebCommonFragment {

}
