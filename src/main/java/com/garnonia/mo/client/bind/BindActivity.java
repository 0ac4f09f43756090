/*
 * Full-screen host for BindFragment. The action bar is hidden, the fragment goes into
 * android.R.id.content only when none was restored, and needAddObserver returns false.
 */
package com.garnonia.mo.client.bind;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garnonia.mo.client.activity.BaseActivity;
import com.garnonia.mo.client.lock.NoUnlock;

/**
 * 账号密码登录（绑定）界面，内容为BindFragment。
 * Before login the status is 0, which BaseActivity answers with logout and restart, so like
 * OtpActivity this screen does not observe the login status; BindFragment follows it itself.
 */
public class BindActivity extends BaseActivity implements NoUnlock {

	public static void actionLogin(Context context) {
		Intent intent = new Intent(context, BindActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActionBar returns null when the theme has no action bar, hence the check.
		ActionBar actionbar = getActionBar();
		if (actionbar != null) {
			actionbar.hide();
		}
		// On recreation the fragment manager restores the existing fragment.
		Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			showFragment(android.R.id.content, new BindFragment());
		}
	}

	@Override
	protected boolean needAddObserver() {
		return false;
	}
}
