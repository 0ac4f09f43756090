/*
 * Keeps one shared lock state that decides when the app must show an unlock screen again, based on
 * a saved token, whether a pattern or face unlock is on, and the time since the lock flag was last
 * set. Call init with a context before isLockPatternEnabled, clearPattern or isLockEnabled, since
 * those use the stored context and pattern helper. setNeedToUnlock stamps the current uptime.
 * unlock then opens the pattern or face screen only after five minutes, and otherwise clears the
 * flag. lock hands work to LockService, which sets the flag from background and screen state.
 */
package com.garnonia.mo.client.lock;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.activity.LoginModeActivity;
import com.garnonia.mo.client.pattern.ConfirmLockPattern;
import com.garnonia.mo.client.pattern.LockPatternUtils;
import com.garnonia.mo.client.util.Logging;

import java.util.List;

public class LockManager {
	
	/**
	 * Five minutes in milliseconds (5*60*1000 = 300000), compared against uptime elapsed since the
	 * flag was last set.
	 */
	private static final int LOCK_INTERVAL_TIME = 5*60*1000;
	
	/**
	 * Created eagerly when the class loads, so every getInstance call returns this same object and
	 * its state.
	 */
	private static final LockManager me = new LockManager();
	
	private Context context = null;
	private LockPatternUtils lockPatternUtils = null;
	/**
	 * Set true in LockService.onCreate and false in its onDestroy.
	 */
	private boolean serviceAlive;//lockservice is alive
	private boolean needToUnlock = true;
	
	/**
	 * SystemClock.uptimeMillis at the last setNeedToUnlock call, whichever value was passed.
	 */
	private long lockedTime;
	
	private LockManager() {
	}
	
	public void init(Context _context) {
		// The application context is stored so the long-lived singleton does not hold on to an
		// activity.
		context = _context.getApplicationContext();
		lockPatternUtils = new LockPatternUtils(context);
	}
	
	public static LockManager getInstance() {
		return me;
	}
	
	public boolean isLockPatternEnabled() {
		return lockPatternUtils.isLockPatternEnabled();
	}
	
	public void clearPattern() {
		lockPatternUtils.clearLockPattern();
	}

	public void clearPersionFace(Context context) {
		Preferences.Factory.getInstance(context).setPersionFaceEnabled(false);
	}
	
	public boolean isNeedToUnlock() {
		return needToUnlock;
	}
	public boolean isNeedToUnlockValid() {
		boolean result = false;
		if(needToUnlock ) {
			// Uptime does not advance during deep sleep. Example: flag set at 1,000,000 and
			// checked at 1,200,000 gives 200,000, below 300,000, so the result stays false and the
			// gap is logged.
			long time = SystemClock.uptimeMillis() - lockedTime;
			if(time >= LOCK_INTERVAL_TIME) {
				result = true;
			} else {
				Logging.i("NeedToUnlockValid time:"+time);
			}
		} 
		return result;
	}
	public void setNeedToUnlock(boolean needToUnlock) {
		this.needToUnlock = needToUnlock;
		// The timestamp resets on both true and false, so clearing the flag also restarts the
		// five-minute window.
		lockedTime = SystemClock.uptimeMillis();
	}
	public boolean unlock(Context context) {
		boolean result = true;
		Preferences p = Preferences.Factory.getInstance(context);
		// Too little elapsed time or an empty token clears the flag. With time passed and a token
		// but neither unlock method on, the flag stays set and false is returned.
		if(isNeedToUnlockValid()&&!TextUtils.isEmpty(p.getToken())) {
			// Pattern unlock takes precedence over face unlock when both are on.
			if(isLockPatternEnabled()) {
				Intent i = new Intent(context, ConfirmLockPattern.class);
				// REORDER_TO_FRONT brings an existing instance of the screen forward instead of
				// stacking another one.
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(i);
				return result;
			} else if(p.isPersionFaceEnabled()) {
				Intent i = new Intent(context, LoginModeActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(i);
				return result;
			}
		} else {
			setNeedToUnlock(false);
		}
		// False means no unlock screen was started.
		return false;
	}
	
	public boolean lock (Context context ) {
		// The service is started only when a lock is set up, yet true is returned either way.
		if(isLockEnabled()) {
			LockService.actionBackgroundService(context);
		}
		return true;
	}

	/**
	 * 
	 * @param c
	 * @return true if the screen is on, false if it is off
	 */
	public boolean isScreenOn(Context c) {
		PowerManager pm = (PowerManager) c
				.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}
	
	public boolean isRunInBackground(Context context) {
		return isTaskBackground(context);
	}
	
	/**
	 * Returns false when no running process has this app's pid.
	 */
	private boolean isAppBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
		boolean result = false;
		for(ActivityManager.RunningAppProcessInfo app:apps) {
			if(app.pid==android.os.Process.myPid()) {
				int importance = app.importance;
				Logging.i("app:"+app.processName+",importance:"+ importance);
				// 400: background, 130: perceptible (pre-O value)
				if(importance==400||importance==130) {
					result = true;
					return result;
				}
			}
		}
		return result;
	}
	
	private static boolean isTaskBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested. It counts as background when it has no running
		// activities or its base activity belongs to another package. An empty list leaves the
		// loop unrun and reports foreground.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		boolean result = true;
		for(ActivityManager.RunningTaskInfo task:tasks) {
			Logging.i("task:"+task.baseActivity + ",numRunning:"+task.numRunning);
			if(task.numRunning==0 ||!context.getPackageName().equals(task.baseActivity.getPackageName())) {
				return result;
			}
		}
		result = false;
		return result;
	}
	
	public static boolean isTopActivity(Context context,Class<?> clazz) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		boolean result = true;
		for(ActivityManager.RunningTaskInfo task:tasks) {
			Logging.i("isTopActivity:"+task.topActivity + ",numRunning:"+task.numRunning);
			// Compares the fully qualified class name with the top activity's class name. An empty
			// task list yields false.
			if(clazz.getName().equals(task.topActivity.getClassName())) {
				return result;
			}
		}
		result = false;
		return result;
	}

	public boolean isServiceAlive() {
		return serviceAlive;
	}
	public void setServiceAlive(boolean b) {
		serviceAlive = b;
	}

	/**
	 * is lock enabled 
	 * @return
	 */
	public boolean isLockEnabled() {
		Preferences p = Preferences.Factory.getInstance(context);
		// Needs both a non-empty token and at least one of face or pattern unlock.
		return !TextUtils.isEmpty(p.getToken()) && (p.isPersionFaceEnabled() || isLockPatternEnabled());
	}
	
}
