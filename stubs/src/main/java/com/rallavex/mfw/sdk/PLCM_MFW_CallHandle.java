/* Stand-in for the Rallavex MFW video-call SDK (native library, not on any Maven registry): one call of a
 * core. It only holds the call's handle value and hands each request to the core's per-call methods
 * (mfwsdk's hCall natives, answered in Java by the PLCM_MFW_CoreHandle stand-in). It travels as an Intent
 * extra, and two wrappers of the same call are equal. */
package com.rallavex.mfw.sdk;

import android.view.SurfaceHolder;

import java.io.Serializable;

public class PLCM_MFW_CallHandle implements Serializable {
    private static final long serialVersionUID = 1L;

    protected PLCM_MFW_CoreHandle mSdk;
    /**
     * -1 until PlaceCall gives the call its handle.
     */
    protected int mCallHandle = -1;
    /**
     * Media mode asked for by PlaceCall: 0 video, 1 audio only.
     */
    int mCallMode;

    /**
     * A new outgoing call of the core; PlaceCall starts it.
     */
    public PLCM_MFW_CallHandle(PLCM_MFW_CoreHandle sdk) {
        mSdk = sdk;
    }

    PLCM_MFW_CallHandle(PLCM_MFW_CoreHandle sdk, int hCall) {
        mSdk = sdk;
        mCallHandle = hCall;
    }

    /**
     * Calls szRemoteHost (a SIP user). 0 means the call was sent; the progress arrives as events.
     */
    public int PlaceCall(String szRemoteHost, int mediaMode, PLCM_MFW_KVList lstCreateCall, Integer mferrno) {
        mCallMode = mediaMode;
        return mSdk.PlaceCall(this, szRemoteHost, 0, lstCreateCall, mferrno);
    }

    public int AnswerCall(int mediaMode, PLCM_MFW_AnswerParam param) {
        return mSdk.AnswerCall(mCallHandle, mediaMode, param);
    }

    public int TerminateCall() {
        return mSdk.TerminateCall(mCallHandle);
    }

    public int SendDTMFKey(int keycode) {
        return mSdk.SendDTMFKey(mCallHandle, keycode);
    }

    public int MuteMic(boolean mute) {
        return mSdk.MuteMic(mCallHandle, mute);
    }

    public int SetStreamWnd(PLCM_MFW_StreamInfo streaminfo, SurfaceHolder holder, PLCM_MFW_WndSize size) {
        return mSdk.SetStreamWnd(mCallHandle, streaminfo, holder, size);
    }

    public int DetachStreamWnd(PLCM_MFW_StreamInfo streaminfo) {
        return mSdk.DetachStreamWnd(mCallHandle, streaminfo);
    }

    public int GetMediaStatistics(PLCM_MFW_MediaStatistics[] streamStatisticsList) {
        return mSdk.GetMediaStatistics(mCallHandle, streamStatisticsList);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + mCallHandle;
        result = prime * result + ((mSdk == null) ? 0 : mSdk.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PLCM_MFW_CallHandle other = (PLCM_MFW_CallHandle) obj;
        if (mCallHandle != other.mCallHandle)
            return false;
        if (mSdk == null) {
            if (other.mSdk != null)
                return false;
        } else if (!mSdk.equals(other.mSdk))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "PLCM_MFW_CallHandle [mCallHandle=" + mCallHandle + ", mSdk=" + mSdk + "]";
    }
}
