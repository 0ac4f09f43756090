/*
 * Safe-settings screen that keeps three options in sync with stored state: a lock pattern, a
 * face-recognition login and a CGZ push-message switch, plus a stealth mode shown only while a
 * pattern is set. onCreate reads Preferences, LockPatternUtils and LoginStatusProxy into the
 * switches. Each switch listener then either starts a sub-activity, whose result comes back
 * through onActivityResult and re-syncs the switches, or starts a background task. Pattern lock
 * and face login are kept mutually exclusive. Turning CGZ off first needs an account password
 * check in validate, after which PushMessageSwitchTask updates the server and reloads the switch.
 */
package com.garnonia.mo.client.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.VerifyDialog;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.im.CommonProgressDialog;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.MessagingExceptionParser;
import com.garnonia.mo.client.net.pojo.VerifyADRequest;
import com.garnonia.mo.client.net.pojo.VerifyADResult;
import com.garnonia.mo.client.pattern.CloseConfirmLockPattern;
import com.garnonia.mo.client.pattern.LockPatternUtils;
import com.garnonia.mo.client.pattern.ModifyConfirmLockPattern;
import com.garnonia.mo.client.pattern.SettingChooseLockPattern;
import com.garnonia.mo.client.util.Digest;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.UiUtilities;

/**
 * 安全设置
 *
 */
public class SettingSafeActivity extends BackActivity {

    /**
     * Request codes that onActivityResult uses to tell which sub-activity returned, so each value
     * must stay distinct.
     */
    protected static final int REQUEST_CODE_CHOOSE_PATTERN = 1;

    protected static final int REQUEST_CODE_CLOSE_PATTERN = 2;

    protected static final int REQUEST_CODE_MODIFY_PATTERN = 3;

    protected static final int REQUEST_CODE_CHOOSE_PERSION_FACE = 4;

    /** 手势相关 */
    private View lockModifyContainer;
    /**
     * Row holding the stealth switch; shown only while a lock pattern is enabled, and hidden again
     * when face login is stored as on.
     */
    private View lockStealthContainer;
    private Switch lockView;
    private Switch stealthView;
    private LockPatternUtils lockPatternUtils;
    /**
     * Holds the stealth, face-login, htrz and face-passed flags that the switches mirror.
     */
    private Preferences preferences;

    /** CGZ 推送开关 */
    private Switch wageSwitch;


    /** 人脸识别 */
    private Switch pFaceSwitch;
    /**
     * Row for htrzSwitch; every path in this class sets it to GONE, so it is never shown from
     * here.
     */
    private View lockHtrzContainer;
    private Switch htrzSwitch;


    /**
     * Blocking dialog shown while validate runs; a new one is built only when none is currently
     * showing.
     */
    private ProgressDialog pd;

    /**
     * Handed to the MoAsyncTask created in validate; PushMessageSwitchTask is built with null
     * instead.
     */
    private MoAsyncTask.Tracker tracker;


