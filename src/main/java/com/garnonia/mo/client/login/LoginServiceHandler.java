/*
 * Runs a service's login session on a Looper thread. It handles login progress from the shared
 * messaging controller, keeps a 60-second heartbeat going, and after a successful login starts
 * background fetches of friends, IM token, adverts, favorites, permission and meeting info. The
 * public on* methods only post messages, and handleMessage starts each network call as a
 * MoAsyncTask registered with one tracker, so the tasks can be cancelled together. Session state
 * lives in the shared LoginStatusProxy, whose status value decides whether each fetch runs. The
 * listener registered in the constructor stays attached until onDestroy removes it.
 */
package com.garnonia.mo.client.login;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.garnonia.mo.client.NotificationController;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.im.BackgroundHandler;
import com.garnonia.mo.client.im.ImStatusProxy;
import com.garnonia.mo.client.im.provider.entity.Favorite;
import com.garnonia.mo.client.im.provider.entity.MoAccount;
import com.garnonia.mo.client.im.provider.entity.MoAccountSetting;
import com.garnonia.mo.client.im.provider.entity.MoMessage;
import com.garnonia.mo.client.lock.LockManager;
import com.garnonia.mo.client.movc.MeetingStausProxy;
import com.garnonia.mo.client.net.MessagingController;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.MessagingExceptionParser;
import com.garnonia.mo.client.net.SimpleMessagingListener;
import com.garnonia.mo.client.net.pojo.AdvertData;
import com.garnonia.mo.client.net.pojo.AdvertismentResult;
import com.garnonia.mo.client.net.pojo.FavoriteResult;
import com.garnonia.mo.client.net.pojo.HeartResult;
import com.garnonia.mo.client.net.pojo.HeartValue;
import com.garnonia.mo.client.net.pojo.ImTokenResult;
import com.garnonia.mo.client.net.pojo.LoginResult;
import com.garnonia.mo.client.net.pojo.LoginResultValue;
import com.garnonia.mo.client.net.pojo.MoFriend;
import com.garnonia.mo.client.net.pojo.MoFriendResult;
import com.garnonia.mo.client.net.pojo.PermissionResult;
import com.garnonia.mo.client.net.pojo.PersonInfo;
import com.garnonia.mo.client.net.pojo.PersonInfoResult;
import com.garnonia.mo.client.net.pojo.RpadInfoResult;
import com.garnonia.mo.client.notification.MoNotificationService;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.im.common.ImManagerFatory;
import com.zennevio.nst.movc.app.MovcApplication;

import java.util.HashMap;
import java.util.List;

public class LoginServiceHandler extends Handler {

	/**
	 * Delay in milliseconds before each heartbeat. loginSuccess schedules the first one, and every
	 * successful heartbeat schedules the next.
	 */
	private static final long HEART_TIME_INTERVAL = 60 * 1000L;

	/**
	 * Two failures in a row end the session: the count goes 0→1, then 1→2, and 2 reaches this
	 * limit. A 403 reply jumps straight to the limit.
	 */
	private static final int MAX_HEART_FALIED_COUNT = 2;

	/**
	 * Receives login progress from the controller. Progress 0 marks the start of an attempt and
	 * 100 its completion.
	 */
	private class Result extends SimpleMessagingListener {

		@Override
		public void login(MessagingException exception, int progress,
				LoginResult value) {
			Logging.i("LoginManager login " + progress + " has exception:"
					+ (exception != null));

			if (exception == null) {
				// A new attempt first drops any queued heartbeat from the earlier session, then
				// sets status 1.
				if (progress == 0) {
					removeMessages(MSG_HEART);
					proxy.setStatus(1);
				} else if (progress == 100) {
					// A completed reply that carries no value counts as a failure, with code 0 and
					// the server-data error text.
					if (value.getValue() != null)
						loginSuccess(value);
					else
						loginFailed(0, context.getString(R.string.error_server_data));
				}
			} else {
				int code = exception.getErrorCode();
				// Code 400408 goes to kick(), which sets status 4, instead of loginFailed. Code
				// 400414 also marks the account locked, and from then on performStatusChange
				// refuses every login attempt.
				if (code == 400408) {
					kick();
				} else {
				    if (code == 400414) {
				        proxy.setAccountLocked(true);
				    }
					loginFailed(code,
							new MessagingExceptionParser(exception).getErrorMessage(context));
				}
			}
		}

	}

