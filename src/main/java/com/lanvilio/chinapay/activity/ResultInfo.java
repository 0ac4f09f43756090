/*
 * Shows a result screen and builds the XML-like fragment stored in Utils.payResult. onCreate picks
 * one of two layouts by Utils.verifyMode and reads resultCode and resultDesc from the intent
 * extras. Order details come from ResultHolder.payInfo and CPGlobaInfo. The screen shows success
 * when the code is "0000" and failure otherwise. On failure, the payResult fragment falls back to
 * code 11111 when no code is given, and to the unknown-reason string when no description is given.
 * payResult is saved in the instance state and restored when the activity is recreated with an
 * empty business type.
 */
package com.lanvilio.chinapay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanvilio.chinapay.other.PayInfo;
import com.lanvilio.chinapay.other.ResultHolder;
import com.lanvilio.chinapay.util.CPGlobaInfo;
import com.lanvilio.chinapay.util.Utils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ResultInfo extends Activity implements android.view.View.OnClickListener
{
    Button returnButton;
    TextView resultText;
    Button helpButton;
    LinearLayout moneyZone;
    TextView merchantNameText;
    TextView goodsText;
    TextView moneyText;
    RelativeLayout failInfoZone;
    RelativeLayout successInfoZone;
    TextView reasonText;
    TextView timeText;
    TextView orderNumberText;
    Bundle extras;
    private String resultCode;
    private String resultDesc;
    LinearLayout merchantZone;
    TextView successText;
    /**
     * Taken from ResultHolder.payInfo when the screen is created; the return button clears that
     * holder.
     */
    PayInfo payInfo;
    TextView titleText;	   
	ImageView resultImage;
	TextView resultTitleText;
	TableRow reasonRow;
	
	
    /**
     * Back finishes without clearing ResultHolder.payInfo, unlike the return button.
     */
    public void onBackPressed()
    {
		finish(); 
    }

    public void onClick(View view)
    {
        // Taps that Utils.isFastClick flags are dropped before any id is compared.
        if(Utils.isFastClick())return;
        if(view.getId() == Utils.getResourceId(Utils.packageName, "id", "btn_help"))
        {
            startActivity(new Intent(this, HelpMain.class));
        } else
        if(view.getId() == Utils.getResourceId(Utils.packageName, "id", "btn_return"))
        {
            finish();
            // Still runs after finish(), because finish only schedules the teardown.
            ResultHolder.payInfo = null;
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On recreation with an empty business type, the screen restores the saved payResult if
        // there is one and closes instead of rebuilding, so the result survives but no view is
        // shown.
        if(savedInstanceState != null && "".equals(CPGlobaInfo.businessType))
        {
            if(savedInstanceState.getString("payresult") != null)
                Utils.payResult = savedInstanceState.getString("payresult");
            finish();
            return;
        }
        requestWindowFeature(1);
        // Verify mode uses its own layout and its own view setup in the final else branch; all
        // other modes share the result layout.
        if(Utils.verifyMode)
        {
            setContentView(Utils.getResourceId(Utils.packageName, "layout", "htf_verify_succeed"));
        } else
        {
            setContentView(Utils.getResourceId(Utils.packageName, "layout", "chinapay_result_info"));
        }
        // getExtras() must be non-null here, because both codes are read from this bundle.
        extras = getIntent().getExtras();
        resultCode = extras.getString("resultCode");
        resultDesc = extras.getString("resultDesc");
        payInfo = ResultHolder.payInfo;
        if(!Utils.verifyMode)
        {
            moneyZone = (LinearLayout)findViewById(Utils.getResourceId(Utils.packageName, "id", "moneymoney"));
            returnButton = (Button)findViewById(Utils.getResourceId(Utils.packageName, "id", "btn_return"));
            returnButton.setOnClickListener(this);
            successText = (TextView)findViewById(Utils.getResourceId(Utils.packageName, "id", "result_success_text"));
            resultText = (TextView)findViewById(Utils.getResourceId(Utils.packageName, "id", "result_text"));
            merchantNameText = (TextView)findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_shanghu_name"));
            goodsText = (TextView)findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_shangpin"));
            moneyText = (TextView)findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_money"));
            failInfoZone = (RelativeLayout)findViewById(Utils.getResourceId(Utils.packageName, "id", "result_fail_info"));
            successInfoZone = (RelativeLayout)findViewById(Utils.getResourceId(Utils.packageName, "id", "result_success_info"));
            reasonText = (TextView)findViewById(Utils.getResourceId(Utils.packageName, "id", "result_reason"));
            timeText = (TextView)findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_time"));
            orderNumberText = (TextView)findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_order_number"));
            helpButton = (Button)findViewById(Utils.getResourceId(Utils.packageName, "id", "btn_help"));
            helpButton.setOnClickListener(this);
            merchantZone = (LinearLayout)findViewById(Utils.getResourceId(Utils.packageName, "id", "merchant_zone"));
            // ResultHolder.payInfo must be set before this screen starts; merchant, goods and
            // amount are all read from it.
            merchantNameText.setText(payInfo.getMerchantName());
            timeText.setText(Utils.formatTime(CPGlobaInfo.orderTime));
            orderNumberText.setText(CPGlobaInfo.orderId);
            // A null or empty goods name shows a fixed placeholder instead.
            if(payInfo.getGoodsName() == null || payInfo.getGoodsName().equals(""))
                goodsText.setText("\u65E0");
            else
                goodsText.setText(payInfo.getGoodsName());
            // The amount is formatted by Utils.formatAmount, and a fixed suffix character is
            // appended.
            StringBuilder stringbuilder = new StringBuilder(String.valueOf(Utils.formatAmount(payInfo.getAmount())));
            moneyText.setText(stringbuilder.append("\u5143").toString());
            // On success, payResult becomes just the 0000 code and the help button is hidden. For
            // businessType "1" the money and merchant rows are also hidden. For "2" the success
            // text switches to the payment-success string, and any other type keeps the layout
            // defaults.
            if(resultCode.equals("0000"))
            {
                Utils.payResult = "<respCode>0000</respCode>";
                if(CPGlobaInfo.businessType.equals("1"))
                {
                    moneyZone.setVisibility(View.GONE);
                    merchantZone.setVisibility(View.GONE);
                } else
                if(CPGlobaInfo.businessType.equals("2"))
                   successText.setText(Utils.getResourceId(Utils.packageName, "string", "cp_pay_sucess"));
                helpButton.setVisibility(View.GONE);
            } else
            {
                // On failure, the success block is swapped for the failure block and help is shown
                // before the reason is filled in.
                successInfoZone.setVisibility(View.GONE);
                failInfoZone.setVisibility(View.VISIBLE);
                helpButton.setVisibility(View.VISIBLE);
                // Type "1" also hides the money and merchant rows and uses its own failure text;
                // type "2" uses the payment-failed text.
                if(CPGlobaInfo.businessType.equals("1"))
                {
                    moneyZone.setVisibility(View.GONE);
                    resultText.setText(Utils.getResourceId(Utils.packageName, "string", "cp_oauth_failed"));
                    merchantZone.setVisibility(View.GONE);
                } else
                if(CPGlobaInfo.businessType.equals("2"))
                    resultText.setText(Utils.getResourceId(Utils.packageName, "string", "cp_pay_failed"));
                // An empty code gets placeholder code 11111 plus the unknown-reason text, and
                // reasonText is left as the layout set it.
                if(resultCode == null || resultCode.equals(""))
                {
                    Utils.payResult = (new StringBuilder("<respCode>11111</respCode><respDesc>")).append(Utils.getResourceId(Utils.packageName, "string", "cp_reason_unknow")).append("</respDesc>").toString();
                    return;
                }
                // With a code but no description, the reason view shows the unknown-reason text,
                // and the fragment pairs the escaped code with that text.
                if(resultDesc == null || resultDesc.equals(""))
                {
                    reasonText.setText(Utils.getResourceId(Utils.packageName, "string", "cp_reason_unknow"));
                    // The code is HTML-escaped so characters like < or & do not break the XML
                    // fragment. For example, "a&b" becomes "a&amp;b".
                    Utils.payResult = (new StringBuilder("<respCode>")).append(TextUtils.htmlEncode(resultCode)).append("</respCode><respDesc>").append(Utils.getResourceId(Utils.packageName, "string", "cp_reason_unknow")).append("</respDesc>").toString();
                    return;
                }
                // With both present, the reason reads code|description. For example, code 1234
                // with description "timeout" shows "1234|timeout" and stores
                // <respCode>1234</respCode><respDesc>timeout</respDesc>.
                StringBuilder stringbuilder1 = new StringBuilder(String.valueOf(resultCode));
                reasonText.setText(stringbuilder1.append("|").append(resultDesc).toString());
                Utils.payResult = (new StringBuilder("<respCode>")).append(TextUtils.htmlEncode(resultCode)).append("</respCode><respDesc>").append(TextUtils.htmlEncode(resultDesc)).append("</respDesc>").toString();
            }
        } else
        {
            // Verify mode sets only the title, image, headline and reason row; no money, merchant
            // or order fields are read here.
            titleText = (TextView)findViewById(Utils.getResourceId(Utils.packageName, "id", "title_actionbar"));
            returnButton = (Button)findViewById(Utils.getResourceId(Utils.packageName, "id", "btn_return"));
            returnButton.setOnClickListener(this);
            resultImage = (ImageView)findViewById(Utils.getResourceId(Utils.packageName, "id", "result_img"));
            resultTitleText = (TextView)findViewById(Utils.getResourceId(Utils.packageName, "id", "result_text"));
            reasonText = (TextView)findViewById(Utils.getResourceId(Utils.packageName, "id", "result_reason"));
            reasonRow = (TableRow)findViewById(Utils.getResourceId(Utils.packageName, "id", "result_reason_zone"));
            // On success, this sets fixed title and headline text, hides the reason row, shows the
            // success image and stores the bare 0000 code.
            if(resultCode.equals("0000"))
            {
                titleText.setText("添加银行卡成功");
                reasonRow.setVisibility(View.GONE);
                resultImage.setImageResource(Utils.getResourceId(Utils.packageName, "drawable", "ic_succeed"));
                Utils.payResult = "<respCode>0000</respCode>";
                resultTitleText.setText("认证成功!");
            } else
            {
                titleText.setText("添加银行卡失败");
                reasonRow.setVisibility(View.VISIBLE);
                resultImage.setImageResource(Utils.getResourceId(Utils.packageName, "drawable", "ic_failed"));
                resultTitleText.setText("认证失败!");
                // The same fallbacks as the non-verify failure path apply: 11111 when the code is
                // empty, and the unknown-reason text when only the description is empty.
                if(resultCode == null || resultCode.equals(""))
                {
                    Utils.payResult = (new StringBuilder("<respCode>11111</respCode><respDesc>")).append(Utils.getResourceId(Utils.packageName, "string", "cp_reason_unknow")).append("</respDesc>").toString();
                    return;
                }
                if(resultDesc == null || resultDesc.equals(""))
                {
                    reasonText.setText(Utils.getResourceId(Utils.packageName, "string", "cp_reason_unknow"));
                    Utils.payResult = (new StringBuilder("<respCode>")).append(TextUtils.htmlEncode(resultCode)).append("</respCode><respDesc>").append(Utils.getResourceId(Utils.packageName, "string", "cp_reason_unknow")).append("</respDesc>").toString();
                    return;
                }
                // Same code|description display and escaped fragment as the non-verify failure
                // path.
                StringBuilder stringbuilder2 = new StringBuilder(String.valueOf(resultCode));
                reasonText.setText(stringbuilder2.append("|").append(resultDesc).toString());
                Utils.payResult = (new StringBuilder("<respCode>")).append(TextUtils.htmlEncode(resultCode)).append("</respCode><respDesc>").append(TextUtils.htmlEncode(resultDesc)).append("</respDesc>").toString();
            }
        }
    }

    /**
     * Stores payResult so the early-exit branch in onCreate can restore it after recreation.
     */
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("payresult", Utils.payResult);
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Start and stop are each reported to the app state monitor after the matching super call.
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}

}
