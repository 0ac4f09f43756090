/*
 * Gives the ZXing CaptureActivity an app-level subclass and a static starter that launches it with
 * no extras.
 */
package com.garnonia.mo.client.qr;

import android.content.Context;
import android.content.Intent;

import com.google.zxing.client.android.CaptureActivity;

/**
 * 二维码扫描
 */
public class QrCodeScanActivity extends CaptureActivity {

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, QrCodeScanActivity.class);
		context.startActivity(intent);
	}
}
