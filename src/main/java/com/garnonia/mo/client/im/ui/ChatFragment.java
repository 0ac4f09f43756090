/*
 * Shows one chat conversation, either one-to-one or group, and lets the user send text, emoji,
 * pictures, locations and press-and-hold voice clips. Two loaders keyed by the peer JID read the
 * contact and the messages on a background thread. MessageLoader turns stored messages into
 * UiMessage rows through ChatMessageParser, and MessageLoaderCallback hands them to ChatMsgAdapter
 * and scrolls according to scrollType. Sending goes through the onSendMessage overloads into
 * ImController off the main thread, and content observers on both loaders reload the list when the
 * store changes. One main-thread Handler runs delayed scrolling, hides the recording overlay and
 * releases finished recorders, while a proximity sensor switches the audio mode during playback.
 */
package com.garnonia.mo.client.im.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.displayingbitmaps.util.ImageData;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.fragment.BaseProgressFragment;
import com.garnonia.mo.client.greeting.GreetingCardActivity;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.im.SnippetFactory;
import com.garnonia.mo.client.im.provider.entity.MoAccount;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.im.provider.entity.MoGroup;
import com.garnonia.mo.client.im.provider.entity.MoGroupMemeber;
import com.garnonia.mo.client.im.provider.entity.MoMessage;
import com.garnonia.mo.client.im.ui.map.LocationLoadingActivity;
import com.garnonia.mo.client.im.ui.parser.ChatMessageParser;
import com.garnonia.mo.client.im.ui.view.ChatActionModeLayout;
import com.garnonia.mo.client.im.ui.view.ChatBottomLayout;
import com.garnonia.mo.client.im.ui.view.ChatExpressionLayout;
import com.garnonia.mo.client.im.ui.view.ChatFunctionLayout;
import com.garnonia.mo.client.im.ui.view.ChatFunctionMenuItem;
import com.garnonia.mo.client.im.ui.view.ChatFunctionMenuItemFactory;
import com.garnonia.mo.client.im.ui.view.ChatMessageView;
import com.garnonia.mo.client.im.ui.view.Expression;
import com.garnonia.mo.client.im.ui.view.ResizeLayout;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.MessagingController;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.pojo.PersonInfoResult;
import com.garnonia.mo.client.net.pojo.VoteInfoResult;
import com.garnonia.mo.client.util.DateUtils;
import com.garnonia.mo.client.util.FileUtils;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.client.util.MoUtilites;
import com.garnonia.mo.client.util.PhotoHelper;
import com.garnonia.mo.client.util.ShockUtil;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.FriendListView;
import com.garnonia.mo.im.common.entity.Location;
import com.pingan.plugins.voice.SpeexRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the chat screen and is the callback target for the expression, function, bottom-bar,
 * message-view and action-mode widgets, the list and the keyboard layout. Create it through
 * newInstance, because onCreate reads its arguments whenever there is no saved state.
 */
