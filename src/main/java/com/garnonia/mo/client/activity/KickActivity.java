/*
 * Screen opened when the login proxy reports status 4. It shows the proxy's kick reason and offers
 * cancel and ok actions. It observes the proxy from onCreate to onDestroy and finishes as soon as
 * the status is anything other than 4. Because it is started with FLAG_ACTIVITY_REORDER_TO_FRONT,
 * an existing instance is brought forward, and onNewIntent refreshes inLauncher and the message
 * instead of a second copy being stacked. inLauncher comes from the starting intent and decides
 * whether backing out restarts the app and where ok sends the user.
 */
package com.garnonia.mo.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.lock.Lock;
import com.garnonia.mo.client.lock.LockManager;
import com.garnonia.mo.client.lock.Unlock;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.pojo.RpadInfo;

@NBSInstrumented
public class KickActivity extends Activity implements Lock, Unlock {
    private static final String EXTRA_IN_LAUNCHER = "extra_in_launcher";
    private LoginStatusProxy proxy = LoginStatusProxy.Factory.getInstance();
    private TextView messageView;
    protected boolean inLauncher;
    private LoginStatusProxy.Observer observer = new LoginStatusProxy.Observer() {

        @Override
        public void onStatusChange(int status) {
            // Any status other than 4 closes this screen, so it stays open only while the proxy
            // still reports 4.
            if(status != 4){
                finish();
            }
        }

        @Override
        public void onRpadInfoChange(RpadInfo rpadInfo) {

        }
    };

    public static void actionStart(Context context) {
        actionStart(context, false);
    }

    public static void actionStart(Context context, boolean inLauncher) {
        Intent intent = new Intent(context, KickActivity.class);
        // An existing instance is brought forward instead of a new one being created, so repeated
        // status-4 reports from BaseActivity reuse one screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(EXTRA_IN_LAUNCHER, inLauncher);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the window do not close it, so the user must pick cancel or ok.
        setFinishOnTouchOutside(false);
        inLauncher = getIntent().getBooleanExtra(EXTRA_IN_LAUNCHER, false);
        setContentView(R.layout.activity_kick);
        proxy.addObserver(observer);
        messageView = (TextView) findViewById(R.id.message);
        messageView.setText(proxy.getKickReason(getApplicationContext()));
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Preferences p = Preferences.Factory.getInstance(getApplicationContext());
                // With the lock enabled and auto-login on, the user goes back through
                // LauncherActivity, which retries login from a passed pattern or face check.
                // Otherwise the status is reset to 0, the user is logged out and the app is
                // restarted.
                if (LockManager.getInstance().isLockEnabled() && p.isAutoLogin()) {
                    LauncherActivity.actionStart(KickActivity.this, inLauncher);
                    finish();
                } else {
                    proxy.setStatus(0);
                    proxy.logout(KickActivity.this);
                    proxy.restartApp(KickActivity.this);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls see the new extras, and the reason is read again
        // for the newly delivered start.
        setIntent(intent);
        inLauncher = intent.getBooleanExtra(EXTRA_IN_LAUNCHER, false);
        messageView.setText(proxy.getKickReason(getApplicationContext()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        proxy.removeObserver(observer);
    }

    @Override
    public void onBackPressed() {
        // Back resets the status to 0 and logs out. The app is restarted only when inLauncher is
        // set, and the task is then moved to the background rather than finished.
        proxy.setStatus(0);
        proxy.logout(KickActivity.this);
        if(inLauncher){
            proxy.restartApp(KickActivity.this);
        }
        moveTaskToBack(true);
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
