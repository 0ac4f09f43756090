/*
 * Keeps the app-wide audio/video registration state and reacts to events from the meeting
 * framework. A single implementation is created in Factory's static field, and its constructor
 * adds it as a MovcApplication event listener. registed and unRegisted drive the SIP core.
 * onMfwEvent turns registration events into status changes pushed to Observers, and incoming-call
 * events into screen launches. Incoming-call handling carries state across events: the caller
 * name, call mode, meeting flag and auto-answered call handle stored on one event are read on a
 * later one. setApplicationContext must be called before unRegisted or any event, since both use
 * the stored context.
 */
package com.garnonia.mo.client.movc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garnonia.mo.client.NotificationController;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.lock.LockManager;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.movc.activity.ConnActivity;
import com.garnonia.mo.client.movc.activity.DetailCallActivity;
import com.garnonia.mo.client.movc.activity.InConferActivity;
import com.garnonia.mo.client.net.pojo.PersonDetail;
import com.garnonia.mo.client.net.pojo.RpadInfo;
import com.garnonia.mo.client.net.pojo.SaveCallLog;
import com.garnonia.mo.client.pattern.LockPatternUtils;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoTCAgent;
import com.rallavex.mfw.sdk.PLCM_MFW_CallHandle;
import com.rallavex.mfw.sdk.PLCM_MFW_Event;
import com.rallavex.mfw.sdk.PLCM_MFW_KVList;
import com.zennevio.nst.movc.MCall;
import com.zennevio.nst.movc.MCore;
import com.zennevio.nst.movc.app.MovcApplication;
import com.zennevio.nst.movc.app.MovcApplication.OnMovcEventListener;
import com.zennevio.nst.movc.plus.MovcAppEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MOVC状态代理类
 * 
 */
public abstract class MeetingStausProxy {

	private static final String TAG = DetailCallActivity.class.getSimpleName();

	public static final int STAUS_MOVC_REGISTED = 1;
	public static final int STAUS_MOVC_UNREGISTED = 0;
	public static final int STAUS_MOVC_REGISTED_FAILURE = 2;
	public static final int STAUS_MOVC_REGISTING = 3;
	/**
	 * 初始化
	 */
	public abstract void initiallize(MovcApplication movcApp);

	/**
	 * 注册
	 */
	public abstract void registed();

	/**
	 * 反注册
	 */
	public abstract void unRegisted();

	public abstract void setRegistedStaus(int status);

	public abstract int getRegistedStaus();

	public abstract String getRegisterID();

	public abstract void addObserver(Observer observer);

	public abstract void removeObserver(Observer observer);

	public abstract boolean isActiveObserver(Observer observer);

	/**
	 * 增加监听
	 */
	public abstract void addMovcEventListener(
			OnMovcEventListener onMovcEventListener);

	public abstract void removeMovcEventListener(
			OnMovcEventListener onMovcEventListener);

	public abstract void setApplicationContext(Context applicationContext);

	// SaveCallLog
	public abstract void setSaveCallLog(SaveCallLog saveCallLog);

	public abstract SaveCallLog getSaveCallLog();

	public abstract void setCallName(String callName);

	public abstract String getCallName();

	public abstract void setCallMode(int callMode);

	public abstract int getCallMode();

	public abstract void setCallNumber(String callNumber);

	public abstract String getCallNumber();

	public static class Factory {

		/**
		 * Created eagerly when Factory is first loaded, which also subscribes it to
		 * MovcApplication events through the private constructor.
		 */
		private static MeetingStausProxy instance = new MeetingStausProxyImpl();

		public static MeetingStausProxy getInstance() {
			return instance;
		}
	}

