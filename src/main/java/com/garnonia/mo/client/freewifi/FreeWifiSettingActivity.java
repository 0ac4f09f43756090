/*
 * Settings screen for the free WiFi. The switch writes the login-time choice straight to
 * Preferences, and the account field starts with the last uid. Connect checks both fields, hides
 * the keyboard, drops any earlier attempt and starts a new WifiAdmin with this screen as callback,
 * with the button disabled. Status changes update the text until an ending status closes the
 * WifiAdmin and re-enables the button, and onDestroy closes it as well so no callback outlives the
 * screen.
 */
package com.garnonia.mo.client.freewifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.lock.NoUnlock;
import com.garnonia.mo.client.util.UiUtilities;

/**
 * 免费WiFi设置：是否在登录时先连接免费WiFi，以及用UM账号密码立即连接。
 * It is opened from the login and pattern screens, before the app is unlocked, so it neither
 * asks for the unlock nor observes the login status.
 */
public class FreeWifiSettingActivity extends BackActivity implements NoUnlock, WifiAdmin.Callback {

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, FreeWifiSettingActivity.class);
		context.startActivity(intent);
	}

	private Preferences preferences;
	private EditText accountEdit;
	private EditText passwordEdit;
	private Button connectButton;
	private TextView statusView;
	private WifiAdmin wifiAdmin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_wifi_setting);
		preferences = Preferences.Factory.getInstance(this);

		Switch checkedView = (Switch) findViewById(R.id.free_wifi_switch);
		checkedView.setChecked(preferences.isFreeWifiChecked());
		checkedView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saved on every toggle, so the screen has no separate save step.
				preferences.setFreeWifiChecked(isChecked);
			}
		});

		accountEdit = (EditText) findViewById(R.id.free_wifi_account_edit);
		accountEdit.setText(preferences.getLastUid());
		passwordEdit = (EditText) findViewById(R.id.free_wifi_password_edit);
		statusView = (TextView) findViewById(R.id.free_wifi_status);
		connectButton = (Button) findViewById(R.id.free_wifi_connect);
		connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connect();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeWifiAdmin();
	}

	@Override
	protected boolean needAddObserver() {
		return false;
	}

	private void connect() {
		// The uid is trimmed but the password is not, so spaces in the password are kept.
		String uid = accountEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		if (TextUtils.isEmpty(uid)) {
			accountEdit.setError(getString(R.string.login_um_account_error_empty));
			UiUtilities.requestFocus(accountEdit);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			passwordEdit.setError(getString(R.string.login_um_password_error_empty));
			UiUtilities.requestFocus(passwordEdit);
			return;
		}
		UiUtilities.hideInputMethod(this);
		// Closing first stops an earlier WifiAdmin from reporting into this screen alongside the
		// new one.
		closeWifiAdmin();
		// Stays disabled until onWifiStatusChange sees one of its ending statuses.
		connectButton.setEnabled(false);
		wifiAdmin = new WifiAdmin(this);
		wifiAdmin.setUid(uid);
		wifiAdmin.setPassword(password);
		wifiAdmin.setCallback(this);
		wifiAdmin.resume();
	}

	private void closeWifiAdmin() {
		if (wifiAdmin != null) {
			wifiAdmin.pause();
			// The callback is cleared before the reference is dropped, so this closed instance
			// reports nothing further here.
			wifiAdmin.setCallback(null);
			wifiAdmin = null;
		}
	}

	@Override
	public void onWifiStatusChange(int status) {
		// A status arriving after closeWifiAdmin is ignored, as is one arriving before any
		// connect.
		if (wifiAdmin == null) {
			return;
		}
		statusView.setText(wifiAdmin.convert2Tip(status));
		// 16 connected, 8 no hotspot, 14 portal login failed: the attempt is over
		if (status == 16 || status == 8 || status == 14) {
			closeWifiAdmin();
			// Only an ending status re-enables the button; other statuses just update the text.
			connectButton.setEnabled(true);
		}
	}
}
