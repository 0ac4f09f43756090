/*
 * Polls a server for new notifications on a background worker thread, stores the ones not already
 * saved for the matching local account, and raises grouped system notifications while the user is
 * logged in. actionAlarm starts the service with the fetch action. onHandleIntent builds the
 * request, fetches, saves new items, reports a send date back to the server, then calls
 * sendMoNotification. Its finally block re-arms a two-minute wakeup alarm whenever the stored
 * login state is nonzero, and that alarm sends a broadcast to ImBroadcastReceiver rather than
 * starting this service directly.
 */
package com.garnonia.mo.client.notification;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.garnonia.mo.client.NotificationController;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.im.ImBroadcastReceiver;
import com.garnonia.mo.client.im.ImWakeLock;
import com.garnonia.mo.client.im.provider.entity.MoAccount;
import com.garnonia.mo.client.im.provider.entity.MoAccountSetting;
import com.garnonia.mo.client.net.MessagingController;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.pojo.MoNotification;
import com.garnonia.mo.client.net.pojo.MoNotificationRequest;
import com.garnonia.mo.client.net.pojo.MoNotificationResult;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.im.common.util.Device;

import java.util.LinkedList;
import java.util.List;

public class MoNotificationService extends IntentService{
    private static final String ACTION_GET_NEW_NOTIFICATION = "action_get_new_notification";

    private static final String SYS_TYPE = "android";

    private static final String APP_NAME = "PAMO";

    /**
     * Used both as the PendingIntent request code and as the "notify" extra, so every scheduled
     * alarm resolves to the same PendingIntent.
     */
    public static final int REQUEST_CODE_GET_NEW_NOTIFICATION = 0;

    public MoNotificationService() {
        super(MoNotificationService.class.getSimpleName());
    }

    /**
     * The Intent carries only the action string, which onHandleIntent checks before doing any
     * work.
     */
    public static void actionAlarm(Context context) {
        Intent i = new Intent(context, MoNotificationService.class);
        i.setAction(MoNotificationService.ACTION_GET_NEW_NOTIFICATION);
        context.startService(i);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logging.i(this + " onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logging.i(this + " onDestroy");
        // IntentService destroys the service once its queue is drained, so the heartbeat wake lock
        // is released once per run of queued intents.
        ImWakeLock.releaseHeartWakeLock();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Returning before the try means the finally block never runs, so a null intent schedules
        // no further alarm.
        if(intent == null){
            return;
        }
        // Lowers the priority of the IntentService worker thread so the network and database work
        // below yields to foreground threads.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        try {
            String action = intent.getAction();
            if (ACTION_GET_NEW_NOTIFICATION.equals(action)) {
                MessagingController controller = MessagingControllerImpl.getInstance(this);

                final MoNotificationRequest request = new MoNotificationRequest();
                // 设备ID
                request.setDeviceID(Device.getDeviceId(this));
                // 系统类型
                request.setSysType(SYS_TYPE);
                request.setAppName(APP_NAME);

                MoNotificationResult result = controller.getNewNotification(request);
                // Any code other than the literal "000" ends the handler without saving, but the
                // finally block still reschedules.
                if (!"000".equals(result.getRetCode())) {
                    return;
                }

                List<MoNotification> list = result.getArray();
                if (list == null || list.isEmpty()) {
                    Logging.d("getNewNotification list:" + list);
                    return;
                }

                // Only the first item's umId selects the account, so every item in the batch is
                // saved under that one account.
                String umId = list.get(0).getUmId();

                if (umId == null) {
                    Logging.d("getNewNotification umId:" + umId);
                    return;
                }

                MoAccount account = MoAccount.restoreWithName(this, umId);
                if (account == null) {
                    Logging.d("getNewNotification account null");
                    return;
                }

                NotificationController nc = NotificationController.getInstance(this);

                for (MoNotification temp : list) {
                    // Checking by account id and message id keeps a message returned again by a
                    // later poll from being stored twice.
                    if (!MoNotification.isDuplicated(this, account.getId(), temp.getMsgId())) {
                        temp.setAccountId(account.getId());
                        // Stored flag is 0 when the red-point tip is shown and 1 otherwise.
                        temp.setUnreadFlag(nc.isShowRedPointTip() ? 0 : 1);
                        temp.save(this);
                    }
                }

                // 更新本地未读消息的拉取时间
                long lastModifyDate = list.get(0).getSendDate();
                // The first item's send date, not the largest in the list, is reported; a sendDate
                // of 123456 is sent as the string "123456".
                controller.updateNotifictionState(Device.getDeviceId(this), String.valueOf(lastModifyDate));
                Preferences preference = Preferences.Factory.getInstance(this);
                int state = preference.getLoginState();

                // With login state 0 the new items stay saved but no notification is shown.
                if (state == 0) {
                    return;
                }
                 sendMoNotification(account.getId());
            }
        } catch (Exception e) {
            // Exceptions, including a NullPointerException from a null result, are logged and
            // swallowed so the finally block can still reschedule.
            Logging.e("", e);
        } finally {
            // 仍在登录状态时继续轮询
            Preferences preference = Preferences.Factory.getInstance(this);
            int state = preference.getLoginState();
            // Checked again here because the early returns above skip the earlier check; a state
            // of 0 ends the polling cycle.
            if (state != 0) {
                scheduleAlarm();
            }
        }
    }
    