	private Context context;

	private LoginStatusProxy proxy;

	private MeetingStausProxy meetingProxy;

	private MessagingController controller;

	private Result result;

	private Preferences preferences;

	/**
	 * Consecutive heartbeat failures. loginSuccess resets it to 0, and so does every successful
	 * heartbeat.
	 */
	private int heartFailedCount;

	/**
	 * Every background task is created with this tracker, so logout, loginFailed, kick,
	 * onStatusChange and onDestroy can each cancel them all with one call.
	 */
	private MoAsyncTask.Tracker tracker;

	private Service service;

	/**
	 * Message codes for this handler. removeAllMessages clears each of them except MSG_LOGOUT.
	 */
	private static final int MSG_STATUS_CHANGE = 0;

	private static final int MSG_HEART = 1;

	private static final int MSG_FETCH_RPAD_INFO = 2;

	private static final int MSG_FETCH_USER_DEPLOY = 3;

	private static final int MSG_DISCONNECT_NET = 4;

	private static final int MSG_LOGOUT = 5;

	private static final int MSG_FETCH_IM_TOKEN = 6;

	private static final int MSG_FETCH_MO_FRIEND = 7;

	private static final int MSG_FETCH_MO_ADVERT = 8;

	private static final int MSG_FETCH_FAVORITE = 9;

	private static final int MSG_FETCH_PERMISSION = 10;

	/**
	 * The looper decides which thread runs handleMessage. The Result listener added here must be
	 * removed through onDestroy.
	 */
	public LoginServiceHandler(Looper looper, Service service) {
		super(looper);
		this.service = service;
		this.context = service.getApplicationContext();
		this.preferences = Preferences.Factory.getInstance(context);
		this.tracker = new MoAsyncTask.Tracker();
		this.controller = MessagingControllerImpl.getInstance(context);
		this.proxy = LoginStatusProxy.Factory.getInstance();
		this.meetingProxy = MeetingStausProxy.Factory.getInstance();

		this.result = new Result();
		this.controller.addListener(result);
	}

	/**
	 * Used only in the log line of handleMessage. Any code not listed here is logged as its
	 * number.
	 */
	private String convert2String(int what) {
		String s;
		switch (what) {
			case MSG_STATUS_CHANGE:
				s = "MSG_STATUS_CHANGE";
				break;
			case MSG_HEART:
				s = "MSG_HEART";
				break;
			case MSG_FETCH_RPAD_INFO:
				s = "MSG_FETCH_RPAD_INFO";
				break;
			case MSG_FETCH_USER_DEPLOY:
				s = "MSG_FETCH_USER_DEPLOY";
				break;
			case MSG_DISCONNECT_NET:
				s = "MSG_DISCONNECT_NET";
				break;
			case MSG_LOGOUT:
				s = "MSG_LOGOUT";
				break;
			case MSG_FETCH_IM_TOKEN:
				s = "MSG_FETCH_IM_TOKEN";
				break;
			case MSG_FETCH_MO_FRIEND:
				s = "MSG_FETCH_MO_FRIEND";
				break;
			case MSG_FETCH_MO_ADVERT:
				s = "MSG_FETCH_MO_ADVERT";
				break;
			case MSG_FETCH_FAVORITE:
				s = "MSG_FETCH_FAVORITE";
				break;
			case MSG_FETCH_PERMISSION:
				s = "MSG_FETCH_PERMISSION";
				break;
			default:
				s = String.valueOf(what);
				break;
		}
		return s;
	}

