/*
 * Returns the entered password to the caller as the _room_password result extra instead of saving
 * it.
 */
package com.garnonia.mo.client.im.ui;

import android.content.Intent;
import android.view.View;

public class PasswordNewSettingActivity extends PasswordNewInputActivity {

	@Override
	public void onClickRight(View view) {
		Intent data = new Intent();
		data.putExtra("_room_password", digitsKeyboardTextView.getPassword());
		setResult(RESULT_OK, data);
		finish();
	}
}
