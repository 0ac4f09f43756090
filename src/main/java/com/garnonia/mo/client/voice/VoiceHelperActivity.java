/*
 * Opens a screen hosting a VoiceHelperFragment: actionStart builds an explicit intent from any
 * Context, and the base activity installs whatever fragment createFragment returns.
 */
package com.garnonia.mo.client.voice;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.garnonia.mo.client.activity.BaseFragmentActivity;

/**
 * 语音助手界面，内容为 VoiceHelperFragment
 */
public class VoiceHelperActivity extends BaseFragmentActivity {

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, VoiceHelperActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected Fragment createFragment() {
		return new VoiceHelperFragment();
	}
}
