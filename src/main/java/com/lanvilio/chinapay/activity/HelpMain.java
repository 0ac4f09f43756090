/*
 * Help screen with four tappable rows and a back button. The suggestion and supported-bank rows
 * open other screens. The company-info row loads a local HTML page into an embedded WebView, and
 * the phone row shows a confirmation dialog containing the number. companyInfoShown tracks whether
 * that WebView is up; the back button and the back key both hide it first and finish the activity
 * only when it is already hidden. Views are looked up by resource name at runtime through
 * Utils.getResourceId rather than through generated constants.
 */
package com.lanvilio.chinapay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.chinapay.other.DialogOkListener;
import com.lanvilio.chinapay.util.CPGlobaInfo;
import com.lanvilio.chinapay.util.Utils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class HelpMain extends Activity implements android.view.View.OnClickListener {
	RelativeLayout companyInfoZone;
	RelativeLayout supportBankZone;
	RelativeLayout suggestionZone;
	RelativeLayout telZone;
	public TextView telNumberText;
	WebView webView;
	Button backButton;
	/**
	 * True while the company-info WebView is showing; set by tapping that row and cleared only by
	 * hideCompanyInfo.
	 */
	boolean companyInfoShown;
	
    public void onClick(View view) {
        if(Utils.isFastClick())
            return;
        // Ids are resolved by name on each tap and compared in turn; a view that matches none of
        // them does nothing.
        if(view.getId() == Utils.getResourceId(Utils.packageName, "id", "sujestion"))
        {
            startActivity(new Intent(this, SubmitSujestion.class));
        } else
        if(view.getId() == Utils.getResourceId(Utils.packageName, "id", "support_bank"))
        {
            startActivity(new Intent(this, SustainBankList.class));
        } else
        if(view.getId() == Utils.getResourceId(Utils.packageName, "id", "company_info"))
        {
        	webView.loadUrl("file:///android_asset/chinapay_company_info.html");
        	webView.setVisibility(View.VISIBLE);
        	companyInfoShown = true;
        } else
        if(view.getId() == Utils.getResourceId(Utils.packageName, "id", "tel"))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage((new StringBuilder("您将拨打24小时客服电话:")).append(telNumberText.getText().toString().trim()).toString());
            builder.setPositiveButton("确定", new DialogOkListener(this));
            builder.setNegativeButton("取消", null);
            builder.show();
        } else
        if(view.getId() == Utils.getResourceId(Utils.packageName, "id", "btn_back"))
        {
        	if(companyInfoShown)
        		hideCompanyInfo();
        	else
        		finish();
        }
    }

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // A recreated activity (non-null bundle) with an empty business type shows an error and
        // returns before any view is set up.
        if(bundle != null && "".equals(CPGlobaInfo.businessType))
        {
            Utils.showError(this, "非法操作，请退出后重试");   
            return;
        }
        requestWindowFeature(1);
        setContentView(Utils.getResourceId(Utils.packageName, "layout", "chinapay_help_main"));
        companyInfoZone = (RelativeLayout)findViewById(Utils.getResourceId(Utils.packageName, "id", "company_info"));
        companyInfoZone.setOnClickListener(this);
        supportBankZone = (RelativeLayout)findViewById(Utils.getResourceId(Utils.packageName, "id", "support_bank"));
        supportBankZone.setOnClickListener(this);
        suggestionZone = (RelativeLayout)findViewById(Utils.getResourceId(Utils.packageName, "id", "sujestion"));
        suggestionZone.setOnClickListener(this);
        telZone = (RelativeLayout)findViewById(Utils.getResourceId(Utils.packageName, "id", "tel"));
        telZone.setOnClickListener(this);
        telNumberText = (TextView)findViewById(Utils.getResourceId(Utils.packageName, "id", "tel_number"));
        backButton = (Button)findViewById(Utils.getResourceId(Utils.packageName, "id", "btn_back"));
        backButton.setOnClickListener(this);
        // Both the company-info tap and hideCompanyInfo use webView, so it has to be found here
        // before either can run.
        webView = (WebView)findViewById(Utils.getResourceId(Utils.packageName, "id", "company_info_web"));
    }
    
    private void hideCompanyInfo()
    {
    	webView.setVisibility(View.GONE);
    	companyInfoShown = false;
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// A back press while the overlay is up is consumed here; any other key, or back with no
    	// overlay, goes to the default handling.
    	boolean hasProcessed = false;
    	if(keyCode==KeyEvent.KEYCODE_BACK && companyInfoShown)
    	{
    		hasProcessed = true;
        	hideCompanyInfo();
    	}
    	else
    	{
    		hasProcessed = super.onKeyDown(keyCode, event);
    	}
    	return hasProcessed;
    }
    
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the call in onStop so the app state monitor sees the span during which this
		// screen is started.
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}
	
}