	@Override
	public void handleMessage(Message msg) {
		Logging.i(this + " handleMessage " + convert2String(msg.what));
		try {
			switch (msg.what) {
				case MSG_STATUS_CHANGE:
					// Drops any other queued status change so that only this one runs. obj is the
					// Boolean posted by onStatusChange, read back through toString.
					removeMessages(MSG_STATUS_CHANGE);
					performStatusChange(Boolean.parseBoolean(msg.obj.toString()));
					break;
				case MSG_HEART: {
					// Leaves only this heartbeat pending. The task checks for status 3 when it
					// runs, because the session may have failed or been kicked in the meantime.
					removeMessages(MSG_HEART);
					new MoAsyncTask<Void, Void, Void>(tracker) {
						@Override
						protected Void doInBackground(Void... params) {
							if (proxy.getStatus() == 3)
								performHeart();
							return null;
						}
					}.executeParallel();
				}
					break;
				case MSG_FETCH_RPAD_INFO: {
					new MoAsyncTask<Void, Void, Void>(tracker) {
						@Override
						protected Void doInBackground(Void... params) {
							try {
								Logging.i("fetch rpad info start.");
								String product = "android";
								// The product string is fixed. When rpad info comes back, the
								// meeting proxy is unregistered and then registered again. If the
								// fetch throws, the stored info is cleared to null.
								RpadInfoResult result = controller.fetchRpadInfo(product);
								proxy.setRpadInfo(result.getValue());

								if (proxy.getRpadInfo() != null) {
									meetingProxy.unRegisted();
									meetingProxy.registed();
								}

							} catch (MessagingException ex) {
								Logging.w("failed to fetchRpadInfo.", ex);
								proxy.setRpadInfo(null);
							}
							return null;
						}
					}.execute(BackgroundHandler.getExecutor());
				}
					break;
				case MSG_FETCH_USER_DEPLOY: {
					new MoAsyncTask<Void, Void, Void>(tracker) {
						@Override
						protected Void doInBackground(Void... params) {
							try {
								// Keeps retrying every 5 s while status is 3, until person info
								// arrives. A thrown exception and a null value both lead to a
								// retry, and an IM flag of 1 starts the IM token fetch.
								if (proxy.getStatus() != 3) {
									return null;
								}
								Logging.i("fetch user deploy start.");
								MessagingController controller = MessagingControllerImpl
										.getInstance(context);

								PersonInfoResult result = controller.fetchPersonInfo(
										proxy.getUid(), null);
								PersonInfo info = result.getValue();
								if (info != null) {
									int im = info.getImFlag();
									if (1 == im) {
										sendEmptyMessage(MSG_FETCH_IM_TOKEN);
									}
									return null;
								}
							} catch (Exception ex) {
								Logging.w(
										"failed to fetch user deploy and try again after 5s.", ex);
							}
							sendEmptyMessageDelayed(MSG_FETCH_USER_DEPLOY, 5000);
							return null;
						}
					}.execute(BackgroundHandler.getExecutor());
				}
					break;
				case MSG_DISCONNECT_NET: {
					// Fails the session only while status is 3. record is false, so no analytics
					// event is sent.
					if (proxy.getStatus() == 3) {
						loginFailed(0, context.getString(R.string.error_no_net), false);
					}
				}
					break;
				case MSG_LOGOUT: {
					logout();
				}
					break;
				case MSG_FETCH_IM_TOKEN:
					new MoAsyncTask<Void, Void, Void>(tracker) {
						@Override
						protected Void doInBackground(Void... params) {
							try {
								if (proxy.getStatus() == 3) {
									Logging.i("fetch im token start.");
									MessagingController controller = MessagingControllerImpl
											.getInstance(context);

									// The fetched token is stored through loginIm. On any
									// exception the IM status is set to 8 and the fetch retries
									// after 5 s.
									loginIm(controller.fetchImToken());
								}
							} catch (Exception ex) {
								Logging.w("failed to fetch im token and try again after 5s.", ex);
								ImStatusProxy.Factory.getInstance().setStatus(8);
								sendEmptyMessageDelayed(MSG_FETCH_IM_TOKEN, 5000);
							}
							return null;
						}
					}.execute(BackgroundHandler.getExecutor());
					break;
				case MSG_FETCH_MO_FRIEND:
					new MoAsyncTask<Void, Void, Void>(tracker) {

						@Override
						protected Void doInBackground(Void... params) {
							try {
							    if (proxy.getStatus() == 3) {
    									long accountId = proxy.getAccountId();
    									String uid = proxy.getUid();
    									if (!TextUtils.isEmpty(uid)) {
    									        MoFriendResult mfr = controller.getMoFriends(uid);
    									        // The stored friends are replaced only on result
    									        // code 401000. All friends of the account are
    									        // deleted first, then each new one is saved with the
    									        // account id. Any other code leaves the stored list
    									        // unchanged.
    									        if (mfr.getResultCode() == 401000) {
    									            List<MoFriend> friends = mfr.getValue();
    									            MoFriend.deleteAll(context, accountId);
    									            for (MoFriend f : friends) {
    									                f.setAccountId(accountId);
                                          f.save(context);
                                      }
    									        }
    									}
								}
							} catch (MessagingException ex) {
								Logging.w("", ex);
								// Error 403 ends the session without an analytics event. Every
								// other messaging error retries after 5 s.
								if (ex.getErrorCode() == 403){
									loginFailed(0, context.getString(R.string.error_heart), false);
								} else{
									sendEmptyMessageDelayed(MSG_FETCH_MO_FRIEND, 5000);
								}
							}
							return null;
						}

					}.execute(BackgroundHandler.getExecutor());
					break;
				case MSG_FETCH_MO_ADVERT:
					new MoAsyncTask<Void, Void, Void>(tracker) {

						@Override
						protected Void doInBackground(Void... arg0) {
							try {
								if (proxy.getStatus() == 3) {
									AdvertismentResult result = controller.getAdvertisment();
									// Only result code 200 is stored. It is marked as loaded, and
									// observers of ADVERT_URI are notified. Only error code 1000
									// leads to a retry.
									if (result.getResultCode() == 200) {
										result
												.setStatuas(AdvertismentResult.STATUAS_LOADING_SUCCESS);
										proxy.setAdvertisement(result);
										context.getContentResolver().notifyChange(
												AdvertData.ADVERT_URI, null);
									}
									return null;
								}
							} catch (MessagingException ex) {
								Logging.w("", ex);
								if (ex.getErrorCode() == 1000)
									sendEmptyMessageDelayed(MSG_FETCH_MO_ADVERT, 5000);
							}
							return null;
						}

					}.execute(BackgroundHandler.getExecutor());
					break;
				case MSG_FETCH_FAVORITE: {
					new MoAsyncTask<Void, Void, Void>(tracker) {

						@Override
						protected Void doInBackground(Void... params) {
							try {
								if (proxy.getStatus() == 3) {
									long accountId = proxy.getAccountId();
									FavoriteResult mfr = controller.fetchFavorites();
									List<FavoriteResult.FavoriteValue> list = mfr.getValue();
									// A null list clears the account's favorites. Observers are
									// notified in both cases.
									if (list != null) {
										Favorite.saveAll(context, accountId, list);
									} else {
										Favorite.deleteAll(context, accountId);
									}
									Favorite.notifyChange(context);
								}
							} catch (MessagingException ex) {
								Logging.w("", ex);
								sendEmptyMessageDelayed(MSG_FETCH_FAVORITE, 5000);
							} catch (Exception ex) {
								Logging.w("", ex);
								// Don't try again.
							}
							return null;
						}
					}.execute(BackgroundHandler.getExecutor());
				}
					break;
				case MSG_FETCH_PERMISSION: {
					new MoAsyncTask<Void, Void, Void>(tracker) {

						@Override
						protected Void doInBackground(Void... params) {
							try {
								if (proxy.getStatus() == 3) {
									PermissionResult result = controller.fetchPermission();
									final PermissionResult.InnerValue value = result.getValue();
									// A missing value turns the group feature off. Messaging
									// errors retry after 5 s.
									if (value != null) {
										proxy.setGroupeEnabled(value.isPSS_ECPUB());
									} else {
										proxy.setGroupeEnabled(false);
									}
								}
							} catch (MessagingException ex) {
								Logging.w("", ex);
								sendEmptyMessageDelayed(MSG_FETCH_PERMISSION, 5000);
							}
							return null;
						}
					}.execute(BackgroundHandler.getExecutor());
				}
					break;
			}
		} catch (Exception ex) {
			// Any exception thrown while handling a message is logged here, so it never leaves
			// handleMessage.
			Logging.e("", ex);
		}
	}

