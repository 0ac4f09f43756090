/*
 * Shows a one-time contact guide screen. The first tap on the icon activates it and reveals the
 * second view; a second tap, or a tap on that view, closes the screen.
 */
package com.garnonia.mo.client.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BaseActivity;
import com.garnonia.mo.client.util.UiUtilities;

public class ContactBootActivity extends BaseActivity {

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, ContactBootActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_boot);
		final View icon1View = findViewById(android.R.id.icon1);
		icon1View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final ImageView  iconView = (ImageView) findViewById(android.R.id.icon);
		iconView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 第一次点击显示下一步，第二次点击关闭
				if (!iconView.isActivated()) {
					iconView.setActivated(true);
					UiUtilities.setVisibilitySafe(icon1View, View.VISIBLE);
				} else {
					finish();
				}

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Clearing the flag on start means ContactActivity will not launch this guide again, even
		// if the user leaves without tapping.
		Preferences.Factory.getInstance(this).setShowContactBoot(false);
	}

	@Override
	public void finish() {
		super.finish();
		// Replaces the closing animation with a fade-out and no enter animation.
		overridePendingTransition(0, android.R.anim.fade_out);
	}

}
