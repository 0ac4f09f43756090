/*
 * Shared base for the app's screens that ties subclasses to the upgrade and login status proxies
 * and reacts to their numeric states by opening other screens. The upgrade observer is added in
 * onCreate and removed in onDestroy. The login observer is held only between onResume and onPause,
 * and only when needAddObserver returns true, so only the resumed screen reacts to login changes.
 * Each registration is followed at once by a call with the proxy's current status, so a state
 * reached while the screen was absent is still handled. It also tracks a stopped flag, turns on
 * StrictMode logging when isStg is true, and offers fragment replacement helpers.
 */
package com.garnonia.mo.client.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.garnonia.mo.client.MoEnvironment;
import com.garnonia.mo.client.NotificationController;
import com.garnonia.mo.client.lock.Lock;
import com.garnonia.mo.client.lock.Unlock;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.pojo.RpadInfo;
import com.garnonia.mo.client.upgrade.UpgradeActivity;
import com.garnonia.mo.client.upgrade.UpgradeStatusProxy;

@NBSInstrumented
public abstract class BaseActivity extends Activity implements Unlock, Lock {
    private boolean stoped;
    /**
     * Status 4 opens KickActivity, 2 opens LoginFailActivity, and 0 logs out and restarts the app;
     * every status, these included, is then passed on to onLoginStatusChange.
     */
    private LoginStatusProxy.Observer loginObserver = new LoginStatusProxy.Observer() {

        @Override
        public void onStatusChange(int status) {
            // The activity itself is used as the Context, so starting activities from it needs no
            // new-task flag.
            final Context appContext = BaseActivity.this;
            if(status == 4){
                KickActivity.actionStart(appContext);
            }else if(status == 2){
                LoginFailActivity.actionStart(appContext);
            }else if(status == 0){
                LoginStatusProxy.Factory.getInstance().logout(appContext);
                LoginStatusProxy.Factory.getInstance().restartApp(appContext);
            }
            onLoginStatusChange(status);
        }

        @Override
        public void onRpadInfoChange(RpadInfo rpadInfo) {
        }
    };

    /**
     * Status 3 or 4 opens UpgradeActivity; the progress and download-status callbacks are ignored
     * here.
     */
    private UpgradeStatusProxy.Observer upgradeObserver = new UpgradeStatusProxy.Observer() {

        @Override
        public void onStatusChange(int status) {
            final Context appContext = BaseActivity.this;
            if (status == 3 || status == 4) {
                UpgradeActivity.actionStart(appContext);
            }
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onDownStatusChange(int status) {

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isStg is true, every VM and thread-policy violation is detected and only logged, so
        // the app keeps running.
        if (MoEnvironment.getInstance().isStg()) {
            StrictMode.VmPolicy vp = new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build();
            StrictMode.setVmPolicy(vp);
            StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build();
            StrictMode.setThreadPolicy(tp);
        }

        // The current status is replayed right after registering, so an upgrade state reached
        // before this screen existed still opens UpgradeActivity.
        UpgradeStatusProxy.Factory.getInstance().addObserver(upgradeObserver);
        upgradeObserver.onStatusChange(UpgradeStatusProxy.Factory.getInstance().getStatus());
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted();
        super.onStart();
        // Cleared on start and set in onStop, so isStoped reports whether the screen is between
        // onStop and the next onStart.
        stoped = false;
        //Clear all notifications on activity start
        NotificationController.getInstance(this).cancelAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adding on resume and removing on pause means a login status change opens KickActivity or
        // LoginFailActivity from the foreground screen rather than from each screen in the back
        // stack; the current status is replayed on every resume.
        if (needAddObserver()) {
            LoginStatusProxy.Factory.getInstance().addObserver(loginObserver);
            loginObserver.onStatusChange(LoginStatusProxy.Factory.getInstance().getStatus());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (needAddObserver()) {
            // This must see the same needAddObserver result as onResume so that each add is
            // matched by a remove.
            LoginStatusProxy.Factory.getInstance().removeObserver(loginObserver);
        }
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped();
        super.onStop();
        stoped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The upgrade observer is removed before the fields are nulled; the login observer was
        // already removed in onPause, which runs before onDestroy.
        UpgradeStatusProxy.Factory.getInstance().removeObserver(upgradeObserver);
        upgradeObserver = null;
        loginObserver = null;
    }

    /**
     * 用户登录状态改变回调
     *
     * @param status
     */
    protected void onLoginStatusChange(int status) {
    }

    /**
     * Subclasses return false to skip the login observer, which also skips the status replay and
     * the screens it opens.
     */
    protected boolean needAddObserver() {
        return true;
    }

    protected boolean isStoped() {
        return stoped;
    }

    /**
     * didn't add this transaction to back stack.
     * 
     * @param container
     * @param fg
     */
    protected void showFragment(int container, Fragment fg) {
        showFragment(container, fg, false);
    }

    /**
     * replace removes any fragment already in the container before adding fg.
     * commitAllowingStateLoss lets this run even after the state is saved, but the change can then
     * be lost if the activity is restored.
     */
    protected void showFragment(int container, Fragment fg, boolean addToBackStack) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(container, fg);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean ret = false;
        // Home/Up finishes the activity rather than navigating to a parent; other items fall
        // through to the framework.
        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                ret = true;
                break;
        }
        if (!ret) {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }
}
