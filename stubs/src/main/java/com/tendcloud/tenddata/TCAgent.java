/* Stand-in for the TalkingData analytics SDK (not on Maven): events are dropped, nothing is kept
 * or sent. */
package com.tendcloud.tenddata;

import android.content.Context;
import android.provider.Settings;

import java.util.Map;
import java.util.UUID;

public final class TCAgent {
    private TCAgent() {
    }

    public static void init(Context context, String appId, String channelId) {
    }

    /**
     * This stub installs no uncaught-exception handler, unlike TalkingData, which reports crashes
     * when this is enabled.
     */
    public static void setReportUncaughtExceptions(boolean enabled) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, String label, Map<?, ?> map) {
    }

    /** A stable id of this device and app, derived from ANDROID_ID and the package name. */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes((androidId + "/" + context.getPackageName()).getBytes()).toString();
    }
}
