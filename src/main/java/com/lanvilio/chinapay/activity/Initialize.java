/*
 * Entry screen for a payment request. It decodes the XML from the intent's "xml" extra and parses
 * it with PayXmlParser. It then checks the required fields in CPGlobaInfo, records device details
 * and starts InitTask. Parse exceptions are caught and printed, and execution still continues to
 * the field checks. Back presses are swallowed while this screen is up.
 */
package com.lanvilio.chinapay.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.lanvilio.chinapay.other.InitTask;
import com.lanvilio.chinapay.other.PayXmlParser;
import com.lanvilio.chinapay.util.CPGlobaInfo;
import com.lanvilio.chinapay.util.Utils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.StringReader;

@NBSInstrumented
public class Initialize extends Activity {
	/**
	 * Static so code outside this activity can reach the status text view; it holds the view from
	 * the most recent onCreate.
	 */
	public static TextView initInfoText;
	
	public void onBackPressed()
	{
	}
	
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Clears any result left over from an earlier run before anything else happens.
        Utils.payResult = "";
        requestWindowFeature(1);
        // Must come before the first getResourceId call, since every lookup below passes
        // Utils.packageName.
        Utils.setPackageName(getPackageName());
        setContentView(Utils.getResourceId(Utils.packageName, "layout", "chinapay_main"));
        CPGlobaInfo.init();
        initInfoText = (TextView)findViewById(Utils.getResourceId(Utils.packageName, "id", "init_info"));
        String s = getIntent().getStringExtra("xml");
        PayXmlParser payxmlparser = new PayXmlParser();
        try {
			payxmlparser.setParseMode(5);
			payxmlparser.parse(new StringReader(Utils.decode(s)));
		} catch (Exception e) {
			e.printStackTrace();
		}
        Utils.init((Context) this);
        // every required order field must be present before initialization starts
        if(CPGlobaInfo.merchantId ==null || CPGlobaInfo.merchantId.equals(""))
        {
            Utils.showErrorResult(this, "9905", "非法调用", "商户号为空");
            return;
        }
        if(CPGlobaInfo.orderId ==null || CPGlobaInfo.orderId.equals(""))
        {
            Utils.showErrorResult(this, "9905", "非法调用", "订单号为空");
            return;
        }
        if(CPGlobaInfo.orderTime ==null || CPGlobaInfo.orderTime.equals(""))
        {
            Utils.showErrorResult(this, "9905", "非法调用", "订单时间为空");
            return;
        }
        if(CPGlobaInfo.featureCode ==null || CPGlobaInfo.featureCode.equals(""))
        {
            Utils.showErrorResult(this, "9905", "非法调用", "特征码为空");
            return;
        }
        if(CPGlobaInfo.signature ==null || CPGlobaInfo.signature.equals(""))
        {
            Utils.showErrorResult(this, "9905", "非法调用", "签名为空");
            return;
        }
        // Device details are recorded only after all checks pass; the OS version reads as "Android
        // " followed by the release string.
        CPGlobaInfo.deviceModel = Build.MODEL;
        StringBuilder stringbuilder = new StringBuilder("Android ");
        CPGlobaInfo.osVersion = stringbuilder.append(android.os.Build.VERSION.RELEASE).toString();
        CPGlobaInfo.deviceId = ((TelephonyManager)getSystemService("phone")).getDeviceId();
        (new InitTask(this)).execute(new Integer[0]);
    }
    
	@Override
	protected void onStart() {
		super.onStart();
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}
	
}