    /**
     * The parameter holds the local account id. Unread items are queried per system code in the
     * fixed order EOA, FCS, HR, HR_BOSS, MO_CORE, each going to its own show method, with empty
     * groups skipped and one restored setting shared by all.
     */
    private void sendMoNotification(long umId){
     // 显示未读系统的消息
        List<MoNotification> listDown = new LinkedList<MoNotification>();
        MoAccountSetting setting = MoAccountSetting.restoreWithAccountId(this, umId);

        // EOA
        listDown = MoNotification.getUnreadNotifyWithSystem(this, umId, "EOA");
        if (listDown.size() > 0) {
            NotificationController.getInstance(this).showEoaNotification(umId, "EOA", listDown, setting);
        }

        listDown = MoNotification.getUnreadNotifyWithSystem(this, umId, "FCS");
        if (listDown.size() > 0) {
            NotificationController.getInstance(this).showCaikuNotification(umId, "FCS", listDown, setting);
        }

        listDown = MoNotification.getUnreadNotifyWithSystem(this, umId, "HR");
        if (listDown.size() > 0) {
            NotificationController.getInstance(this).showHrNotification(umId, "HR", listDown, setting);
        }

        listDown = MoNotification.getUnreadNotifyWithSystem(this, umId, "HR_BOSS");
        if (listDown.size() > 0) {
            NotificationController.getInstance(this).showBossNotification(umId, "HR_BOSS", listDown, setting);
        }

        listDown = MoNotification.getUnreadNotifyWithSystem(this, umId, "MO_CORE");
        if (listDown.size() > 0) {
            NotificationController.getInstance(this).showSysCoreNotification(umId, "MO_CORE", listDown, setting);
        }
    }

    private void scheduleAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = getPendingIntent();
        // Cancelling the matching PendingIntent first leaves at most one pending poll alarm.
        am.cancel(pi);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device,
        // so polling continues with the screen off; the alarm fires 120000 ms from now.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + getTriggerTime(), pi);
    }

    // 2分钟
    private long getTriggerTime() {
        // 2 * 60 * 1000 = 120000 milliseconds.
        return 2 * 60 * 1000;
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(this, ImBroadcastReceiver.class);
        intent.putExtra("notify", REQUEST_CODE_GET_NEW_NOTIFICATION);
        // With flags 0, an existing PendingIntent matching this request code and intent is
        // returned instead of a new one.
        PendingIntent pi = PendingIntent.getBroadcast(this, REQUEST_CODE_GET_NEW_NOTIFICATION, intent, 0);
        return pi;
    }
}
