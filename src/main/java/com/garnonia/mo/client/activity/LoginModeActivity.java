/*
 * Full-screen host for LoginModeFragment with the action bar hidden. It adds the fragment only
 * when none was restored, forwards activity results to it, stays out of the login-status observer,
 * and on back sends the whole task to the background instead of finishing.
 */
package com.garnonia.mo.client.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garnonia.mo.client.lock.NoUnlock;

/**
 * 登录方式选择界面（人脸识别或账号密码），内容为LoginModeFragment。也作为人脸解锁界面由LockManager打开。
 * Like BindActivity it does not observe the login status, which is 0 before login.
 */
public class LoginModeActivity extends BaseActivity implements NoUnlock {

	public static void actionLogin(Context context) {
		Intent intent = new Intent(context, LoginModeActivity.class);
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
			showFragment(android.R.id.content, new LoginModeFragment());
		}
	}

	/**
	 * LoginModeFragment starts the face check through the activity, so the result arrives here and
	 * is handed on to the fragment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Looked up by container id each time, since after recreation the content area holds a
		// restored fragment instance rather than the one first added.
		Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected boolean needAddObserver() {
		return false;
	}

	/**
	 * As on the pattern screen, back does not leave the check: the task goes to the back.
	 */
	@Override
	public void onBackPressed() {
		// moveTaskToBack(true) moves the task back even when this screen is not its root, and the
		// screen stays on top for when the user returns.
		moveTaskToBack(true);
	}
}
