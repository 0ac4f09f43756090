/*
 * Hands the system dialer whatever number HelpMain's telNumberText view shows at the moment the
 * dialog's positive button is pressed.
 */
package com.lanvilio.chinapay.other;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lanvilio.chinapay.activity.HelpMain;

/**
 * "确定" of the service-phone dialog: opens the dialer with the number shown on the help screen.
 */
public class DialogOkListener implements DialogInterface.OnClickListener {
	private HelpMain helpMain;

	public DialogOkListener(HelpMain helpMain) {
		this.helpMain = helpMain;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The number is trimmed so surrounding blanks stay out of the tel: URI. ACTION_DIAL only
		// fills in the dialer; the user still places the call.
		String number = helpMain.telNumberText.getText().toString().trim();
		helpMain.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}
}
