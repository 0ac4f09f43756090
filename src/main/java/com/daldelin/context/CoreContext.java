/*
 * Process-wide holder for the application context, the current activity, a main-looper handler and
 * the welcome activity class. init fills them, loads the fragment configuration, and only then
 * lets isInit report true. DialogTool builds its dialogs on getActivity, and NetControl reads
 * getContext for its saved server address, so both depend on init having run first.
 */
package com.daldelin.context;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.daldelin.ui.frag.FragManager;

/**
 * 全局上下文
 * <p>
 * Holds the application context, the screen in front, the main-thread handler and the welcome
 * screen to fall back to. init must run before anything else of this module.
 */
public class CoreContext {

    /**
     * Created eagerly at class load, so getInstance never returns null, but every field stays null
     * or false until init runs.
     */
    private static CoreContext instance = new CoreContext();

    private boolean isInit;

    private Context context;

    private Activity activity;

    private Handler handler;

    private Class<? extends Activity> welcomeActivityClz;

    private CoreContext() {
    }

    public static CoreContext getInstance() {
        return instance;
    }

    /**
     * 初始化: keeps the application context and the welcome screen, then loads the fragment
     * configuration. May run again on every login.
     */
    public void init(Activity activity, Class<? extends Activity> welcomeActivityClz) {
        // The application context is kept for long-lived use, while the activity passed in also
        // becomes the current screen until setActivity replaces it.
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.welcomeActivityClz = welcomeActivityClz;
        // 回调都投递到主线程
        if (handler == null) {
            // Made only once, so repeated init calls keep handing out the same main-looper
            // handler.
            handler = new Handler(Looper.getMainLooper());
        }
        // 界面片段配置
        FragManager.getInstance().init();
        // Set last, so isInit turns true only after the fragment configuration has loaded; if
        // FragManager.init throws, the flag keeps its earlier value.
        isInit = true;
    }

    public boolean isInit() {
        return isInit;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 当前界面, for dialogs and menus
     */
    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        // Replaces the activity that DialogTool uses as the host of every dialog it builds.
        this.activity = activity;
    }

    public Handler getHandler() {
        return handler;
    }

    public Class<? extends Activity> getWelcomeActivityClz() {
        return welcomeActivityClz;
    }
}
