/*
 * Contract for posting and cancelling chat notifications; its Factory picks JellyBeanNotifier on
 * SDK 16 and above, otherwise IcsNotifier.
 */
package com.garnonia.mo.client;

import android.content.Context;
import android.os.Build;

public interface Notifier {

    public void showMessageNotify(Context context, MessageNotify n,int baseNotifyId, boolean enableAudio);

    public void cancelMessageNotify(Context context, int baseNotifyId);

    public class Factory {

        public static Notifier create() {
            Notifier notifyHelper;
            // Each call builds a new instance, so the message counts are not shared between two
            // notifiers.
            if (Build.VERSION.SDK_INT >= 16) {
                notifyHelper = new JellyBeanNotifier();
            } else {
                notifyHelper = new IcsNotifier();
            }
            return notifyHelper;
        }

    }
}
