/*
 * Shows the app's current version and the upgrade status, and offers the QR code page, the version
 * notes and the upgrade flow. onCreate binds the views, takes the shared UpgradeStatusProxy and
 * starts LoadVersionTask, whose result fills the current-version line. Between onStart and onStop
 * the observer is registered with the proxy. Every status it hears, plus the status read in
 * onStart, is posted to the handler, which redraws the update row on the main thread.
 * onClickUpdate reads the same status to choose between a new check and the upgrade screen, and
 * onDestroy cancels the version task through the tracker.
 */
package com.garnonia.mo.client.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.garnonia.mo.client.MoEnvironment;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.upgrade.UpgradeActivity;
import com.garnonia.mo.client.upgrade.UpgradeData;
import com.garnonia.mo.client.upgrade.UpgradeService;
import com.garnonia.mo.client.upgrade.UpgradeStatusProxy;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.client.util.UiUtilities;

import java.util.HashMap;

/**
 * 个人中心 》 关于〉IM
 * <p>
 * 
 */
public class SettingAboutActivity extends BackActivity {

    /**
     * The only what value the handler acts on; the observer wraps each upgrade status in a message
     * with this code.
     */
    protected static final int MSG_STATUS_CHANGE = 0x00;
    /**
     * Set in onCreate, which runs before onStart registers the observer and before the handler or
     * onClickUpdate can read it.
     */
    private UpgradeStatusProxy upgrade;
    /**
     * Holds LoadVersionTask so that onDestroy can cancel it through cancellAllInterrupt.
     */
    private MoAsyncTask.Tracker tracker;

    /**
     * 启动〉IM 〉关于
     * 
     * @param context
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, SettingAboutActivity.class);
        context.startActivity(intent);
    }

    private TextView currentVersionView;
    private TextView updateVersionView;
    private View updateContainer;

    private View updateIconView;

    /**
     * Created on the thread that builds the activity, so status changes reported from any thread
     * are applied to the views on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STATUS_CHANGE: {
                    // Defaults are thin text colour, hidden red dot, no arrow and a row that
                    // cannot be clicked; only statuses 4, 5 and 6 change them.
                    int resId = R.color.text_thin;
                    int visible = View.GONE;
                    Drawable arrow = null;
                    updateContainer.setClickable(false);
                    // obj is the boxed int from onStatusChange, read back through its string form,
                    // so Integer 4 becomes "4" and then 4.
                    int status = Integer.parseInt(msg.obj.toString());
                    // Status 1 only shows the fetching text and keeps every default.
                    if (status == 1) {
                        updateVersionView
                                .setText(R.string.setting_about_version_fetching);
                    } else if (status == 5) {
                        // Status 5 shows the failure text and makes the row clickable with an
                        // arrow, so onClickUpdate can start a new check.
                        updateVersionView
                                .setText(R.string.setting_about_version_check_failed);
                        updateContainer.setClickable(true);
                        arrow = getResources().getDrawable(R.drawable.ic_more);
                    } else if (status == 4
                            || status == 6) {
                        // Statuses 4 and 6 name the new version and switch on the orange text, the
                        // red dot and the arrow.
                        updateVersionView.setText(getString(
                                R.string.setting_about_has_new_version,
                                upgrade.getNewVersion()));
                        // 显示左侧红点
                        resId = R.color.text_orange;
                        visible = View.VISIBLE;
                        updateContainer.setClickable(true);
                        arrow = getResources().getDrawable(R.drawable.ic_more);
                    } else {
                        // Every other status, for example 0 or 2, shows the up-to-date text with
                        // the defaults.
                        updateVersionView
                                .setText(R.string.setting_about_version_new);
                    }

                    // Applied after the branches so each message resets the dot, the colour and
                    // the arrow, whatever the previous status set.
                    UiUtilities.setVisibilitySafe(updateIconView, visible);
                    updateVersionView
                            .setTextColor(getResources().getColor(resId));
                    updateVersionView.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, arrow, null);

                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);

        updateContainer = findViewById(R.id.update_container);
        currentVersionView = (TextView) findViewById(R.id.current_version);
        updateVersionView = (TextView) findViewById(R.id.update_version);
        updateIconView = findViewById(R.id.update_icon);


        // Must exist before onStart, which registers the observer on it.
        upgrade = UpgradeStatusProxy.Factory.getInstance();

        tracker = new MoAsyncTask.Tracker();
        // Reads the package info off the main thread; the text reaches the view through onSuccess.
        new LoadVersionTask(tracker).executeParallel();
    }

    public void onClickQrcode(View view) {
        SettingQRCodeActivity.actionStart(this);
        // TA统计点
        HashMap<String, String> params = new HashMap<String, String>();
        // The user id is sent as the value of the event parameter.
        params.put("二维码",
                LoginStatusProxy.Factory.getInstance().getUid());
        MoTCAgent.onEvent(SettingAboutActivity.this,
                "个人中心>关于>二维码", "二维码", params);
    }

    public void onClickVersion(View view) {
        VersionTipActivity.actionStart(this);
        // TA统计点
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("最新版本说明",
                LoginStatusProxy.Factory.getInstance().getUid());
        MoTCAgent.onEvent(SettingAboutActivity.this,
                "个人中心>关于>最新版本说明", "最新版本说明", params);
    }

    /**
     * Only onStatusChange acts; download status and progress are ignored on this screen.
     */
    private UpgradeStatusProxy.Observer observer = new UpgradeStatusProxy.Observer() {
        public void onDownStatusChange(int downStatus) {

        };

        public void onStatusChange(int status) {
            // The status is boxed into obj and parsed back in handleMessage.
            handler.sendMessage(handler.obtainMessage(MSG_STATUS_CHANGE, status));
        };

        public void onProgress(int progress) {

        };
    };