    public static void actionStart(Context context) {
        Intent intent = new Intent(context, SettingSafeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        tracker = new MoAsyncTask.Tracker();
        super.onCreate(savedInstanceState);
        lockPatternUtils = new LockPatternUtils(getApplicationContext());
        setContentView(R.layout.activity_setting_safe);
        preferences = Preferences.Factory.getInstance(this);
        initViews();
        // Order matters: setPatternCheckStatus runs first and, if a pattern is enabled, clears the
        // face-login preference, so setPFaceStatus then reads false and the pattern wins when both
        // were stored as on. At this point pFaceSwitch has no listener yet, so unchecking it
        // starts nothing.
        setPatternCheckStatus();
        setInStealthMode(preferences.isStealthEnabled());
        loadSettingData();

        setPFaceStatus();

    }

    private void initViews() {
        lockModifyContainer = (View) findViewById(R.id.lock_modify_container);
        lockStealthContainer = (View) findViewById(R.id.lock_stealth_container);
        lockView = (Switch) findViewById(R.id.lock);
        stealthView = (Switch) findViewById(R.id.lock_stealth_mode);
        wageSwitch = (Switch) findViewById(R.id.switch_cgz);

        lockHtrzContainer = (View) findViewById(R.id.lock_htrz_container);
        pFaceSwitch = (Switch) findViewById(R.id.switch_persion_face);
        htrzSwitch = (Switch) findViewById(R.id.lock_htrz_switch);

    }

    private void loadSettingData() {
        LoginStatusProxy instance = LoginStatusProxy.Factory.getInstance();
        // The listener is detached while the stored value is applied so that restoring the switch
        // neither opens the verify dialog nor starts a switch task; the same detach, set, reattach
        // order is used for the other switches.
        wageSwitch.setOnCheckedChangeListener(null);
        wageSwitch.setChecked(instance.isCgzOn());
        wageSwitch.setOnCheckedChangeListener(wageSwithChangeListener);
    }

    /**
     * Applies one face-login state to both switches and the three related preferences; reached
     * with false when the user turns face login off.
     */
    private void setPFaceStatusMode(boolean isChecked) {
        pFaceSwitch.setChecked(isChecked);
        htrzSwitch.setChecked(isChecked);
        preferences.setPersionFaceEnabled(isChecked);
        preferences.setHtrzEnabled(isChecked);
        //清除退出的时候人脸识别登陆验证的结果
        preferences.setPFacePassed(isChecked);
        UiUtilities.setVisibilitySafe(lockHtrzContainer, View.GONE);
    }

    private void setPFaceStatus() {
        // 先要移除监听，再设置状态
        boolean isStart = preferences.isPersionFaceEnabled();
        pFaceSwitch.setOnCheckedChangeListener(null);
        pFaceSwitch.setChecked(isStart);
        pFaceSwitch.setOnCheckedChangeListener(checkedPFaceListener);

        htrzSwitch.setOnCheckedChangeListener(null);
        // htrzSwitch is only re-bound here, never set from a stored value, and its listener does
        // nothing.
        htrzSwitch.setOnCheckedChangeListener(checkedHtrzListener);

        UiUtilities.setVisibilitySafe(lockHtrzContainer, View.GONE);

        // 开启人脸识别后，取消手势密码
        if (isStart) {
            lockPatternUtils.clearLockPattern();
            lockView.setChecked(!isStart);
            UiUtilities.setVisibilitySafe(lockStealthContainer, View.GONE);

        }
    }

    private void setPatternCheckStatus() {
        boolean isEnable = lockPatternUtils.isLockPatternEnabled();
        lockView.setOnCheckedChangeListener(null);
        lockView.setChecked(isEnable);
        lockView.setOnCheckedChangeListener(checkedChangeListener);

        stealthView.setOnCheckedChangeListener(null);
        stealthView.setOnCheckedChangeListener(stealthCheckedChangeListener);

        UiUtilities.setVisibilitySafe(lockModifyContainer, isEnable ? View.VISIBLE : View.GONE);
        UiUtilities.setVisibilitySafe(lockStealthContainer, isEnable ? View.VISIBLE : View.GONE);

        // 开启手势登录后，取消人脸识别
        if (isEnable) {
            // When pFaceSwitch already has its listener (calls from onActivityResult) and was
            // checked, this uncheck runs setPFaceStatusMode(false), which also clears the htrz and
            // face-passed flags; if it was already off, the Switch fires nothing.
            pFaceSwitch.setChecked(false);
            preferences.setPersionFaceEnabled(false);

        }
    }

    private void setInStealthMode(boolean isEnable) {
        stealthView.setChecked(isEnable);
        // Every change made through here is written straight to Preferences, so the stored flag
        // follows the switch.
        preferences.setStealthEnabled(isEnable);
    }

    // region -- 以下用户点击事件

    public void onClickModifyLock(View view) {
        // A successful confirmation comes back to onActivityResult, which then opens the pattern
        // chooser to set a new pattern.
        Intent intent = new Intent(this, ModifyConfirmLockPattern.class);
        startActivityForResult(intent, REQUEST_CODE_MODIFY_PATTERN);
    }

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The stored state is checked before acting, so a programmatic setChecked that already
            // matches it opens no screen; the switch itself is corrected later in
            // onActivityResult.
            if (isChecked) {
                if (!lockPatternUtils.isLockPatternEnabled()) {
                    Intent intent = new Intent(SettingSafeActivity.this,
                            SettingChooseLockPattern.class);
                    startActivityForResult(intent, REQUEST_CODE_CHOOSE_PATTERN);
                }
            } else {
                if (lockPatternUtils.isLockPatternEnabled()) {
                    Intent intent = new Intent(SettingSafeActivity.this,
                            CloseConfirmLockPattern.class);
                    startActivityForResult(intent, REQUEST_CODE_CLOSE_PATTERN);
                }
            }

        }
    };

    /*
     * CGZ 开关状态改变，关闭时需要先验证账号密码
     */
    private CompoundButton.OnCheckedChangeListener wageSwithChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only turning the switch off needs a password, and only while LoginStatusProxy
            // reports CGZ on; otherwise the uncheck does nothing.
            if (!isChecked) {
                LoginStatusProxy instance = LoginStatusProxy.Factory.getInstance();
                if (instance.isCgzOn()) {
                    final VerifyDialog verifyDialog = new VerifyDialog(SettingSafeActivity.this);
                    verifyDialog.showCancelButton(true);
                    verifyDialog.setTitle(getString(R.string.verify_ad_title));
                    verifyDialog.setMessage(getString(R.string.verify_ad_message));
                    verifyDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    UiUtilities.hideInputMethod(verifyDialog);
                                    String umId = instance.getUid();
                                    String password = verifyDialog.getVerifyPassword();
                                    // An empty password shows an error in the dialog and sends no
                                    // request.
                                    if (TextUtils.isEmpty(password)) {
                                        verifyDialog.setError(getString(R.string.verify_ad_error_hint));
                                    } else {
                                        validate(isChecked, verifyDialog, umId, password);
                                    }
                                    break;
                                default:
                                    //恢复数据
                                    loadSettingData();
                                    break;
                            }
                        }
                    });
                    verifyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            //恢复数据
                            loadSettingData();
                        }
                    });
                    verifyDialog.show();
                }
            } else {
                // The task flag is the inverse of the switch: turning on passes false, which makes
                // the task call pushMessageSwitchAdd, while validate passes true, which calls
                // pushMessageSwitchRemove.
                new PushMessageSwitchTask(SettingSafeActivity.this, "CGZ", isChecked ? false : true).executeParallel();
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener stealthCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setInStealthMode(isChecked);
        }
    };

    private CompoundButton.OnCheckedChangeListener checkedPFaceListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Turning on changes no preference here; on return onActivityResult calls
            // setPFaceStatus, which resets the switch from the stored face-login flag, so it falls
            // back to off unless that flag is on by then.
            if (isChecked) {
                // 开启时先去录入人脸
                Intent intent = new Intent(SettingSafeActivity.this, BuildPersionFaceActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_PERSION_FACE);
            } else {
                // Turning off needs no enrollment, so both switches and the stored flags are
                // cleared at once.
                setPFaceStatusMode(isChecked);
            }

        }

    };

    private CompoundButton.OnCheckedChangeListener checkedHtrzListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    };

    // endregion

    // region 回调处理相关
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever the result code, lockView is re-read from LockPatternUtils afterwards, so a
        // cancelled confirmation leaves the switch checked again.
        if (requestCode == REQUEST_CODE_CLOSE_PATTERN) {
            if (resultCode == RESULT_OK) {
                // 验证成功了， 清除保存的密码。
                lockPatternUtils.clearLockPattern();
            }
            setPatternCheckStatus();
        } else if (requestCode == REQUEST_CODE_CHOOSE_PATTERN) {
            // Re-syncs lockView and the stealth rows with whatever LockPatternUtils now reports,
            // whether or not a pattern was saved.
            setPatternCheckStatus();
            setInStealthMode(preferences.isStealthEnabled());

        } else if (requestCode == REQUEST_CODE_MODIFY_PATTERN) {
            if (resultCode == RESULT_OK) {
                // 验证成功后修改
                Intent intent = new Intent(this, SettingChooseLockPattern.class);
                // Reuses the choose request code, so the new pattern is handled like a first-time
                // setup.
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_PATTERN);
            }
        } else if (requestCode == REQUEST_CODE_CHOOSE_PERSION_FACE) {
            // 先要移除监听，再设置状态
            setPFaceStatus();
        }
    }
    // endregion

    private void validate(final boolean isChecked, final VerifyDialog dialog, final String umId, final String password) {
        // Called only from the CGZ listener's positive button, so isChecked is always false here
        // and a passed check turns the push switch off.
        final Context activity = SettingSafeActivity.this;
        new MoAsyncTask<Void, Void, VerifyADResult>(tracker) {
            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected VerifyADResult doInBackground(Void... params) {
                VerifyADResult verifyADResult = new VerifyADResult();
                try {
                    VerifyADRequest verifyADRequest = new VerifyADRequest();
                    verifyADRequest.setUmAccount(umId);
                    // The password is RSA-encrypted through Digest before it is sent; the account
                    // id goes as is.
                    verifyADRequest.setUmPassword(Digest.encryptWithRsa(activity, password));
                    verifyADResult = MessagingControllerImpl.getInstance(activity).verifyAD(verifyADRequest);
                } catch (Exception e) {
                    Logging.w("", e);
                }

                return verifyADResult;
            }

            @Override
            protected void onSuccess(VerifyADResult result) {
                hideProgress();
                // 400100: 验证成功, 400105: 验证失败, 400106: 使用服务端返回的提示
                if (result.getResultCode() == 400100) {
                    Toast.makeText(activity, activity.getString(R.string.verify_ad_successful), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    // checked is true here, so the task removes the switch on the server.
                    new PushMessageSwitchTask(SettingSafeActivity.this, "CGZ", isChecked ? false : true).executeParallel();
                } else if (result.getResultCode() == 400105) {
                    // On every failure path the dialog stays open with its hint view, so the user
                    // can retry; codes other than the three known ones get the generic failure
                    // text.
                    dialog.showMessageHintView(true);
                    Toast.makeText(activity, activity.getString(R.string.verify_ad_failure), Toast.LENGTH_SHORT).show();
                } else if (result.getResultCode() == 400106) {
                    dialog.showMessageHintView(true);
                    Toast.makeText(activity, result.getResultMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    dialog.showMessageHintView(true);
                    Toast.makeText(activity, activity.getString(R.string.verify_ad_failure), Toast.LENGTH_SHORT).show();
                }
            }
        }.executeParallel();

    }

    private void showProgress() {
        // Checking isShowing keeps repeated calls during one request from stacking dialogs.
        if (pd == null || !pd.isShowing()) {
            pd = new ProgressDialog(this);
            pd.setCancelable(false);
            pd.setMessage(getString(R.string.verify_ad_loading));
            pd.show();
        }
    }

    private void hideProgress() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * Background task that adds or removes the push-message switch named by sysName on the server,
     * shows a progress dialog meanwhile and reports the outcome by toast.
     */
    private class PushMessageSwitchTask extends MoAsyncTask<Void, Void, String> {
        private CommonProgressDialog pd;

        private Context context;

        /**
         * true makes doInBackground remove the switch, false makes it add it.
         */
        private boolean checked;

        private String sysName;

        public PushMessageSwitchTask(Context context, String sysName, boolean checked) {
            // Built with no tracker, unlike the task in validate.
            super(null);
            this.context = context;
            this.sysName = sysName;
            this.checked = checked;
        }

        @Override
        protected void onPreExecute() {
            pd = new CommonProgressDialog(context);
            pd.setMessage(context.getString(R.string.setting_notify_synchro_doing));
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                if (checked) {
                    MessagingControllerImpl.getInstance(context).pushMessageSwitchRemove(sysName);
                } else {
                    MessagingControllerImpl.getInstance(context).pushMessageSwitchAdd(sysName);
                }

                // null signals success to onSuccess; a MessagingException is turned into a
                // readable message instead.
                return null;
            } catch (MessagingException e) {
                return new MessagingExceptionParser(e).getErrorMessage(context);
            }
        }

        @Override
        protected void onSuccess(String result) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (result == null) {
                LoginStatusProxy instance = LoginStatusProxy.Factory.getInstance();
                // Records the task's own flag, not the switch state, under the system name in
                // LoginStatusProxy.
                instance.setSwitchValue(sysName, checked);
                Toast.makeText(context, R.string.setting_notify_synchro_successful, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
            }

            // Runs after success and failure alike, so after a failed request the switch snaps
            // back to the state LoginStatusProxy reports.
            loadSettingData();
        }
    }

}
