/*
 * Holds the four link figures of one call as strings, each starting at "0". refresh asks the call
 * handle for its media statistics and copies them into the fields. The getters only return what
 * the last successful refresh stored, so call refresh before reading them.
 */
package com.zennevio.nst.movc;

import com.rallavex.mfw.sdk.PLCM_MFW_CallHandle;
import com.rallavex.mfw.sdk.PLCM_MFW_MediaStatistics;

/**
 * Link figures of a call (kbit/s and packet loss in percent), read again on each refresh.
 */
public class MLinkInfo2 {
    private PLCM_MFW_CallHandle mCall;
    private String mCallRate = "0";
    private String mVideoRate = "0";
    private String mAudioRate = "0";
    private String mPacketLoss = "0";

    public MLinkInfo2(PLCM_MFW_CallHandle call) {
        mCall = call;
    }

    /**
     * Keeps the last figures when the call has none (no call, or it has ended).
     */
    public void refresh() {
        if (mCall == null) {
            return;
        }
        // A one-element array whose entry is built with the statistics count, for
        // GetMediaStatistics to fill.
        PLCM_MFW_MediaStatistics[] list = new PLCM_MFW_MediaStatistics[] {
                new PLCM_MFW_MediaStatistics(PLCM_MFW_MediaStatistics.getCount()) };
        // Only a positive result replaces the figures; otherwise all four keep their previous
        // values.
        if (mCall.GetMediaStatistics(list) > 0) {
            PLCM_MFW_MediaStatistics stat = list[0];
            mCallRate = valueOf(stat.getCallRate());
            mVideoRate = valueOf(stat.getVideoRate());
            mAudioRate = valueOf(stat.getAudioRate());
            mPacketLoss = valueOf(stat.getPacketLoss());
        }
    }

    private static String valueOf(String value) {
        // A missing figure reads as "0", like the starting values.
        return value != null ? value : "0";
    }

    public String getCallRate() {
        return mCallRate;
    }

    public String getVideoRate() {
        return mVideoRate;
    }

    public String getAudioRate() {
        return mAudioRate;
    }

    public String getPacketLoss() {
        return mPacketLoss;
    }
}
