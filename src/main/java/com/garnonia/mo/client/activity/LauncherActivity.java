/*
 * Start-up screen that restores login without user input. onCreate registers a login observer and
 * calls login(). login() finishes at once if the proxy already reports 3, forces a login through
 * MoLoginService when the stored pattern or face check has passed, and otherwise logs out and
 * restarts the app. Observer callbacks are posted to the handler, which closes the screen on 3 or
 * 4 (opening MainActivity on 4, and on 3 only when gotoMain is set) and opens LoginFailActivity on
 * 2. The observer, tracked async tasks and any decoded bitmaps are released in onDestroy.
 */
package com.garnonia.mo.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.login.MoLoginService;
import com.garnonia.mo.client.net.pojo.RpadInfo;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.UiUtilities;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class LauncherActivity extends Activity {
    private static final String EXTRA_GOTO_MAIN = "extra_goto_main";

    public static final String PARAM_FORCE_LOGIN = "param_force_login";

    private static final int MSG_SHOW_PROGRESS_BAR = 0;
    private static final int MSG_HIDE_PROGRESS_BAR = 1;
    private static final int MSG_STATUS_CHANGE = 2;

    private static final boolean ANIMATION = false;
    /**
     * Read from the starting intent and refreshed in onNewIntent; when true, status 3 also opens
     * MainActivity before this screen finishes.
     */
    protected boolean gotoMain;

    private ImageView imageView;
    private ImageView topImageView;
    private ProgressBar progressBar;
    private LoginStatusProxy proxy;
    private Preferences preferences;
    private LoginStatusProxy.Observer observer = new LoginStatusProxy.Observer() {

        @Override
        public void onStatusChange(final int status) {
            // The status is forwarded as a message rather than acted on here, so finishing and
            // view changes all happen on the handler's thread.
            handler.sendMessage(handler.obtainMessage(MSG_STATUS_CHANGE, status));
        }

        @Override
        public void onRpadInfoChange(RpadInfo rpadInfo) {
        }
    };
    private MoAsyncTask.Tracker tracker;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PROGRESS_BAR:
                    showProgressbar();
                    break;
                case MSG_HIDE_PROGRESS_BAR:
                    hideProgressbar();
                    break;
                case MSG_STATUS_CHANGE:
                    // Messages still queued after finish() are dropped, so a late status cannot
                    // open another screen.
                    if (!isFinishing()) {
                        // msg.obj is the boxed status from the observer, parsed back from its
                        // string form; a null obj would throw here.
                        int status = Integer.parseInt(msg.obj.toString());
                        if (status == 3) {
                            if (gotoMain) {
                                MainActivity.actionStart(LauncherActivity.this);
                            }
                            finish();
                        } else if (status == 1) {
                            showProgressbar();
                        } else if (status == 2) {
                            // The progress bar is hidden first, then LoginFailActivity is opened
                            // with true as its second argument; this screen stays open.
                            hideProgressbar();
                            LoginFailActivity.actionStart(LauncherActivity.this, true);
                        } else if (status == 0) {
                            // Status 0 only hides the progress bar, and the screen waits for
                            // another status or a back press.
                            hideProgressbar();
                        } else if (status == 4) {
                            // Unlike status 3, status 4 opens MainActivity whatever gotoMain
                            // holds.
                            MainActivity.actionStart(LauncherActivity.this);
                            finish();
                        }
                    }

                    break;
            }
        }

    };

    public static void actionStart(Context context) {
        actionStart(context, false);
    }

    public static void actionStart(Context context, boolean gotoMain) {
        final Intent intent = new Intent(context, LauncherActivity.class);
        // Reordering an existing instance to the front delivers the new extra through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(EXTRA_GOTO_MAIN, gotoMain);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gotoMain = getIntent().getBooleanExtra(EXTRA_GOTO_MAIN, false);
        setContentView(R.layout.activity_launcher);
        topImageView = (ImageView) findViewById(R.id.top_image);
        imageView = (ImageView) findViewById(R.id.image);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        preferences = Preferences.Factory.getInstance(getApplicationContext());
        proxy = LoginStatusProxy.Factory.getInstance();
        // The observer is added before login() runs, so a status change set off by the forced
        // login is not missed.
        proxy.addObserver(observer);
        tracker = new MoAsyncTask.Tracker();
        loadBg();
        login();
    }

    /**
     * Bitmaps that LoadBackgroudTask has put on screen, held so onDestroy can recycle them.
     */
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    /**
     * 加载背景
     */
    private void loadBg() {
        topImageView.setBackgroundResource(R.drawable.launcher_bg);
    }

    /**
     * 执行登录<br>
     * 如果手势密码或人脸验证已通过，则强制登录，否则退出，让用户重新登录。
     */
    @SuppressWarnings("deprecation")
    private void login() {
        // If the status is already 3, there is nothing to do and the screen closes at once.
        if (proxy.getStatus() == 3) {
            finish();
        } else {
            // A passed pattern check with pattern login enabled, or an enabled and passed face
            // check, sets the stored login state to 3 and asks MoLoginService for a forced login.
            if (preferences.isPatternPassed() && preferences.isPatternLoginEnabled()) {
                preferences.setLoginState(3);
                MoLoginService.actionLoginForceStatusChange(this);
            } else if(preferences.isPersionFaceEnabled()&&preferences.isPFacePassed()){
            	preferences.setLoginState(3);
                MoLoginService.actionLoginForceStatusChange(this);
            } else {
                // If neither check passed, the stored login state becomes 1, the user is logged
                // out, the app is restarted and this screen finishes.
                preferences.setLoginState(1);
                proxy.logout(this);
                proxy.restartApp(this);
                finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        gotoMain = intent.getBooleanExtra(EXTRA_GOTO_MAIN, false);
        login();
    }

    @Override
    public void onBackPressed() {
        // Back moves the task to the background instead of finishing this screen.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        proxy.removeObserver(observer);
        tracker.cancellAllInterrupt();
        // Each held bitmap is recycled to free its pixels, and the list is emptied afterwards.
        for (Bitmap bitmap : bitmaps) {
            recycle(bitmap);
        }
        bitmaps.clear();
    }

    /**
     * Decodes a drawable resource in doInBackground and fades it into the given ImageView's
     * background; it is built with tracker.
     */
    private class LoadBackgroudTask extends MoAsyncTask<Void, Void, Bitmap> {
        private Context context;
        private ImageView imageView;
        private int resId;

        public LoadBackgroudTask(Tracker tracker, Context context, ImageView imageView, int resId) {
            super(tracker);
            this.context = context;
            this.imageView = imageView;
            this.resId = resId;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            try {
                int dpi = context.getResources().getDisplayMetrics().densityDpi;
                BitmapFactory.Options ops = new BitmapFactory.Options();
                // Both densities are capped at DENSITY_DEFAULT (160) and always equal, so no
                // scaling happens. For example, at 480 dpi both become 160, and at 120 dpi both
                // become 120.
                ops.inDensity = Math.min(DisplayMetrics.DENSITY_DEFAULT, dpi);
                ops.inTargetDensity = Math.min(DisplayMetrics.DENSITY_DEFAULT, dpi);
                bitmap = BitmapFactory.decodeResource(getResources(), resId, ops);
            } catch (Throwable e) {
                Logging.w("failed to load launcher bg.");
            }
            return bitmap;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onSuccess(Bitmap result) {
            if (result != null) {
                // If the screen is already finishing, the bitmap is recycled at once instead of
                // being added, since onDestroy may have already emptied bitmaps.
                if (isFinishing()) {
                    recycle(result);
                } else {
                    bitmaps.add(result);
                    // After startTransition, the TransitionDrawable fades from its first layer to
                    // the bitmap over 150 ms.
                    TransitionDrawable td = new TransitionDrawable(new Drawable[] { new ColorDrawable(android.R.color.transparent),
                            new BitmapDrawable(result) });
                    imageView.setBackgroundDrawable(td);
                    td.startTransition(150);
                }
            }
        }

        @Override
        protected void onCancelled(Bitmap result) {
            // A cancelled task's result, possibly null, is recycled; recycle skips null.
            recycle(result);
        }

    }

    private void showProgressbar() {
    }

    private void hideProgressbar() {
        // Clears any animation on the background image and removes the progress bar from the
        // layout.
        imageView.clearAnimation();
        UiUtilities.setVisibilitySafe(progressBar, View.GONE);
    }

    private void recycle(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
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
