/*
 * Stand-in for the ChinaPay SDK's supported-bank list (ChinaPay is a billing service whose servers
 * are not part of this project): a fixed list of the large Chinese banks.
 */
package com.lanvilio.chinapay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * The rows come only from the fixed array below. No item listener is set, so tapping a row does
 * nothing.
 */
@NBSInstrumented
public class SustainBankList extends Activity {
	/**
	 * Rows appear in this array's order.
	 */
	private static final String[] BANKS = new String[] { "中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行",
			"中国邮政储蓄银行", "招商银行", "中信银行", "中国光大银行", "华夏银行", "中国民生银行", "广发银行", "平安银行", "兴业银行",
			"上海浦东发展银行" };

	ListView bankList;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView.
		requestWindowFeature(1);
		bankList = new ListView(this);
		// simple_list_item_1 is the platform's one-TextView row, so each bank name is the text of
		// one row.
		bankList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, BANKS));
		setContentView(bankList);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the stop report in onStop.
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}
}
