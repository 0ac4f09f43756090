/*
 * Tip page for the free WiFi with a back bar, whose one button opens FreeWifiSettingActivity. It
 * implements NoUnlock and returns false from needAddObserver.
 */
package com.garnonia.mo.client.freewifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.lock.NoUnlock;

/**
 * 免费WiFi说明页。登录前也会打开，所以不监听登录状态。
 */
public class FreeWifiTipActivity extends BackActivity implements NoUnlock {

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, FreeWifiTipActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_wifi_tip);
		// the tip page leads on to the free WiFi settings
		findViewById(R.id.free_wifi_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen is not finished, so back from the settings returns to the tip page.
				FreeWifiSettingActivity.actionStart(FreeWifiTipActivity.this);
			}
		});
	}

	@Override
	protected boolean needAddObserver() {
		return false;
	}
}
