/*
 * Logs in without a screen of its own when launched by another app. It reads "userName" and
 * "address" from the launching intent's extras, initialises CoreContext, makes this the current
 * activity and sets the network address. It then logs in with account type "1", starting
 * MainActivity on success or posting the error to a dialog on failure.
 */
package com.daldelin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.daldelin.context.CoreContext;
import com.daldelin.net.NetControl;
import com.daldelin.net.fetch.OnFetchListener;
import com.daldelin.ui.view.dlg.DialogTool;
import com.daldelin.user.UserManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 通过其他业务系统启动
 * 
 */
@NBSInstrumented
public class OpenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取参数
        Intent intent = getIntent();
        // The launching intent must carry extras, because getExtras returns null when there are
        // none. A missing key leaves account or address null.
        Bundle bundle = intent.getExtras();
        String account = bundle.getString("userName");
        String address = bundle.getString("address");
        // 初始化
        CoreContext.getInstance().init(this, ClientActivity.class);
        // 设置Activity
        CoreContext.getInstance().setActivity(this);
        // 设置地址
        NetControl.getInstance().setAddress(address);
        // 登陆
        String socketAccountType = "1";
        UserManager.getInstance().login(account, socketAccountType, new OnFetchListener() {

            @Override
            public void onFetchFinish(boolean isSuccess, final String errorMsg) {
                // The address from the extras is not stored a second time after success, unlike on
                // the login screen.
                if (isSuccess) {
                    // 启动主界面
                    Intent intent = new Intent(OpenActivity.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    // errorMsg is final so this Runnable can capture it.
                    CoreContext.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            DialogTool.instance.show(errorMsg, null, null, false, null, null);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        NBSApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with activityStarted in onStart, so the monitor sees each start matched by a
        // stop.
        NBSApplicationStateMonitor.getInstance().activityStopped();
    }
}
