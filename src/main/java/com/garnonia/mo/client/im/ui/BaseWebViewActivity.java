package com.garnonia.mo.client.im.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.WebActivityCallback;
import com.garnonia.mo.client.fragment.BackAvailable;
import com.garnonia.mo.client.fragment.WebCommonFragment;

import java.net.MalformedURLException;
import java.net.URL;

@NBSInstrumented
public class BaseWebViewActivity extends Activity implements WebActivityCallback.Callback{

    private String url;



    public static void actionStart(Context context,String url){
        Intent intent = new Intent(context,BaseWebViewActivity.class);
        intent.putExtra("url",url);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wlt_web);
        url = getIntent().getStringExtra("url");
        // If the URL cannot be parsed, the stack trace is printed and no fragment is added, so the
        // screen stays empty.
        try {
            URL u = new URL(url);
            String host = u.getHost();
            String protocol = u.getProtocol();
            int port = u.getPort();
            StringBuilder sb = new StringBuilder();
            sb.append(protocol).append("://").append(host);
            // getPort returns -1 when the URL names no port, and then the port part is left out of
            // the base address.
            if (port != -1) {
                sb.append(":").append(port);
            }
            sb.append("/");
            String path = sb.toString();
            // A fragment already restored into the container is reused; a new one is created and
            // added only when none is there.
            WebCommonFragment fragment = (WebCommonFragment) getFragmentManager().findFragmentById(getContentId());
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (fragment == null) {
                fragment = new WebCommonFragment();
                Bundle args = new Bundle();
                args.putString("param_url", url);
                args.putString("param_host", path);
                fragment.setArguments(args);   
                ft.replace(getContentId(), fragment);
                ft.commitAllowingStateLoss();
            }
            // The callback is set in both cases, because a restored fragment does not get its
            // callback back on its own.
            fragment.setCallback(this);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public int getContentId(){
        return R.id.content_pane;
    }


    public void onClickHome(View view){
        finish();
    }

    /**
     * Refresh reaches the fragment only if it implements BackAvailable; otherwise the tap does
     * nothing.
     */
    public void onClickRefresh(View view){
        Fragment f = getFragmentManager().findFragmentById(getContentId());
        if (f != null && f instanceof BackAvailable) {
            ((BackAvailable)f).wltToRefresh();
        }
    }



    /**
     * Title changes and the menu show and hide requests from the page are ignored on this screen.
     */
    @Override
    public void onChangeTitle(String title) {

    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void showMenu(String regex, String callback) {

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
