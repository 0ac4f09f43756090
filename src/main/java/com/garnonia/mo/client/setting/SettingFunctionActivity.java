/*
 * Feature settings screen: a voice switch, an audio settings entry shown only when meetings are
 * enabled, notification settings, clearing IM records and cache, and logout. Preferences is taken
 * in onCreate and used by the switch listener. Logout and record clearing ask first, logout
 * through CommonDialog and clearing through PupDialog. The first item of PupDialog runs
 * clearImRecord as a background task that reports the result in a toast.
 */
package com.garnonia.mo.client.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.garnonia.mo.client.CommonDialog;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.util.FileUtils;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.PupDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * 个人中心 》 设置 〉 功能
 * <p>
 *
 *
 */
public class SettingFunctionActivity extends BackActivity {

    /**
     * 启动〉IM 〉设置 〉功能
     *
     * @param context
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, SettingFunctionActivity.class);
        context.startActivity(intent);
    }

    private Preferences preferences;

    private Switch voiceSwitch;

    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_function);

        preferences = Preferences.Factory.getInstance(this);

        voiceSwitch = (Switch) findViewById(R.id.xiaozhushou_switch);
        // The listener is removed before setChecked, so restoring the stored value does not write
        // it back, and is attached again afterwards.
        voiceSwitch.setOnCheckedChangeListener(null);
        voiceSwitch.setChecked(preferences.isVoiceSwichChecked());
        voiceSwitch.setOnCheckedChangeListener(voiceCheckedChangeListener);

        // The audio settings row is hidden unless meetings are enabled for the login.
        UiUtilities.setVisibilitySafe(findViewById(R.id.setting_audio_container), LoginStatusProxy.Factory.getInstance().isMettingEnable() ? View.VISIBLE : View.GONE);
    }

    private CompoundButton.OnCheckedChangeListener voiceCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            preferences.setVoiceSwichChecked(isChecked);
        }

    };

    /**
     * 退出
     *
     * @param view
     */
    public void onClickQuit(View view) {
        CommonDialog dialog = new CommonDialog(this);
        dialog.showNegativeButton(true);
        dialog.setTitle(getString(R.string.setting_quit));
        dialog.setMessage(getString(R.string.setting_quit_tips));
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button acts; any other button just closes the dialog.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        // The rebind flag is stored before quit runs; the event is reported after
                        // quit returns.
                        Preferences.Factory.getInstance(
                                SettingFunctionActivity.this).setRebindEnabled(true);
                        LoginStatusProxy.Factory.getInstance().quit(
                                SettingFunctionActivity.this);
                        // TA统计
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("退出",
                                LoginStatusProxy.Factory.getInstance().getUid());
                        MoTCAgent.onEvent(
                                SettingFunctionActivity.this,
                                "个人中心>设置", "退出", params);
                        break;
                    }
                }
            }

        });
        dialog.show();
    }

    /**
     * 音频管理
     *
     * @param view
     */
    public void onClickAudioSetting(View view) {
        SettingAudioActivity.actionStart(this);
    }

    /**
     * 新消息声音管理
     *
     * @param view
     */
    public void onClickNotifySetting(View view) {
        // Notification settings are opened for the current account id.
        long myAccountId = LoginStatusProxy.Factory.getInstance().getAccountId();
        NotifyCenterActivity.actionStart(this, myAccountId);

    }

    /**
     * 清除IM记录
     *
     * @param view
     */
    public void onClickClearImRecord(View view) {
        PupDialog d = new PupDialog(this);
        d.setPup(2,
                new PupDialog.PupEvent() {
                    @Override
                    public void onEventItemClick(PupDialog pupid, View item, int position) {
                        // Only the first item clears records; every other position does nothing.
                        if (position == 0) {
                            clearImRecord();
                        }
                    }
                });

        d.showAtLocation(getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void clearImRecord() {
        // The task and its toasts use the application context, so neither refers to the activity
        // once it closes.
        final Context context = getApplicationContext();
        final long accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
        // No tracker is passed, so the task is not tied to this activity's lifetime.
        new MoAsyncTask<Void, Void, Boolean>(null) {
            protected Boolean doInBackground(Void... params) {
                return ImController.getInstance(context).clearImRecord(accountId);
            }

            protected void onSuccess(Boolean result) {
                // The Boolean from clearImRecord chooses the success or the failure toast.
                if (result) {
                    Toast.makeText(context, R.string.setting_clear_im_record_successful,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.setting_clear_im_record_failed,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }.executeParallel();

    }

    public void onClickClearCache(View view) {
        LoginStatusProxy.Factory.getInstance().clearCache(this);
        // One toast is made lazily and reused, so repeated taps show it again instead of queueing
        // new ones; the cache is cleared on every tap.
        if (toast == null) {
            toast = Toast.makeText(this,
                    R.string.setting_clear_cache_successful,
                    Toast.LENGTH_LONG);
        }
        toast.show();
    }

    public void exportDb() {
        // Copies ims.db from the app's database directory to the root of external storage under
        // the same name; any failure is only logged.
        try {
            InputStream inputStream = new FileInputStream(
                    getDatabasePath("ims.db"));
            OutputStream outputStream = new FileOutputStream(new File(
                    Environment.getExternalStorageDirectory(), "ims.db"));
            FileUtils.copy(inputStream, outputStream);
        } catch (Exception e) {
            Logging.w("", e);
        }
    }
}