	/**
	 * Reuses the stored account with the uid as its name, or creates one. The nickname comes from
	 * the person detail, or from the username when there is none. The account is saved as default
	 * with status 1, then updateSendFail runs for its id. value.getValue() must not be null.
	 */
	private void loginIm(ImTokenResult value) {
		String username = proxy.getUid();
		MoAccount account = MoAccount.restoreWithName(context, username);
		if (account == null) {
			account = new MoAccount();
		}
		account.setUsername(username);
		account.setToken(value.getToken());
		account.setRn(value.getValue().getRn());
		account.setUid(value.getValue().getUmId());
		if (proxy.getPersonDetail() != null) {
			account.setNickName(proxy.getPersonDetail().getUmName());
		} else {
			account.setNickName(username);
		}
		account.setCurrentTimemillis(value.getValue().getCurrentTimeMillis());
		account.setDefault(true);
		account.setStatus(1);
		account.save(context, true);

		MoMessage.updateSendFail(context, account.getId());
	}

	/**
	 * Called from kick(). It sets the default account's status to 0 if such an account exists.
	 */
	private void logoutIm() {
		MoAccount account = MoAccount.restoreDefault(context);
		if (account != null) {
			account.setStatus(0);
			account.save(context);
		}
	}

	private void loginFailed(int errorCode, String error) {
		loginFailed(errorCode, error, true);
	}