public class ChatFragment extends BaseProgressFragment implements ChatExpressionLayout.Callback,
        ChatFunctionLayout.Callback, ChatBottomLayout.Callback, AbsListView.OnScrollListener, ResizeLayout.OnKbChangeListener,
        SensorEventListener, FriendListView.IXListViewListener, ChatMessageView.Callback, AdapterView.OnItemClickListener, ChatActionModeLayout.Callback {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult, so
     * they must stay distinct.
     */
    private static final int REQUEST_CODE_PICK_IAMGE = 0;
    private static final int REQUEST_CODE_CAPTURE_IMAGE = 1;
    private static final int REQUEST_CODE_LOCATION = 2;

    /**
     * What codes for handler; each case is handled in handleMessage below.
     */
    private static final int MSG_HIDE_REC_VOICE_CONTAINER = 0;
    private static final int MSG_LIST_VIEW_SELECTION_TO_END = 1;
    private static final int MSG_RELEASE_REC = 2;
    private static final int MSG_KEY_BOARD_SHOW = 3;

    /**
     * Loader ids; onRefresh restarts LOAD_CHAT_MESSAGE by this id, so the two ids must differ.
     */
    private static final int LOAD_CHAT_MESSAGE = 0;
    private static final int LOAD_CONTACT = 1;

    /**
     * Comes from the arguments or the saved state; it picks the recording and image folders, is
     * used when sending and when marking messages read.
     */
    protected long accountId;
    protected String toJid;
    private String sipNo;
    protected View chatVoteContainer;

    /**
     * Filled from the loaded account in MessageLoaderCallback.onLoadFinished, so it stays null
     * until the first successful message load.
     */
    private String myJid;
    protected String myName;
    protected String title;
    /**
     * Chat type from the arguments; MessageLoader treats the value 3 as a group chat and any other
     * value as a single contact.
     */
    private int type;

    /**
     * Path the camera writes to; it is put into the saved state so a result that arrives after the
     * fragment is recreated can still be sent.
     */
    private String outputPath;
    /**
     * Mirrors the keyboard state reported by onKeyBoardStateChange; a tap on the list hides the
     * input method only while this is true.
     */
    private boolean showKeyBoard;
    /**
     * Gates both the video-call menu entry and the lookup of the peer's video number; both also
     * need the login status to allow meetings.
     */
    private boolean METTING_ENABLED = false;
    private FriendListView listView;
    private ChatBottomLayout bottomLayout;
    private ResizeLayout resizeLayout;
    private View recVoiceContainer;
    private ViewGroup recVoiceHintContainer;
    private ViewGroup recVoiceHintLoading;
    private ViewGroup recVoiceHintTooshort;
    private TextView recVoiceTipView;
    private ImageView recVoiceMidAmpView;
    private TextView voiceTalkView;
    private TextView recRestTimeTipView;
    private ChatActionModeLayout actionModeContainer;

    private ChatMsgAdapter chatMsgAdapter;

    private AudioManager audioManager;
    private SensorManager sensorManager;
    /**
     * Proximity sensor registered between onStart and onStop; onSensorChanged stores the latest
     * reading in the next field.
     */
    private Sensor proximiny;
    private float f_proximiny;

    /**
     * Created in onCreate, handed to message views through getRecordPlayController and stopped in
     * onDestroyView.
     */
    private RecordPlayController rpc;//语音播放控制器

    /**
     * Kept non-null: setCallback swaps a null argument for EMPTY_INSTANCE, so callers can invoke
     * it without checks.
     */
    private Callback callback = Callback.EMPTY_INSTANCE;

    /**
     * Started at most once, from the contact loader callback; the null check there stops repeated
     * contact reloads from starting it again.
     */
    private FetchSipNoTask fetchSipNoTask;

    /**
     * Installed on the root ResizeLayout, not on the talk button, so it sees the whole gesture; it
     * compares touch points with the talk view's position to decide start, cancel hint and send or
     * discard. The fields below hold the state of one recording.
     */
    private View.OnTouchListener talkOnTouchListener = new View.OnTouchListener() {


        // Limits in milliseconds: a clip stops at 60 s, must last over 1.5 s to be sent, and the
        // countdown tip appears from 50 s on.
        private static final int MAX_REC_TIME = 1000 * 60;
        private static final int MIN_REC_TIME = 1500;
        private static final int START_REC_REST_TIME_TIP = 1000 * 50;
        private long startVoiceTime;
        private long endVoiceTime;
        private String voiceFilePath;
        // Period of the amplitude and timer poll in milliseconds.
        private static final int POLL_INTERVAL = 300;//轮询间隔

        private String voiceName = "";
        private long lastClickTime;
        // A new press within 500 ms of the last started recording is ignored.
        private static final long FREEZE_TIME = 500L;
        // Runs every POLL_INTERVAL from ACTION_DOWN until ACTION_UP or ACTION_CANCEL removes it;
        // it reposts itself before the time checks, and the up or cancel handling removes that
        // pending post. Example: at 52,000 ms elapsed the tip shows (60000 - 52000) / 1000 = 8
        // seconds left.
        private Runnable pollTask = new Runnable() {
            public void run() {
                double amp = recorder.getAmplitude();
                updateMidDisplay(amp);//调整音频震动视图
                handler.postDelayed(pollTask, POLL_INTERVAL);//轮询间隔
                // 录音总时长
                long recTimeLen = SystemClock.uptimeMillis() - startVoiceTime;
                //剩余时间提醒
                if (recTimeLen >= MAX_REC_TIME) {//一段音频最长的录音时间
                    //模拟释放按钮
                    UiUtilities.setVisibilitySafe(recRestTimeTipView, View.GONE);
                    // Once the clip reaches MAX_REC_TIME, the recording is ended by a synthetic
                    // ACTION_CANCEL, which goes through the same stop, send-or-discard path as a
                    // real release.
                    autoEndRec();
                } else if (recTimeLen >= START_REC_REST_TIME_TIP) {// 统计录音剩余时长
                    // Integer division makes this true for every poll whose elapsed time lies
                    // between 50,000 and 50,999 ms, and each such poll calls the vibrate helper.
                    if (recTimeLen / 1000 == START_REC_REST_TIME_TIP / 1000) {
                        ShockUtil.Vibrate(activity, 1000);
                    }
                    UiUtilities.setVisibilitySafe(recRestTimeTipView, View.VISIBLE);
                    recRestTimeTipView.setText(getString(R.string.rec_rest_time_count_down, (MAX_REC_TIME - recTimeLen) / 1000));
                }
            }

        };
        private int[] location = new int[2];
        private int[] locationRoot = new int[2];

        // Builds a cancel event at the talk view's stored window position, sends it through the
        // root layout so onTouch handles it, and then recycles the event.
        private void autoEndRec() {
            long upTime = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(upTime, upTime, MotionEvent.ACTION_CANCEL, location[0], location[1], 0);
            resizeLayout.dispatchTouchEvent(e);
            e.recycle();
        }

        //调整音频震动视图
        private void updateMidDisplay(double signalEMA) {
            switch (Math.abs((int) signalEMA)) {
                case 0:
                case 1:
                    recVoiceMidAmpView.setImageResource(R.drawable.chat_content_mid_amp1);
                    break;
                case 2:
                case 3:
                    recVoiceMidAmpView.setImageResource(R.drawable.chat_content_mid_amp2);
                    break;
                case 4:
                case 5:
                    recVoiceMidAmpView.setImageResource(R.drawable.chat_content_mid_amp3);
                    break;
                case 6:
                case 7:
                    recVoiceMidAmpView.setImageResource(R.drawable.chat_content_mid_amp4);
                    break;
                case 8:
                case 9:
                    recVoiceMidAmpView.setImageResource(R.drawable.chat_content_mid_amp5);
                    break;
                case 10:
                case 11:
                    recVoiceMidAmpView.setImageResource(R.drawable.chat_content_mid_amp6);
                    break;
                default:
                    recVoiceMidAmpView.setImageResource(R.drawable.chat_content_mid_amp7);
                    break;
            }
        }

        // A new recorder is made on every accepted press; while its record instance is non-null
        // the previous clip has not been released yet.
        private SpeexRecorder recorder;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The raw action is used, so values outside the four handled cases fall through the
            // switch and the method returns true.
            int action = event.getAction();
            int x = Math.round(event.getX());
            int y = Math.round(event.getY());
            // Window positions are read again on each event; locationRoot[1] is the root's top
            // offset, used to turn the talk view's window y into root coordinates.
            voiceTalkView.getLocationInWindow(location);
            resizeLayout.getLocationInWindow(locationRoot);
            Log.v("rec", "onTouch " + action);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Refuses a new press while the previous recorder's AudioRecord is still held;
                    // MSG_RELEASE_REC clears it.
                    if (recorder != null && recorder.getRecordInstance() != null) {
                        return false;
                    }
                    // 500毫秒内最多一次
                    if (SystemClock.uptimeMillis() - lastClickTime < FREEZE_TIME) {
                        return false;
                    }
                    // The press must start on the talk view; returning false for ACTION_DOWN means
                    // the root does not get the rest of this gesture.
                    if (!isTouchInView(voiceTalkView, x, y, location, locationRoot[1])) {
                        return false;
                    }
                    startVoiceTime = SystemClock.uptimeMillis();
                    endVoiceTime = startVoiceTime;
                    lastClickTime = startVoiceTime;
                    // Stops a hide that is still pending from the previous clip, so the overlay
                    // does not vanish during the new recording.
                    handler.removeMessages(MSG_HIDE_REC_VOICE_CONTAINER);
                    startRecoding();
                    changeViewStatus2Start();
                    voiceTalkView.setPressed(true);
                    voiceTalkView.setText(R.string.rec_lossen_send);
                    handler.postDelayed(pollTask, POLL_INTERVAL);

                    // Analytics event tagged with the logged-in user's id.
                    HashMap<String, String> mUploadData1 = new HashMap<String, String>();
                    mUploadData1.put("录音", LoginStatusProxy.Factory.getInstance().getUid());
                    MoTCAgent.onEvent(getActivity(), "消息>消息", "录音", mUploadData1);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // 移动到指定位置，显示拖动取消语音
                    if (recorder != null && recorder.isRecording()) {
                        if (isTouchInView(voiceTalkView, x, y, location, locationRoot[1])) {
                            recVoiceTipView.setText(R.string.rec_fling_up_cancel_send);
                        } else {
                            recVoiceTipView.setText(R.string.rec_fling_loosen_cancel_send);
                        }
                    } else {
                        voiceTalkView.setPressed(false);
                        voiceTalkView.setText(R.string.rec_press_talk);
                        return false;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL://当长按之后进入另外界面。接收这个
                    handler.removeCallbacks(pollTask);
                    voiceTalkView.setPressed(false);
                    voiceTalkView.setText(R.string.rec_press_talk);

                    // The button is reset first in every case; a release or cancel with no active
                    // recording, such as the one sent from onDestroyView, ends here with false.
                    if (recorder != null &&
                            recorder.isRecording()) {
                    } else
                        return false;
                    stopVoiceRecoding();
                    endVoiceTime = SystemClock.uptimeMillis();
                    // The overlay hides after one second so the loading or too-short hint can be
                    // seen; a discarded clip sets this to zero below so the overlay hides at once.
                    int delayMillis = 1000;
                    //结尾就上传吧。
                    if (isTouchInView(voiceTalkView, x, y, location, locationRoot[1])) {
                        // 如果时长足够就发送
                        if ((endVoiceTime - startVoiceTime) > MIN_REC_TIME) {
                            onSendMessage(voiceFilePath, 2, (int) ((endVoiceTime - startVoiceTime) / 1000));
                            UiUtilities.setVisibilitySafe(recVoiceHintContainer, View.GONE);
                            UiUtilities.setVisibilitySafe(recVoiceHintLoading, View.VISIBLE);
                            UiUtilities.setVisibilitySafe(recVoiceHintTooshort, View.GONE);
                        } else {
                            // 时间太短
                            UiUtilities.setVisibilitySafe(recVoiceHintContainer, View.GONE);
                            UiUtilities.setVisibilitySafe(recVoiceHintTooshort, View.VISIBLE);
                        }

                    } else {
                        //在这个可操作的范围内，离开了view的范围。这里就删除了
                        delayMillis = 0;
                        // Released outside the talk view, so the clip is dropped: its file is
                        // deleted and nothing is sent.
                        new File(voiceFilePath).delete();
                    }
                    handler.removeMessages(MSG_HIDE_REC_VOICE_CONTAINER);
                    handler.sendEmptyMessageDelayed(MSG_HIDE_REC_VOICE_CONTAINER, delayMillis);
                    break;
            }
            // Returning true keeps the move and up events of an accepted gesture coming to this
            // listener.
            return true;
        }

        // x and y are relative to the root, location holds the view's window position and r is the
        // root's window top. Example: root at window y 75, talk view at window y 1000 and 100
        // tall, so root y from 925 to 1025 counts as inside.
        private boolean isTouchInView(View v, int x, int y, int[] location, int r) {
            return x >= location[0] && x <= location[0] + v.getWidth() && y >= location[1] - r
                    && y <= location[1] + v.getHeight() - r;
        }

        // 开始录音
        private void startRecoding() {
            // The file name is the current time in milliseconds, so each recording gets its own
            // file.
            voiceName = System.currentTimeMillis() + ".spx";//避免音频重名。
            voiceFilePath = new File(FileUtils.getUserRecordUploadFileDir(activity, accountId), voiceName).getAbsolutePath();
            recorder = new SpeexRecorder();
            recorder.setFileName(voiceFilePath);
            // The release is posted with this recorder as its payload, so MSG_RELEASE_REC handles
            // that exact recorder even if the field already points to a newer one.
            recorder.setCallback(new SpeexRecorder.Callback() {
                @Override
                public void onEnd() {
                    Log.i("rec", recorder + " record end 1");
                    handler.sendMessage(handler.obtainMessage(MSG_RELEASE_REC, recorder));
                }
            });
            // The recording flag is set before start; stopVoiceRecoding ends the clip by clearing
            // the same flag.
            recorder.setRecording(true);
            recorder.start();//开始录制
            Log.i("rec", recorder + " record start.");
            HashMap<String, String> mUploadData1 = new HashMap<String, String>();
            mUploadData1.put("开始录音", LoginStatusProxy.Factory.getInstance().getUid());
            MoTCAgent.onEvent(getActivity(), "消息>消息", "开始录音", mUploadData1);

        }

        private void stopVoiceRecoding() {
            Log.i("rec", recorder + " record stop.");
            // Only clears the flag; the AudioRecord is stopped and released later by
            // MSG_RELEASE_REC after the recorder reports onEnd.
            recorder.setRecording(false);//停止录制
            HashMap<String, String> mUploadData1 = new HashMap<String, String>();
            mUploadData1.put("结束录音", LoginStatusProxy.Factory.getInstance().getUid());
            MoTCAgent.onEvent(getActivity(), "消息>消息", "结束录音", mUploadData1);
        }

        // Shows the overlay with the recording hint and hides the loading and too-short hints left
        // from an earlier clip.
        private void changeViewStatus2Start() {
            UiUtilities.setVisibilitySafe(recVoiceContainer, View.VISIBLE);
            UiUtilities.setVisibilitySafe(recVoiceHintContainer, View.VISIBLE);
            UiUtilities.setVisibilitySafe(recVoiceHintLoading, View.GONE);
            UiUtilities.setVisibilitySafe(recVoiceHintTooshort, View.GONE);
            recVoiceTipView.setText(R.string.rec_fling_up_cancel_send);
        }

    };

    /**
     * Tasks built with this tracker are cancelled in onDestroy; FetchSipNoTask uses it, while
     * CopyImageTask is built with null.
     */
    protected MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();

    /**
     * Bound to the looper of the thread that constructs the fragment; every view change in
     * handleMessage depends on that.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_REC_VOICE_CONTAINER:
                    UiUtilities.setVisibilitySafe(recVoiceContainer, View.GONE);
                    break;
                case MSG_LIST_VIEW_SELECTION_TO_END:
                    // Selecting the position equal to the item count moves the list to its bottom.
                    listView.setSelection(listView.getAdapter().getCount());
                    break;
                case MSG_RELEASE_REC:
                    SpeexRecorder recorder = (SpeexRecorder) msg.obj;
                    Log.i("rec", recorder + " record end 2");
                    // The state check keeps stop from being called on an AudioRecord that never
                    // initialised; setting the instance to null is what lets the next ACTION_DOWN
                    // start a new recording.
                    if (recorder != null &&
                            recorder.getRecordInstance() != null) {
                        if (recorder.getRecordInstance().getState() != AudioRecord.STATE_UNINITIALIZED) {
                            recorder.getRecordInstance().stop();
                            recorder.getRecordInstance().release();
                        }
                        recorder.setRecordInstance(null);
                    }
                    break;
                // When the keyboard opens, the more panel is closed and the list is scrolled to
                // the newest message.
                case MSG_KEY_BOARD_SHOW:
                    bottomLayout.hideMoreLayout();
                    sendEmptyMessage(MSG_LIST_VIEW_SELECTION_TO_END);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Messages checked in action mode, keyed by the row id the list passes in; isItemChecked reads
     * it and onSendEmail mails its values.
     */
    private HashMap<Long, UiMessage> selectedIds = new HashMap<Long, UiMessage>();
    private static final int SCROLL_TYPE_TO_DO_NOTHING = 0;
    private static final int SCROLL_TYPE_TO_END = 1;
    private static final int SCROLL_TYPE_TO_MIDDLE = 2;
    private static final int SCROLL_TYPE_TO_TOP = 3;

    /**
     * Starts at TO_END so the first load jumps to the newest message; onScroll changes it as the
     * user scrolls.
     */
    private int scrollType = SCROLL_TYPE_TO_END;
    /**
     * Its page size is the row limit given to MessageLoader; onRefresh adds a page and reloads.
     */
    private PageLoader pageLoader = new PageLoader();

    /**
     * Result of the contact loader; if c and g are both null, the fragment closes its activity.
     */
    protected static class UiData {
        MoContact c;
        MoGroup g;
        String title;
    }

    /**
     * Packs account id, peer JID and chat type into the arguments that onCreate reads.
     */
    public static ChatFragment newInstance(long accountId, String toJid, int type) {
        ChatFragment f = new ChatFragment();
        Bundle args = new Bundle();
        args.putLong("arg_account_id", accountId);
        args.putString("arg_user_jid", toJid);
        args.putInt("arg_user_type", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only on a fresh creation; after recreation the saved state is used
        // instead, which also brings back the camera output path.
        if (savedInstanceState == null) {
            accountId = getArguments().getLong("arg_account_id");
            toJid = getArguments().getString("arg_user_jid");
            type = getArguments().getInt("arg_user_type");
        } else {
            restoreInstanceState(savedInstanceState);
        }

        // System services and the proximity sensor are fetched once here and used by the sensor
        // callbacks and playback.
        rpc = new RecordPlayController();
        audioManager = (AudioManager) activity
                .getSystemService(Activity.AUDIO_SERVICE);
        sensorManager = (SensorManager) activity
                .getSystemService(Activity.SENSOR_SERVICE);
        proximiny = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater,
                                    ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_chat, container, false);

        // The layout root is a ResizeLayout; it reports keyboard changes and carries the recording
        // touch listener.
        resizeLayout = (ResizeLayout) root;
        resizeLayout.setOnKbStateListener(this);
        resizeLayout.setOnTouchListener(talkOnTouchListener);

        bottomLayout = (ChatBottomLayout) root.findViewById(R.id.bottom_layout);
        // The fragment is passed in as callback for the function menu, the expression panel and
        // the bottom bar.
        bottomLayout.bulidFunction(this);
        bottomLayout.buildExpress(this);
        bottomLayout.setCallback(this);

        voiceTalkView = bottomLayout.getVoiceTalkView();

        listView = (FriendListView) root.findViewById(R.id.list);
        // Pull-down refresh loads older messages through onRefresh; loading more at the bottom is
        // turned off.
        listView.setPullRefreshEnable(true);
        listView.setOnScrollListener(this);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        // On finger up, the keyboard and more panel close; returning false lets the list still
        // scroll and handle clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (showKeyBoard) {
                        UiUtilities.hideInputMethod(getActivity());
                    }
                    bottomLayout.hideMoreLayout();
                }
                return false;
            }
        });

        recVoiceContainer = root.findViewById(R.id.chat_rec_voice_container);
        recVoiceHintContainer = (ViewGroup) root
                .findViewById(R.id.rec_voice_hint_rcding);
        recVoiceHintLoading = (ViewGroup) root.findViewById(R.id.rec_voice_loading);
        recVoiceHintTooshort = (ViewGroup) root
                .findViewById(R.id.rec_voice_hint_tooshort);

        recVoiceTipView = (TextView) root.findViewById(R.id.rec_voice_tip);
        recRestTimeTipView = (TextView) root.findViewById(R.id.rec_rest_time_tip);
        recVoiceMidAmpView = (ImageView) root.findViewById(R.id.rec_voice_mid_amp);
        chatVoteContainer = root.findViewById(R.id.chat_vote_container);

        actionModeContainer = (ChatActionModeLayout) root.findViewById(R.id.action_mode_layout);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both loaders start once the activity exists; initLoader reuses a running loader after a
        // configuration change.
        getLoaderManager().initLoader(LOAD_CHAT_MESSAGE, null, new MessageLoaderCallback());
        getLoaderManager().initLoader(LOAD_CONTACT, null, new ContactLoaderCallback());
    }

    //加载好友 或者群组详情。
    protected Loader<UiData> createContactLoader() {
        return new ContactLoader(getActivity(), accountId, toJid);
    }

    /**
     * Stores the lookup result, including the EMPTY and ERROR markers; if the user tapped video
     * call while the lookup was pending, the click is replayed once a real number arrived.
     */
    public void onLoadSipNoEnd(String result) {
        sipNo = result;
        if (!"EMPTY".equals(result) && !"ERROR".equals(result)) {
            if (startCallClicked) {
                startCallClicked = false;
                onFunctionMenuItemClick(4);
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same keys that onCreate reads from the arguments, plus the camera output path.
        outState.putLong("arg_account_id", accountId);
        outState.putString("arg_user_jid", toJid);
        outState.putInt("arg_user_type", type);
        outState.putString("output_path", outputPath);
    }

    protected void restoreInstanceState(Bundle savedInstanceState) {
        accountId = savedInstanceState.getLong("arg_account_id");
        toJid = savedInstanceState.getString("arg_user_jid");
        type = savedInstanceState.getInt("arg_user_type");
        outputPath = savedInstanceState.getString("output_path");
    }

    @Override
    public List<ChatFunctionMenuItem> createFuntionMenus() {
        List<ChatFunctionMenuItem> items = new ArrayList<ChatFunctionMenuItem>();
        items.add(ChatFunctionMenuItemFactory.createMenuItem(1));
        items.add(ChatFunctionMenuItemFactory.createMenuItem(2));
        items.add(ChatFunctionMenuItemFactory.createMenuItem(3));
        items.add(ChatFunctionMenuItemFactory.createMenuItem(5));
        if (METTING_ENABLED) {
            if (LoginStatusProxy.Factory.getInstance().isMettingEnable()) {
                items.add(ChatFunctionMenuItemFactory.createMenuItem(4));
            }
        }
        items.add(ChatFunctionMenuItemFactory.createMenuItem(6));
        return items;
    }

    @Override
    public void onFunctionMenuItemClick(int id) {
        switch (id) {
            case 1:// 相册
                PhotoHelper.startPickImage(this, REQUEST_CODE_PICK_IAMGE);
                MoTCAgent.onEvent2(activity, "消息>消息>更多", "本地图片");
                break;
            case 2:// 拍照
                // The returned path is kept so the REQUEST_CODE_CAPTURE_IMAGE result can send that
                // file.
                outputPath = PhotoHelper.startCaptureImage(this, accountId, REQUEST_CODE_CAPTURE_IMAGE);
                MoTCAgent.onEvent2(activity, "消息>消息>更多", "拍照");
                break;
            case 3: // 位置
                Intent intent = new Intent(activity, LocationLoadingActivity.class);
                startActivityForResult(intent, REQUEST_CODE_LOCATION);
                MoTCAgent.onEvent2(activity, "消息>消息>更多", "地理位置");
                break;
            case 4:// 视频通话
                // null means the lookup has not returned yet, so the click is remembered and
                // replayed by onLoadSipNoEnd.
                if (sipNo == null) {
                    startCallClicked = true;
                    Toast.makeText(activity, "正在查询对方视频号码，请稍候", Toast.LENGTH_LONG).show();
                    return;
                } else if ("EMPTY".equals(sipNo)) {
                    Toast.makeText(activity, "对方无视频号码，无法进行视频", Toast.LENGTH_LONG).show();
                    return;
                } else if ("ERROR".equals(sipNo)) {
                    Toast.makeText(activity, "查询对方视频号码失败，无法进行视频", Toast.LENGTH_LONG).show();
                    return;
                }
                MoTCAgent.onEvent2(activity, "消息>消息>更多", "视频");
                MoUtilites.startCall(activity, sipNo, title);
                break;
            case 5:// 语音
                bottomLayout.change2Voice2textMode();
                // Scrolls to the end after DELAY_MILLIS, once the bottom bar has switched to voice
                // mode.
                handler.sendEmptyMessageDelayed(MSG_LIST_VIEW_SELECTION_TO_END, DELAY_MILLIS);
                MoTCAgent.onEvent2(activity, "消息>消息>更多", "语音");
                break;

            case 6:// 群投票
                MoTCAgent.onEvent2(activity, "消息>消息>更多", "群投票");
                GreetingCardActivity.actionStart(activity, toJid);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and so are unknown request codes.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_IAMGE:
                    Uri uri = data.getData();
                    // The picked content is copied into an app file on a background thread and
                    // sent as type 1; with a null tracker this copy is not cancelled in onDestroy.
                    new CopyImageTask(null, activity, accountId, uri).executeParallel();
                    break;
                case REQUEST_CODE_CAPTURE_IMAGE:
                    // The camera wrote into outputPath, so that path is sent directly as type 1,
                    // the type used for pictures.
                    onSendMessage(outputPath, 1);
                    break;
                case REQUEST_CODE_LOCATION:
                    // Missing extras fall back to -1 for the coordinates and 19 for the zoom; the
                    // location is sent as XML with type 4.
                    Location l = new Location();
                    l.setLatitude(data.getDoubleExtra("latitude", -1));
                    l.setLongitude(data.getDoubleExtra("longitude", -1));
                    l.setLocationAddress(data.getStringExtra("location_address"));
                    l.setLocationZoom(data.getFloatExtra("location_zoom", 19));
                    onSendMessage(l.toXml(), 4);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onEmojiClick(String value) {
        int resId = Expression.getEmojiResId(value);
        if (resId != -1) {
            Drawable drawable = getResources().getDrawable(resId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 1,
                    drawable.getIntrinsicHeight() / 1);
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            SpannableString chipText = new SpannableString(value);
            chipText.setSpan(imageSpan, 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            EditText editView = bottomLayout.getInputEditText();
            Editable editable = editView.getText();
            int index = editView.getSelectionStart();
            editable.insert(index, value);
            editable.replace(index, value.length() + index, chipText);
        }
    }

    @Override
    public void onEmojiDelete() {
        EditText editView = bottomLayout.getInputEditText();
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        editView.onKeyDown(key.getKeyCode(), key);
    }

    @Override
    public void onAddText(String text, boolean isLast) {
        EditText editView = bottomLayout.getInputEditText();
        Editable editable = editView.getEditableText();
        editable.append(text);
    }

    @Override
    public void onClearText() {
        EditText editView = bottomLayout.getInputEditText();
        Editable editable = editView.getEditableText();
        editable.clear();
    }

    @Override
    public void onSend() {
        EditText editView = bottomLayout.getInputEditText();
        onSendMessage(editView.getEditableText().toString());

        HashMap<String, String> mUploadData1 = new HashMap<String, String>();
        mUploadData1.put("发送", LoginStatusProxy.Factory.getInstance().getUid());
        MoTCAgent.onEvent(getActivity(), "消息>消息", "发送", mUploadData1);
    }

    @Override
    public void onSendMessage(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            EditText editView = bottomLayout.getInputEditText();
            editView.setText(null);
            onSendMessage(text.toString(), 0, 0);
        }
    }

    protected void onSendMessage(final String text, final int type) {
        onSendMessage(text, type, 0);
    }

    /**
     * Runs the send on a background thread; if the login status has no uid, it falls back to the
     * stored account for accountId. myJid and accountId are read when the task runs.
     */
    protected void onSendMessage(final String text, final int type, final int totalTime) {
        final Context context = getActivity();
        MoAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                String uid = LoginStatusProxy.Factory.getInstance().getUid();
                if (TextUtils.isEmpty(uid)) {
                    MoAccount account = MoAccount.restoreWithId(context, accountId);
                    if (account != null) uid = account.getUid();
                }
                ImController controller = ImController.getInstance(context);
                controller.sendMessage(accountId, myJid, toJid, text,
                        type, getMsgType(), totalTime, true, null, uid);
            }
        });

    }

    /**
     * Protected hook for the message kind string passed to ImController; this class uses "0".
     */
    protected String getMsgType() {
        return "0";
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (scrollType != SCROLL_TYPE_TO_TOP) {
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                scrollType = SCROLL_TYPE_TO_END;
            } else if (firstVisibleItem == 0) {
                scrollType = SCROLL_TYPE_TO_MIDDLE;
            } else {
                scrollType = SCROLL_TYPE_TO_DO_NOTHING;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        sensorManager.registerListener(this, proximiny,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onStop() {
        super.onStop();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // stop all voice
        rpc.stop();
        long cancelTime = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(cancelTime, cancelTime, MotionEvent.ACTION_CANCEL, -1, -1, 0);
        talkOnTouchListener.onTouch(resizeLayout, cancel);
        cancel.recycle();
        // Pending keyboard and scroll messages are removed because they would touch the list and
        // bottom bar, which are cleared below.
        handler.removeMessages(MSG_KEY_BOARD_SHOW);
        handler.removeMessages(MSG_LIST_VIEW_SELECTION_TO_END);
        resizeLayout.setOnKbStateListener(null);
        resizeLayout.setOnTouchListener(null);
        resizeLayout = null;

        bottomLayout.setCallback(null);
        bottomLayout = null;

        listView.setAdapter(null);
        listView.setOnScrollListener(null);
        listView.setXListViewListener(null);
        listView.setOnTouchListener(null);
        listView = null;
    }

    @Override
    public void onDestroy() {
        // Cancels and interrupts the tasks registered with the tracker, including the video number
        // lookup.
        super.onDestroy();
        tracker.cancellAllInterrupt();
    }

    // -3: 键盘显示, -2: 键盘隐藏
    @Override
    public void onKeyBoardStateChange(int state) {
        // -3 opens the keyboard and hides the more panel through MSG_KEY_BOARD_SHOW; -2 only
        // scrolls to the end.
        if (state == -3) {
            showKeyBoard = true;
            handler.sendEmptyMessage(MSG_KEY_BOARD_SHOW);
        } else if (state == -2) {
            showKeyBoard = false;
            handler.sendEmptyMessage(MSG_LIST_VIEW_SELECTION_TO_END);
        }
    }

    public void setCallback(Callback callback) {
        // A null callback is replaced by the no-op instance, so the loader callbacks never need to
        // check it.
        this.callback = callback == null ? Callback.EMPTY_INSTANCE : callback;
    }

    /**
     * 实现传感器接口
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        this.f_proximiny = event.values[SensorManager.DATA_X];
        if (f_proximiny >= proximiny.getMaximumRange()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            Logging.i("onSensorChanged MODE_NORMAL");
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            Logging.i("onSensorChanged MODE_IN_CALL");
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onExpressClick() {
        handler.sendEmptyMessageDelayed(MSG_LIST_VIEW_SELECTION_TO_END, DELAY_MILLIS);

    }

    @Override
    public void onFunctionClick() {
        handler.sendEmptyMessageDelayed(MSG_LIST_VIEW_SELECTION_TO_END, DELAY_MILLIS);
    }

    @Override
    public void onVoiceClick() {
        handler.sendEmptyMessageDelayed(MSG_LIST_VIEW_SELECTION_TO_END, DELAY_MILLIS);

    }

    @Override
    public void onRefresh() {
        pageLoader.addPage(1);
        getLoaderManager().restartLoader(LOAD_CHAT_MESSAGE, null, new MessageLoaderCallback());
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Returns true only when it closed the selection mode; otherwise the host handles back itself.
     */
    public boolean onBackPressed() {
        boolean handled = false;
        if (isShowCheckBox()) {
            destroyActionMode();
            handled = true;
        }
        return handled;
    }

    /**
     * Delay in milliseconds used before scrolling to the end after a panel change.
     */
    private static final long DELAY_MILLIS = 300L;

    protected class ContactLoaderCallback implements LoaderManager.LoaderCallbacks<UiData> {

        @Override
        public Loader<UiData> onCreateLoader(int id, Bundle args) {
            return createContactLoader();
        }

        @Override
        public void onLoadFinished(Loader<UiData> loader, UiData result) {
            if (getActivity() == null) return;
            if (result.g == null && result.c == null) {
                Logging.w("the contact(" + toJid + ") whick talk with me is not exist");
                getActivity().finish();
            } else {
                title = result.title;
                callback.onSetTitle(title);

                // The video number is fetched only for a single contact that has a custom id, and
                // only once per fragment.
                if (METTING_ENABLED) {
                    if (LoginStatusProxy.Factory.getInstance().isMettingEnable()
                            && result.c != null
                            && result.c.getCustomId() != null
                            && fetchSipNoTask == null) {
                        fetchSipNoTask = new FetchSipNoTask(tracker, activity, result.c.getCustomId());
                        fetchSipNoTask.executeParallel();
                    }
                }

            }
        }

        @Override
        public void onLoaderReset(Loader<UiData> loader) {
        }

    }

    @Override
    public RecordPlayController getRecordPlayController() {
        return rpc;
    }

    @Override
    public boolean isShowGroupMemberNickName() {
        return false;
    }

    @Override
    public boolean isShowCheckBox() {
        return actionModeContainer.isActionMode();
    }

    @Override
    public void onMoreMenuClick() {
        BackActivity a = (BackActivity) getActivity();
        a.setLeftText(R.string.action_cancel);
        a.setLeftIcon(0);
        bottomLayout.showActionMode();
        actionModeContainer.startActionMode(this);
        listView.setOnItemClickListener(this);
        chatMsgAdapter.notifyDataSetChanged();
    }

    /**
     * Undoes onMoreMenuClick step by step and empties the selection, so a later selection mode
     * starts with nothing checked.
     */
    private void destroyActionMode() {
        BackActivity a = (BackActivity) getActivity();
        a.setLeftText(R.string.action_back);
        a.setLeftIcon(R.drawable.home_as_up);
        actionModeContainer.destroy();
        bottomLayout.hidenActionMode();
        listView.setOnItemClickListener(null);
        selectedIds.clear();
        chatMsgAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UiMessage data = (UiMessage) ((Adapter) parent.getAdapter()).getItem(position);
        Logging.i("onItemClick " + position + "," + id);
        Checkable c = (Checkable) view;
        c.toggle();
        if (selectedIds.containsKey(id)) {
            selectedIds.remove(id);
        } else {
            selectedIds.put(id, data);
        }
    }

    @Override
    public boolean isItemChecked(long id) {
        return selectedIds.containsKey(id);
    }

    @Override
    public void onSeleteAll() {
        List<UiMessage> datas = chatMsgAdapter.getData();
        if (datas == null || datas.isEmpty()) {
            onSeleteNothing();
            return;
        }
        for (UiMessage d : datas) {
            selectedIds.put(d.id, d);
        }
        chatMsgAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSeleteNothing() {
        selectedIds.clear();
        chatMsgAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSendEmail() {
        ArrayList<UiMessage> ms = new ArrayList<UiMessage>();
        for (UiMessage m : selectedIds.values()) {
            ms.add(m);
        }
        Collections.sort(ms, new Comparator<UiMessage>() {
            @Override
            public int compare(UiMessage l, UiMessage r) {
                return l.createTime == r.createTime ? 0 : l.createTime > r.createTime ? 1 : -1;
            }
        });
        onSendEmailInner(ms);
        destroyActionMode();
    }

    protected void onSendEmailInner(List<UiMessage> ms) {
        // The body starts with a heading naming both sides, then the transcript; the subject uses
        // the same two names.
        StringBuilder sb = new StringBuilder();
        sb.append(title)
                .append(" 和 ").append(myName).append(" 的聊天记录如下:")
                .append("\n\n");
        parserContent(ms, sb);
        String subject = new StringBuilder().append(title).append(" 和 ").append(myName)
                .append(" 的聊天记录").toString();
        MoUtilites.onSendEmail(activity, null, null, subject, sb.toString());
    }

    /**
     * format2Time yields the day in parts[0] and the time in parts[1]; a day header is written
     * whenever the day changes. Example: two messages on one day and one on the next give two
     * headers with two and one entries.
     */
    protected void parserContent(List<UiMessage> ms, StringBuilder sb) {
        String lastDay = null;
        for (UiMessage m : ms) {
            String[] parts = DateUtils.format2Time(m.createTime);
            if (!parts[0].equals(lastDay)) {
                lastDay = parts[0];
                sb.append("----- ").append(parts[0]).append(" -----").append("\n\n");
            }


            // Outgoing messages are labelled with the user's name, incoming ones with the chat
            // title.
            if (m.message.isSendMessage()) {
                sb.append(myName);
            } else {
                sb.append(title);
            }
            sb.append(" ").append(parts[1]).append("\n");
            sb.append(getMessageContent(m));
            sb.append("\n\n");
        }
    }

    protected String getMessageContent(UiMessage m) {
        // Protected hook; SnippetFactory turns the row into mail text according to the message's
        // content type.
        return SnippetFactory.getEmailContent(m.message.getMsgContentType(), m);
    }

    /**
     * Events for the host: a successful message load and the resolved chat title.
     */
    public interface Callback {
        Callback EMPTY_INSTANCE = new Callback() {
            @Override
            public void onLoadSuccess(long accountId) {
            }

            @Override
            public void onSetTitle(String title) {
            }
        };

        void onLoadSuccess(long accountId);

        void onSetTitle(String title);
    }

    /**
     * Loads the peer's contact record and reloads it when the contact's notify URI reports a
     * change.
     */
    private static class ContactLoader extends AsyncTaskLoader<UiData> {
        private long accountId;
        private String toJid;
        /**
         * A change on the registered URI makes this observer force a new load.
         */
        private Loader<UiData>.ForceLoadContentObserver observer = new Loader.ForceLoadContentObserver();

        public ContactLoader(Context context, long accountId, String toJid) {
            super(context);
            this.accountId = accountId;
            this.toJid = toJid;
        }

        @Override
        protected void onStartLoading() {
            // 注册内容观察者
            getContext().getContentResolver().registerContentObserver(
                    MoContact.getNotifyUri(toJid), true, observer);
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            // 取消注册内容观察者
            getContext().getContentResolver().unregisterContentObserver(observer);
        }

        @Override
        public UiData loadInBackground() {
            Context context = getContext();
            UiData data = new UiData();
            MoContact contact = MoContact.restoreFriendWithJid(context,
                    accountId, toJid);
            data.c = contact;
            if (contact != null) {
                data.title = contact.getDisplayName();
            }
            return data;
        }
    }

    /**
     * Result of one message load; a non-null error makes the fragment close, and showError decides
     * whether a toast is shown first.
     */
    public static class UiMessageData {
        public long accountId;
        public String myJid;
        public String myName;
        public String error;
        public boolean showError = true;
        public List<UiMessage> uiMessages;
    }

    /**
     * One row of the chat list, prepared in the background with everything the message view needs;
     * the contact, group and member objects are shared by all rows of one load.
     */
    public static class UiMessage {
        public long id;
        public String myJid;// 我的jid
        public String toJid; // 与谁聊天
        public String rightHeadUrl;// 我头像url
        public String leftHeadUrl; // 对方头像url
        public int headResId;// 默认头像
        public MoContact myContact; // 我在联系人表中的记录
        public MoContact toContact; // 对方在联系人表中的记录
        public MoGroup toGroup; // 对方在群中的记录
        public MoGroupMemeber toMember; // 对方在群中的记录
        public Map<String, MoGroupMemeber> members; // 群成员
        public MoMessage message;

        public CharSequence content;// 文本内容
        public String locationTitle;// 地理位置
        public String locationTip;// 地理位置提示信息
        public String displayTime;// 显示时间
        public long createTime;
        public VoteInfoResult.VoteInfo voteInfo;

        public Location location;
        public ArrayList<ImageData> imageDatas; // 对方发送的图片DATA集合
        public int imageDataIndex; // data id
        public ImageData imageData; // 自己发送的图片DATA
    }

    /**
     * Loads up to limit messages for one peer together with the account, contact or group data
     * needed to draw them.
     */
    private static class MessageLoader extends
            AsyncTaskLoader<UiMessageData> {

        private String toJid;
        private String limit;
        private int chatType;

        private Loader<UiMessageData>.ForceLoadContentObserver observer;

        public MessageLoader(Context context, String limit, String jid, int type) {
            super(context);
            this.limit = limit;
            this.toJid = jid;
            this.chatType = type;
            observer = new Loader.ForceLoadContentObserver();
        }

        /**
         * The same observer is registered on the message, contact and group URIs, so a change to
         * any of them reloads the whole list.
         */
        @Override
        protected void onStartLoading() {
            // 注册内容观察者
            getContext().getContentResolver().registerContentObserver(
                    MoMessage.getNotifyUri(toJid), true, observer);
            getContext().getContentResolver().registerContentObserver(
                    MoContact.getNotifyUri(toJid), true, observer);
            getContext().getContentResolver().registerContentObserver(
                    MoGroup.getNotifyUri(toJid), true, observer);
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            // 取消注册内容观察者
            getContext().getContentResolver().unregisterContentObserver(observer);
        }

        @Override
        public UiMessageData loadInBackground() {
            UiMessageData uiMessageData = new UiMessageData();
            try {
                final Context context = getContext();
                MoAccount account = MoAccount.restoreDefault(context);
                if (account == null || account.getJid() == null) {
                    uiMessageData.error = "未登陆聊天服务器";
                    return uiMessageData;
                } else {
                    String myJid = account.getJid();
                    long accountId = account.getId();

                    uiMessageData.accountId = accountId;
                    uiMessageData.myJid = myJid;
                    uiMessageData.myName = account.getNickName();
                    uiMessageData.uiMessages = new ArrayList<UiMessage>();

                    MoContact myContact = MoContact.restoreWithJid(context,
                            accountId, myJid);
                    MoContact toContact = null;
                    MoGroup toGroup = null;
                    Map<String, MoGroupMemeber> members = null;
                    // Type 3 means a group chat: the group and its member map are loaded; any
                    // other type loads the single contact.
                    boolean groupChat = chatType == 3;
                    if (groupChat) {
                        toGroup = MoGroup.restoreWithJid(context, accountId, toJid);
                        if (toGroup == null) {
                            Logging.w(toJid + " group is not exist.");
                            uiMessageData.showError = false;
                            uiMessageData.error = "群已被删除";
                            return uiMessageData;
                        }
                        members = MoGroupMemeber.queryMemeber(context, accountId, toJid);
                    } else {
                        toContact = MoContact.restoreWithJid(context, accountId, toJid);
                    }

                    List<MoMessage> messages = MoMessage.restoreWithJid(context, accountId, toJid, limit);
                    // One list shared by every row of this load is passed in through
                    // uiMessage.imageDatas.
                    ArrayList<ImageData> imageDatas = new ArrayList<ImageData>();
                    ChatMessageParser parse = new ChatMessageParser(context);
                    for (MoMessage message : messages) {
                        UiMessage uiMessage = new UiMessage();
                        uiMessage.id = message.getId();
                        uiMessage.myJid = myJid;
                        uiMessage.myContact = myContact;
                        uiMessage.toJid = toJid;
                        uiMessage.toContact = toContact;
                        uiMessage.toGroup = toGroup;
                        uiMessage.members = members;
                        uiMessage.headResId = R.drawable.ic_contact_head_default;

                        if (groupChat) {
                            // The sender is looked up by its JID in the member map; an unknown
                            // sender leaves toMember and the head URL null.
                            MoGroupMemeber member = members.get(message.getMsgFrom());
                            uiMessage.toMember = member;
                            uiMessage.leftHeadUrl = member == null ? null : member.getAlbumUrl();
                        } else {
                            // Any exception in this method, for example from a contact or account
                            // record that is missing here, lands in the catch below, which sets a
                            // generic error so the fragment closes.
                            uiMessage.leftHeadUrl = toContact.getImageUrl();
                        }

                        uiMessage.rightHeadUrl = myContact.getImageUrl();
                        uiMessage.message = message;
                        uiMessage.imageDatas = imageDatas;
                        uiMessage.createTime = message.getMsgCreateTimestamp();

                        // Only rows for which the parser returns true are shown.
                        if (parse.parser(uiMessage, message)) {
                            uiMessageData.uiMessages.add(uiMessage);
                        }
                    }
                }
            } catch (Exception e) {
                Logging.w("", e);
                uiMessageData.error = "系统错误";
            }
            return uiMessageData;
        }
    }

    private class MessageLoaderCallback implements
            LoaderManager.LoaderCallbacks<UiMessageData> {

        @Override
        public Loader<UiMessageData> onCreateLoader(int id, Bundle args) {
            // The current page size, as a string, becomes the row limit of the new loader.
            return new MessageLoader(getActivity(), String.valueOf(pageLoader.getPageSize()), toJid, type);
        }

        @Override
        public void onLoadFinished(Loader<UiMessageData> loader, UiMessageData data) {
            if (getActivity() == null) return;
            setContentShown(true, !isContentVisible());
            // An error closes the activity; the toast is shown only when showError is set, so a
            // deleted group closes without one.
            if (data.error != null) {
                if (data.showError) {
                    Toast.makeText(getActivity(), data.error, Toast.LENGTH_LONG).show();
                }
                getActivity().finish();
            } else {
                myJid = data.myJid;
                myName = data.myName;
                callback.onLoadSuccess(data.accountId);
                // The adapter is made on the first successful load only; later loads replace its
                // data.
                if (chatMsgAdapter == null) {
                    chatMsgAdapter = new ChatMsgAdapter(ChatFragment.this);
                    listView.setAdapter(chatMsgAdapter);
                }
                // The counts before and after setData drive the scroll. Example: a refresh from 20
                // to 40 rows with TO_MIDDLE puts row 20, the former first row, 10 px from the top.
                int oldCount = chatMsgAdapter.getCount();
                chatMsgAdapter.setData(data.uiMessages);
                listView.stopRefresh();
                int newCount = chatMsgAdapter.getCount();
                if (scrollType == SCROLL_TYPE_TO_END) {
                    listView.setSelection(newCount);
                } else if (scrollType == SCROLL_TYPE_TO_MIDDLE) {
                    listView.setSelectionFromTop(newCount - oldCount, 10);
                } else if (scrollType == SCROLL_TYPE_TO_TOP) {
                    // TO_TOP applies once and then turns into DO_NOTHING, so later reloads keep
                    // the position.
                    scrollType = SCROLL_TYPE_TO_DO_NOTHING;
                    listView.setSelection(0);
                }
                // After each successful load, the conversation is marked read on a background
                // thread.
                MoAsyncTask.runAsyncParallel(new Runnable() {
                    @Override
                    public void run() {
                        MoMessage.updateReaded(activity, accountId, toJid);
                    }
                });

            }
        }

        @Override
        public void onLoaderReset(Loader<UiMessageData> loader) {
        }

    }

    /**
     * Copies a picked content URI into a new app image file and then sends that file as a picture.
     */
    private class CopyImageTask extends MoAsyncTask<Void, Void, String> {
        private Context context;
        private long accountId;
        private Uri uri;

        public CopyImageTask(MoAsyncTask.Tracker tracker, Context context, long userId, Uri uri) {
            super(tracker);
            this.context = context;
            this.accountId = userId;
            this.uri = uri;
        }

        @Override
        protected String doInBackground(Void... params) {
            // On any failure the path stays null, and onSuccess then sends nothing.
            String outputPath = null;
            try {
                InputStream input = context.getContentResolver().openInputStream(uri);
                File file = FileUtils.getUserImageFile(context, accountId);
                OutputStream out = new FileOutputStream(file);
                FileUtils.copy(input, out);
                outputPath = file.getAbsolutePath();
            } catch (Exception e) {
                Logging.w("", e);
            }
            return outputPath;
        }

        @Override
        protected void onSuccess(String v) {
            if (v != null) {
                onSendMessage(v, 1);
            }
            // Drops the context reference once the result has been handled.
            context = null;
        }

    }

    /**
     * Set when video call is tapped before the number lookup returns; onLoadSipNoEnd clears it
     * when it replays the click.
     */
    private boolean startCallClicked;

    /**
     * Fetches the peer's video number in the background; the result is the number, "EMPTY" when no
     * person data comes back, or "ERROR" on any exception.
     */
    private class FetchSipNoTask extends MoAsyncTask<Void, Void, String> {
        private Context context;
        private String uid;

        public FetchSipNoTask(MoAsyncTask.Tracker tracker, Context context, String uid) {
            super(tracker);
            // The application context is kept, not the activity, so the running task holds no
            // activity.
            this.context = context.getApplicationContext();
            this.uid = uid;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                MessagingController controller = MessagingControllerImpl.getInstance(context);
                PersonInfoResult contact = controller.fetchPersonInfo(uid, null);
                result = contact.getValue() != null ? contact.getValue().getUserSIP() : "EMPTY";
            } catch (Exception e) {
                Logging.w("failed to fetch sipno of contact(" + uid + ").", e);
                result = "ERROR";
            }
            return result;
        }

        @Override
        protected void onSuccess(String v) {
            // Drops the result if the fragment is no longer attached; otherwise onLoadSipNoEnd
            // stores it.
            if (getActivity() == null) return;
            onLoadSipNoEnd(v);
        }
    }

}
