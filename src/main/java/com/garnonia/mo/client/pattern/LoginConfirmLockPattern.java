/*
 * Login variant of the confirm-pattern screen, started by actionStart; its success hook marks the
 * pattern passed and reopens LauncherActivity.
 */
package com.garnonia.mo.client.pattern;

import android.content.Context;
import android.content.Intent;

import com.garnonia.mo.client.MoEnvironment;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.activity.LauncherActivity;

/**
 * 手势密码登录：启动时验证手势，通过后标记手势已验证，由LauncherActivity完成手势登录并进入主界面。
 */
public class LoginConfirmLockPattern extends ConfirmLockPattern {

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, LoginConfirmLockPattern.class);
		context.startActivity(intent);
	}

	/**
	 * Same as the face path in LoginModeFragment: the passed flag lets LauncherActivity log in by
	 * pattern and MainActivity show the main screen.
	 */
	@Override
	protected void onCheckSuccess() {
		// Set before LauncherActivity starts, so the flag is already in place when it runs.
		Preferences.Factory.getInstance(this).setPatternPassed(true);
		LauncherActivity.actionStart(this, true);
	}

	// 免费wifi按配置显示
	@Override
	protected boolean isHidenFreeWifi() {
		// Returns true, hiding the entry, whenever MoEnvironment has free wifi switched off.
		return !MoEnvironment.getInstance().isFreeWifiEnabled();
	}
}
