/*
 * Opens the bind page inside a WebCommonFragment hosted in content_pane. onCreate builds the page
 * address from the host and the mobileNo extra. It adds the fragment only when none is already in
 * the container, so a recreated activity keeps the existing one. Either way this activity is set
 * as its callback, and of the callbacks only onFinish acts, closing the activity.
 */
package com.garnonia.mo.client.setting;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garnonia.mo.client.MoEnvironment;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.activity.WebActivityCallback;
import com.garnonia.mo.client.fragment.WebCommonFragment;

/**
 * 个人中心  -> 盟主 -> 绑定财库
 * <p>
 *
 *
 */
public class SettingCaikuBindActivity extends BackActivity implements WebActivityCallback.Callback {
    private String mobileNo;
    private String caiku_url;

    /**
     * 启动 〉 盟主 〉 绑定财库
     *
     * @param context
     */
    public static void actionStart(Context context, String mobileNo) {
        Intent intent = new Intent(context, SettingCaikuBindActivity.class);
        // Read back in onCreate under the same key and appended as the phoneNumber query value.
        intent.putExtra("mobileNo", mobileNo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caiku_web);
        mobileNo = getIntent().getStringExtra("mobileNo");
        String host = MoEnvironment.getInstance().getCaikuHost();
        // String.valueOf turns a null host into the text "null"; the page path and the phone
        // number follow, and a missing extra is appended as "null" too.
        caiku_url = new StringBuilder(String.valueOf(host)).append("/fcs/pamo/epay.html?phoneNumber=")
                .append(mobileNo).toString();

        WebCommonFragment webCommonFragment = (WebCommonFragment) getFragmentManager()
                .findFragmentById(getContentId());
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (webCommonFragment == null) {
            webCommonFragment = new WebCommonFragment();
            Bundle fragmentParams = new Bundle();
            fragmentParams.putString("param_url", caiku_url);
            // The fragment gets the host with a trailing slash as param_host, next to the full
            // page address.
            fragmentParams.putString("param_host", new StringBuilder(String.valueOf(host)).append("/").toString());
            webCommonFragment.setArguments(fragmentParams);
            transaction.replace(getContentId(), webCommonFragment);
            // commitAllowingStateLoss lets the commit go through even after state was saved, at
            // the cost of losing it if that state is restored.
            transaction.commitAllowingStateLoss();
        }
        // Set outside the if so that a fragment found in the container also reports back to this
        // instance.
        webCommonFragment.setCallback(this);
    }

    @Override
    public int getContentId() {
        return R.id.content_pane;
    }

    @Override
    public void onChangeTitle(String title) {

    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void showMenu(String text, String tag) {
    }

    @Override
    public void hideMenu() {
    }

    @Override
    public void showcontactmenu() {
    }

    @Override
    public void hidecontactmenu() {
    }
}
