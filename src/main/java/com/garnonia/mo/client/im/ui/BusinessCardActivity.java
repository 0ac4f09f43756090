/*
 * Shows a person's business card through BusinessCardFragment, which is created for the umId extra
 * and placed in android.R.id.content. The right-hand image opens a popup that either edits the
 * card or sends it by SMS. Both actions use pd, which starts as the logged-in user's detail and
 * can be replaced by the fragment through setPersonDetail or by the edit screen's result.
 */
package com.garnonia.mo.client.im.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.pojo.PersonDetail;
import com.garnonia.mo.client.view.PupDialog;

public class BusinessCardActivity extends BackActivity implements BusinessCardFragment.EMPTY_CALLBACK{
    
    /**
     * Request code used to recognise the edit screen's result in onActivityResult.
     */
    private static final int REQUEST_CODE_EDIT = 100;
    public static final String PARAM_UM_ID = "umId";
    
    private BusinessCardFragment fragment;
    private String umId;
    private PersonDetail pd;
    public static void actionStart(Context context, String umId) {
        Intent intent = new Intent(context, BusinessCardActivity.class);
        intent.putExtra(PARAM_UM_ID, umId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pd starts as the logged-in user's detail, before the fragment or the edit screen
        // provides one.
        pd = LoginStatusProxy.Factory.getInstance().getPersonDetail();
        umId = getIntent().getStringExtra(PARAM_UM_ID);
        this.setHeadRightView();
        // A fragment already restored into the content view is reused, and only a missing one is
        // created from umId.
        fragment = (BusinessCardFragment) getFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = BusinessCardFragment.newInstance(umId);
        }
        // The callback is set on the new or reused fragment alike, so that setPersonDetail reaches
        // this activity.
        fragment.setCallback(this);
        showFragment(android.R.id.content, fragment);
    }
    
    private void setHeadRightView(){
        setRightImageVisibility(View.VISIBLE);
        setRightImage(R.drawable.icon_more_bg);
    }

    
    @Override
    public void onClickRightImage(View view) {
        PupDialog pup = new PupDialog(this);
        pup.setPup(8, new PupDialog.PupEvent() {

            @Override
            public void onEventItemClick(PupDialog pupid, View item, int position) {
                // Item 0 opens the editor with the current pd, item 1 composes an SMS; any other
                // position does nothing.
                if (position == 0) {//编辑
                    BusinessCardEditActivity.actionForResult(BusinessCardActivity.this, REQUEST_CODE_EDIT, pd);
                }else if (position == 1) {//短信
                    sendSMS(BusinessCardActivity.this, "", pd);
                }
            }
        });
        pup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * An "smsto:" URI with an empty number opens the SMS composer with no recipient. The body
     * lists the name, mobile number, company description and email on separate lines, followed by
     * the string resource for the message-from line.
     */
    private void sendSMS(Context contect, String number, PersonDetail smsBody) {  
        Uri smsToUri = Uri.parse("smsto:" + number);  
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);  
        intent.putExtra("sms_body", smsBody.getUmName() + "\n" + smsBody.getMobileNo() + "\n" + smsBody.getPaicBuDesc()
        										+ "\n" + smsBody.getEmail() +"\n" + getString(R.string.business_card_message_from));  
        contect.startActivity(intent);  
    } 
    
    @Override
    public void setPersonDetail(PersonDetail pd) {
        this.pd = pd;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the editor is used: the returned detail replaces pd and is pushed
        // into the fragment for display.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_EDIT:
                this.pd = (PersonDetail) data.getSerializableExtra(BusinessCardEditActivity.PARAM_PERSON_DETAIL);
                fragment.setUiData(pd);
                break;
            }
        }
    }
}
