/*
 * Runs the in-call screen for one conference call: it reads the call handle and mode from the
 * launching intent, renders local, remote and shared-content video on three SurfaceViews, and ends
 * the call from the hang-up button, a double back press or a login-status change. Media-framework
 * events arrive through onMfwEvent, which closes the screen when this call ends, starts or stops
 * the content stream, binds the video renderers and switches between the video and audio-only
 * layouts. Audio routing is state shared by the headset/Bluetooth receiver, the proximity-sensor
 * handler and initAudioMode/uninitAudioMode, all keyed on isBTPHeadSetConnected. The MDevice,
 * MCall and MLinkInfo2 wrappers are built lazily on first use and then reused. onCreate registers
 * the event listener and, through initAudioMode, the headset receiver; onDestroy removes both and
 * restores the speaker state saved at start.
 */
package com.garnonia.mo.client.movc.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.mo.client.NotificationController;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BaseActivity;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.movc.PowerDeviceManager;
import com.garnonia.mo.client.movc.view.MovcContentView;
import com.garnonia.mo.client.movc.view.MovcLocalView;
import com.garnonia.mo.client.movc.view.MovcRemoteView;
import com.garnonia.mo.client.movc.view.MyPopupWindow;
import com.garnonia.mo.client.net.pojo.RpadInfo;
import com.garnonia.mo.client.util.CommonUtilities;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.DigitsEditText;
import com.garnonia.mo.client.view.SignalView;
import com.garnonia.mo.client.view.VerticalSeekBar;
import com.rallavex.mfw.sdk.PLCM_MFW_CallHandle;
import com.rallavex.mfw.sdk.PLCM_MFW_CoreHandle;
import com.rallavex.mfw.sdk.PLCM_MFW_Event;
import com.zennevio.nst.movc.MCall;
import com.zennevio.nst.movc.MCore;
import com.zennevio.nst.movc.MDevice;
import com.zennevio.nst.movc.MLinkInfo2;
import com.zennevio.nst.movc.app.MovcApplication;
import com.zennevio.nst.movc.plus.MovcAppEvent;

import java.util.HashMap;

/**
 * Serves as the framework event listener, as the click handler for every pane button and the video
 * area, and as the proximity-sensor listener, all with this one instance.
 */
