/* Stand-in for the Rallavex MFW video-call SDK (native library, not on any Maven registry): statistics of
 * the core's calls, as returned by PLCM_MFW_CoreHandle.GetCallStatistics. */
package com.rallavex.mfw.sdk;

public class PLCM_MFW_CallStatistics {
    private int mTimeInLastCall;

    PLCM_MFW_CallStatistics(int timeInLastCall) {
        mTimeInLastCall = timeInLastCall;
    }

    /**
     * Seconds the last closed call was connected; 0 when it never connected.
     */
    public int getTimeInLastCall() {
        return mTimeInLastCall;
    }
}