	private static class MeetingStausProxyImpl extends MeetingStausProxy
			implements OnMovcEventListener {

		/**
		 * Set after the first initiallize call so movcApp.initiallize runs at most once for this
		 * instance.
		 */
		private boolean initiallize;
		/**
		 * 1 when the last incoming call looked like a conference call, else 0; kept for the later
		 * in-conference screen event.
		 */
		private int isMeeting;
		/**
		 * Handle of the last call answered automatically; only in-conference events for this
		 * handle open InConferActivity here.
		 */
		private PLCM_MFW_CallHandle autoAnsweredCall;

		private MeetingStausProxyImpl() {

			MovcApplication.addMovcEventListener(this);
		}

		/**
		 * 
		 * 实际对象观察者集合
		 */

		private ConcurrentHashMap<Observer, Object> observersMap = new ConcurrentHashMap<Observer, Object>();

		/**
		 * Live key view of observersMap; iterating it needs no lock and is weakly consistent, so
		 * an observer added or removed during a notification may or may not be called.
		 */
		private Set<Observer> observers = observersMap.keySet();
		/**
		 * Starts unregistered and changes only through setRegistedStaus.
		 */
		private int status = STAUS_MOVC_UNREGISTED;
		private Context mContext;
		/**
		 * Fetched again with mContext on every onMfwEvent, then used by withInComingCall and the
		 * in-conference branch.
		 */
		private NotificationController controller;
		private String mCallName;
		private int mCallMode;
		private String mCallNumber;
		private SaveCallLog mCallLog;

		@Override
		public void initiallize(MovcApplication movcApp) {
			if (!initiallize) {
				movcApp.initiallize();
				initiallize = true;
			}
		}

		/**
		 * Observers are map keys, so adding the same one twice still notifies it once per change.
		 */
		public void addObserver(Observer observer) {
			synchronized (observersMap) {
				observersMap.put(observer, this);
			}
		}

		public void removeObserver(Observer observer) {
			synchronized (observersMap) {
				observersMap.remove(observer);
			}
		}

		public boolean isActiveObserver(Observer observer) {
			synchronized (observersMap) {
				return observersMap.containsKey(observer);
			}
		}

		/**
		 * Builds the SIP list from the logged-in user's RpadInfo and display name, pushes it as
		 * config, then registers with it. Nothing happens when meetings are disabled, RpadInfo is
		 * null or the list comes back null. Return codes are only logged, and status is not
		 * touched here: it changes only through setRegistedStaus, which unRegisted and onMfwEvent
		 * call.
		 */
		@Override
		public void registed() {
			if (LoginStatusProxy.Factory.getInstance().isMettingEnable()) {
				// Without a PersonDetail the display name stays empty, which KVListFactory
				// accepts; a null umName instead makes it return null and skips registration.
				String displayName = "";
				RpadInfo info = LoginStatusProxy.Factory.getInstance()
						.getRpadInfo();
				PersonDetail personDetail = LoginStatusProxy.Factory
						.getInstance().getPersonDetail();
				if (info != null) {
					if (personDetail != null) {
						displayName = personDetail.getUmName();
					}
					PLCM_MFW_KVList kvList = KVListFactory.getKVList4Regi(info,
							displayName);
					if (null != kvList) {
						MCore mc = new MCore(MovcApplication.mInstance());
						int ret = mc.updateConfig(kvList);
						Logging.i("UpdateConfig = " + ret);
						int res = mc.register(kvList);
						Logging.i(" REGI RES = " + res);
					}
				}
			}
		}

		/**
		 * First marks the status as a registration failure, which notifies observers, and clears
		 * any incoming-call notification. It then unregisters with the ID rebuilt from the current
		 * RpadInfo, and skips that step when no ID can be built.
		 */
		@Override
		public void unRegisted() {
			if (LoginStatusProxy.Factory.getInstance().isMettingEnable()) {
				setRegistedStaus(STAUS_MOVC_REGISTED_FAILURE);
				NotificationController.getInstance(mContext)
						.cancelComingCallNotification();
				String regiID = getRegisterID();
				if (regiID != null) {
					MCore mc = new MCore(MovcApplication.mInstance());
					int res = mc.unregister(regiID);
					Log.i(TAG, " UN_REGI RES = " + res);
				}
			}
		}

		@Override
		public void setRegistedStaus(int newStatus) {

			// Repeating the current status is ignored, so observers hear only real transitions,
			// e.g. two success events in a row notify once.
			if (status != newStatus) {
				Log.i("nzm", convertStatus2String(newStatus));
				status = newStatus;
				notifyObservers(newStatus);
			}

		}
		/**
		 * Used only for logging; any value outside 0–2 falls to the default label.
		 */
		public String convertStatus2String(int status){
			String statusStr;
			switch (status) {
			case 0:
				statusStr = "STAUS_MOVC_UNREGISTED";
				break;
			case 1:
				statusStr = "STAUS_MOVC_REGISTED";
				break;
			case 2:
				statusStr = "STAUS_MOVC_REGISTED_FAILURE";
				break;
			default:
				statusStr = "STAUS_MOVC_UNREGISTED";
				break;
			}
			return statusStr;
		}
		/**
		 * 向所有观察者发出通知
		 */
		private void notifyObservers(int newStatus) {
			Observer observer;
			Iterator iterator = observers.iterator();
			while (iterator.hasNext()) {
				observer = (Observer) iterator.next();
				observer.onStatusChange(newStatus);
			}
		}

		@Override
		public int getRegistedStaus() {
			return status;
		}

		/**
		 * Rebuilt from the current RpadInfo on each call rather than stored, so it matches the
		 * REG_ID set by KVListFactory only while address and cornet are unchanged; null if either
		 * is missing.
		 */
		@Override
		public String getRegisterID() {

			String regiID = null;
			RpadInfo info = LoginStatusProxy.Factory.getInstance()
					.getRpadInfo();
			if (info != null) {
				String ipStr = info.getAddress();
				String sipNo = info.getCornet();

				if (ipStr != null && sipNo != null) {

					regiID = new StringBuilder(sipNo).append("@").append(ipStr)
							.toString();
				}
			}
			return regiID;
		}

		@Override
		public void addMovcEventListener(
				OnMovcEventListener onMovcEventListener) {

			MovcApplication.addMovcEventListener(onMovcEventListener);
		}

		@Override
		public void onMfwEvent(MovcAppEvent mEvent) {
			PLCM_MFW_Event event = mEvent.getEvent();
			// Parameters for the analytics event; each registration branch puts the user's uid
			// under one key.
			HashMap<String, String> map = new HashMap<String, String>();
			Log.e("nzm", "Meeting proxy:" + event.GetEventType());
			controller = NotificationController.getInstance(mContext);
			// Handled types are marked dirty on the MovcAppEvent; any other type passes through
			// unchanged.
			switch (event.GetEventType()) {
			case 1: // 注册成功
				setRegistedStaus(STAUS_MOVC_REGISTED);
				Log.e("nzm", "proxy: REGISTER_SUCCESS");
				map.put("音视频注册成功", LoginStatusProxy.Factory.getInstance()
						.getUid());
				MoTCAgent.onEvent(mContext, "音视频注册", "音视频注册成功", map);

				mEvent.setDirty();
				break;
			case 2: // 注册失败
				setRegistedStaus(STAUS_MOVC_REGISTED_FAILURE);
				map.put("音视频注册失败", LoginStatusProxy.Factory.getInstance()
						.getUid());
				MoTCAgent.onEvent(mContext, "音视频注册", "音视频注册失败", map);
				mEvent.setDirty();
				break;
			case 3: // 反注册成功
				setRegistedStaus(STAUS_MOVC_UNREGISTED);
				mEvent.setDirty();
				break;
			case 4: // 来电
				Log.i("nzm", " PLCM_MFW_SIP_CALL_INCOMING - GetSipCallId "
						+ event.GetSipCallId());
				Log.i("nzm",
						" PLCM_MFW_SIP_CALL_INCOMING - GetRemoteDisplayName = "
								+ event.GetRemoteDisplayName());
				Log.i("nzm",
						" PLCM_MFW_SIP_CALL_INCOMING - GetCallerDisplayName = "
								+ event.GetCallerDisplayName());
				Log.i("nzm",
						" PLCM_MFW_SIP_CALL_INCOMING - GetCalleeDisplayName = "
								+ event.GetCalleeDisplayName());
				Log.i("nzm", " PLCM_MFW_SIP_CALL_INCOMING - GetPeerName = "
						+ event.GetPeerName());
				// Stored in the field so withInComingCall and the later in-conference event can
				// use it.
				mCallName = event.GetCallerDisplayName();
				// The value is 1 if the caller name starts with "2014" or contains "RMX", or the
				// peer name starts with "Rallavex". For example, caller "2014A" gives 1; caller
				// "Li" with peer "x" gives 0.
				isMeeting = ((!event.GetCallerDisplayName().startsWith("2014"))
						&& (!(event.GetPeerName().startsWith("Rallavex")) && (!event
						.GetCallerDisplayName().contains("RMX")))) ? 0 : 1;
				MoTCAgent.onEvent(mContext, "会议", "被呼叫",
						MoTCAgent.setParam(
								"被呼叫",
								LoginStatusProxy.Factory.getInstance()
										.getUid()));
				// Turns the screen on and disables the keyguard when the device is locked, before
				// the call is answered or its screen shown.
				PowerDeviceManager.Factory.getInstance().wakeDevice();
				Preferences preferences = Preferences.Factory
						.getInstance(mContext);
				boolean autoAnswer = preferences.getAutoAnswer();
				// Auto-answer stores the handle and call mode for the later in-conference event,
				// and answers with video when the call mode is non-zero; otherwise the
				// incoming-call screen ConnActivity is opened.
				if (autoAnswer) {
					autoAnsweredCall = event.GetCallHandle();
					mCallMode = event.GetCallMode();
					MCall mc = new MCall(event.GetCallHandle());
					mc.answerCall((event.GetCallMode() == 0) ? false
							: true);
				} else {
					withInComingCall(event, isMeeting);
				}
				mEvent.setDirty();
				break;
			// Types 12 and 13 share this path. callMode comes from mCallMode, which the auto-answer
			// path sets, and isMeeting is whatever the last incoming call left.
			case 12:
			case 13: // 进入会议界面
				// ConnActivity opens the in-call screen of the calls it shows; only an auto-answered call has none
				if (!event.GetCallHandle().equals(autoAnsweredCall)) {
					break;
				}
				// Opens InConferActivity directly with isAutoAnswer set and the stored mode and
				// meeting flag.
				Intent intent = new Intent(mContext, InConferActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putSerializable("callInstance", event.GetCallHandle());
				bundle.putString("callName", event.GetCallerDisplayName());
				bundle.putInt("callMode", mCallMode);
				bundle.putBoolean("isAutoAnswer", true);
				bundle.putInt("isMeeting", isMeeting);
				intent.putExtras(bundle);

				LockPatternUtils lockPatternUtils = new LockPatternUtils(
						mContext);
				// When a lock pattern is on and the app still needs unlocking, a notification
				// carrying the same intent is shown as well; the activity starts either way.
				if (lockPatternUtils.isLockPatternEnabled()
						&& LockManager.getInstance().isNeedToUnlock()) {
					controller.showComingCallNotification(mCallName, intent);
				}
				
				mContext.startActivity(intent);
				mEvent.setDirty();
				break;
			// Only marked dirty; no state changes.
			case 26:
				mEvent.setDirty();
				break;
			}

		}

		/**
		 * Opens ConnActivity as an incoming call (IsOutcomeCall false) with the stored caller name
		 * and this event's call mode. Unlike the auto-answer path, it does not update mCallMode.
		 * The isMeeting parameter shadows the field and carries the same value.
		 */
		private void withInComingCall(PLCM_MFW_Event event, int isMeeting) {

			String peerName = event.GetPeerName();

			Log.i("nzm", "来电peerName:" + peerName);
			Log.i("nzm", "来电CalleeDisplayName:"
					+ event.GetCalleeDisplayName());
			Log.i("nzm", "来电CallerDisplayName:"
					+ event.GetCallerDisplayName());

			int callMode = event.GetCallMode();

			Log.i("nzm", "来电callMode:" + callMode);

			Intent intent = new Intent(mContext, ConnActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			bundle.putBoolean("IsOutcomeCall", false);
			bundle.putString("callName", mCallName);
			bundle.putSerializable("callInstance", event.GetCallHandle());
			bundle.putInt("callMode", callMode);
			bundle.putInt("isMeeting", isMeeting);
			intent.putExtras(bundle);

			LockPatternUtils lockPatternUtils = new LockPatternUtils(mContext);
			if (lockPatternUtils.isLockPatternEnabled()
					&& LockManager.getInstance().isNeedToUnlock()) {
				controller.showComingCallNotification(mCallName, intent);
			}
			mContext.startActivity(intent);

		}

		@Override
		public void removeMovcEventListener(
				OnMovcEventListener onMovcEventListener) {
			MovcApplication.removeMovcEventListener(onMovcEventListener);
		}

		/**
		 * Must be set before unRegisted or any event arrives; every intent, notification and
		 * preference lookup here uses it.
		 */
		@Override
		public void setApplicationContext(Context mContext) {

			this.mContext = mContext;
		}

		@Override
		public void setSaveCallLog(SaveCallLog saveCallLog) {

			mCallLog = saveCallLog;
		}

		@Override
		public SaveCallLog getSaveCallLog() {

			return mCallLog;
		}

		@Override
		public void setCallName(String callName) {

			mCallName = callName;
		}

		@Override
		public String getCallName() {

			return mCallName;
		}

		@Override
		public void setCallMode(int callMode) {
			mCallMode = callMode;
		}

		@Override
		public int getCallMode() {
			return mCallMode;
		}

		@Override
		public void setCallNumber(String callNumber) {
			mCallNumber = callNumber;
		}

		@Override
		public String getCallNumber() {
			return mCallNumber;
		}

	}

	public interface Observer {

		public void onStatusChange(int status);
	}
}
