/*
 * Robolectric shadow whose getters each look up the event's body in MfwNatives, keyed by the real
 * event object, and return one field of it. Nothing is cached in the shadow, so a change
 * MfwNatives makes to a body is seen by the next getter call.
 */
package com.rallavex.mfw.sdk.shadows;

import com.rallavex.mfw.sdk.MfwNatives;
import com.rallavex.mfw.sdk.PLCM_MFW_Event;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Answers the natives of the SDK's PLCM_MFW_Event on the host from the values the core stand-in
 * (stubs: PLCM_MFW_CoreHandle) keeps in MfwNatives. Natives not listed here give 0/null/false.
 */
@Implements(value = PLCM_MFW_Event.class, isInAndroidSdk = false)
public class ShadowPLCM_MFW_Event {

    /**
     * Robolectric injects the shadowed event here; it is the key passed to MfwNatives.event.
     */
    @RealObject
    private PLCM_MFW_Event realEvent;

    /**
     * Looked up again on every call instead of being stored in a field, so each getter reads the
     * body's current value.
     */
    private MfwNatives.EventBody body() {
        return MfwNatives.event(realEvent);
    }

    @Implementation
    protected int GetEventType() {
        return body().type;
    }

    @Implementation
    protected int GetCallHandleValue() {
        return body().callHandle;
    }

    @Implementation
    protected String GetCallerDisplayName() {
        return body().callerDisplayName;
    }

    @Implementation
    protected String GetCalleeDisplayName() {
        return body().calleeDisplayName;
    }

    @Implementation
    protected String GetRemoteDisplayName() {
        return body().remoteDisplayName;
    }

    @Implementation
    protected String GetReasonText() {
        return body().reasonText;
    }

    @Implementation
    protected String GetNetworkIpAddr() {
        return body().networkIpAddr;
    }

    @Implementation
    protected int GetUserCode() {
        return body().userCode;
    }

    @Implementation
    protected int GetCallMode() {
        return body().callMode;
    }

    @Implementation
    protected String GetRegId() {
        return body().regId;
    }

    @Implementation
    protected String GetPeerName() {
        return body().peerName;
    }

    @Implementation
    protected String GetSipCallId() {
        return body().sipCallId;
    }

    @Implementation
    protected int GetStreamId() {
        return body().streamId;
    }

    @Implementation
    protected int GetRemoteVideoStreamNum() {
        return body().remoteVideoStreamNum;
    }
}