    protected void onStart() {
        super.onStart();
        upgrade.addObserver(observer);
        // Pushes the current status once, so the row is correct before any change arrives.
        observer.onStatusChange(upgrade.getStatus());
    };

    protected void onStop() {
        super.onStop();
        // Paired with addObserver in onStart, so no new status is posted while the activity is
        // stopped.
        upgrade.removeObserver(observer);
    };

    private class LoadVersionTask extends MoAsyncTask<Void, Void, String> {
        public LoadVersionTask(MoAsyncTask.Tracker tracker) {
            super(tracker);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Builds versionName followed by getAppendString, then versionCode in brackets when
            // isStg is true, so versionCode 30 adds "(30)".
            StringBuilder text = new StringBuilder(50);
            try {
                PackageInfo info = getPackageManager().getPackageInfo(
                        getPackageName(), 0);
                text.append(info.versionName);
                text.append(MoEnvironment.getInstance().getAppendString());

                if (MoEnvironment.getInstance().isStg()) {
                    text.append("(").append(info.versionCode).append(")");
                }
            } catch (PackageManager.NameNotFoundException e) {
                // 不应该出现
                Logging.w("failed to load version name.", e);
            }
            // If the package lookup throws, only what was appended before the failure is returned.
            return text.toString();
        }

        @Override
        protected void onSuccess(String result) {
            // The version text fills the placeholder of setting_about_version2.
            currentVersionView.setText(getString(
                    R.string.setting_about_version2, result));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tracked LoadVersionTask so its result does not reach the views of a destroyed
        // activity.
        tracker.cancellAllInterrupt();
    }

    /*
     * 检查更新
     */
    public void onClickUpdate(View view) {
        // When upgrade data is stored, its userCanceled flag is cleared and saved back before the
        // status is acted on.
        UpgradeData data = upgrade.getUpgradeData(this);
        if (data != null) {
            data.userCanceled = false;
            upgrade.saveUpgradeData(this, data);
        }
        int status = upgrade.getStatus();
        // Status 5 starts a new check through UpgradeService, 4 opens UpgradeActivity, and 6 is
        // first stored as 4 and then opens it; other statuses do nothing, but the event below is
        // still reported.
        if (status == 5) {
            UpgradeService.actionCheck(getApplicationContext());
        } else if (status == 4) {
            doit();
        } else if (status == 6) {
            // Storing 4 first leaves the proxy in the same state as the plain 4 branch when the
            // upgrade screen opens.
            upgrade.setStatus(4);
            doit();
        }
        // TA统计点
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("版本更新",
                LoginStatusProxy.Factory.getInstance().getUid());
        MoTCAgent.onEvent(SettingAboutActivity.this, "个人中心>关于>版本更新",
                "版本更新", params);
    }

    private void doit() {
        UpgradeActivity.actionStart(this);
    }
}
