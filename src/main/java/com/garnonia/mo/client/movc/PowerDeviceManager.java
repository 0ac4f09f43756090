/*
 * Wraps Android wake locks and the keyguard so an incoming call can turn the screen on over the
 * lock screen and later give both back. One shared instance comes from Factory.
 * initPowerDeviceManager must run first, since every other method uses locks that stay null until
 * then.
 */
package com.garnonia.mo.client.movc;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * 手机电源管理
 * 
 * 
 */
public abstract class PowerDeviceManager {

	public abstract void initPowerDeviceManager(Context context);

	/**
	 * 唤醒
	 */
	public abstract void wakeDevice();

	/**
	 * 锁定
	 */
	public abstract void lockDevice();

	/**
	 * 释放
	 */
	public abstract void releaseDevice();

	public static class Factory {

		private static PowerDeviceManager instance = new PowerDeviceManagerImpl();

		public static PowerDeviceManager getInstance() {

			return instance;
		}
	}

	private static class PowerDeviceManagerImpl extends PowerDeviceManager {

		private PowerManager powerManager;
		private PowerManager.WakeLock fullWakeLock;
		private PowerManager.WakeLock partialWakeLock;

		private KeyguardManager keyguardManager;
		private KeyguardManager.KeyguardLock keyguardLock;

		private void init(Context context) {

			powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			fullWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP, "Loneworker - FULL WAKE LOCK");
			partialWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Loneworker - PARTIAL WAKE LOCK");

			keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			keyguardLock = keyguardManager.newKeyguardLock("TAG");
		}

		@Override
		public void initPowerDeviceManager(Context context) {
			init(context);
		}

		/**
		 * Releases any held lock first so acquisitions do not stack. Then, only while the keyguard
		 * restricts input, it acquires the full wake lock, whose ACQUIRE_CAUSES_WAKEUP flag turns
		 * the screen on, and disables the keyguard.
		 */
		@Override
		public void wakeDevice() {

			if (fullWakeLock.isHeld()) {
				fullWakeLock.release();
			}

			if (partialWakeLock.isHeld()) {
				partialWakeLock.release();
			}

			if (keyguardManager.inKeyguardRestrictedInputMode()) {
				fullWakeLock.acquire();
				keyguardLock.disableKeyguard();
			}
		}

		/**
		 * Behaves exactly as releaseDevice.
		 */
		@Override
		public void lockDevice() {
			releaseDevice();
		}

		/**
		 * Releases whichever locks are held and re-enables the keyguard; the full wake lock has no
		 * timeout, so it stays held until this or the next wakeDevice.
		 */
		@Override
		public void releaseDevice() {

			if (fullWakeLock.isHeld()) {

				fullWakeLock.release();
			}
			if (partialWakeLock.isHeld()) {
				partialWakeLock.release();
			}
			keyguardLock.reenableKeyguard();
		}
	}
}
