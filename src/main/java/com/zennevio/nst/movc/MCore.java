/*
 * Holds one core handle for its whole life, either built by the first constructor with an event
 * queue or wrapped by the second. Every other method forwards to that handle and throws
 * NullPointerException when the first constructor's core did not start, so callers check
 * getMfwCoreHandle first. register and unregister only send requests; their outcomes come back
 * later through the event queue given at construction.
 */
package com.zennevio.nst.movc;

import com.rallavex.mfw.sdk.PLCM_MFW_CoreHandle;
import com.rallavex.mfw.sdk.PLCM_MFW_DeviceInfo;
import com.rallavex.mfw.sdk.PLCM_MFW_EventQ;
import com.rallavex.mfw.sdk.PLCM_MFW_KVList;
import com.rallavex.mfw.sdk.PLCM_MFW_Key;

/**
 * Wraps the SDK core: start-up, configuration, SIP registration, camera set-up and rotation.
 */
public class MCore {
    /**
     * Device type of video capture devices in EnumerateDevices.
     */
    private static final int VIDEO_CAPTURE = 3;

    private PLCM_MFW_CoreHandle mCore;

    /**
     * Starts a core that reports its events to the queue. If it fails, getMfwCoreHandle returns null.
     */
    public MCore(PLCM_MFW_EventQ eventQ, PLCM_MFW_KVList kvList, Integer errNum) {
        // The core is built first and kept only when its last error code is 0; otherwise mCore
        // stays null.
        PLCM_MFW_CoreHandle core = new PLCM_MFW_CoreHandle(eventQ, null, kvList, errNum);
        if (core.getLastErrorCode() == 0) {
            mCore = core;
        }
    }

    public MCore(PLCM_MFW_CoreHandle core) {
        mCore = core;
    }

    public PLCM_MFW_CoreHandle getMfwCoreHandle() {
        return mCore;
    }

    /**
     * Fills devSet with the cameras and selects the one at camIdx when there is one.
     *
     * @return the number of cameras
     */
    public int setupDevice(int camIdx, PLCM_MFW_DeviceInfo[] devSet) {
        Integer errNum = new Integer(0);
        int num = mCore.EnumerateDevices(VIDEO_CAPTURE, devSet, errNum);
        // A negative count is treated as no cameras, and no device is selected.
        if (num < 0) {
            return 0;
        }
        // camIdx is expected to be zero or more. With num 2, camIdx 1 selects devSet[1], while
        // camIdx 2 selects nothing, still returns 2 and leaves the previous device in place. A
        // null entry is skipped the same way.
        if (camIdx < num && devSet[camIdx] != null) {
            mCore.SetVideoDevice(devSet[camIdx].getDeviceHandle());
        }
        return num;
    }

    public int updateConfig(PLCM_MFW_KVList kvList) {
        return mCore.UpdateConfig(kvList);
    }

    /**
     * The result arrives later as event 1 (registered) or 2 (failed).
     */
    public int register(PLCM_MFW_KVList kvList) {
        return mCore.RegisterClient(kvList);
    }

    /**
     * The result arrives later as event 3.
     */
    public int unregister(String regId) {
        PLCM_MFW_KVList kvList = PLCM_MFW_CoreHandle.CreateKVList();
        // The list carries only the registration id, under the same key that startCall uses.
        kvList.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_REG_ID, regId);
        return mCore.UnRegisterClient(kvList);
    }

    public int setVideoRotationAngle(int angle) {
        return mCore.SetVideoRotationAngle(angle);
    }
}