	/**
	 * Order of steps: unregister the meeting proxy, clear queued messages, cancel the tracked
	 * tasks, send the optional analytics event (error text as key, uid as value), then set code
	 * and reason before status 2, so both are in place when the status changes.
	 */
	private void loginFailed(int errorCode, String error, boolean record) {
		MeetingStausProxy.Factory.getInstance().unRegisted();

		removeAllMessages();
		tracker.cancellAllInterrupt();

		if (record) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("登录失败" + error, LoginStatusProxy.Factory.getInstance().getUid());
			MoTCAgent.onEvent(context, "MO登录", "登录失败", map);
		}

		proxy.setFailCode(errorCode);
		proxy.setFailReason(error);
		proxy.setStatus(2);
	}

	public void logout() {
		logout(true);
	}

	/**
	 * Sets status 0. The no-argument overload passes true, which also stops the service.
	 */
	public void logout(boolean stopSelf) {
		MeetingStausProxy.Factory.getInstance().unRegisted();
		Logging.i("logout");
		removeAllMessages();
		tracker.cancellAllInterrupt();

		proxy.setStatus(0);
		if (stopSelf) {
			service.stopSelf();
		}
	}

	/**
	 * Sets status 4. performStatusChange will not log in again from status 4 unless the token is
	 * reported invalid.
	 */
	private void kick() {
		Logging.i("kick");
		tracker.cancellAllInterrupt();
		removeAllMessages();
		MeetingStausProxy.Factory.getInstance().unRegisted();
		proxy.setStatus(4);
		logoutIm();
		showNotification();
	}

	private void showNotification() {
		// The kicked notification is shown only while the app runs in the background.
		boolean show = LockManager.getInstance().isRunInBackground(context);
		if (show) {
			NotificationController.getInstance(context).showKickedNotification();
		}
	}

	/**
	 * Resets the heartbeat counter and schedules the first heartbeat 60 s later. It then copies
	 * role, permission, person detail and push switch from the reply, or clears them all when the
	 * reply has no value.
	 */
	private void loginSuccess(LoginResult value) {
		// Start using heart mechanism.
		removeMessages(MSG_HEART);
		heartFailedCount = 0;
		sendEmptyMessageDelayed(MSG_HEART, HEART_TIME_INTERVAL);

		LoginResultValue v = value.getValue();
		if (v != null) {
			proxy.setRole(v.getRole());
			proxy.setPerssion(v.getPerssion());
			proxy.setPersonDetail(v.getPersonDetai());
			proxy.setSwitchValue(v.getPushSwitch());
		} else {
			proxy.setRole(null);
			proxy.setPerssion(null);
			proxy.setPersonDetail(null);
			proxy.setSwitchValue(null);
		}
		// Falls back to the uid saved in preferences when the proxy has none.
		if (TextUtils.isEmpty(proxy.getUid())) {
			proxy.setUid(preferences.getUid());
		}
		proxy.setLogined(true);
		preferences.setRebindEnabled(false);

		ImManagerFatory.createManager(context);

		LockManager.getInstance().setNeedToUnlock(false);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("登录成功", LoginStatusProxy.Factory.getInstance().getUid());
		MoTCAgent.onEvent(context, "MO登录", "登录成功", map);

		String uid = proxy.getUid();
		MoAccount account = MoAccount.restoreWithName(context, uid);
		// A new account starts with status 0. loginIm later sets status 1 once the IM token
		// arrives.
		if (account == null) {
			account = new MoAccount();
			account.setStatus(0);
		}
		account.setUsername(uid);
		account.setDefault(true);
		account.save(context);
		MoAccountSetting as = MoAccountSetting.restoreWithAccountId(context, account.getId());
		// A new setting gets a default navigation order, while an existing one keeps its stored
		// order. The notify flags are copied from the proxy at every login.
		if (as == null) {
			as = new MoAccountSetting();
			as.setAccountId(account.getId());
			// 初始化设置排序
			as.setNavigationSort("0,1,13,15,2,3,4,5,6,7,8,9,11,14");
		}

		as.setNotifyShow(proxy.isNotifyShow(context));
		as.setNotifyShowContent(proxy.isNotifyShowContent(context));
		as.setNotifyEoa(proxy.isNotifyEoaOn(context));
		as.setNotifyCk(proxy.isNotifyCkOn(context));
		as.setNotifyHr(proxy.isNotifyHrOn(context));
		as.save(context);

		// The meeting proxy is set up, and rpad info fetched, only when meetings are enabled.
		if (proxy.isMettingEnable()) {
			meetingProxy.initiallize((MovcApplication) service.getApplication());
			sendEmptyMessage(MSG_FETCH_RPAD_INFO);
		}

		ImStatusProxy isp = ImStatusProxy.Factory.getInstance();
		isp.setJid(account.getJid());

		// The account id is set before status 3, and status 3 before the fetch messages are
		// posted. The fetch tasks check for status 3 and read this account id.
		proxy.setAccountId(account.getId());
		proxy.setStatus(3);
		proxy.setFailReason(null);
		proxy.setKickReason(null);

		sendEmptyMessage(MSG_FETCH_MO_FRIEND);
		sendEmptyMessage(MSG_FETCH_IM_TOKEN);
		sendEmptyMessage(MSG_FETCH_MO_ADVERT);
		sendEmptyMessage(MSG_FETCH_FAVORITE);

		sendEmptyMessage(MSG_FETCH_PERMISSION);
		fetchMoNotification(context);
	}

	private void fetchMoNotification(Context context) {
		MoNotificationService.actionAlarm(context);
	}

	/**
	 * Reply 401200 resets the counter, schedules the next heartbeat and sets the account's status
	 * to 1. Reply 401201 stores a kick reason, with login details or generic, and calls kick().
	 * Reply 403 sets the count to 2, which becomes 3 below and fails the session at once. Any
	 * other code or an exception adds 1: 0→1 schedules another try, and 1→2 fails the session.
	 */
	protected void performHeart() {
		try {
			HeartResult result = controller.heart();
			int code = result.getResultCode();
			if (code == 401200) {
				heartFailedCount = 0;
				sendEmptyMessageDelayed(MSG_HEART, HEART_TIME_INTERVAL);
				MoAccount account = MoAccount.restoreWithName(context, proxy.getUid());
				if (account != null && account.getStatus() != 1) {
					account.setStatus(1);
					account.save(context, true);
				}
				return;
			} else if (code == 401201) {
				HeartValue value = result.getValue();
				if (value == null)
					proxy.setKickReason(context.getString(R.string.kick_content));
				else
					proxy.setKickReason(context.getString(R.string.kick_content2,
							value.getLoginTime(), value.getDeviceName(), value.getDeviceSystem(),
							value.getDeviceId()));
				kick();
				return;
			} else if (code == 403) {
				heartFailedCount = MAX_HEART_FALIED_COUNT;
			}
		} catch (Exception ex) {
			Logging.w("", ex);
		}

		heartFailedCount++;
		Logging.i("mo heart failed " + heartFailedCount);
		if (heartFailedCount >= MAX_HEART_FALIED_COUNT)
			loginFailed(0, context.getString(R.string.error_heart));
		else
			sendEmptyMessageDelayed(MSG_HEART, HEART_TIME_INTERVAL);
	}

	/**
	 * Returns without doing anything while the account is locked. Login state 1 needs the UM check
	 * to have passed and calls login. State 3 needs the pattern or face check to have passed and
	 * calls loginByPattern. Anything else logs out and stops the service.
	 */
	protected void performStatusChange(boolean isTokenInvalid) {
	    if (proxy.isAccountLocked()) {
	        Logging.w("account is locked and login forbidden.");
	        return;
	    }
	    
		int oldState = preferences.getLoginState();
		int status = proxy.getStatus();

		if (oldState == 1
				&& preferences.isVerifyUmPassed()) {
			// Never logs in again while status is 3. From status 4 it logs in again only when
			// isTokenInvalid is true. For example, status 4 with false does nothing, and status 2
			// with false retries.
			if (status != 3
					&& (isTokenInvalid || status != 4)) {
				controller.login(isTokenInvalid);
			}
		} else if (oldState == 3
				&& (preferences.isPatternPassed() || preferences.isPFacePassed())) {
			if (status != 3
					&& (isTokenInvalid || status != 4)) {
				controller.loginByPattern();
			}
		} else {
			logout();
		}
	}

	/**
	 * MSG_LOGOUT is left in the queue, so a queued logout still runs after a failure or a kick.
	 */
	private void removeAllMessages() {
		removeMessages(MSG_HEART);
		removeMessages(MSG_STATUS_CHANGE);
		removeMessages(MSG_DISCONNECT_NET);
		removeMessages(MSG_FETCH_RPAD_INFO);
		removeMessages(MSG_FETCH_USER_DEPLOY);
		removeMessages(MSG_FETCH_IM_TOKEN);
		removeMessages(MSG_FETCH_MO_FRIEND);
		removeMessages(MSG_FETCH_MO_ADVERT);
		removeMessages(MSG_FETCH_FAVORITE);
		removeMessages(MSG_FETCH_PERMISSION);
	}

	/**
	 * Removes the listener added in the constructor and cancels all tracked tasks.
	 */
	public void onDestroy() {
		controller.removeListener(result);
		tracker.cancellAllInterrupt();
	}

	/**
	 * A request with uiRequest set first clears the queued messages and cancels running tasks. The
	 * same flag then reaches performStatusChange as isTokenInvalid.
	 */
	public void onStatusChange(boolean uiRequest) {
		if (uiRequest) {
			removeAllMessages();
			tracker.cancellAllInterrupt();
		}
		sendMessage(obtainMessage(MSG_STATUS_CHANGE, uiRequest));
	}

	public void onDisconnetNet() {
		sendMessage(obtainMessage(MSG_DISCONNECT_NET));
	}

	public void onLogout() {
		sendMessage(obtainMessage(MSG_LOGOUT));
	}

	/**
	 * Posts a heartbeat at once. Its handler removes the other queued heartbeats, so this one
	 * replaces any scheduled heartbeat.
	 */
	public void onHeart() {
		sendMessage(obtainMessage(MSG_HEART));
	}

}
