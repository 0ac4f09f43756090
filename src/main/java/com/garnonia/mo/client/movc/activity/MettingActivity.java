/*
 * Hosts MeetingFragment in the activity's content area and shows or hides the SIP number based on
 * the login proxy state. A fragment the framework already restored is reused instead of adding a
 * second one. The activity registers as the fragment's callback, so registedSuccee refreshes the
 * number after registration.
 */
package com.garnonia.mo.client.movc.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.movc.fragment.MeetingFragment;
import com.garnonia.mo.client.net.pojo.RpadInfo;

public class MettingActivity extends BackActivity implements
		MeetingFragment.Callback {
	private LoginStatusProxy proxy;

	public static void actionStart(Context cxt) {
		Intent intent = new Intent(cxt, MettingActivity.class);
		cxt.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		proxy = LoginStatusProxy.Factory.getInstance();
		Fragment fragment = getFragmentManager().findFragmentById(
				android.R.id.content);
		if (fragment == null) {
			fragment = new MeetingFragment();
		}
		showFragment(android.R.id.content, fragment);
		((MeetingFragment) fragment).setCallback(this);
		setSipText();
	}

	@Override
	public void registedSuccee() {
		// 注册成功时
		setSipText();
	}

	/**
	 * The number is shown only when the proxy status equals 3, RpadInfo and its cornet are
	 * present, and meetings are enabled; in every other case it is hidden.
	 */
	private void setSipText() {
		String sip = null;
		if (proxy.getStatus() == 3) {
			RpadInfo rpadInfo = proxy.getRpadInfo();
			if (rpadInfo != null && rpadInfo.getCornet() != null) {
				if (proxy.isMettingEnable()) {
					sip = rpadInfo.getCornet();
				}
			}
		}
		if (sip != null) {
			setSipNumber(sip);
			setSipNumberVisibility(View.VISIBLE);
		} else {
			setSipNumberVisibility(View.GONE);
		}
	}
}
