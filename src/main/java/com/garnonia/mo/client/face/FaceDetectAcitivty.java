/*
 * Runs a face liveness check: after a 3-second pause and a 3-2-1 countdown, it streams camera
 * preview frames into a Detector and returns a cropped face image or a failure message to the
 * caller through the activity result. The countdown runnable starts a session in which four
 * actions are shuffled into mDetectionSteps; each onDetectionSuccess moves mCurStep forward and
 * returns the next action to the detector. When isNeedCheckLive is false, the actions are not
 * shown, and onFrameDetected captures the first frame whose face quality is above 30. Two step
 * layouts take turns as the visible one, so each new action slides in while the previous one
 * slides out.
 */
package com.garnonia.mo.client.face;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.os.Bundle;
import android.os.Handler;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.megvii.livenessdetection.DetectionConfig;
import com.megvii.livenessdetection.DetectionFrame;
import com.megvii.livenessdetection.Detector;
import com.megvii.livenessdetection.Detector.DetectionFailedType;
import com.megvii.livenessdetection.Detector.DetectionListener;
import com.megvii.livenessdetection.Detector.DetectionType;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.lock.NoUnlock;
import com.garnonia.mo.client.util.Logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@NBSInstrumented
public class FaceDetectAcitivty extends Activity implements TextureView.SurfaceTextureListener, DetectionListener,
        PreviewCallback, NoUnlock {

    /**
     * Intent extra key read in onCreate; when the extra is missing it defaults to false, which
     * selects the capture-only mode.
     */
    public static final String EXTRA_IS_NEED_CHECK_LIVE = "isNeedCheckLive";
    private TextureView camerapreview; // 相机预览界面
    private ImageView circleProgressbar; // 转圈的进度条
    private ImageView bottomCircleBar; // 底部的 progressbar
    private View secondLayoutContainer; // 第二步的容器
    private View firstLayoutContainer; // 第一步的容器
    private View centerTipContainer; // 中间的文字提示
    private View centerBarContainer; // 中间的进度条
    private TextView timeView; // 进度条中间的文字
    private View stepOneContainer; // 第一步的容器
    /**
     * Holds exactly two containers, indexed by mCurShowIndex, which changeType swaps between.
     */
    private View[] mAnimViews; // 存储每一个view
    private Detector mDetector;
    /**
     * Keyed by drawable resource id and filled by animationInit and getDrawRes, so each action
     * animation is loaded only once.
     */
    private HashMap<Integer, Drawable> mDrawableCache;
    private boolean isNeedCheckLive; // 是否需要业务要求的活体检测

    /**
     * Callers should read the extras "result", "isSuccess" and "imgs" in onActivityResult; the
     * request code is passed through unchanged.
     */
    public static void startForResult(Activity acitivty, int requestCode, boolean isNeedCheckLive) {
        Intent intent = new Intent(acitivty, FaceDetectAcitivty.class);
        intent.putExtra(EXTRA_IS_NEED_CHECK_LIVE, isNeedCheckLive);
        acitivty.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this line has to stay ahead
        // of the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_face_detect);
        
        Intent intent = getIntent();
        isNeedCheckLive = intent.getBooleanExtra(EXTRA_IS_NEED_CHECK_LIVE, false);

        initView();
        initDeteData();
    }

    @SuppressLint("UseSparseArrays")
	private void initDeteData() {
        mDrawableCache = new HashMap<Integer, Drawable>();
        DetectionConfig config = new DetectionConfig.Builder().setDetectionTimeout(10000) //
                .build();
        mDetector = new Detector(config);
        // The model bytes come from the "model" asset; if init fails, only a non-cancelable dialog
        // is shown and the activity keeps running with this detector.
        boolean r = mDetector.init(this, Util.readModel(this), "");
        if (!r) {
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle("检测器初始化失败")
                    .setNegativeButton("确认", null).setCancelable(false).create();
            dialog.show();
        }

        animationInit();
    }

    private void animationInit() {
        int[] reses = new int[] { //
        R.drawable.head_pitch, //
        R.drawable.head_yaw, //
                R.drawable.mouth_open_closed, //
                R.drawable.eye_open_closed };
        for (int oneRes : reses) {
            mDrawableCache.put(oneRes, getResources().getDrawable(oneRes));
        }
    }

    /**
     * Countdown value read by mTimeoutRunnable; it starts at 3 and is decremented after each tick.
     */
    private int startTimeout = 3;
    private Handler handler = new Handler();

    private void initView() {
        firstLayoutContainer = findViewById(R.id.main_first_layout);
        secondLayoutContainer = findViewById(R.id.main_second_layout);
        camerapreview = (TextureView) findViewById(R.id.main_textureview);
        camerapreview.setSurfaceTextureListener(this);
        centerTipContainer = findViewById(R.id.container_center_text_tip);
        centerBarContainer = findViewById(R.id.container_center_bar);
        circleProgressbar = (ImageView) findViewById(R.id.main_circle_progress_bar);
        stepOneContainer = findViewById(R.id.deted_step_container1);
        timeView = (TextView) findViewById(R.id.main_time);
        bottomCircleBar = (ImageView) findViewById(R.id.bottom_circle_progress_bar);

        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        circleProgressbar.startAnimation(operatingAnim);

        // The first tick comes 3 s after the views are set up; later ticks repeat every second
        // from inside the runnable.
        handler.postDelayed(mTimeoutRunnable, 3000);
        viewsInit();
    }

    /**
     * Ticks run with startTimeout at 3, 2, 1 and show that number; the fourth tick sees 0, starts
     * the detection session and stops rescheduling, so detection begins about 6 s after initView.
     */
    private Runnable mTimeoutRunnable = new Runnable() {
        public void run() {
            if (startTimeout > 0) {
                centerTipContainer.setVisibility(View.GONE);
                centerBarContainer.setVisibility(View.VISIBLE);
                timeView.setText(new StringBuilder(String.valueOf(startTimeout)).toString());
            } else if (startTimeout == 0) {
                initDetecteSession();
                Animation animationOut = AnimationUtils.loadAnimation(FaceDetectAcitivty.this, R.anim.leftout);
                stepOneContainer.startAnimation(animationOut);

                // When no live check is needed, the shuffled steps are still loaded into the
                // detector, but the screen shows the NONE graphic with an empty label.
                if (mDetectionSteps != null && isNeedCheckLive) {
                    changeType(mDetectionSteps.get(0));
                } else {
                    // 不需要活体检测时, DetectionType置为NONE
                    changeType(DetectionType.NONE);
                }
                circleProgressbar.clearAnimation();// 停止动画
                centerBarContainer.setVisibility(View.GONE);
                Animation bottomCircleBarAnim = AnimationUtils.loadAnimation(FaceDetectAcitivty.this, R.anim.rotate);
                bottomCircleBar.startAnimation(bottomCircleBarAnim);
                handler.removeCallbacks(mTimeoutRunnable);
                return;
            }
            // The next tick is scheduled before the decrement, so the value shown on a tick is the
            // one read at its start.
            handler.postDelayed(this, 1000);
            startTimeout--;
        }
    };

    private void viewsInit() {
        mAnimViews = new View[2];
        mAnimViews[0] = firstLayoutContainer;
        mAnimViews[1] = secondLayoutContainer;
        for (View view : mAnimViews) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 根据动作配置获取对应的drawable
     * 
     * @param type
     * @return
     */
    private Drawable getDrawRes(DetectionType type) {
        // NONE maps to head_none, which animationInit does not preload; the first request loads it
        // and stores it in the cache.
        int id = -1;
        switch (type) {
        case BLINK:
            id = R.drawable.eye_open_closed;
            break;
        case MOUTH:
            id = R.drawable.mouth_open_closed;
            break;
        case POS_YAW:
        case POS_YAW_LEFT:
        case POS_YAW_RIGHT:
            id = R.drawable.head_yaw;
            break;
        case POS_PITCH:
        case POS_PITCH_UP:
        case POS_PITCH_DOWN:
            id = R.drawable.head_pitch;
            break;
        case NONE:
            id = R.drawable.head_none;
            break;
        }
        Drawable drawable = mDrawableCache.get(id);
        if (drawable == null) {
            drawable = getResources().getDrawable(id);
            mDrawableCache.put(id, drawable);
        }
        return drawable;
    }

    /**
     * 根据动作配置获取相应的文字描述
     * 
     * @param type
     * @return
     */
    private String getDetectionName(DetectionType type) {
        // Returns an empty label in capture-only mode; when the live check is on, NONE and types
        // without a case leave the label null.
        String actionDesc = null;
        if(!isNeedCheckLive) {
            actionDesc = "";
        } else {
            switch (type) {
            case NONE:
                break;
            case POS_YAW:
                actionDesc = "左右摇头";
                break;
            case POS_PITCH:
                actionDesc = "缓慢点头";
                break;
            case BLINK:
                actionDesc = "眨眼";
                break;
            case MOUTH:
                actionDesc = "张嘴";
                break;
            case POS_YAW_LEFT:
                actionDesc = "左转";
                break;
            case POS_YAW_RIGHT:
                actionDesc = "右转";
                break;
            }
        }
        return actionDesc;
    }

    /**
     * 根据随机配置的合法动作进行animation动画切换与文字显示
     * 
     * @param detectiontype
     */
    private void changeType(DetectionType detectiontype) {
        Animation animationIN = AnimationUtils.loadAnimation(FaceDetectAcitivty.this, R.anim.rightin);
        Animation animationOut = AnimationUtils.loadAnimation(FaceDetectAcitivty.this, R.anim.leftout);
        // Skipped on the first call, when nothing is on screen yet.
        if (mCurShowIndex != -1) {
            mAnimViews[mCurShowIndex].setVisibility(View.INVISIBLE);
            mAnimViews[mCurShowIndex].setAnimation(animationOut);
        }
        // Cycles -1 → 0 → 1 → 0 …, so the container that just went out is reused two steps later.
        mCurShowIndex = mCurShowIndex == -1 ? 0 : mCurShowIndex == 0 ? 1 : 0;
        initAnim(detectiontype, mAnimViews[mCurShowIndex]);
        mAnimViews[mCurShowIndex].setVisibility(View.VISIBLE);
        mAnimViews[mCurShowIndex].startAnimation(animationIN);
    }

    private void initAnim(DetectionType detectiontype, View layoutView) {
        ImageView tmpImageView = (ImageView) layoutView.findViewById(R.id.deted_anim);
        tmpImageView.setImageDrawable(getDrawRes(detectiontype));
        // 开始动画
        AnimationDrawable animationDrawable = (AnimationDrawable) tmpImageView.getDrawable();
        animationDrawable.start();
        TextView detectionName = (TextView) layoutView.findViewById(R.id.deted_name);
        detectionName.setText(getDetectionName(detectiontype));
    }

    private void initDetecteSession() {
        detectionTypeInit();
        // mCurStep must be reset together with the detector, because onDetectionSuccess uses it to
        // pick the next entry of mDetectionSteps.
        mCurStep = 0;
        mDetector.reset();
        mDetector.changeDetectionType(mDetectionSteps.get(0));
    }

    private ArrayList<DetectionType> mDetectionSteps = new ArrayList<DetectionType>();

    /**
     * 随机打乱动作顺序后加入动作列表
     */
    private void detectionTypeInit() {
        ArrayList<DetectionType> arrayList = new ArrayList<DetectionType>();
        arrayList.add(DetectionType.BLINK);
        arrayList.add(DetectionType.MOUTH);
        arrayList.add(DetectionType.POS_PITCH);
        arrayList.add(DetectionType.POS_YAW);
        // The order of the four actions is random on each session, so mDetectionSteps.get(0) may
        // be any of them.
        Collections.shuffle(arrayList);
        mDetectionSteps.addAll(arrayList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened on every resume; the preview itself starts only once the
        // TextureView surface is ready.
        mICamera.openCamera(640, 480);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(mTimeoutRunnable);
        mDetector.release();
        mICamera.closeCamera();
        // Pausing releases the detector and camera and ends the activity, so a check cannot
        // continue after the app goes to the background.
        finish();
    }

    /**
     * Created with the activity, so onResume can open the camera before onCreate's views are used.
     */
    private ICamera mICamera = new ICamera();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Frame dimensions are read from the camera's current preview size on every frame and
        // passed, with the fixed value 270, to the detector.
        mDetector.doDetection(data, size.width, size.height, 270);
    }

    @Override
    public void onDetectionFailed(DetectionFailedType type) {
        Logging.e(this + "onDetectionFailed type" + type);
        // Failure types without their own case keep the generic live_detect_failed message.
        int resourceID = R.string.live_detect_failed;
        switch (type) {
        case ACTIONBLEND:
            resourceID = R.string.live_detect_failed_action_error;
            break;
        case NOTVIDEO:
            resourceID = R.string.live_detect_failed;
            break;
        case TIMEOUT:
            resourceID = R.string.live_detect_failed_timeout;
            break;
        default:
            break;
        }
        handleResult(resourceID);

    }

    private void handleResult(int resourceID) {
        String resultString = getResources().getString(resourceID);

        Intent intent = new Intent();
        intent.putExtra("result", resultString);
        intent.putExtra("isSuccess", false);
        // Failures also return RESULT_OK; callers tell the outcome apart by the "isSuccess" extra.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Counts completed actions; it equals the index of the action currently expected.
     */
    private int mCurStep = 0;

    @Override
    public DetectionType onDetectionSuccess(DetectionFrame v) {
        mCurStep++;
        Logging.e(this + " onDetectionSuccess,mCurStep:" + mCurStep);
        // With four steps, the fourth success brings mCurStep to 4, saves and finishes, and the
        // return below gives DONE.
        if(mCurStep >= mDetectionSteps.size()) { // 最后一个动作完成之后保存图片
            save();
            finish();
        } else {
            changeType(mDetectionSteps.get(mCurStep)); // 当前动作不是最后一个动作的时候更换动画
        }
        return mCurStep >= mDetectionSteps.size() ? DetectionType.DONE : mDetectionSteps.get(mCurStep);
    }

    private void save() {
        List<DetectionFrame> validFrames = mDetector.getValidFrame();
        // When the detector kept no valid frame, no result intent is set before onDetectionSuccess
        // finishes.
        if (validFrames.size() == 0) {
            return;
        }
        // The first valid frame is the one whose cropped face becomes "imgs".
        DetectionFrame detectionFrame = validFrames.get(0);
        byte[] imgs = detectionFrame.getCroppedFaceImageData();
        Intent intent = new Intent();
        intent.putExtra("result", "");
        intent.putExtra("isSuccess", true);
        intent.putExtra("imgs", imgs);
        setResult(Activity.RESULT_OK, intent);
    }
    
    /**
     * Used in capture-only mode to return the current frame instead of one chosen from the
     * detector's valid frames.
     */
    private void save(DetectionFrame detectionFrame) {
        byte[] imgs = detectionFrame.getCroppedFaceImageData();
        Intent intent = new Intent();
        intent.putExtra("result", "");
        intent.putExtra("isSuccess", true);
        intent.putExtra("imgs", imgs);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onFrameDetected(long timeout, DetectionFrame arg1) {
        Logging.e(this + String.format(" onFrameDetected %s%s/%s",
                timeout / 1000,
                arg1.hasFace(),
                arg1.getFaceInfo() != null? arg1.getFaceInfo().faceQuality: 0.0f));
        // The per-frame timeout is turned into whole seconds on the visible step's bottom label.
        handleTimeView(timeout);
        // 如果不需要具体的活体动作，图像一旦够清晰就抓拍
        if(isNeedCheckLive == false
                 && mCurShowIndex != -1 && arg1.hasFace() && arg1.getFaceQuality() > 30) {
            // Reached only in capture-only mode, after the countdown has shown a container, when
            // the frame has a face with quality above 30; the detector is switched to DONE so it
            // stops asking for actions.
            ImageView tmpImageView = (ImageView) mAnimViews[mCurShowIndex].findViewById(R.id.deted_anim);
            tmpImageView.setImageResource(R.drawable.head_none);
            mDetector.changeDetectionType(Detector.DetectionType.DONE);
            save(arg1);
            finish();
       }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The listener and preview callback are attached only here, so no frames reach the
        // detector until the surface exists.
        mICamera.startPreview(camerapreview.getSurfaceTexture());
        mDetector.setDetectionListener(FaceDetectAcitivty.this);
        mICamera.setPreviewCallback(FaceDetectAcitivty.this);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logging.i(this + String.format(" onSurfaceTextureSizeChanged %d/%d", width, height));
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logging.i(this + " onSurfaceTextureDestroyed");
        // Returning false leaves the SurfaceTexture to be released by the caller rather than by
        // the TextureView.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * -1 means no step container has been shown yet; frame handling and timer updates test this
     * before using mAnimViews.
     */
    private int mCurShowIndex = -1;
    
    /**
     * <p>
     * 更新当前动作界面的倒计时
     * 
     * @param timeout
     */
    private void handleTimeView(final long timeout) {
        // The label is updated through handler.post, which runs on the thread the handler was
        // created on; for a timeout of 7400 it shows "7".
        if (timeout > 0) {
            handler.post(new Runnable() {
                public void run() {
                    if(mCurShowIndex != -1) {
                        TextView textView = (TextView) mAnimViews[mCurShowIndex].findViewById(R.id.bottom_time);
                        textView.setText(new StringBuilder(String.valueOf(timeout / 1000)).toString());
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports start and stop to NBSApplicationStateMonitor so it can track when the activity
        // is in the foreground.
        NBSApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NBSApplicationStateMonitor.getInstance().activityStopped();
    }
    
}
