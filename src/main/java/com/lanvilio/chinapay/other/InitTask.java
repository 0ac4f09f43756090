/*
 * Stand-in for the ChinaPay SDK's initialisation task (ChinaPay is a billing service; its servers
 * and the SDK's pay screens are not part of this project). It does not contact anybody: it takes
 * the order that Initialize parsed, answers that the order is unpaid, and opens ResultInfo with
 * that answer. Only a test's own call to setAnswer gives another answer.
 */
package com.lanvilio.chinapay.other;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.lanvilio.chinapay.activity.Initialize;
import com.lanvilio.chinapay.activity.ResultInfo;
import com.lanvilio.chinapay.util.CPGlobaInfo;

/**
 * The platform calls onPreExecute on the UI thread, then doInBackground on a worker thread, then
 * onPostExecute on the UI thread with its result. The Integer parameters are ignored.
 */
public class InitTask extends AsyncTask<Integer, Integer, PayInfo> {
	/** 未支付 */
	public static final String UNPAID_CODE = "1001";
	public static final String UNPAID_DESC = "订单未支付";

	/**
	 * These are static, so one setAnswer call applies to every task created after it, not to a
	 * single instance.
	 */
	private static String answerCode = UNPAID_CODE;
	private static String answerDesc = UNPAID_DESC;

	private Activity activity;

	public InitTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * For tests only: the answer every later task gives.
	 */
	public static void setAnswer(String code, String desc) {
		answerCode = code;
		answerDesc = desc;
	}

	@Override
	protected void onPreExecute() {
		// initInfoText is a static view of Initialize and is null when that screen has not set it,
		// so the status text is only written when the view exists.
		if (Initialize.initInfoText != null) {
			Initialize.initInfoText.setText("正在查询订单...");
		}
	}

	@Override
	protected PayInfo doInBackground(Integer... params) {
		PayInfo payInfo = new PayInfo();
		// When no merchant name was parsed, the id is shown instead. For example, merchantName ""
		// with merchantId "M01" gives "M01". The fields start as "" and the parser stores only
		// trimmed strings, so length() always has a string to check.
		payInfo.setMerchantName(CPGlobaInfo.merchantName.length() > 0 ? CPGlobaInfo.merchantName : CPGlobaInfo.merchantId);
		payInfo.setGoodsName(CPGlobaInfo.goodsName);
		payInfo.setAmount(CPGlobaInfo.amount);
		return payInfo;
	}

	@Override
	protected void onPostExecute(PayInfo payInfo) {
		// ResultHolder is written before startActivity, so ResultInfo finds the order as soon as
		// it opens.
		ResultHolder.payInfo = payInfo;
		Intent intent = new Intent(activity, ResultInfo.class);
		intent.putExtra("resultCode", answerCode);
		intent.putExtra("resultDesc", answerDesc);
		activity.startActivity(intent);
		// Finishing the launching activity takes it off the back stack, so pressing back on
		// ResultInfo does not return to it.
		activity.finish();
	}
}
