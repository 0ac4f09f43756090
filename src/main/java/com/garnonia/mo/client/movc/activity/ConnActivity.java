/*
 * Shows the connecting screen for a single call: either an outgoing call still ringing at the far
 * end, or an incoming call the user can accept or reject. onCreate reads the call handle, number,
 * mode and flags from the launching Intent extras, fills the views, starts the ring and registers
 * for call events; onDestroy stops the ring and unregisters. onMfwEvent acts only on events for
 * the same call handle. A connected event hands the handle to InConferActivity, and a closed event
 * finishes the screen, with a delay and message that depend on call direction and elapsed time.
 * Connect and close also send an analytics event keyed on the dialed number's type and on whether
 * the dial came from recent calls.
 */
package com.garnonia.mo.client.movc.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.mo.client.MainApplication;
import com.garnonia.mo.client.NotificationController;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BaseActivity;
import com.garnonia.mo.client.lock.LockManager;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.movc.MeetingStausProxy;
import com.garnonia.mo.client.movc.PowerDeviceManager;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.DisplayName;
import com.garnonia.mo.client.net.pojo.RpadInfo;
import com.garnonia.mo.client.util.CommonUtilities;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.client.util.MoUtilites;
import com.garnonia.mo.client.util.UiUtilities;
import com.rallavex.mfw.sdk.PLCM_MFW_CallHandle;
import com.rallavex.mfw.sdk.PLCM_MFW_CoreHandle;
import com.rallavex.mfw.sdk.PLCM_MFW_Event;
import com.zennevio.nst.movc.MCall;
import com.zennevio.nst.movc.MDevice;
import com.zennevio.nst.movc.app.MovcApplication;
import com.zennevio.nst.movc.plus.MovcAppEvent;

import java.util.HashMap;

/**
 * “正在连接”界面；
 * 
 * <p>
 * 包括呼出（正在呼叫）和接收呼入电话（接听、拒绝）
 */
