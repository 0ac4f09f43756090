/*
 * Shows a login screen with the server field filled from NetControl's current address. Pressing
 * the login button stores the typed address, logs in with the typed account and account type "1",
 * then opens MainActivity on success or shows the error message in a dialog on failure.
 * CoreContext is initialised once in onCreate and is given this activity again on each resume.
 * Start and stop are reported to the NBS state monitor.
 */
package com.daldelin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daldelin.R;
import com.daldelin.context.CoreContext;
import com.daldelin.net.NetControl;
import com.daldelin.net.fetch.OnFetchListener;
import com.daldelin.ui.view.dlg.DialogTool;
import com.daldelin.user.UserManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.ql.tool.DeviceTool;
import com.ql.tool.StringTool;

/**
 * 客户端
 * 
 */
@SuppressLint("DefaultLocale")
@NBSInstrumented
public class ClientActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client);
        // 初始化
        CoreContext.getInstance().init(this, ClientActivity.class);
        // 地址
        String address = NetControl.getInstance().getAddress();
        ((TextView) findViewById(R.id.server)).setText(address);

        // Pressing Enter in either the server or the name field hides the soft keyboard.
        DeviceTool.getInstance().hideInputMethodWhenPressEnter(this, findViewById(R.id.server));
        DeviceTool.getInstance().hideInputMethodWhenPressEnter(this, findViewById(R.id.name));
        findViewById(R.id.in).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String account = ((TextView) findViewById(R.id.name)).getText().toString();
                // 设置地址
                NetControl.getInstance().setAddress(((TextView) findViewById(R.id.server)).getText().toString());
                // 登陆
                String socketAccountType = "1";
                UserManager.getInstance().login(account, socketAccountType, new OnFetchListener() {

                    @Override
                    public void onFetchFinish(boolean isSuccess, final String errorMsg) {
                        if (isSuccess) {
                            // 启动主界面
                            Intent intent = new Intent(ClientActivity.this, MainActivity.class);
                            startActivity(intent);
                            // The server field is read again after MainActivity has been started.
                            // An address StringTool treats as null is not stored, so the address
                            // set before login stays.
                            String server = ((TextView) findViewById(R.id.server)).getText().toString();
                            if (!StringTool.isNull(server)) {
                                // 服务器地址不为空时保存
                                NetControl.getInstance().setAddress(server);
                            }
                        } else {
                            // On failure the dialog is posted through CoreContext's handler rather
                            // than shown directly from the callback.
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
        });
        // Moving focus to the root view keeps both text fields from taking focus when the screen
        // opens.
        findViewById(R.id.root).requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 设置Activity
        CoreContext.getInstance().setActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Before leaving, focus moves off the fields and the keyboard tied to the name field is
        // hidden.
        findViewById(R.id.root).requestFocus();
        DeviceTool.getInstance().visibleInputMethod(this, findViewById(R.id.name), false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the start to the NBS monitor after the framework's own onStart.
        NBSApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with activityStarted in onStart.
        NBSApplicationStateMonitor.getInstance().activityStopped();
    }
}
