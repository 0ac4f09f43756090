/*
 * Shows a login-failure screen with the reason reported by the shared LoginStatusProxy and one or
 * two buttons for the next step. An observer registered on the proxy closes the screen once the
 * login status changes to any value other than 2. The OK button picks a path in fixed order:
 * locked account, then fail code 1001, then whether the lock feature is on. Most paths reset the
 * status, log out and restart the app. Back and Cancel log out and send the task to the
 * background. The inLauncher flag comes from the launch intent and decides whether the app is
 * restarted on back and which mode LauncherActivity gets.
 */
package com.garnonia.mo.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.garnonia.mo.client.util.UiUtilities;

@NBSInstrumented
public class LoginFailActivity extends Activity implements Lock, Unlock{
	/**
	 * Read from the proxy in initData; it picks the OK label, whether Cancel shows, and the first
	 * branch of the OK handler.
	 */
	private boolean accountLocked;
	/**
	 * Refreshed from each launch intent; forwarded to LauncherActivity and used by onBackPressed
	 * to decide whether to restart the app.
	 */
	private boolean inLauncher;
	private Button cancelButton;
	private Button okButton;
	private TextView messageView;
	private LoginStatusProxy proxy;
	private static final String EXTRA_IN_LAUNCHER = "extra_in_launcher";


	/**
	 * Registered in onCreate and removed in onDestroy, so the screen closes itself while it is
	 * alive and the status leaves 2.
	 */
	private LoginStatusProxy.Observer observer = new LoginStatusProxy.Observer() {
		@Override
		public void onStatusChange(int newStatus) {
			if( newStatus!=2 ) {
				LoginFailActivity.this.finish();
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
		Intent intent = new Intent(context, LoginFailActivity.class);
		// REORDER_TO_FRONT brings an existing instance forward instead of stacking a second one;
		// that instance then refreshes through onNewIntent.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra(EXTRA_IN_LAUNCHER, inLauncher);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Outside touches do not finish the activity, so the user has to choose a button or press
		// back.
		setFinishOnTouchOutside(false);
		inLauncher = getIntent().getBooleanExtra(EXTRA_IN_LAUNCHER, false);
		setContentView(R.layout.activity_login_fail);
		proxy = LoginStatusProxy.Factory.getInstance();
		proxy.addObserver(observer);
		
		messageView = (TextView) findViewById(R.id.message);
		
		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		okButton = (Button) findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Activity activity = LoginFailActivity.this;
				
				// A locked account takes priority even if the fail code is 1001; only the locked
				// path also clears the stored lock pattern.
				if( accountLocked ) {
					LockManager.getInstance().clearPattern();

					Preferences.Factory.getInstance(activity).setRebindEnabled(true);
					
					proxy.setStatus(0);
					proxy.logout(activity);
					proxy.restartApp(activity);
				} else if (proxy.getFailCode() == 1001) {
					Preferences.Factory.getInstance(activity).setRebindEnabled(true);
					
					proxy.setStatus(0);
					proxy.logout(activity);
					proxy.restartApp(activity);
				}else {
					// With the lock enabled the session is kept and control passes to
					// LauncherActivity instead of logging out.
					if (LockManager.getInstance().isLockEnabled() ) {
						LauncherActivity.actionStart(activity, inLauncher);
						
						finish();
					} else {
						proxy.setStatus(0);
						proxy.logout(activity);
						proxy.restartApp(activity);
					}
				}
			}
		});
		
		initData();
	}
	
	private void initData() {
		// Recomputed on every call, so a new intent shows the current reason and the current lock
		// state.
		messageView.setText(getString(R.string.login_fail_content, proxy.getFailReason()));
		accountLocked = proxy.isAccountLocked();
		if( accountLocked ) {
			okButton.setText(R.string.action_ok);
			// When locked, Cancel is hidden and OK, which logs out and restarts, is the only
			// button left.
			UiUtilities.setVisibilitySafe(cancelButton, View.GONE);
		} else {
			okButton.setText(R.string.action_relogin);
			UiUtilities.setVisibilitySafe(cancelButton, View.VISIBLE);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Stored so that later getIntent calls see the new extras rather than the first launch's.
		setIntent(intent);
		inLauncher = intent.getBooleanExtra(EXTRA_IN_LAUNCHER, false);
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		proxy.removeObserver(observer);
	}

	@Override
	public void onBackPressed() {
		// Back and Cancel both reset the status to 0 and log out; moveTaskToBack(true) moves the
		// whole task behind other apps instead of finishing this screen.
		proxy.setStatus(0);
		proxy.logout(this);
		if( inLauncher ) {
			proxy.restartApp(this);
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