public class ConnActivity extends BaseActivity implements
        MovcApplication.OnMovcEventListener, View.OnClickListener {

    public static final String TAG = ConnActivity.class.getSimpleName();
    /**
     * Only located and hidden in initPreview; it is never started on this screen.
     */
    private Chronometer chronometer;

    /**
     * localSipNum shows the logged-in user's cornet, callingSip the remote party's name or number,
     * and callingInfo a status line.
     */
    private TextView localSipNum, callingSip, callingInfo;
    private Button rejectBtn, acceptBtn, hangupBtn;

    /**
     * Exactly one of these two layouts is made visible in onCreate, chosen by mIsOutcomeCall.
     */
    private LinearLayout intcallLayout, outcallLayout;
    // 会议系统相关
    private PLCM_MFW_CallHandle mCurrentCall = null;
    /**
     * Created lazily; go through getMDeviceInstance so the ring is stopped on the same device
     * object that started it.
     */
    private MDevice mDev;
    /**
     * Drives the layout choice, the close-event timing and whether the incoming-call notification
     * is posted.
     */
    boolean mIsOutcomeCall = false;// 是否为呼出电话
    private boolean isMeeting; // 会议邀请来电
    /**
     * Taken from the "callName" extra; the statistics methods call startsWith on it, so it must be
     * non-null by the time a call connects or closes.
     */
    private String mCallUri;
    private boolean mCallModeVideo = true;
    /**
     * Baseline for the whole seconds elapsed that onMfwEvent computes when the call closes.
     */
    private long mStartTime = 0;
    private NotificationController mController;

    /**
     * Created with the activity on the main thread, so the runnables posted on the close event run
     * on the UI thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Shared by both close runnables, so at most one timeout or unreachable message is shown.
     */
    private boolean isFirstShow = true;// 防止多次弹出Toast

    /**
     * One-second unit; an outgoing call that closes without timing out waits 5 * 1000 = 5000 ms
     * before the screen finishes.
     */
    private static long DELAYMILLIS = 1000;

    /**
     * The raw extra value is kept so it can be copied unchanged into the notification's resume
     * intent.
     */
    private int mCallMode;
    /**
     * Keeps the mobile-network warning from reappearing each time the window regains focus.
     */
    private boolean hasShowFlag;// 判断是否已经显示过Toast消息
    /**
     * Read and reset on the closed event to choose the end-call or failure statistic; the
     * double-back exit and the login-status exits do not set it, so those closes count as
     * failures.
     */
    private boolean isClickedEndBtn;// 判断电话是否按从结束按钮挂断
    /**
     * When true, each statistic is sent a second time under the recent-calls category.
     */
    private boolean isFromHistory;
    /**
     * Window in milliseconds in which a second back press ends the call.
     */
    private long waitTime = 2000;
    private long touchTime = 0;// 上次按返回键的时间

    /**
     * When this is empty and the number is a SIP number, the name is looked up in the background
     * by SearchNameAsyncTask.
     */
    private String displayName = "";// 呼出电话时，呼叫方显示的姓名

    /**
     * Sets up the screen from the Intent extras, starts the ring and either shows the accept and
     * reject controls or the outgoing controls; with auto-answer on, an incoming call is answered
     * and the screen closes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_conn);
        mController = NotificationController.getInstance(this);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The value read is the stream's maximum, so the music stream is raised to full volume
        // before the ring starts.
        int current = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
        mStartTime = System.currentTimeMillis();
        Log.e("nzm","电话开始时间："+mStartTime);
        Preferences preferences = Preferences.Factory.getInstance(this);
        Bundle bundle = getIntent().getExtras();

        try {
            // 外部来电判断，单人通话时有效
            mIsOutcomeCall = bundle.getBoolean("IsOutcomeCall", false);
            // 是否从最近通话拨号进入
            isFromHistory = bundle.getBoolean("isFromHistory", false);
            mCallUri = bundle.getString("callName");
            mCurrentCall = (PLCM_MFW_CallHandle) bundle
                    .getSerializable("callInstance");
            mCallMode = bundle.getInt("callMode");
            // 定义为 {0:视频/1:音频}
            mCallModeVideo = (mCallMode == 0);
            displayName = bundle.getString("displayName", "");
            // Only the value 1 marks a meeting invitation; a missing extra reads as 0 and gives
            // false.
            isMeeting = bundle.getInt("isMeeting") == 1 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, " error in connActivity.", Toast.LENGTH_SHORT)
                    .show();
            finish();
        }
        // initViews must run before initShowInfos and before the visibility changes below, because
        // they use the view fields it assigns.
        initViews();
        initPreview();
        initShowInfos();
        initBtns();

        MovcApplication.addMovcEventListener(this);

        // 查询显示名称
        if (MoUtilites.isSipNumBer(mCallUri) && displayName.isEmpty()) {
            new SearchNameAsyncTask(mCallUri).execute();
        } else {
            MeetingStausProxy.Factory.getInstance().setCallName(displayName);
        }
        // The ring plays for both directions and keeps going until answerCall or onDestroy calls
        // stopRing.
        getMDeviceInstance().startRing(getResources().getAssets(),
                "ring/incoming.wav", true, 800);
        if (!mIsOutcomeCall) {
            outcallLayout.setVisibility(View.GONE);
            intcallLayout.setVisibility(View.VISIBLE);
            if (isMeeting) {
                callingInfo.setText(getString(R.string.meeting_pingan_name));
            } else {
                callingInfo.setText(mCallUri
                        + getString(R.string.meeting_calling_invite));
            }
            boolean autoAnswer = preferences.getAutoAnswer();
            if (!mIsOutcomeCall && autoAnswer) {
                // answerCall takes an is-audio flag, so the video flag is negated; with callMode 1
                // the call is answered as audio.
                answerCall(!mCallModeVideo);
                finish();
            }
        } else {
            callingInfo.setText(getString(R.string.meeting_calling));
            outcallLayout.setVisibility(View.VISIBLE);
            intcallLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Hides the call timer and its container for as long as this screen shows.
     */
    private void initPreview() {
        chronometer = (Chronometer) findViewById(R.id.call_time_id);
        LinearLayout chronLayout = (LinearLayout) findViewById(R.id.chronometer_layout);
        UiUtilities.setVisibilitySafe(chronometer, View.INVISIBLE);
        UiUtilities.setVisibilitySafe(chronLayout, View.INVISIBLE);
    }

    private void initBtns() {

    }

    /**
     * Binds the views and routes all three buttons to onClick, which tells them apart by view id.
     */
    private void initViews() {
        localSipNum = (TextView) findViewById(R.id.local_sip_num);
        intcallLayout = (LinearLayout) findViewById(R.id.layout_incomming_calling_id);
        outcallLayout = (LinearLayout) findViewById(R.id.layout_outcoming_calling_id);
        callingSip = (TextView) findViewById(R.id.connecting_sip_tv);
        callingInfo = (TextView) findViewById(R.id.connecting_info);
        rejectBtn = (Button) findViewById(R.id.reject_id);
        acceptBtn = (Button) findViewById(R.id.accept_id);
        hangupBtn = (Button) findViewById(R.id.hangup_id);
        rejectBtn.setOnClickListener(this);
        acceptBtn.setOnClickListener(this);
        hangupBtn.setOnClickListener(this);
    }

    /**
     * Shows the local cornet when login info is present, then picks the remote label: the supplied
     * name is used only on outgoing calls when it is non-empty and is not the unknown-number
     * string; otherwise a meeting invitation shows fixed text, and anything else shows the raw
     * number. An incoming non-meeting call that carries a name therefore still shows its number
     * here.
     */
    private void initShowInfos() {
        RpadInfo rpadinfo = LoginStatusProxy.Factory.getInstance()
                .getRpadInfo();
        if (null != rpadinfo) {
            localSipNum.setText(rpadinfo.getCornet());
        }

        if (!displayName.isEmpty() && mIsOutcomeCall&&!displayName.equals(getString(R.string.meeting_unknow_sip))) {
            callingSip.setText(displayName);
        } else if (isMeeting) {
            callingSip.setText(getString(R.string.meeting_pingan_invite));
        } else {
            callingSip.setText(mCallUri);
        }

    }

    /**
     * Wraps the core handle from MovcApplication once and reuses that MDevice for every later ring
     * call.
     */
    private MDevice getMDeviceInstance() {
        if (mDev == null) {
            PLCM_MFW_CoreHandle lhandle = MovcApplication.mInstance();
            mDev = new MDevice(lhandle);
        }
        return mDev;
    }

    /**
     * Called for every call event, not only this call's; the handle comparisons below drop events
     * for other calls.
     */
    @Override
    public void onMfwEvent(MovcAppEvent userAppEvent) {
        PLCM_MFW_Event event = userAppEvent.getEvent();
        int evType = event.GetEventType();
        Log.d(TAG, "[ConnActivity] enter onMfwEvent\n");
        // 事件类型 13、12：进入会议界面
        if (evType == 13 || evType == 12) {
            if (!mCurrentCall.equals(event.GetCallHandle())) {
                return;
            }
            // The connected flag is set before the conference screen is started.
            MainApplication.isConnect = true;
            {
                Intent intent = new Intent(this, InConferActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("callInstance", event.GetCallHandle());
                bundle.putString("callName", event.GetCallerDisplayName());
                // Re-encodes the mode as 0 for video and 1 for audio, the same convention onCreate
                // reads.
                bundle.putInt("callMode", mCallModeVideo ? 0 : 1);
                bundle.putBoolean("isAutoAnswer", false);
                intent.putExtras(bundle);
                startActivity(intent);
                // The success statistic is sent only on this connected path.
                tailkingDataCallTypeSuccess();
            }

            userAppEvent.setDirty();
            finish();
        }
        // 事件类型 8：呼叫关闭
        if (evType == 8) {

            // Locking the device, cancelling the notification and sending the statistic happen for
            // any closed event, before the handle check below.
            PowerDeviceManager.Factory.getInstance().lockDevice();
            NotificationController.getInstance(this)
                    .cancelComingCallNotification();

            if (isClickedEndBtn) {
                tailkingDataCallTypeEndcall();
                isClickedEndBtn = false;
            } else {
                tailkingDataCallTypeFailed();
            }

            Log.i("nzm", "ConnetActivity: CALL_CLOSED");
            if (!mCurrentCall.equals(event.GetCallHandle())) {
                return;
            }
            long temp = System.currentTimeMillis();
            // Elapsed time is truncated to whole seconds: a start at 1,000 ms and a close at
            // 31,400 ms gives 30 and takes the timeout branch, while a close at 30,999 ms gives 29
            // and takes the delayed branch, because only exactly 30 counts as a timeout.
            int time = (int) ((temp - mStartTime) / 1000);

            if (mIsOutcomeCall) {
                if (time == 30) {
                    // 原生呼叫超时
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            finish();
                            if (isFirstShow) {
                                Toast.makeText(ConnActivity.this,
                                        "呼叫超时，请稍后重试！", Toast.LENGTH_SHORT)
                                        .show();
                                isFirstShow = false;
                            }
                        }
                    });
                } else {
                    // finish is called inside the runnable after 5000 ms, so the screen stays up
                    // until then and the message is shown as it closes.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            finish();
                            // 5S后finish并弹出提示，防止多次弹出
                            if (isFirstShow) {
                                Toast.makeText(ConnActivity.this,
                                        "该用户暂时无法拨通，请稍后再拨！",
                                        Toast.LENGTH_SHORT).show();
                                isFirstShow = false;
                            }
                        }
                    }, 5 * DELAYMILLIS);
                }
            } else {
                // An incoming call that closes finishes on the next main-loop pass, with no
                // message.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                });
            }

        }
        Log.d(TAG, "[ConnActivity] leave onMfwEvent\n");
    }

    /**
     * Sends the end-call statistic, classifying the number after its dialing prefix is stripped; a
     * number that starts with neither prefix leaves the stripped value empty, so it matches none
     * of the six-digit SIP checks.
     */
    private void tailkingDataCallTypeEndcall() {
        // 去掉拨号前缀
        String mCallUri2 = "";
        // "90" is tested before "9" because a number starting "90" also starts with "9";
        // "90666123" strips to "666123", while "9666123" strips to "666123" as well.
        if (mCallUri.startsWith("90")) {
            mCallUri2 = mCallUri.substring(2);
        } else if (mCallUri.startsWith("9")) {
            mCallUri2 = mCallUri.substring(1);
        }
        // The map holds the user id under the action label, and the same map is passed to the dial
        // event and to the recent-calls event.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("结束通话", LoginStatusProxy.Factory
                .getInstance().getUid());
        // Six digits beginning 666, 667 or 668 count as a SIP number; this test comes first, so
        // such numbers are never classed as landline or mobile.
        if (mCallUri2.length() == 6
                && (mCallUri2.startsWith("666") || mCallUri2.startsWith("667") || mCallUri2
                        .startsWith("668"))) {
            MoTCAgent
                    .onEvent(
                            this,
                            "会议>拨号>拨打SIP号",
                            "结束通话",
                            hashMap);
        } else if (MoUtilites.isPhone(mCallUri2)) {
            hashMap.put("结束通话", LoginStatusProxy.Factory
                    .getInstance().getUid());
            MoTCAgent.onEvent(this,
                    "会议>拨号>拨打座机",
                    "结束通话",
                    hashMap);
        } else if (MoUtilites.isMobile(mCallUri2)) {
            MoTCAgent.onEvent(this,
                    "会议>拨号>拨打手机",
                    "结束通话",
                    hashMap);
        }

        // 如果从最近电话进入，从最近电话进入统计

        if (isFromHistory) {
            if (mCallUri2.length() == 6
                    && (mCallUri2.startsWith("666")
                            || mCallUri2.startsWith("667") || mCallUri2
                            .startsWith("668"))) {
                MoTCAgent
                        .onEvent(
                                this,
                                "会议>最近通话>拨打SIP号",
                                "结束通话",
                                hashMap);
            } else if (MoUtilites.isPhone(mCallUri2)) {
                hashMap.put("结束通话", LoginStatusProxy.Factory
                        .getInstance().getUid());
                MoTCAgent.onEvent(this,
                        "会议>最近通话>拨打座机",
                        "结束通话",
                        hashMap);
            } else if (MoUtilites.isMobile(mCallUri2)) {
                MoTCAgent
                        .onEvent(
                                this,
                                "会议>最近通话>拨打手机",
                                "结束通话",
                                hashMap);
            }
        }
    }

    /**
     * Sends the failure statistic with the same prefix stripping and classification as the
     * end-call version, using the failure label.
     */
    private void tailkingDataCallTypeFailed() {
        // 去掉拨号前缀
        String mCallUri2 = "";
        if (mCallUri.startsWith("90")) {
            mCallUri2 = mCallUri.substring(2);
        } else if (mCallUri.startsWith("9")) {
            mCallUri2 = mCallUri.substring(1);
        }

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("拨打失败", LoginStatusProxy.Factory
                .getInstance().getUid());
        if (mCallUri2.length() == 6
                && (mCallUri2.startsWith("666")
                        || mCallUri2.startsWith("667") || mCallUri2
                        .startsWith("668"))) {
            MoTCAgent
                    .onEvent(
                            this,
                            "会议>拨号>拨打SIP号",
                            "拨打失败",
                            hashMap);
        } else if (MoUtilites.isPhone(mCallUri2)) {
            MoTCAgent
                    .onEvent(
                            this,
                            "会议>拨号>拨打座机",
                            "拨打失败",
                            hashMap);
        } else if (MoUtilites.isMobile(mCallUri2)) {
            MoTCAgent
                    .onEvent(
                            this,
                            "会议>拨号>拨打手机",
                            "拨打失败",
                            hashMap);
        }

        // 如果从最近电话进入，从最近电话进入统计

        if (isFromHistory) {
            if (mCallUri2.length() == 6
                    && (mCallUri2.startsWith("666")
                            || mCallUri2.startsWith("667") || mCallUri2
                            .startsWith("668"))) {
                MoTCAgent
                        .onEvent(
                                this,
                                "会议>最近通话>拨打SIP号",
                                "拨打失败",
                                hashMap);
            } else if (MoUtilites.isPhone(mCallUri2)) {
                hashMap.put("结束通话", LoginStatusProxy.Factory
                        .getInstance().getUid());
                MoTCAgent.onEvent(this,
                        "会议>最近通话>拨打座机",
                        "拨打失败",
                        hashMap);
            } else if (MoUtilites.isMobile(mCallUri2)) {
                MoTCAgent
                        .onEvent(
                                this,
                                "会议>最近通话>拨打手机",
                                "拨打失败",
                                hashMap);
            }
        }
    }

    /**
     * Sends the success statistic with the same prefix stripping and classification, using the
     * success label; called only when the call connects.
     */
    private void tailkingDataCallTypeSuccess() {
        // 去掉拨号前缀
        String mCallUri2 = "";
        if (mCallUri.startsWith("90")) {
            mCallUri2 = mCallUri.substring(2);
        } else if (mCallUri.startsWith("9")) {
            mCallUri2 = mCallUri.substring(1);
        }

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("拨打成功", LoginStatusProxy.Factory
                .getInstance().getUid());
        if (mCallUri2.length() == 6
                && (mCallUri2.startsWith("666")
                        || mCallUri2.startsWith("667") || mCallUri2
                        .startsWith("668"))) {
            MoTCAgent
                    .onEvent(
                            this,
                            "会议>拨号>拨打SIP号",
                            "拨打成功",
                            hashMap);
        } else if (MoUtilites.isPhone(mCallUri2)) {
            MoTCAgent
                    .onEvent(
                            this,
                            "会议>拨号>拨打座机",
                            "拨打成功",
                            hashMap);
        } else if (MoUtilites.isMobile(mCallUri2)) {
            MoTCAgent
                    .onEvent(
                            this,
                            "会议>拨号>拨打手机",
                            "拨打成功",
                            hashMap);
        }

        // 如果从最近电话进入，从最近电话进入统计

        if (isFromHistory) {
            if (mCallUri2.length() == 6
                    && (mCallUri2.startsWith("666")
                            || mCallUri2.startsWith("667") || mCallUri2
                            .startsWith("668"))) {
                MoTCAgent
                        .onEvent(
                                this,
                                "会议>最近通话>拨打SIP号",
                                "拨打成功",
                                hashMap);
            } else if (MoUtilites.isPhone(mCallUri2)) {
                hashMap.put("结束通话", LoginStatusProxy.Factory
                        .getInstance().getUid());
                MoTCAgent.onEvent(this,
                        "会议>最近通话>拨打座机",
                        "拨打成功",
                        hashMap);
            } else if (MoUtilites.isMobile(mCallUri2)) {
                MoTCAgent
                        .onEvent(
                                this,
                                "会议>最近通话>拨打手机",
                                "拨打成功",
                                hashMap);
            }
        }
    }

    /**
     * Reject and hang-up behave alike: both mark the close as user-ended before ending the call,
     * so the closed event reports end-call rather than failure.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // 挂断来电
            case R.id.reject_id:
                isClickedEndBtn = true;
                endCall();
                break;
            // 接听来电（音频 or 视频）
            case R.id.accept_id:
                // Answers as audio when the call mode is audio and as video otherwise.
                answerCall(mCallModeVideo ? false : true);
                break;
            // 挂断正在拨打
            case R.id.hangup_id:
                isClickedEndBtn = true;
                endCall();
                break;
            default:
                break;
        }
    }

    /**
     * Answers through an MCall wrapped around the current handle, marks the app connected and
     * stops the ring; the screen stays open until the connected event switches to the conference
     * screen.
     */
    private void answerCall(boolean isAudioCall) {
        MCall mc = new MCall(mCurrentCall);
        mc.answerCall(isAudioCall);
        MainApplication.isConnect = true;
        getMDeviceInstance().stopRing();
    }

    /**
     * Ends the call only when a handle exists but always closes the screen; the statistic is sent
     * later, when the closed event arrives.
     */
    private void endCall() {
        if (mCurrentCall != null)
            mCurrentCall.TerminateCall();
        finish();
    }

    /**
     * Stops the ring and unregisters so call events no longer reach this finished activity.
     */
    @Override
    protected void onDestroy() {
        getMDeviceInstance().stopRing();
        MovcApplication.removeMovcEventListener(this);
        super.onDestroy();
    }

    /**
     * Back is always consumed: with touchTime at 0, a press at 10,000 ms differs by at least 2000,
     * so it shows the hint and stores 10,000; a press at 11,500 ms differs by 1500 and ends the
     * call, while one at 12,500 ms shows the hint again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDowned = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 连续按两次返回键才挂断电话
                long currentTime = System.currentTimeMillis();
                if ((currentTime - touchTime) >= waitTime) {
                    Toast.makeText(this, getString(R.string.meeting_touch_exit),
                            Toast.LENGTH_SHORT).show();
                    touchTime = currentTime;
                } else {
                    endCall();
                }
                break;

            default:
                isKeyDowned = super.onKeyDown(keyCode, event);
                break;
        }
        return isKeyDowned;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Login states 2 and 4 end the call and close the screen; every other state is ignored.
     */
    @Override
    protected void onLoginStatusChange(int lastState) {
        switch (lastState) {
            case 2:
                endCall();
                break;
            case 4:
                endCall();
                break;
            default:
                break;
        }
    }

    /**
     * The incoming-call notification is cancelled on every focus change, gained or lost. On
     * gaining focus, the mobile-network warning shows at most once: always for outgoing calls, and
     * for incoming calls only when LockManager reports that no unlock is needed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        mController.cancelComingCallNotification();
        // 外部来电判断，单人通话时有效
        if (hasFocus) {
            if (!mIsOutcomeCall) {
                // 判断当前网络状况
                if (!LockManager.getInstance().isNeedToUnlock()) {
                    if (CommonUtilities.getNetworkType(this) == CommonUtilities.NetworkType.MOBILE
                            && !hasShowFlag) {
                        Toast.makeText(this,
                                getString(R.string.meeting_use_3g),
                                Toast.LENGTH_SHORT).show();
                        hasShowFlag = true;
                    }
                }
            } else {
                if (CommonUtilities.getNetworkType(this) == CommonUtilities.NetworkType.MOBILE
                        && !hasShowFlag) {
                    Toast.makeText(this, getString(R.string.meeting_use_3g),
                            Toast.LENGTH_SHORT).show();
                    hasShowFlag = true;
                }
            }
        }
    }

    /**
     * For incoming calls, posts a notification whose intent carries the same extras under the same
     * keys onCreate reads, so tapping it reopens this screen for the same call. The display name
     * is not included, so a reopened screen shows the number or looks the name up again.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 外部来电判断，单人通话时有效
        if (!mIsOutcomeCall) {
            Intent resumeIntent = new Intent(this, ConnActivity.class);
            resumeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putBoolean("IsOutcomeCall", false);
            bundle.putString("callName", mCallUri);
            bundle.putSerializable("callInstance", mCurrentCall);
            bundle.putInt("callMode", mCallMode);
            bundle.putInt("isMeeting", isMeeting ? 1 : 0);
            resumeIntent.putExtras(bundle);
            mController.showComingCallNotification(mCallUri, resumeIntent);
        }
    }

    /**
     * Looks up a display name for a SIP number off the UI thread and applies it on the UI thread
     * when done.
     */
    private class SearchNameAsyncTask extends AsyncTask<Void, Void, String> {
        private String mSipCode;
        public SearchNameAsyncTask(String sipcode){
            mSipCode = sipcode;
        }
        
        @Override
        protected String doInBackground(Void... params) {
            // Starts empty, so a null result or any exception leaves the empty string as the
            // result.
            String userName = "";
          try {
                DisplayName displayName = MessagingControllerImpl.getInstance(getApplicationContext()).getNameBySipCode(mSipCode);
                if (displayName != null) {
                    userName = displayName.getUserName();
                }
            } catch (MessagingException e) {
                Log.e("nzm", "failed to getNameBySipCode:" + e);
            } catch (Exception e) {
                Log.e("nzm", "failed to getNameBySipCode:" + e);
            }
          return userName;
        }
                
        @Override
        protected void onPostExecute(String userName){
            // A found name replaces the shown number and is stored as the call name; otherwise the
            // unknown-number label is stored while the screen keeps showing the number.
            if (!userName.isEmpty()) {
                callingSip.setText(userName);
                MeetingStausProxy.Factory.getInstance().setCallName(userName);
            } else {
                MeetingStausProxy.Factory.getInstance().setCallName("未知号码");
            }
        }
        
        
    }

}
