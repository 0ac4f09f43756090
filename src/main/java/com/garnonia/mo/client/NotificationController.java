/*
 * Builds and posts the app's status-bar notifications for chat messages, login state, being
 * kicked, incoming calls and the EOA, Caiku, HR, boss-blessing and system-core notice feeds, and
 * cancels each by the same fixed id it was posted under. One instance from getInstance holds the
 * application context and the NotificationManager. Chat messages are handed to a Notifier, while
 * the other kinds are built here, mostly through createBaseNotificationBuilder, which adds sound
 * through setupSoundAndVibration. Each feed method checks the user's switches in LoginStatusProxy
 * and the background or screen state from LockManager, then picks a one-item or many-item layout
 * by list size. The message, kicked and feed notifications share one sound timestamp, so the order
 * of calls across those kinds decides which of them may ring.
 */
package com.garnonia.mo.client;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garnonia.mo.client.activity.MainActivity;
import com.garnonia.mo.client.activity.NotifyActivity;
import com.garnonia.mo.client.activity.SlidingActivity;
import com.garnonia.mo.client.im.ImBroadcastReceiver;
import com.garnonia.mo.client.im.provider.entity.MoAccountSetting;
import com.garnonia.mo.client.im.ui.MoNotificationActivity;
import com.garnonia.mo.client.im.ui.MoNotificationDetailActivity;
import com.garnonia.mo.client.lock.LockManager;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.pojo.MoNotification;
import com.garnonia.mo.client.util.Logging;

import java.io.File;
import java.util.List;

public class NotificationController {

	/**
	 * Created lazily in getInstance under the class lock; once it is set, the Context passed to
	 * later calls is ignored.
	 */
	private static NotificationController sInstance;
	/**
	 * Application context, so the singleton does not keep alive whichever Activity or Service
	 * first asked for it.
	 */
	private final Context context;
	/**
	 * Receives the chat-message show and cancel calls; chosen once by Notifier.Factory at
	 * construction.
	 */
	private Notifier notifier;
	/**
	 * Defaults to true and is only read and written through its accessor pair; nothing in this
	 * class acts on it.
	 */
	private boolean showRedPointTip = true;
	private final NotificationManager nm;
	/**
	 * Uptime in ms of the last message, kicked or feed post. It starts at 0, so the first such
	 * post rings once the device has been up more than 15 s. It is written even when a post was
	 * silent, so a stream of posts spaced under 15 s apart stays silent after the first one.
	 */
	private long lastMessageNotifyTime;
	
	/**
	 * Minimum gap before sound is allowed again. For example, with a last post at uptime 10000 and
	 * a new one at 20000 the gap is 10000, which is not over 15000, so the new post is silent; at
	 * 26000 the gap is 16000 and it may ring.
	 */
	private static final long MIN_SOUND_INTERVAL_MS = 15 * 1000; // 15 seconds

	/**
	 * Fixed ids built from bits 28 to 30 give each kind its own slot, so a new post of a kind
	 * replaces the old one: kicked 268435456, message 536870912, EOA 805306368, Caiku 1073741824,
	 * HR 1342177280, HR boss 1610612736 and core 1879048192. All of them stay positive as int
	 * because bit 31 is never set.
	 */
	private static final int NOTIFICATION_ID_BASE_MESSAGE = 1 << 29;
	private static final int NOTIFICATION_ID_BASE_EOA = 1 << 29 | 1 << 28;
	private static final int NOTIFICATION_ID_BASE_KICKED = 1 << 28;
	private static final int NOTIFICATION_ID_BASE_MO_CORE = 1 << 30 | 1 << 29
			| 1 << 28;
	private static final int NOTIFICATION_ID_BASE_HR = 1 << 30 | 1 << 28;
	private static final int NOTIFICATION_ID_BASE_HR_BOSS = 1 << 30 | 1 << 29;
	private static final int NOTIFICATION_ID_BASE_CAIKU = 1 << 30;
	