public class InConferActivity extends BaseActivity implements
		MovcApplication.OnMovcEventListener, View.OnClickListener, SensorEventListener {

	private static final String TAG = InConferActivity.class.getSimpleName();
	// timer
	private Chronometer chronometer;
	// views
	private TextView localSipNum;
	private SignalView mSignalView;
	private View addImagBtn;
	private View dialerImagBtn;
	private View voiceImagBtn;
	private View cameraImagBtn;
	private View hangupImagBtn;
	private View pipImagBtn;
	private View reversionImagBtn;
	private View seekbarLayout;
	private ImageButton volumeBtnIndicator;
	private VerticalSeekBar micVolumeSeekBar;
	private LinearLayout dtmfLayout;
	private DigitsEditText dtmfEdite;
	private ViewGroup mPaneView;
	private ViewGroup mViewGroup;
	// surfaceviews
	private SurfaceView localView;
	private SurfaceView remoteView;
	private SurfaceView contentView;

	// videoviews
	private MovcContentView mcView;
	private MovcLocalView mlView;
	private MovcRemoteView mrView;

	// flags
	private boolean isPipMode;
	private boolean isCameraEnable;
	private boolean isReversion;
	private boolean isVoiceEnable;
	private boolean isHangupClicked;
	private boolean isDialerPress;
	private boolean isAddPress;
	/**
	 * True while the music-stream slider sits at 0; the speaker icon's mute-only click checks it
	 * so it does not mute twice.
	 */
	private boolean isDisavleVoice;

	/**
	 * Set when a content stream starts; it gates the content-closed handling and the content
	 * renderer restart in onResume.
	 */
	private boolean contentFlag;
	/**
	 * True when the extra "callMode" is 0; event 32 updates it when the call changes between audio
	 * and video.
	 */
	private boolean mCallModeVideo;

	/**
	 * The call this screen belongs to; every end-of-call and mode event is compared against it so
	 * events for other calls are ignored.
	 */
	private PLCM_MFW_CallHandle mCurrentCall;

	private long mStartTime = 0;
	private long mEndTime = 0;
	private long mPeriodTime = 0;

	private boolean isAutoAnswer;
	private boolean isMeeting;
	private int mCallMode;

	
	/**
	 * Window in milliseconds for the second back press that ends the call.
	 */
	private long waitTime = 2 * 1000;
	/**
	 * Time of the last back press that showed the exit toast; 0 means the first press always shows
	 * the toast.
	 */
	private long touchTime = 0;
 
	/**
	 * Shared by the receiver, the sensor handler and uninitAudioMode: while true, wired-plug
	 * events and the "far" sensor reading leave the speaker setting alone.
	 */
	private boolean isBTPHeadSetConnected = false;
	/**
	 * Speaker state captured in initAudioMode and written back in uninitAudioMode.
	 */
	private boolean oldSpeakerState = false;
	private HeadsetPlugReceiver headsetPlugReceiver;

	/**
	 * Starts with only the wired-headset action; initAudioMode adds the Bluetooth connection
	 * action before registering the receiver.
	 */
	private IntentFilter intentFilter = new IntentFilter(
			"android.intent.action.HEADSET_PLUG");
	private static final String BLUETOOTH_CONNECT_ACTION = "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED";
	private boolean createFlag;
	
	// action views
	private CallActionView caView;
	private StatisticView stView;

	private MCall mCall;
	private MLinkInfo2 mLink;

	/**
	 * Maximum and starting levels of the music stream, read in onCreate and used to set up the
	 * volume slider.
	 */
	private int max;

	private int current;

	private AudioManager mAudioManager;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private OrientationEventListener mOrientationListener;
	private String mCallUserName;

	private MDevice mDev;

	private NotificationController mController;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        
		// requestWindowFeature has to come before any content is set, so the title and fullscreen
		// flags are applied before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		
		// 屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
        setContentView(R.layout.layout_confer); 
        mController = NotificationController.getInstance(this);	
		
		mAudioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		// The slider range is the music stream's range; for example a max of 15 gives slider
		// positions 0 to 15.
		max = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		current = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// 传感器初始化
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);      
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        
        // The view lookups below must precede initVolume, initTopView and initVideoViews, which
        // use the found views and surfaces.
        mStartTime = System.currentTimeMillis();
		initBtns();
		mViewGroup = (ViewGroup) findViewById(R.id.sviews);
		mViewGroup.setOnClickListener(this);
		mPaneView = (ViewGroup) findViewById(R.id.layout_pane_view_id);
		mPaneView.setOnClickListener(this);
		
		initVolume();
		initTopView();
		initPaneViewBtns(mPaneView);
		seekbarLayout = findViewById(R.id.layout_seekbar);

		// The content surface starts invisible and is shown only when a content stream arrives.
		localView = (SurfaceView) findViewById(R.id.local_view);
		remoteView = (SurfaceView) findViewById(R.id.remote_view);
		contentView = (SurfaceView) findViewById(R.id.content_view);
		
		localView.setVisibility(View.VISIBLE);
		remoteView.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.INVISIBLE);

		initVideoViews();

		// If the intent has no extras, getExtras returns null and the NullPointerException is
		// caught here, leaving mCurrentCall null and skipping initAudioMode, so no headset
		// receiver is registered.
		try {
			Bundle mBundle = getIntent().getExtras();
			mCurrentCall = (PLCM_MFW_CallHandle) mBundle
					.getSerializable("callInstance");
			mCallUserName = mBundle.getString("callName");
			mCallMode = mBundle.getInt("callMode");
			// Mode 0 is treated as video; any other value, including a missing key (getInt default
			// 0 excluded), gives the audio-only layout.
			mCallModeVideo = mCallMode == 0;
			
			isAutoAnswer = mBundle.getBoolean("isAutoAnswer");
			isMeeting = mBundle.getInt("isMeeting") == 1;
			
			initAudioMode();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The listener is added only after the call handle and views exist, since onMfwEvent uses
		// both.
		mSignalView.setCurrentCall(mCurrentCall);
		MovcApplication.addMovcEventListener(this);
		createFlag = true;
		setMeetingBackgroud();
	}

	
	/**
	 * Chooses the starting layout: video hides the audio-only picture; audio hides the remote
	 * surface, shows the picture and disables the video-only pane buttons.
	 */
	private void setMeetingBackgroud()
	{
		if(mCallModeVideo)
		{
			findViewById(R.id.audio_only_pic).setVisibility(View.INVISIBLE);
		}
		else
		{
			remoteView.setVisibility(View.INVISIBLE);
			findViewById(R.id.audio_only_pic).setVisibility(View.VISIBLE);
			  //音频模式不能够点击按钮
			setViewsDisable();
		}
	}

	@SuppressLint("UseValueOf")
	private void initVolume() {
		micVolumeSeekBar = (VerticalSeekBar) findViewById(R.id.seek);
		micVolumeSeekBar.setThumb(getResources().getDrawable(R.drawable.thumb)); 
		volumeBtnIndicator = (ImageButton) findViewById(R.id.volume_icon_id);
		volumeBtnIndicator.setOnClickListener(this);
		Integer speekerVolumeValue = new Integer(0);
		getMDeviceInstance().getSpeakerVolume(this, speekerVolumeValue);
		micVolumeSeekBar.setMax(max);
		micVolumeSeekBar.setProgress(current);
		// Writes back the level just read, so opening the screen does not change the volume; flag
		// 0 means no system volume UI is shown.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				current, 0);
		if (current == 0) {
			volumeBtnIndicator.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.pane_audio_disable_selector));
		}
		micVolumeSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						int volume = seekBar.getProgress();
						Log.i("nzm", "volume: " + volume);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						if (progress == 0) {
							volumeBtnIndicator
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.pane_audio_disable_selector));
							isDisavleVoice = true;
						} else {
							volumeBtnIndicator
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.pane_audio_enable_selector));
							isDisavleVoice = false;
						}
						mAudioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC, progress, 0);
						
					}
				});
	}

	/**
	 * The chronometer starts at creation, so the shown duration counts from when this screen
	 * opened; the local number comes from the login state when available.
	 */
	private void initTopView() {
		localSipNum = (TextView) findViewById(R.id.local_sip_num);		
		chronometer = (Chronometer) findViewById(R.id.call_time_id);
		chronometer.setFormat("00:%s");
		chronometer.start();
		RpadInfo rpadInfo = LoginStatusProxy.Factory.getInstance().getRpadInfo();
		if (rpadInfo != null) {
			localSipNum.setText(rpadInfo.getCornet());
		}
	}

	/**
	 * Clicks go to the layout_* wrappers, while the inner views are kept only to swap their
	 * backgrounds; the add control is hidden at start.
	 */
	private void initPaneViewBtns(ViewGroup mPaneView) {
		pipImagBtn = (View) mPaneView.findViewById(R.id.pip_id);
		cameraImagBtn = (View) mPaneView.findViewById(R.id.camera_id);
		reversionImagBtn = (View) mPaneView.findViewById(R.id.reversion_id);
		voiceImagBtn = (View) mPaneView.findViewById(R.id.voice_id);
		addImagBtn = (View) mPaneView.findViewById(R.id.add_id);
		dialerImagBtn = (View) mPaneView.findViewById(R.id.dialer_id);
		hangupImagBtn = (View) mPaneView.findViewById(R.id.hangup_id);
		mPaneView.findViewById(R.id.layout_pip_id).setOnClickListener(this);
		mPaneView.findViewById(R.id.layout_camera_id).setOnClickListener(this);
		mPaneView.findViewById(R.id.layout_reversion_id).setOnClickListener(
				this);
		mPaneView.findViewById(R.id.layout_voice_id).setOnClickListener(this);
		mPaneView.findViewById(R.id.layout_add_id).setOnClickListener(this);
		mPaneView.findViewById(R.id.layout_add_id).setVisibility(View.GONE);
		mPaneView.findViewById(R.id.layout_dialer_id).setOnClickListener(this);
		mPaneView.findViewById(R.id.layout_hangup_id).setOnClickListener(this);
	}

	private void initBtns() {
		dtmfEdite = (DigitsEditText) findViewById(R.id.dtmf_info);
		dtmfLayout = (LinearLayout) findViewById(R.id.dtmf_pad_layout);
		mSignalView = (SignalView) findViewById(R.id.meeting_signal4);
	}

	/**
	 * The local preview is drawn on top of the remote surface with an RGB_888 format; each
	 * renderer is registered as its surface's holder callback.
	 */
	private void initVideoViews() {
		mlView = new MovcLocalView(localView);
		mrView = new MovcRemoteView();
		localView.setZOrderOnTop(true); 
		localView.getHolder().setFormat(PixelFormat.RGB_888);
		localView.getHolder().addCallback(mlView);
		remoteView.getHolder().addCallback(mrView);
	}

	@Override
	public void onMfwEvent(MovcAppEvent userAppEvent) {
		PLCM_MFW_Event event = userAppEvent.getEvent();
		String peerName = event.GetPeerName();
		Log.i("nzm", "InConferActivity peerName:" + peerName);
		Log.i("nzm",
				"InConferActivity CalleeDisplayName:"
						+ event.GetCalleeDisplayName());
		Log.i("nzm",
				"InConferActivity CallerDisplayName:"
						+ event.GetCallerDisplayName());
		
		switch (event.GetEventType()) {
		// 通话结束
		case 8: {
			PowerDeviceManager.Factory.getInstance().lockDevice();
			Log.i("nzm", "InconferActivity: CALL_CLOSED");
			HashMap<String,String> meetingMap = new HashMap<String,String>();
			meetingMap.put("挂断成功", LoginStatusProxy.Factory.getInstance().getUid());
			MoTCAgent.onEvent(InConferActivity.this, "会议>会议>挂断", "挂断成功", meetingMap);
			
			// 当前通话结束则关闭界面
			if (mCurrentCall.equals(event.GetCallHandle())) {
				
				// finish is posted to the UI thread, as the other UI changes here are, rather than
				// called from the event callback directly.
				this.runOnUiThread(new Runnable() {
					public void run() {
					InConferActivity.this.finish();
					}
				});
			}
			break;
		}

		case 9:
		// Types 9 and 11 finish the screen in the same way as 8 when the event is for this call,
		// and also mark the event with setDirty.
		case 11: {
			if (mCurrentCall.equals(event.GetCallHandle())) {
				userAppEvent.setDirty();
				this.runOnUiThread(new Runnable() {
					public void run() {
						InConferActivity.this.finish();
					}
				});

			}
			break;
		}
		// 辅流开始
		case 14: {
			Log.i("nzm", "PLCM_MFW_SIP_CONTENT_INCOMING");
			readyForContentView(event);
			break;
		}
		// 辅流结束
		case 15: {
			Log.i("nzm", "PLCM_MFW_SIP_CONTENT_CLOSED");
			if (contentFlag) {
				this.runOnUiThread(new Runnable() {
					public void run() {
						contentFlag = false;
						mcView.stopView();
						contentView.setVisibility(View.INVISIBLE);
					}
				});
			}
			break;
		}

		// Binds both video renderers to the event's call and stream id, then picks the default
		// camera.
		case 30: {
			readyForVideo(event);
			userAppEvent.setDirty();
			break;
		}
		// 通话模式变化：1 音频，0 视频
		case 32: {
			if (mCurrentCall.equals(event.GetCallHandle())) {
				if (event.GetCallMode() == 1) {
					this.runOnUiThread(new Runnable() {
						public void run() {
							remoteView.setVisibility(View.INVISIBLE);
							findViewById(R.id.audio_only_pic).setVisibility(View.VISIBLE);
							setViewsDisable();
							mCallModeVideo = false;
						}
					});
				} else if (event.GetCallMode() == 0) {
					if (mCurrentCall.equals(event.GetCallHandle())) {
						this.runOnUiThread(new Runnable() {
							public void run() {
								findViewById(R.id.audio_only_pic).setVisibility(View.INVISIBLE);
								remoteView.setVisibility(View.VISIBLE);
								localView.setVisibility(View.VISIBLE);
								// Re-enables the four buttons that setViewsDisable turned off; the
								// voice, dialer and hang-up buttons are never disabled.
								mPaneView.findViewById(R.id.layout_pip_id).setEnabled(true);
								mPaneView.findViewById(R.id.layout_camera_id).setEnabled(true);
								mPaneView.findViewById(R.id.layout_reversion_id).setEnabled(true);
								mPaneView.findViewById(R.id.layout_add_id).setEnabled(true);
								mCallModeVideo = true;
							}
						});
					}
				}
				userAppEvent.setDirty();
            }
			break;
		}
		default: {
			break;
		}
		}
	}

	
	
	
	/**
	 * Each content start makes a new MovcContentView and adds it as another callback on the same
	 * surface holder; mcView always refers to the latest one.
	 */
	private void readyForContentView(PLCM_MFW_Event event) {
		contentFlag = true;
		mcView = new MovcContentView();
		contentView.getHolder().addCallback(mcView);
		PLCM_MFW_CallHandle call = event.GetCallHandle();
		mcView.setCallHandle(call);
		mcView.startView();
		try {
			contentView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used for the audio-only layout: hides the local preview and disables picture-in-picture,
	 * camera, camera switch and add.
	 */
	protected void setViewsDisable() {
		localView.setVisibility(View.INVISIBLE);
		
		mPaneView.findViewById(R.id.layout_pip_id).setEnabled(false);
		mPaneView.findViewById(R.id.layout_camera_id).setEnabled(false);
		mPaneView.findViewById(R.id.layout_reversion_id).setEnabled(false);
		mPaneView.findViewById(R.id.layout_add_id).setEnabled(false);
				
	}


	/**
	 * The remote renderer gets the stream id before the call handle and before startView, so it
	 * starts on the right stream.
	 */
	private void readyForVideo(PLCM_MFW_Event event) {
		PLCM_MFW_CallHandle call = event.GetCallHandle();
        int sid = event.GetStreamId();
        Log.i(TAG, " MIng - remote view show id :"
                + sid);
		mrView.setStreamId(sid);
		mlView.setCallHandle(call);
		mrView.setCallHandle(call);
		mlView.startView();
		mrView.startView();
		
		setDefualtCamera();

	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			   long currentTime = System.currentTimeMillis();
			   // 如果时间间隔大于指定值;
			   if ((currentTime - touchTime) >= waitTime) {
				   Toast.makeText(this, getString(R.string.meeting_touch_exit), Toast.LENGTH_SHORT).show();
			       touchTime = currentTime;
			   } else {
			       endCall(); 
			   }
			    
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			int index = micVolumeSeekBar.getProgress();
			micVolumeSeekBar.setProgressAndThumb(index + 1);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			int index = micVolumeSeekBar.getProgress();
			micVolumeSeekBar.setProgressAndThumb(index - 1);
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	/**
	 * Terminates the call when a handle exists and closes the screen either way.
	 */
	private void endCall() {
		if (this.mCurrentCall != null) {
			this.mCurrentCall.TerminateCall();
		}

		finish();
	}
	
	@SuppressLint("UseValueOf")
	public void callAction(View v) {
		if (caView == null) {
			caView = new CallActionView(v);
		}
		Integer volVal = new Integer(0);
		getMDeviceInstance().getSpeakerVolume(this, volVal);
		caView.initVolumeVal(volVal.intValue());
		caView.showLikeQuickAction();
	}

	/**
	 * Lazily wraps the application's core handle in one MDevice that the camera, volume and
	 * video-mute actions all share.
	 */
	private MDevice getMDeviceInstance() {
		if (mDev == null) {
			@SuppressWarnings("static-access")
			PLCM_MFW_CoreHandle mCore = MovcApplication.mInstance();
			mDev = new MDevice(mCore);
		}
		return mDev;
	}

	/**
	 * Built once like the action popup; the statistics are refreshed each time it is shown.
	 */
	public void callInfos(View v) {
		if (stView == null) {
			stView = new StatisticView(v);
		}
		stView.showLikeQuickAction();
		stView.refreshStatisticInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on the video area first closes an open DTMF pad; only when the pad is hidden does
		// it toggle the control pane, volume slider and signal view together with slide
		// animations.
		case R.id.sviews: {
			Log.e("nzm", "view group click...");
			if (dtmfLayout.isShown()) {
				UiUtilities.setVisibilitySafe(dtmfLayout, View.GONE); 
				isDialerPress = false;
			} else {
				if (mPaneView.isShown()) {
					mPaneView.setAnimation(AnimationUtils.loadAnimation(this,
							R.anim.push_bottom_out)); 
					UiUtilities.setVisibilitySafe(mPaneView, View.GONE);
					UiUtilities.setVisibilitySafe(seekbarLayout, View.GONE);
                    
					UiUtilities.setVisibilitySafe(mSignalView, View.GONE);
				} else {
					mPaneView.setAnimation(AnimationUtils.loadAnimation(this,
							R.anim.push_bottom_in));
					UiUtilities.setVisibilitySafe(mPaneView, View.VISIBLE);
					UiUtilities.setVisibilitySafe(seekbarLayout, View.VISIBLE);
					UiUtilities.setVisibilitySafe(mSignalView, View.VISIBLE);
				}
			}
			break;
		}
		case R.id.layout_pane_view_id: {
			Log.e("nzm", "mPaneView click...");
			break;
		}
		case R.id.layout_pip_id: {
			if (!isPipMode) {
				pipImagBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.pip_icon_h));
				isPipMode = true;
			} else {
				pipImagBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.pip_icon_n));
				isPipMode = false;
			}
			// 画中画效果
			showPipPreView(isPipMode);
			break;
		}
		case R.id.layout_camera_id: {
			if (!isCameraEnable) {
				cameraImagBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.camera_disable_h));
				isCameraEnable = true;
			} else {
				cameraImagBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.camera_icon_n));
				isCameraEnable = false;
			}
			// The flag goes straight to muteLocalVideo, so the first tap passes true together with
			// the camera_disable_h icon and the next tap passes false.
			getMDeviceInstance().muteLocalVideo(isCameraEnable);
			break;
		}
		case R.id.layout_reversion_id: {
			if (!isReversion) {
				reversionImagBtn.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.reversion_icon_h));
				isReversion = true;
			} else {
				reversionImagBtn.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.reversion_icon_n));
				isReversion = false;
			}
			switchCamera();
			break;
		}
		case R.id.layout_voice_id: {
			if (!isVoiceEnable) {
				voiceImagBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.pane_voice_enable_selector));
				isVoiceEnable = true;
			} else {
				voiceImagBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.pane_voice_disable_selector));
				isVoiceEnable = false;
			}
			// isVoiceEnable starts false, so the first tap passes true to enableLocalMicphone;
			// each later tap alternates.
			getMCallInstance().enableLocalMicphone(isVoiceEnable);
			break;
		}
		case R.id.layout_add_id: {
			if (!isAddPress) {
				addImagBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.add_icon_h));
				isAddPress = true;
			} else {
				addImagBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.add_icon_n));
				isAddPress = false;
			}
			break;
		}
		case R.id.layout_dialer_id: {
			// Both branches set the same background; the toggle only shows or hides the pad, and
			// closing it clears the digits typed so far.
			if (!isDialerPress) {
				dialerImagBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.dtmf_key_pane_bg));
				dtmfLayout.setVisibility(View.VISIBLE);
				isDialerPress = true;
			} else {
				dialerImagBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.dtmf_key_pane_bg));
				dtmfLayout.setVisibility(View.GONE);
				dtmfEdite.setText("");
				isDialerPress = false;
			}
			break;
		}
		case R.id.layout_hangup_id: {
			// The icon toggle is followed by endCall in both branches, so any tap on hang-up ends
			// the call.
			if (!isHangupClicked) {
				hangupImagBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hangup_icon_h));
				isHangupClicked = true;
			} else {
				hangupImagBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hangup_icon_n));
				isHangupClicked = false;
			}
			endCall();
			break;
		}
		case R.id.volume_icon_id: {
			// The icon only mutes: it sets slider and stream to 0, and unmuting is done by moving
			// the slider, whose listener clears isDisavleVoice; SeekBar also calls that listener
			// when setProgress changes the value.
			if (!isDisavleVoice) {
				micVolumeSeekBar.setProgress(0);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						0, 0);
				volumeBtnIndicator.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.pane_audio_disable_selector));
				isDisavleVoice = true;
			}
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * 画中画模式：显示或隐藏本地预览
	 */
	private void showPipPreView(boolean flag) {

		// Showing restarts the local renderer after making its surface visible; hiding stops it
		// before setting GONE, which also frees the surface's layout space.
		if (flag) {
			localView.setVisibility(View.VISIBLE);
			mlView.startView();
		} else {

			mlView.stopView();
			localView.setVisibility(View.GONE);
		}
	}

	/**
	 * Lazily wraps mCurrentCall in one MCall; it is built on the first microphone toggle, after
	 * onCreate has read the call handle.
	 */
	public MCall getMCallInstance() {
		if (mCall == null) {
			mCall = new MCall(mCurrentCall);
		}
		return mCall;
	}

	// camera switch
	public void switchCamera() {
		// Steps through the application's camera list in a ring; with two inputs and current index
		// 1, (1 + 1) % 2 gives 0. The local renderer is stopped during the switch and restarted
		// after, and nothing happens with a single camera.
		if (MovcApplication.videoInputNum > 1) {
			mlView.stopView();
			int dev = (MovcApplication.getCurCameraHandle() + 1)
					% MovcApplication.videoInputNum;
			getMDeviceInstance().switchCamera(
					MovcApplication.videoDevSet[dev]);
			MovcApplication.setCurCameraHandle(dev);
			mlView.startView();
		}
	}
	
	private void setDefualtCamera() {
		if (MovcApplication.videoInputNum > 1) {
			mlView.stopView();
			// With more than one input, 1 % videoInputNum is always 1, so the second entry of
			// videoDevSet becomes the camera each time video starts.
			int dev = 1 % MovcApplication.videoInputNum;
			getMDeviceInstance().switchCamera(
					MovcApplication.videoDevSet[dev]);
			MovcApplication.setCurCameraHandle(dev);
			mlView.startView();
		}
	}

	public MLinkInfo2 getMLinkInfo2() {
		// The same MLinkInfo2 is kept, but refresh runs on every call so the statistics popup
		// reads current rates.
		if (mLink == null) {
			mLink = new MLinkInfo2(mCurrentCall);
		}
		mLink.refresh();
		return mLink;
	}

	@Override
	protected void onResume() {
		// Clears any incoming-call notification and starts listening to the proximity sensor
		// before restarting the renderers stopped in onPause.
		mController.cancelComingCallNotification();
		Log.i(TAG, " in conf act , onResume() function ... ");
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
		if (mlView != null) {
			mlView.startView();
		}
		if (mrView != null) {
			mrView.startView();
		}
		// The content renderer is restarted only while a content stream is active.
		if (contentFlag) {
			if (mcView != null) {
				mcView.startView();
			}
		}
		
		// A new listener is built and enabled on every resume and replaces the field. onPause and
		// onDestroy disable the one held in the field.
		mOrientationListener =  new OrientationEventListener(this)     
        {  
            @Override
            public void onOrientationChanged(final int i)  
            { 
            	// 根据设备方向调整视频旋转角度
            	MCore core = new  MCore(MovcApplication.mInstance());
            	// Readings between 171 and 189 degrees set rotation 0, and readings under 10 or
            	// over 350 set 90; for example 180 gives 0, 5 gives 90, and 90 leaves the angle
            	// unchanged. OrientationEventListener reports -1 when the orientation is unknown,
            	// which also falls under 10.
            	if(i > 170  && i < 190){
            	   core.setVideoRotationAngle(0);
            	   System.out.println("orientation :" + i );
            	}else if(i < 10 || i > 350 ){
            		core.setVideoRotationAngle(90); 
            		
            	}
            	
            }
         
        };
        mOrientationListener.enable(); 
		
	}

	@Override
	protected void onPause() {
		Log.i(TAG, " in conf act , onPause() function ... ");
		mSensorManager.unregisterListener(this);
		super.onPause();
		if(mlView !=null){
			 mlView.stopView();
		}
		if(mrView!=null){
			mrView.stopView();	
		}
		if(mOrientationListener != null){
			mOrientationListener.disable();
		}
		
	}

	@Override
	protected void onDestroy() {
		 
		// Audio is restored and the event listener removed before super.onDestroy, so no framework
		// event reaches this activity after it is torn down.
		uninitAudioMode();
		MovcApplication.removeMovcEventListener(this);
		if(mOrientationListener != null){ 
			mOrientationListener.disable();
		}
		
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * 拨号盘按键：回显到输入框并发送对应的 dtmf 信号
	 * 
	 * @param v 被点击的数字按钮
	 */
	public void onNumberBtnClick(View v) {
		// The button's label picks both the key code echoed into the digit field and the DTMF
		// value sent: "0" maps to 1, "1" to 2 and so on up to "9" to 10, with "*" 11 and "#" 12.
		String key = ((Button) v).getText().toString();
		int keyCode = 0;
		int dtmf = 0;
		if (key.contentEquals("0")) {
			keyCode = KeyEvent.KEYCODE_0;
			dtmf = 1;
		}
		if (key.contentEquals("1")) {
			keyCode = KeyEvent.KEYCODE_1;
			dtmf = 2;
		}
		if (key.contentEquals("2")) {
			keyCode = KeyEvent.KEYCODE_2;
			dtmf = 3;
		}
		if (key.contentEquals("3")) {
			keyCode = KeyEvent.KEYCODE_3;
			dtmf = 4;
		}
		if (key.contentEquals("4")) {
			keyCode = KeyEvent.KEYCODE_4;
			dtmf = 5;
		}
		if (key.contentEquals("5")) {
			keyCode = KeyEvent.KEYCODE_5;
			dtmf = 6;
		}
		if (key.contentEquals("6")) {
			keyCode = KeyEvent.KEYCODE_6;
			dtmf = 7;
		}
		if (key.contentEquals("7")) {
			keyCode = KeyEvent.KEYCODE_7;
			dtmf = 8;
		}
		if (key.contentEquals("8")) {
			keyCode = KeyEvent.KEYCODE_8;
			dtmf = 9;
		}
		if (key.contentEquals("9")) {
			keyCode = KeyEvent.KEYCODE_9;
			dtmf = 10;
		}
		if (key.contentEquals("*")) {
			keyCode = KeyEvent.KEYCODE_STAR;
			dtmf = 11;
		}
		if (key.contentEquals("#")) {
			keyCode = KeyEvent.KEYCODE_POUND;
			dtmf = 12;
		}
		
		
		
		// A label matching none of the twelve keys leaves keyCode 0, so nothing is echoed or sent;
		// the echo runs even when there is no call.
		if (keyCode != 0) {
			// 送dtmf
			dtmfEdite.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			dtmfEdite.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
			if (mCurrentCall != null) {
				mCurrentCall.SendDTMFKey(dtmf);
			}
		}

	}

	/**
	 * Popup for in-call controls: its slider sets the speaker volume through MDevice, and its
	 * switches change camera, video mute and microphone.
	 */
	private class CallActionView extends MyPopupWindow {
		private SeekBar volSeek;

		public CallActionView(View anchorView) {
			super(anchorView, R.layout.pop_action);
		}

		

		/**
		 * The slider is looked up once on first use and cached.
		 */
		private SeekBar getVolumeSeekBar() {
			if (volSeek == null) {
				volSeek = (SeekBar) findSubViewByID(R.id.vol_ctl);
			}
			return volSeek;
		} 

		public void initVolumeVal(int volVal) {
			getVolumeSeekBar().setProgress(volVal);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			System.out.println("[MIng] set volume :" + progress);
			getMDeviceInstance().setSpeakerVolume(InConferActivity.this, progress); 
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			int vID = buttonView.getId();
			if (vID == R.id.camera_switch) {
				switchCamera();
			} else if (vID == R.id.camera_enable) {
				// The switch reads as "camera on", so its value is inverted before being passed as
				// the mute flag.
				getMDeviceInstance().muteLocalVideo(!isChecked);
			} else if (vID == R.id.mic_enable) {
				getMCallInstance().enableLocalMicphone(isChecked);
				
			}
		}
	}

	/**
	 * Popup that shows the call, video and audio rates of the current call; its slider and switch
	 * callbacks do nothing.
	 */
	private class StatisticView extends MyPopupWindow {
		private TextView callRateView;
		private TextView videoRateView;
		private TextView audioRateView;

		public StatisticView(View anchorView) {
			super(anchorView, R.layout.pop_statistic);

		}

		/**
		 * The three text views are found on the first refresh and cached, then filled from a
		 * freshly refreshed MLinkInfo2.
		 */
		public void refreshStatisticInfo() {
			if (callRateView == null) {
				callRateView = (TextView) findSubViewByID(R.id.call_rate);
			}
			if (videoRateView == null) {
				videoRateView = (TextView) findSubViewByID(R.id.video_rate);
			}
			if (audioRateView == null) {
				audioRateView = (TextView) findSubViewByID(R.id.audio_rate);
			}
			
			MLinkInfo2 mLinfo= getMLinkInfo2();
			  callRateView.setText(mLinfo.getCallRate()); 
			  videoRateView.setText(mLinfo.getVideoRate());
			  audioRateView.setText(mLinfo.getAudioRate());
			
			
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
		}
	}

	// 监听有线耳机插拔和蓝牙耳机连接状态，切换音频输出
	private class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "Bluetooth action:" + intent.getAction());
			// For a wired plug, a "state" of 1 turns the speaker off and any other value turns it
			// on, but only while no Bluetooth headset is connected; for Bluetooth, connecting
			// starts SCO and disconnecting stops it and falls back to the speaker unless A2DP or a
			// wired headset is active.
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
				Log.i(TAG, "Bluetooth state:" + intent.getIntExtra("state", 0)
						+ "  name:" + intent.getStringExtra("name"));
				if (!isBTPHeadSetConnected) {
					if (intent.getIntExtra("state", 0) != 1) {// 1:插了 0:未插
						am.setSpeakerphoneOn(true);
					} else {
						am.setSpeakerphoneOn(false);
					}
				}
			} else if (intent.getAction().equals(BLUETOOTH_CONNECT_ACTION)) {
				int state = intent
						.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
				Log.i(TAG, "Bluetooth state:" + state);
				if (state == BluetoothProfile.STATE_CONNECTED) {
					setBluetoothMonoState(true);
				} else if (state == BluetoothProfile.STATE_DISCONNECTED) {
					setBluetoothMonoState(false);

					if (!am.isBluetoothA2dpOn()
							&& !am.isWiredHeadsetOn()) {
						am.setSpeakerphoneOn(true);
					} else {
						am.setSpeakerphoneOn(false);
					}

				}
			}
		}
	}

	/**
	 * Sets the shared Bluetooth flag, then on connect turns SCO on and puts the audio mode into
	 * communication mode on API 11 and later or in-call mode before that; on disconnect it returns
	 * to normal mode and undoes SCO in reverse order.
	 */
	private void setBluetoothMonoState(final boolean state) {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		isBTPHeadSetConnected = state;
		if (state) {
				am.setBluetoothScoOn(true);
				am.startBluetoothSco();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					am.setMode(AudioManager.MODE_IN_COMMUNICATION);
				} else {
					am.setMode(AudioManager.MODE_IN_CALL);
				}
		} else {
			am.setMode(AudioManager.MODE_NORMAL);
			am.stopBluetoothSco();
			am.setBluetoothScoOn(false);

		}
	}
	@Override  
	public void onSensorChanged(SensorEvent event) { 
		// Equal to the maximum range counts as far: the speaker is used unless any headset is
		// active. Any other reading counts as near and routes audio to the earpiece in in-call
		// mode.
		float range = event.values[0];

		// 远离距离传感器时用扬声器，贴近时切到听筒
		if(range == mSensor.getMaximumRange())
		{
			if (!isBTPHeadSetConnected && !mAudioManager.isBluetoothA2dpOn()
					&& !mAudioManager.isWiredHeadsetOn()) {
				mAudioManager.setSpeakerphoneOn(true);
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
			}
		}        
		else        
		{
			mAudioManager.setSpeakerphoneOn(false);
			mAudioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
			this.setVolumeControlStream(AudioManager.MODE_NORMAL);
			mAudioManager.setMode(AudioManager.MODE_IN_CALL);
		}
		         
						
	} 

	public void initAudioMode() {
		// Called once from onCreate; it saves the speaker state for uninitAudioMode, registers the
		// receiver, then sets the starting route from the current headset state.
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		oldSpeakerState = am.isSpeakerphoneOn();
		// 蓝牙耳机
		intentFilter.addAction(BLUETOOTH_CONNECT_ACTION);
		if (headsetPlugReceiver == null) {
			headsetPlugReceiver = new HeadsetPlugReceiver();
		}
		registerReceiver(headsetPlugReceiver, intentFilter);

		if (isBTHeadsetConnected()) {
			setBluetoothMonoState(true);
		} else {
			isBTPHeadSetConnected = false;
			if (!am.isBluetoothA2dpOn()
					&& !am.isWiredHeadsetOn()) {
				am.setSpeakerphoneOn(true);
			} else {
				am.setSpeakerphoneOn(false);
			}
		}
	}

	public void uninitAudioMode() {
		// The null check covers the case where initAudioMode never ran, so unregisterReceiver is
		// not called for a receiver that was never registered.
		if (headsetPlugReceiver != null) {
			unregisterReceiver(headsetPlugReceiver);
		}
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (isBTPHeadSetConnected) {
			setBluetoothMonoState(false);
		}
		am.setSpeakerphoneOn(oldSpeakerState);
	}

	@SuppressLint("NewApi")
	private boolean isBTHeadsetConnected() {
		boolean result = false;
		BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
				&& mAdapter != null && mAdapter.isEnabled()) {
			int connectState = mAdapter
					.getProfileConnectionState(BluetoothProfile.HEADSET);
			Log.i(TAG, "Bluetooth adapter connectState:" + connectState);
			result = (connectState == BluetoothProfile.STATE_CONNECTED);
		}
		return result;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	@Override
	protected void onLoginStatusChange(int status) {
		switch (status) {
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
	 * Makes the mobile-network toast appear at most once per activity instance.
	 */
	private boolean hasShowFlag;
	
	@Override   
	public void onWindowFocusChanged(boolean hasFocus) {      
		
		if ((isAutoAnswer) && hasFocus)
		{
			mController.cancelComingCallNotification();
			
		}
		
		if (isAutoAnswer && hasFocus) {
			if (CommonUtilities.getNetworkType(this) == CommonUtilities.NetworkType.MOBILE && !hasShowFlag) {
				Toast.makeText(this, getString(R.string.meeting_use_3g), Toast.LENGTH_SHORT).show();
				hasShowFlag = true;
			}
			
		}
		
	}
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// For an auto-answered call, posts a notification whose intent reopens this activity in a
		// new task with the same extras, with isAutoAnswer forced true and isMeeting written back
		// as 1 or 0.
		if (isAutoAnswer) {
	          Intent intent = new Intent(this, InConferActivity.class);
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              
              Bundle mBundle = new Bundle();
              mBundle.putSerializable("callInstance", mCurrentCall);
              mBundle.putString("callName", mCallUserName);
              mBundle.putInt("callMode", mCallMode);
              mBundle.putBoolean("isAutoAnswer", true);
              mBundle.putInt("isMeeting", isMeeting ? 1 : 0);
              intent.putExtras(mBundle);
              
              mController.showComingCallNotification(mCallUserName, intent);

		}
	}
	
}
