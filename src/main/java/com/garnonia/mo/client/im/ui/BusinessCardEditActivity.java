/*
 * Edit form for a PersonDetail passed in by the caller. The name, title, company, organisation and
 * switchboard fields are shown as plain TextViews, and the contact fields are EditTexts. Pressing
 * done copies the trimmed EditText values back into the same PersonDetail, stores it in a cache
 * keyed by its umId, and returns it as the result.
 */
package com.garnonia.mo.client.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.net.pojo.PersonDetail;
import com.garnonia.mo.client.util.MoUtilites;

public class BusinessCardEditActivity extends BackActivity {
    
    /**
     * The same key carries the detail into this screen and back out in the result Intent that
     * BusinessCardActivity reads.
     */
    public static String PARAM_PERSON_DETAIL = "PersonDetail";
    private TextView nameView;
    private TextView titleView;
    private TextView companyView;
    private TextView orgView;
    private TextView switchboardView;//总机
    private EditText zipCodeView;
    private EditText moblieView;
    private EditText telphoneView;
    private EditText faxView;
    private EditText emailView;
    private EditText addressView;
    private EditText ipTel;
    private PersonDetail pd;

    public static void actionForResult(Activity context, int requestCode, PersonDetail pd) {
        Intent intent = new Intent(context, BusinessCardEditActivity.class);
        intent.putExtra(PARAM_PERSON_DETAIL, pd);
        context.startActivityForResult(intent, requestCode);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_card_edit);
        setRightTextVisibility(View.VISIBLE);
        setRightText(R.string.action_done);
        pd = (PersonDetail) getIntent().getSerializableExtra(PARAM_PERSON_DETAIL);
        // initView must run before initData, because initData writes into the views it looks up.
        initView();
        this.initData();
    }
    
    private void initData(){
        // With no detail passed in, the form stays blank.
        if (pd != null) {
            nameView.setText(pd.getUmName());
            titleView.setText(pd.getTitle());
            companyView.setText(pd.getPaicBuDesc());
            orgView.setText(pd.getOrgName());
            switchboardView.setText(pd.getSwitchboard());
            zipCodeView.setText(pd.getZipCode());
            moblieView.setText(pd.getMobileNo());
            // The telephone field is filled from getIpNoOffice and the switch-phone field from
            // getIpTel; onClickRight writes them back to the same two properties.
            telphoneView.setText(pd.getIpNoOffice());
            faxView.setText(pd.getFax());
            emailView.setText(pd.getEmail());
            addressView.setText(pd.getAddress());
            ipTel.setText(pd.getIpTel());
        }
    }
    
    private void initView(){
        nameView = (TextView) findViewById(R.id.card_user_name);
        titleView  = (TextView) findViewById(R.id.card_user_title);
        companyView  = (TextView) findViewById(R.id.card_user_company);
        orgView  = (TextView) findViewById(R.id.card_org);
        switchboardView  = (TextView) findViewById(R.id.card_switchboard);
        zipCodeView  = (EditText) findViewById(R.id.card_zip_code_edit);
        moblieView  = (EditText) findViewById(R.id.card_moblie_edit);
        telphoneView  = (EditText) findViewById(R.id.card_telphone_edit);
        faxView  = (EditText) findViewById(R.id.card_fax_edit);
        emailView  = (EditText) findViewById(R.id.card_email_edit);
        addressView  = (EditText) findViewById(R.id.card_address_edit);
        ipTel = (EditText) findViewById(R.id.card_switch_phone_edit);
    }
    
    @Override
    public void onClickRight(View view) {
        // Only the seven editable fields are written back, each trimmed, so " 123 " is stored as
        // "123". The read-only fields keep the values that were passed in.
        pd.setZipCode(zipCodeView.getText().toString().trim());
        pd.setMobileNo(moblieView.getText().toString().trim());
        pd.setIpNoOffice(telphoneView.getText().toString().trim());
        pd.setIpTel(ipTel.getText().toString().trim());
        pd.setFax(faxView.getText().toString().trim());
        pd.setEmail(emailView.getText().toString().trim());
        pd.setAddress(addressView.getText().toString().trim());
        // The cache key is the umId followed by "PERSONDETAIL", so each person's card is cached
        // separately.
        MoUtilites.saveDataToCache1(this,pd.getUmId()+"PERSONDETAIL", pd);
        // The edited object is returned with RESULT_OK before the screen closes; backing out
        // instead returns no data.
        setResult(Activity.RESULT_OK, new Intent().putExtra(PARAM_PERSON_DETAIL, pd));
        finish();
    }
}