	/**
	 * Private, so getInstance is the only entry point; only the application context of the
	 * argument is kept.
	 */
	private NotificationController(Context _context) {
		this.context = _context.getApplicationContext();
		this.notifier = Notifier.Factory.create();
		nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Synchronized so that two threads racing on first use cannot build two instances.
	 */
	public synchronized static NotificationController getInstance(Context c) {
		if (sInstance == null) {
			sInstance = new NotificationController(c);
		}
		return sInstance;
	}

	/**
	 * Removes every notification the app currently shows, whichever method posted it, and leaves
	 * the sound timestamp unchanged.
	 */
	public void cancelAll() {
		nm.cancelAll();
	}

	public boolean isShowRedPointTip() {
		return showRedPointTip;
	}

	public void setShowRedPointTip(boolean b) {
		showRedPointTip = b;
	}

	/**
	 * Message notifications reuse one id, so each call replaces the previous one. Sound is allowed
	 * only when more than 15 s have passed since the last sound-eligible post, and the timestamp
	 * is updated after the Notifier call whether or not it rang.
	 */
	public void showMessageNotification(MessageNotify n) {
		Logging.i("showMessageNotification " + n.jid);
		long now = SystemClock.uptimeMillis();
		boolean enableAudio = (now - lastMessageNotifyTime) > MIN_SOUND_INTERVAL_MS;
		notifier.showMessageNotify(context, n, getMessageNotificationId(), enableAudio);
		lastMessageNotifyTime = now;
	}

	/**
	 * Cancels through the Notifier with the same id used for showing, so both paths must keep
	 * going through getMessageNotificationId.
	 */
	public void cancelMessageNotification() {
		notifier.cancelMessageNotify(context, getMessageNotificationId());
	}

	public int getMessageNotificationId() {
		return NOTIFICATION_ID_BASE_MESSAGE;
	}

	public void cancelLoginNotification() {
		nm.cancel(getLoginNotificationId());
	}

	/**
	 * A drawable resource id doubles as the notification id; showLoginNotification and
	 * cancelLoginNotification both rely on this same value.
	 */
	public int getLoginNotificationId() {
		return R.drawable.ic_launcher;
	}

	
	/**
	 * Builds the notification without posting it. The text embeds the uid, and a tap opens
	 * MainActivity's login intent. Request code 0 with no flags means an existing matching
	 * PendingIntent is reused unchanged.
	 */
	public Notification getLoginNotification(String uid) {
		PendingIntent pi = PendingIntent.getActivity(
				context, 0, MainActivity.getLoginNofityIntent(context), 0);
		
		Notification.Builder builder = new Notification.Builder(context);
		
		builder.setContentTitle(context.getString(R.string.app_name));
		builder.setContentText(context.getString(
				R.string.mo_login_notification_tip, uid));
		builder.setSmallIcon(R.drawable.ic_launcher);

		builder.setContentIntent(pi);

		// getNotification is the older name for build on Notification.Builder.
		Notification n = builder.getNotification();
		return n;
	}

	/**
	 * Reads the current uid at call time and posts under the login id, replacing any earlier login
	 * notification; no sound is set and the throttle timestamp is not touched.
	 */
	public void showLoginNotification() {
		String uid = LoginStatusProxy.Factory.getInstance().getUid();
		nm.notify(getLoginNotificationId(), getLoginNotification(uid));
	}

	// --- Kicked ---

	private int getKickedNotificationId() {
		return NOTIFICATION_ID_BASE_KICKED;
	}

	public void cancelKickedNotification() {
		nm.cancel(getKickedNotificationId());
	}

	/**
	 * Uses the kick reason from LoginStatusProxy as the text and shares the sound throttle with
	 * messages. Because autoCancel is false, a tap does not remove it; it goes away on a swipe,
	 * cancelKickedNotification or cancelAll.
	 */
	public void showKickedNotification() {
		Logging.i("showKickedNotification");
		String tempTitle = context.getString(R.string.kick_title);
		String ticker = context.getString(R.string.kick_ticker);
		String title = LoginStatusProxy.Factory.getInstance().getKickReason(
				context);
		long now = SystemClock.uptimeMillis();
		boolean enableAudio = (now - lastMessageNotifyTime) > MIN_SOUND_INTERVAL_MS;
		Intent intent = new Intent(context, NotifyActivity.class);
		// FLAG_ONE_SHOT lets this tap intent be sent only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_ONE_SHOT);
		Notification.Builder nBuilder = createBaseNotificationBuilder(ticker, tempTitle,
				title, pendingIntent, enableAudio, false, false, false, null, 0);
		lastMessageNotifyTime = now;
		Notification n = nBuilder.getNotification(); 
		nm.notify(getKickedNotificationId(), n);
	}

	/**
	 * Shared builder for every notification except login, incoming call and chat messages. Sound
	 * and lights are attached only when enableAudio is true, and vibration only together with
	 * them, so a throttled post stays fully silent. Every caller here passes enableVibrate false
	 * and a null delete intent.
	 */
	@SuppressWarnings("deprecation")
	Notification.Builder createBaseNotificationBuilder(String ticker,
			CharSequence contentTitle, String contentText,
			PendingIntent pendingIntent, boolean enableAudio,
			boolean enableVibrate, boolean ongoing,boolean autoCancel ,
			PendingIntent deletePendingIntent, int iconResID) {
		
		Notification.Builder builder = new Notification.Builder(context);
		
		builder.setTicker(ticker);
		builder.setContentTitle(contentTitle);
		builder.setContentText(contentText);
		builder.setContentIntent(pendingIntent);
		// 0 means the default launcher icon
		builder.setSmallIcon(iconResID==0 ? R.drawable.ic_launcher: iconResID);
		builder.setOngoing(ongoing);
		
		if (enableAudio) {
			setupSoundAndVibration(builder, enableVibrate);
		}
		
		builder.setAutoCancel(autoCancel);
		builder.setDeleteIntent(deletePendingIntent);
		return builder;
	}

	/**
	 * Plays the default notification ringtone through an explicit URI rather than DEFAULT_SOUND;
	 * the defaults carry only lights, plus vibration when asked. An empty URI string gives no
	 * sound instead of an empty Uri.
	 */
	void setupSoundAndVibration(Notification.Builder builder, boolean enableVibrate) {
		String soundUri = RingtoneManager.getDefaultUri(
				RingtoneManager.TYPE_NOTIFICATION).toString();
		int defaults = Notification.DEFAULT_LIGHTS;
		if (enableVibrate) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		builder.setSound(TextUtils.isEmpty(soundUri) ? null : Uri.parse(soundUri))
				.setDefaults(defaults);
	}
	
	/**
	 * Posts with the deprecated Notification constructor and setLatestEventInfo under one fixed
	 * id, so a new call replaces the previous one. The intent must carry extras. An isMeeting
	 * value of 1 selects the meeting-invite text; any other value, including a missing key read as
	 * 0, gives the caller name followed by the in-call text.
	 */
	public void showComingCallNotification(String mCallName, Intent intent) {

		String contentText ;
		int isMeeting = intent.getExtras().getInt("isMeeting");

		boolean isMeet = false;
		if(isMeeting==1){
			isMeet = true;
		}
		
		if(isMeet){
			contentText = context.getString(R.string.meeting_pingan_invite);
		}else{
			contentText = new StringBuilder().append(mCallName).append(context.getString(R.string.meeting_in_call)).toString();
		}
		
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notif = new Notification(R.drawable.ic_phone,
				contentText, System.currentTimeMillis());
		// Auto-cancel removes it on tap; this path neither plays sound nor moves the throttle
		// timestamp.
		notif.flags = Notification.FLAG_AUTO_CANCEL;
		CharSequence tile = context.getString(R.string.app_name);
		CharSequence message = contentText;
		// Adds SINGLE_TOP to the caller's own intent object, so a running top instance of the
		// target activity receives the intent instead of a new one being stacked on it.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request code
		// 0, so the data of the latest call wins.
		PendingIntent contentIntent = PendingIntent.getActivity(
				context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notif.setLatestEventInfo(context, tile, message, contentIntent);
		nm.notify(getComingCallNotificationId(), notif);
	}
	
	/**
	 * The app_name string id doubles as the notification id; cancelComingCallNotification uses the
	 * same value.
	 */
	private int getComingCallNotificationId() {
		return R.string.app_name;
	}

	public void cancelComingCallNotification() {
		nm.cancel(getComingCallNotificationId());
	}
	// --- EOA ---
	private String getHost() {
		return MoEnvironment.getInstance().getAsset();
	}

	/**
	 * Posts nothing, and leaves the sound timestamp alone, unless both the global switch and the
	 * EOA switch are on. showContent chooses between a generic unread count with the launcher icon
	 * and the real message text with a dedicated icon. One item opens the EOA web page routed to
	 * that task; several items open the same page with no route.
	 */
	public void showEoaNotification(long accountId, String sysEoa,
			List<MoNotification> list, MoAccountSetting accountSetting) {
		
		
		if(LoginStatusProxy.Factory.getInstance().isNotifyShow(context)&&LoginStatusProxy.Factory.getInstance().isNotifyEoaOn(context)){
			//后台运行才显示
			LockManager lm = LockManager.getInstance();
			// Either condition is enough: the app is in the background, or it is in the foreground
			// with the screen off. With the app visible on a lit screen nothing is posted.
			if(lm.isRunInBackground(context)||!lm.isScreenOn(context)){
				boolean showContent = LoginStatusProxy.Factory.getInstance().isNotifyShowContent(context);
		
		int sizeTotal = 0;
		sizeTotal +=list.size();
		Logging.d("showEoaNotification notifies:" + list.size());

		String systemUrl = null;
		PendingIntent pendingIntentContent = null;
		PendingIntent deletePendingIntent = null;
		String contentTitle = null;
		String ticker = null;
		String contentText = null;
		Intent intent = null;
		long now = SystemClock.uptimeMillis();
		boolean enableAudio = (now - lastMessageNotifyTime) > MIN_SOUND_INTERVAL_MS;
		Notification.Builder builder = null;
		// Layout is chosen by list size: exactly one item gets the task-specific page and its own
		// text, and more than one gets a count-based summary.
		if (sizeTotal == 1) {
			MoNotification moNotification = list.get(0);

			// File.separator is '/' on Android, so this is the path /oas_meoa/indexformeoa.html
			// under the EOA scheme.
			systemUrl = File.separator + "oas_meoa" + File.separator
					+ "indexformeoa.html";
			// Builds the hash route from four ids. For example, taskId 7, taskFlowId 3, taskSortId
			// 1 and flowId 12 give #fileHandleFromList/7/3/1/12.
			String menuParam = "#" + "fileHandleFromList"
					+ "/" + moNotification.getTaskId() + "/" + moNotification.getTaskFlowId()
					+ "/" + moNotification.getTaskSortId() + "/" + moNotification.getFlowId();

			intent = SlidingActivity.getIntent(context, 99996,
					MoEnvironment.getInstance().getEoaSchemas(), systemUrl, context.getString(R.string.notification_eoa_message),
					R.drawable.icon_close,menuParam);

			// The notification id doubles as the request code, which keeps this PendingIntent
			// apart from those of the other categories; FLAG_ONE_SHOT lets it be sent once.
			pendingIntentContent = PendingIntent.getActivity(context,
					getEoaNotificationId(), intent,  PendingIntent.FLAG_ONE_SHOT);

			ticker = context.getString(R.string.notification_eoa_ticker);
			contentTitle =  context.getString(R.string.app_name);;
			
			
			// With content hidden, the title stays the app name, the icon stays the launcher icon
			// and the text shows only the count, here 1.
			if(!showContent){
				contentText = context.getString(R.string.notification_eoa_unread_count, sizeTotal);
				builder = createBaseNotificationBuilder(ticker, contentTitle, contentText,
						pendingIntentContent, enableAudio,false, false, true, 
						deletePendingIntent,0);
			}else {
				contentTitle =  context.getString(R.string.notification_eoa_ticker);
				contentText = moNotification.getMsgBody();
				builder = createBaseNotificationBuilder(ticker, contentTitle, contentText,
						pendingIntentContent,enableAudio, false, false, true, 
						deletePendingIntent,R.drawable.ic_signed_report);
			}
			
		}else if (sizeTotal > 1) {
			systemUrl = File.separator + "oas_meoa" + File.separator
					+ "indexformeoa.html";
			
			intent = SlidingActivity.getIntent(context, 99996, 
					MoEnvironment.getInstance().getEoaSchemas(), systemUrl, context.getString(R.string.notification_eoa_message),
					R.drawable.icon_close,"");

			pendingIntentContent = PendingIntent.getActivity(context,
					getEoaNotificationId(),intent,
					PendingIntent.FLAG_ONE_SHOT);

			
			// The ticker and the hidden-content text carry the count; with content shown, the
			// count text is prefixed to the body of the last item in the list.
			ticker = context.getString(R.string.notification_eoa_ticker_count, sizeTotal);
			contentTitle =  context.getString(R.string.app_name);
			
			if(!showContent){
				contentText = context.getString(R.string.notification_eoa_unread_count, sizeTotal);
				builder = createBaseNotificationBuilder(ticker, contentTitle, contentText,
						pendingIntentContent, enableAudio,false, false, true, 
						deletePendingIntent,0);
				
			}else{
				contentTitle =  context.getString(R.string.notification_eoa_ticker);
				contentText = context.getString(R.string.notification_ticker_count, sizeTotal) + list.get(list.size() - 1).getMsgBody();
				builder = createBaseNotificationBuilder(ticker, contentTitle, contentText, 
						pendingIntentContent, enableAudio,false, false, true, 
						deletePendingIntent,R.drawable.ic_signed_report);
			}
			
		}

		
		// The timestamp moves whether or not this post was allowed to ring.
		lastMessageNotifyTime = now;
		// Posting under the fixed EOA id replaces any earlier EOA notification, so the count shown
		// is the size of this call's list, not a running total.
		nm.notify(getEoaNotificationId(), builder.getNotification() );
		}
	
	}

	}

	private int getEoaNotificationId() {
		return NOTIFICATION_ID_BASE_EOA;
	}

	public void cancelEoaNotification() {
		nm.cancel(getEoaNotificationId());
	}

	// --- Caiku ---
	private String getCaikuHost() {
		
		return MoEnvironment.getInstance().getCaikuHost();
	}

	/**
	 * Uses the same gating and layout rules as the EOA method, but with the Caiku switch. One item
	 * opens msg.html on the Caiku host with the item's mid in the query; for example, mid 42 gives
	 * /fcs/pamo/msg.html?mid=42. Several items open the MoNotificationActivity list for accountId
	 * and sysCaiku.
	 */
	public void showCaikuNotification(long accountId, String sysCaiku,
			List<MoNotification> list, MoAccountSetting accountSetting) {
		if(LoginStatusProxy.Factory.getInstance().isNotifyShow(context)&&LoginStatusProxy.Factory.getInstance().isNotifyCkOn(context)){
			//后台运行才显示
			LockManager lm = LockManager.getInstance();
			if(lm.isRunInBackground(context)||!lm.isScreenOn(context)){
				boolean showContent = LoginStatusProxy.Factory.getInstance().isNotifyShowContent(context);

				boolean enableAudio = false;
				PendingIntent pendingIntentContent = null;
				PendingIntent deletePendingIntent = null;
				
				String contentText = null, contentTitle = null, ticker = null;
				
				Intent intent = null;

				int sizeTotal = 0;
				sizeTotal += list.size() ;
				long now = SystemClock.uptimeMillis();
				enableAudio = (now - lastMessageNotifyTime) > MIN_SOUND_INTERVAL_MS;
				Notification.Builder builder = null;
				if (sizeTotal == 1) {
					MoNotification moNotification = list.get(0);
					String systemUrl = File.separator + "fcs" + File.separator
							+ "pamo" + File.separator + "msg.html" + "?mid="
							+ moNotification.getMid();
					
					intent = SlidingActivity.getIntent(context, 99995,
							getCaikuHost(),systemUrl, context.getString(R.string.notification_caiku_message),
							R.drawable.icon_close);
					pendingIntentContent = PendingIntent.getActivity(context,
							getCaikuNotificationId(), intent, 
							PendingIntent.FLAG_ONE_SHOT);
					
					
					ticker =  context.getString(R.string.notification_caiku_ticker);;
					contentTitle =  context.getString(R.string.app_name);
	
					if(!showContent){
						contentText = context.getString(R.string.notification_caiku_unread_count, sizeTotal);
						builder = createBaseNotificationBuilder(ticker, contentTitle, contentText, 
								pendingIntentContent,enableAudio,false, false, true, 
								deletePendingIntent ,0);
					}else{
						contentTitle =  context.getString(R.string.notification_caiku_ticker);
						contentText = moNotification.getSecondTitle();
						builder = createBaseNotificationBuilder(ticker, contentTitle, contentText, 
								pendingIntentContent,enableAudio, false, false, true, 
								deletePendingIntent,R.drawable.icon_notify_caiku);
					}
					
				} else if (sizeTotal > 1) {
					// With several items, the tap leads to the generic notification list for this
					// account and system code rather than to any single item.
					intent = MoNotificationActivity.getIntent(context, accountId,
							sysCaiku);
					pendingIntentContent = PendingIntent.getActivity(context,
							getCaikuNotificationId(), intent,
							PendingIntent.FLAG_ONE_SHOT);

					
					ticker = context.getString(R.string.notification_caiku_ticker_count, sizeTotal);
					contentTitle =  context.getString(R.string.app_name);
					
					if(!showContent){
						contentText = context.getString(R.string.notification_caiku_unread_count, sizeTotal);
						builder = createBaseNotificationBuilder(ticker, contentTitle, contentText, 
								pendingIntentContent, enableAudio, false, false, true, 
								deletePendingIntent,0);
					}else{
						contentTitle = context.getString(R.string.notification_caiku_ticker);;
						contentText = context.getString(R.string.notification_ticker_count, sizeTotal) + list.get(list.size() - 1).getSecondTitle();
						builder = createBaseNotificationBuilder(ticker, contentTitle, contentText, 
								pendingIntentContent, enableAudio, false, false, true, 
								deletePendingIntent,R.drawable.icon_notify_caiku);
					}
				}
				
				lastMessageNotifyTime = now;
				// The fixed Caiku id makes this post replace the previous Caiku notification.
				nm.notify(getCaikuNotificationId(), builder.getNotification());
			}
		}
	}

	private int getCaikuNotificationId() {
		return NOTIFICATION_ID_BASE_CAIKU;
	}

	public void cancelCaikuNotification() {
		nm.cancel(getCaikuNotificationId());
	}

	// --- HR ---

	public void showHrNotification(long accountId, String sysHr,
			List<MoNotification> list, MoAccountSetting accountSetting) {
		// Gated by the global switch, the HR switch and the background or screen-off state. One
		// item opens its own page URL under the HR scheme with the item title as the header;
		// several items open the MoNotificationActivity list for sysHr.
		if(LoginStatusProxy.Factory.getInstance().isNotifyShow(context)&&LoginStatusProxy.Factory.getInstance().isNotifyHrOn(context)){
			LockManager lm = LockManager.getInstance();
			if(lm.isRunInBackground(context)||!lm.isScreenOn(context)){
				boolean showContent = LoginStatusProxy.Factory.getInstance().isNotifyShowContent(context);
				PendingIntent pendingIntentContent = null;
				PendingIntent deletePendingIntent = null;
						
				String contentText = null, contentTitle = null, ticker = null;
				
				Intent intent = null;
	
				int sizeTotal = 0;
				sizeTotal +=list.size();
				long now = SystemClock.uptimeMillis();
				boolean enableAudio = (now - lastMessageNotifyTime) > MIN_SOUND_INTERVAL_MS;
				Notification.Builder builder = null;
				if (sizeTotal == 1) {
					MoNotification moNotification = list.get(0);
					String moNotificationUrl = moNotification.getPageUrl();
					String param = "";
					// split the page url from its query string
					if(moNotificationUrl.contains("?")){
						// Splits at the first '?' and drops it: a/b.html?x=1&y=2 gives url
						// a/b.html and param x=1&y=2.
						String url = moNotificationUrl.substring(0, moNotificationUrl.indexOf("?"));
						param  = moNotificationUrl.substring(moNotificationUrl.indexOf("?") + 1);
						intent = SlidingActivity.getIntent(context, 99994, 
								MoEnvironment.getInstance().getHrSchemas(),url, 
								moNotification.getTitle(),
								R.drawable.icon_close,param);
					}else{
						// The URL has no query string, so it is passed whole and param stays
						// empty.
						intent = SlidingActivity.getIntent(context, 99994, 
								MoEnvironment.getInstance().getHrSchemas(),moNotificationUrl, 
								moNotification.getTitle(),
								R.drawable.icon_close,param);
					}
				
				
					pendingIntentContent = PendingIntent.getActivity(context,
							getHrNotificationId(), intent , 
							PendingIntent.FLAG_ONE_SHOT);
					
					ticker = context.getString(R.string.notification_hr_ticker);
					contentTitle =  context.getString(R.string.app_name);
					
					if(!showContent){
						contentText = context.getString(R.string.notification_hr_unread_count, sizeTotal);
						builder = createBaseNotificationBuilder(ticker, contentTitle, contentText, 
								pendingIntentContent, enableAudio, false, false, true, 
								deletePendingIntent,0);
					}else{
						contentTitle =   context.getString(R.string.notification_hr_ticker);
						contentText = moNotification.getSecondTitle();
						builder = createBaseNotificationBuilder(ticker, contentTitle, contentText, 
								pendingIntentContent, enableAudio, false, false, true, 
								deletePendingIntent,R.drawable.icon_notify_kaoqin);
					}
					
					
	
				} else if (sizeTotal > 1) {
	
					
					intent = MoNotificationActivity.getIntent(context, accountId,
							sysHr); 
						pendingIntentContent = PendingIntent.getActivity(context,
								getHrNotificationId(), intent , 
								PendingIntent.FLAG_ONE_SHOT);
						
						
						ticker = context.getString(R.string.notification_hr_ticker_count, sizeTotal);
						contentTitle =  context.getString(R.string.app_name, sizeTotal);
						
						if(!showContent){
							contentText = context.getString(R.string.notification_hr_unread_count, sizeTotal);
							builder = createBaseNotificationBuilder(ticker, contentTitle, contentText, 
									pendingIntentContent, enableAudio, false, false, true, 
									deletePendingIntent,0);
						}else{
							contentTitle =  context.getString(R.string.notification_hr_ticker);
							contentText = context.getString(R.string.notification_ticker_count, sizeTotal) + list.get(list.size() - 1).getSecondTitle();
							builder = createBaseNotificationBuilder(ticker, contentTitle, contentText,
									pendingIntentContent, enableAudio, false, false, true, 
									deletePendingIntent,R.drawable.icon_notify_kaoqin);
						}
					}
				
				
				lastMessageNotifyTime = now;
				// Posts under the HR id, which is separate from the boss id, so HR and blessing
				// notices can show side by side.
				nm.notify(getHrNotificationId(), builder.getNotification());
			}
		}
	}

	/**
	 * Mirrors showHrNotification but uses the blessing strings and icon, the boss id and page code
	 * 99993. It is governed by the same HR switch, so turning HR off silences both feeds.
	 */
	public void showBossNotification(long accountId, String sysHr,
			List<MoNotification> list, MoAccountSetting accountSetting) {
		if(LoginStatusProxy.Factory.getInstance().isNotifyShow(context)&&LoginStatusProxy.Factory.getInstance().isNotifyHrOn(context)){
			LockManager lm = LockManager.getInstance();
			if(lm.isRunInBackground(context)||!lm.isScreenOn(context)){
				boolean showContent = LoginStatusProxy.Factory.getInstance().isNotifyShowContent(context);
				PendingIntent pendingIntentContent = null;
				PendingIntent deletePendingIntent = null;
						
				String contentText = null, contentTitle = null, ticker = null;
				
				Intent intent = null;
	
				int sizeTotal = 0;
				sizeTotal +=list.size();
				long now = SystemClock.uptimeMillis();
				boolean enableAudio = (now - lastMessageNotifyTime) > MIN_SOUND_INTERVAL_MS;
				Notification.Builder builder = null;
				if (sizeTotal == 1) {
					MoNotification moNotification = list.get(0);
					String moNotificationUrl = moNotification.getPageUrl();
					String param = "";
					
					if(moNotificationUrl.contains("?")){
						String url = moNotificationUrl.substring(0, moNotificationUrl.indexOf("?"));
						param  = moNotificationUrl.substring(moNotificationUrl.indexOf("?") + 1);
						intent = SlidingActivity.getIntent(context, 99993, 
								MoEnvironment.getInstance().getHrSchemas(),url, 
								moNotification.getTitle(),
								R.drawable.icon_close,param);
					}else{
						intent = SlidingActivity.getIntent(context, 99993, 
								MoEnvironment.getInstance().getHrSchemas(),moNotificationUrl, 
								moNotification.getTitle(),
								R.drawable.icon_close,param);
					}
				
				
					pendingIntentContent = PendingIntent.getActivity(context,
							getHrBossNotificationId(), intent , 
							PendingIntent.FLAG_ONE_SHOT);
					
					ticker = context.getString(R.string.hr_blessing_title);
					contentTitle =  context.getString(R.string.app_name);
					
					if(!showContent){
						contentText = context.getString(R.string.hr_blessing_unread_count, sizeTotal);
						builder = createBaseNotificationBuilder(ticker, contentTitle, contentText,
								pendingIntentContent, enableAudio, false, false, true, 
								deletePendingIntent,0);
					}else{
						contentTitle = context.getString(R.string.hr_blessing_title);
						contentText = moNotification.getSecondTitle();
						builder = createBaseNotificationBuilder(ticker, contentTitle, contentText, 
								pendingIntentContent, enableAudio, false, false, true, 
								deletePendingIntent,R.drawable.boss_blessing_icon);
					}
					
					
	
				} else if (sizeTotal > 1) {
	
					
					intent = MoNotificationActivity.getIntent(context, accountId,
							sysHr); 
						pendingIntentContent = PendingIntent.getActivity(context,
								getHrBossNotificationId(), intent , 
								PendingIntent.FLAG_ONE_SHOT);
						
						
						ticker = context.getString(R.string.notification_blessing_ticker_count, sizeTotal);
						contentTitle =  context.getString(R.string.app_name, sizeTotal);
						
						if(!showContent){
							contentText = context.getString(R.string.hr_blessing_unread_count, sizeTotal);
							builder = createBaseNotificationBuilder(ticker, contentTitle, contentText, 
									pendingIntentContent, enableAudio, false, false, true,
									deletePendingIntent,0);
						}else{
							contentTitle = context.getString(R.string.hr_blessing_title);
							contentText = context.getString(R.string.notification_ticker_count, sizeTotal) + list.get(list.size() - 1).getSecondTitle();
							builder = createBaseNotificationBuilder(ticker, contentTitle, contentText, 
									pendingIntentContent, enableAudio, false, false, true, 
									deletePendingIntent,R.drawable.boss_blessing_icon);
						}
					}
				
				
				lastMessageNotifyTime = now;
				nm.notify(getHrBossNotificationId(), builder.getNotification());
			}
		}
	}
	
	/**
	 * Only the global switch gates this feed; there is no per-category check. One item opens
	 * MoNotificationDetailActivity for that notification, and several open the
	 * MoNotificationActivity list for sysMoCore. Both content layouts end up with the launcher
	 * icon.
	 */
	public void showSysCoreNotification(long accountId, String sysMoCore,
			List<MoNotification> list,
			MoAccountSetting accountSetting) {
		if(LoginStatusProxy.Factory.getInstance().isNotifyShow(context)){
			LockManager lm = LockManager.getInstance();
			if(lm.isRunInBackground(context)||!lm.isScreenOn(context)){
				boolean showContent = LoginStatusProxy.Factory.getInstance().isNotifyShowContent(context);
				PendingIntent pendingIntentContent = null;
				PendingIntent deletePendingIntent = null;
						
				String contentText = null, contentTitle = null, ticker = null;
				
				Intent intent = null;
	
				int sizeTotal = 0;
				sizeTotal +=list.size();
				long now = SystemClock.uptimeMillis();
				boolean enableAudio = (now - lastMessageNotifyTime) > MIN_SOUND_INTERVAL_MS;
				Notification.Builder builder = null;
				if (sizeTotal == 1) {

					MoNotification moNotification = list.get(0);
					// The detail screen is built straight from the notification object, so no URL
					// parsing is needed here.
					intent = MoNotificationDetailActivity.getIntent(context, moNotification);
					pendingIntentContent = PendingIntent.getActivity(context,
							getMoCoreNotificationId(), intent,
							PendingIntent.FLAG_ONE_SHOT);

					
					ticker = context.getString(R.string.notification_system_core);
					contentTitle =  context.getString(R.string.app_name);
					
					if(!showContent){
						contentText = context.getString(R.string.eoa_notification_unread_count, sizeTotal);
						builder = createBaseNotificationBuilder(ticker, contentTitle, contentText,
								pendingIntentContent, enableAudio, false, false, true, 
								deletePendingIntent,0);
					}else{
						contentTitle =  context.getString(R.string.notification_system_core);
						contentText = moNotification.getMsgBody();
						builder = createBaseNotificationBuilder(ticker, contentTitle, contentText,
								pendingIntentContent, enableAudio, false, false, true, 
								deletePendingIntent,R.drawable.ic_launcher);
					}
	
				} else if (sizeTotal > 1) {

					intent = MoNotificationActivity.getIntent(context, accountId,
							sysMoCore);
					pendingIntentContent = PendingIntent.getActivity(context,
							getMoCoreNotificationId(), intent,
							PendingIntent.FLAG_ONE_SHOT);
						
						
						ticker = context.getString(R.string.notification_system_core, sizeTotal);
						contentTitle =  context.getString(R.string.app_name, sizeTotal);
						
						if(!showContent){
							contentText = context.getString(R.string.eoa_notification_unread_count, sizeTotal);
							builder = createBaseNotificationBuilder(ticker, contentTitle, contentText,
									pendingIntentContent, enableAudio, false, false, true, 
									deletePendingIntent,0);
						}else{
							contentTitle =  context.getString(R.string.notification_system_core);
							contentText = context.getString(R.string.notification_ticker_count, sizeTotal) + list.get(list.size() - 1).getMsgBody();
							builder = createBaseNotificationBuilder(ticker, contentTitle, contentText, 
									pendingIntentContent, enableAudio, false, false, true, 
									deletePendingIntent,R.drawable.ic_launcher);
						}

				}
				lastMessageNotifyTime = now;
				// Posts under the core id; like the other feeds, it replaces its own previous
				// notification.
				nm.notify(getMoCoreNotificationId(), builder.getNotification());
			}
		}
	}

	private int getMoCoreNotificationId() {
		return NOTIFICATION_ID_BASE_MO_CORE;
	}
	private int getHrBossNotificationId() {
		return NOTIFICATION_ID_BASE_HR_BOSS;
	}
	private int getHrNotificationId() {
		return NOTIFICATION_ID_BASE_HR;
	}

	public void cancelHrNotification() {
		nm.cancel(getHrNotificationId());
	}
	public void cancelHrBossNotification() {
		nm.cancel(getHrBossNotificationId());
	}
	
	/**
	 * Cancels any alarm registered with an equivalent PendingIntent, meaning a broadcast to
	 * ImBroadcastReceiver with request code 0. Intents are matched on action, data, type,
	 * component and categories but not on extras, so the notify extra does not affect which alarm
	 * is cancelled.
	 */
	public void clearAlarm(){
		 AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		 PendingIntent pi = getPendingIntent();
		 am.cancel(pi);
	}
	
/**
 * Must build the same intent as the code that schedules the alarm. With flags 0, it returns an
 * existing matching PendingIntent or creates a new one.
 */
private PendingIntent getPendingIntent(){	
		
		Intent intent = new Intent(context, ImBroadcastReceiver.class);
		intent.putExtra("notify", 0);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		return pi;
	}
}
