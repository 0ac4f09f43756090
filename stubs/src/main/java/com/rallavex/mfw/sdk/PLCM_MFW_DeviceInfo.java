/* Stand-in for the Rallavex MFW video-call SDK (native library, not on any Maven registry): a capture or
 * render device, as filled in by mfwsdk.EnumerateDevices (cameras are named "camera_<index>"). */
package com.rallavex.mfw.sdk;

public class PLCM_MFW_DeviceInfo {
    private String mDeviceHandle;
    private String mDeviceName;

    public PLCM_MFW_DeviceInfo(String deviceHandle, String deviceName) {
        mDeviceHandle = deviceHandle;
        mDeviceName = deviceName;
    }

    public String getDeviceHandle() {
        return mDeviceHandle;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    @Override
    public String toString() {
        return "PLCM_MFW_DeviceInfo [" + mDeviceHandle + ", " + mDeviceName + "]";
    }
}
