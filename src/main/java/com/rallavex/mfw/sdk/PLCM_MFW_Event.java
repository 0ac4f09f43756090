/*
 * Represents one SDK event. Nearly all accessors are native methods, while GetCallHandle turns the
 * raw call handle into a PLCM_MFW_CallHandle tied to the core handle the event was built with. An
 * event's identity is the pair of its integer event handle and that core handle; equals, hashCode
 * and toString all read exactly these two fields.
 */
package com.rallavex.mfw.sdk;

/**
 * Event
 */
public final class PLCM_MFW_Event {
    /**
     * Integer handle for the event; two events with the same core handle are equal only when these
     * values also match.
     */
    protected int mEventHandle;
    protected PLCM_MFW_CoreHandle mSdk;

    /**
     * Package-private, so only code in this package builds events; the core handle stored here is
     * passed on to every call handle that GetCallHandle creates.
     */
    PLCM_MFW_Event(PLCM_MFW_CoreHandle sdk) {
        mSdk = sdk;
    }

    private PLCM_MFW_Event() { }

    public native int GetEventType();

    public PLCM_MFW_CallHandle GetCallHandle() {
        int hCall = GetCallHandleValue();
        // -1 means the event carries no call, so callers receive null rather than a handle
        // wrapping -1; any other value yields a new wrapper object on each call.
        if (hCall == -1) {
            return null;
        } else {
            return new PLCM_MFW_CallHandle(mSdk, hCall);
        }
    }

    native int GetCallHandleValue();

    public native int GetCertFailReason();

    public native int GetCertConfirmId();

    public native String GetCallerDisplayName();

    public native String GetCalleeDisplayName();

    public native String GetRemoteDisplayName();

    public native String GetReasonText();

    public native String GetNetworkIpAddr();

    public native int GetUserCode();

    public native int GetCallMode();

    public native PLCM_MFW_TLSCertInfo GetTLSCertInfo();

    public native int GetTalkingStatus();

    public native boolean IsActiveSpeaker();

    public native int GetActiveSpeakerStreamId();

    native int GetActiveSpeakerViewId();

    public native boolean IsHostNameOK();

    public native String GetRegId();

    public native String GetPeerName();

    public native String GetSipCallId();

    public native String GetPlaceId();

    public native int GetStreamId();

    public native PLCM_MFW_WndSize GetStreamWndSize();

    native int GetViewId();

    public native int GetIceStatus();

    public native int GetRemoteVideoStreamNum();

    native int GetPlugDeviceHandle();

    native String GetPlugDeviceName();

    native boolean GetPlugStatus();

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + mEventHandle;
        // A null core handle contributes 0 here, which matches equals treating two events with
        // null core handles as equal.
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
        PLCM_MFW_Event other = (PLCM_MFW_Event) obj;
        if (mEventHandle != other.mEventHandle)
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
        return "PLCM_MFW_Event [mEventHandle=" + mEventHandle + ", mSdk="
                + mSdk + "]";
    }
}
