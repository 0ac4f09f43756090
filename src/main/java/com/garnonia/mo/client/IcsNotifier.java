/*
 * Builds and cancels Android status-bar notifications for incoming chat messages.
 * showMessageNotify counts unread messages per jid in messageNotifys, which keeps at most five
 * jids and drops the oldest. It then posts either one notification per conversation or, when
 * content is hidden, one summary at baseNotifyId. cancelMessageNotify removes the summary and
 * every per-jid notification with the same id formula, then empties the map. Both methods lock
 * messageNotifys, so the counts stay consistent across threads.
 */
package com.garnonia.mo.client;

import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.android.displayingbitmaps.util.ImageData;
import com.garnonia.mo.client.activity.MainActivity;
import com.garnonia.mo.client.im.ui.ChatActivity;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoImageFetcher;
import com.garnonia.mo.client.util.UiUtilities;

@SuppressWarnings({ "deprecation" })
public class IcsNotifier implements Notifier
{

    // Unread count per jid, kept in the order each jid was first added; the oldest entry is
    // evicted first.
    protected NotificationMap messageNotifys = new NotificationMap();

    @Override
    public void showMessageNotify(Context context, MessageNotify n, int baseNotifyId, boolean enableAudio)
    {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String ticker = n.ticker;
        // When the ticker equals the previous one, a space is appended so two tickers in a row
        // never compare equal as strings; lastTicker is per-instance state.
        if (lastTicker != null && lastTicker.equals(ticker))
        {
            ticker += " ";
        }
        lastTicker = ticker;
        String title = n.title;
        String content = n.content;
        Intent intent;

        // Per-conversation id; cancelMessageNotify must use the same sum, e.g. base 1000 and hash
        // 5 give 1005. The int addition wraps on overflow.
        int id = baseNotifyId + n.jid.hashCode();
        // Every read and update of the counts happens under this lock, shared with
        // cancelMessageNotify.
        synchronized (messageNotifys)
        {
            int size = messageNotifys.size();
            Integer messageCount = messageNotifys.get(n.jid);
            if (messageCount == null)
            {
                // Before a sixth jid is added, the oldest jid is removed and its notification
                // cancelled, so the map never holds more than five entries.
                if (size >= 5)
                {
                    String fkey = messageNotifys.removeFirst();
                    nm.cancel(fkey.hashCode() + baseNotifyId);
                }
                messageCount = 1;
                messageNotifys.put(n.jid, messageCount);
            }
            else
            {
                messageCount++;
                messageNotifys.put(n.jid, messageCount);
            }

            // Hidden content collapses everything into one notification at baseNotifyId that opens
            // the main screen and shows conversation and message totals. For example, counts 2, 1
            // and 4 give size 3 and total 7.
            if (!n.showContent)
            {
                size = messageNotifys.size();
                id = baseNotifyId;
                intent = MainActivity.getNofityIntent(context);
                title = context.getString(R.string.app_name);
                int total = 0;
                for (Integer count : messageNotifys.values())
                {
                    total += count;
                }
                content = context.getString(R.string.im_notify_message_counts, size, total);
            }
            else
            {
                intent = ChatActivity.getNofityIntent(context, n.accountId, n.jid, n.type);
                // From the second message in a conversation on, the count is formatted into the
                // text with the message.
                if (messageCount > 1)
                {
                    content = context.getString(R.string.im_notify_show_message_counts, messageCount, content);
                }
            }
        }

        // The request code is the notification id, so each conversation and the summary get their
        // own PendingIntent; FLAG_ONE_SHOT lets each be used once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Builder builder = new Notification.Builder(context);
        builder.setTicker(ticker);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setOngoing(false);
        if(enableAudio)
        {
            // Vibration is always off here; only the sound and the lights are set.
            setupSoundAndVibration(builder, false);
        }
        builder.setDeleteIntent(null);
        builder.setOnlyAlertOnce(false);
        builder.setAutoCancel(true);
        // The avatar appears only on per-conversation notifications, not on the summary.
        if(n.showContent)
        {
            builder.setLargeIcon(generateLargeIcon(context, n.imageUrl, n.imageResId));
        }

        nm.notify(id, builder.getNotification());
    }

    /**
     * 获取快捷按钮的Icon 头像.
     */
    protected Bitmap generateLargeIcon(final Context context, String imageUrl, int default_header)
    {
        // Uses the default resource bitmap both as the fallback and as the target size for the
        // fetched image. A missing resource returns null, and an empty URL returns the default.
        Bitmap bm = UiUtilities.getDrawalbe(context, default_header);
        if(bm == null)
        {
            return null;
        }

        if(TextUtils.isEmpty(imageUrl))
        {
            return bm;
        }

        Bitmap preBmp = null;
        try
        {
            ImageData data = new ImageData();
            data.url = imageUrl;
            data.type = 0;
            data.cutType = 2;
            data.width = bm.getWidth();
            data.height = bm.getHeight();
            data.cacheDiskEnabled = true;
            data.cacheMemoryEnabled = true;
            data.fadeInBitmap = false;
            // Asks for the cached image scaled to the default's width and height; any Throwable is
            // logged and the default is used.
            preBmp = MoImageFetcher.getInstance(context).getCacheBitmap(data, bm);
        }
        catch (Throwable t)
        {
            Logging.w("", t);
        }

        if(preBmp != null) { return preBmp; }

        return bm;
    }

    // Ticker of the last notification posted, compared by showMessageNotify.
    private String lastTicker;

    protected void setupSoundAndVibration(final Builder builder, final boolean canVibrate)
    {
        // The system default notification sound; an empty URI string leaves the sound unset.
        String ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
        int defaults = Notification.DEFAULT_LIGHTS;
        defaults = canVibrate ? (defaults | Notification.DEFAULT_VIBRATE) : defaults;
        builder.setSound((TextUtils.isEmpty(ringtoneUri) ? null : Uri.parse(ringtoneUri))).setDefaults(defaults);
    }

    @Override
    public void cancelMessageNotify(Context context, int baseNotifyId)
    {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the summary first, then each per-jid id, before clearing the counts so the next
        // message starts again at one.
        nm.cancel(baseNotifyId);
        synchronized (messageNotifys)
        {
            for (String jid : messageNotifys.keySet())
            {
                nm.cancel(jid.hashCode() + baseNotifyId);
            }
            messageNotifys.clear();
        }
    }
}
