/*
 * Holds one SDK call handle. It comes either from the second constructor, for a call that already
 * exists, or from startCall for an outgoing one. answerCall and enableLocalMicphone act on that
 * handle and fail on null if neither has set it.
 */
package com.zennevio.nst.movc;

import com.rallavex.mfw.sdk.PLCM_MFW_CallHandle;
import com.rallavex.mfw.sdk.PLCM_MFW_CoreHandle;
import com.rallavex.mfw.sdk.PLCM_MFW_KVList;
import com.rallavex.mfw.sdk.PLCM_MFW_Key;

/**
 * Wraps one SDK call: placing, answering and the microphone. Call modes are 0 video, 1 audio only.
 */
public class MCall {
    private PLCM_MFW_CallHandle mCall;

    public MCall() {
    }

    public MCall(PLCM_MFW_CallHandle call) {
        mCall = call;
    }

    /**
     * Calls sip at the given rate (kbit/s). 0 means the call was placed; getMfwCall then returns it.
     */
    public int startCall(String regId, PLCM_MFW_CoreHandle core, String sip, String rate, boolean audioOnly) {
        // A null core returns -1 without creating a handle, leaving mCall as it was.
        if (core == null) {
            return -1;
        }
        PLCM_MFW_KVList kvList = PLCM_MFW_CoreHandle.CreateKVList();
        kvList.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_REG_ID, regId);
        kvList.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_NetworkCallRate, rate);
        // The new handle replaces any previous one before PlaceCall runs, so getMfwCall returns it
        // even when PlaceCall returns non-zero.
        mCall = new PLCM_MFW_CallHandle(core);
        Integer errNum = new Integer(0);
        return mCall.PlaceCall(sip, audioOnly ? 1 : 0, kvList, errNum);
    }

    public PLCM_MFW_CallHandle getMfwCall() {
        return mCall;
    }

    public int answerCall(boolean audioOnly) {
        // No key-value list is passed with the answer.
        return mCall.AnswerCall(audioOnly ? 1 : 0, null);
    }

    public int enableLocalMicphone(boolean enable) {
        // Inverted because the SDK call mutes: enable true calls MuteMic(false).
        return mCall.MuteMic(!enable);
    }
}
