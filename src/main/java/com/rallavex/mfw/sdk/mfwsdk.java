package com.rallavex.mfw.sdk;

import android.hardware.Camera;

import java.io.Serializable;

/**
 * Class which implements the MFW core   library.
 */

class mfwsdk implements Serializable {
    /**
     * Fixed so serialized forms stay readable while the field set is unchanged.
     */
    private static final long serialVersionUID = 6176024807574690403L;
    /**
     * Native core handle. equals and hashCode use only this value.
     */
    protected int mCoreHandle;
    /**
     * Starts at -1. No Java code here changes it, so getLastErrorCode returns it as is unless
     * native code writes it.
     */
    protected int   errorCode = -1;

    /**
     * Video Camera Index (typically front or back)
     */
    protected int mCamIndex = 0;
    /**
     * Last angle passed to SetVideoRotationAngle. SetVideoDevice reapplies it after a camera
     * switch.
     */
    protected int mRotationAngle = 0;


    protected mfwsdk() {
    }

    static {
        // The JNI bridge is loaded last, after every library before it. A missing library throws
        // UnsatisfiedLinkError. That fails class initialization, and later uses of this class get
        // NoClassDefFoundError.
        System.loadLibrary("xml2");
        System.loadLibrary("AFE");
        System.loadLibrary("security");
        System.loadLibrary("control");
        System.loadLibrary("svcd_neon");
        System.loadLibrary("svce_neon");
        System.loadLibrary("h263dec_neon");
        System.loadLibrary("h263enc_neon");
        System.loadLibrary("svcd");
        System.loadLibrary("svce");
        System.loadLibrary("h263dec");
        System.loadLibrary("h263enc");
        System.loadLibrary("mediaprocessor");
        System.loadLibrary("MFWSdk");
        System.loadLibrary("MFWSdk_jni");
    }

    /**
     * SDK specific error codes
     *
     * @return the error code
     */
    public int getLastErrorCode() {
        return errorCode;
    }


    /**
     * Retrieves a list of devices of specified device type.
     * Depending on which devices are enumerated either camera or audio manager device names are returned.
     *
     * @param devicetype Type of device to be enumerated. The device type is defined in the "PLCM_MFW_DeviceType"
     *                   enumeration. If all types of devices are to be returned set it to
     *                   PLCM_MFW_AUDIO_CAPTURE|PLCM_MFW_AUDIO_RENDER|PLCM_MFW_AUDIO_PHONE|PLCM_MFW_VIDEO_CAPTURE.
     * @param deviceinfoarray Array of "PLCM_MFW_DeviceInfo" object in which all the device information is returned
     *                        on successful completion of the function.
     * @param mferrno Detailed error code is returned through this argument in case the function fails
     * @return "PLCM_MFW_ERROR" if the call fails or else number of devices returned
     */

    public int     EnumerateDevices(int devicetype, PLCM_MFW_DeviceInfo[] deviceinfoarray, Integer mferrno)
    {
        // Type 3 is answered in Java from the camera API; all other types go to native code. For
        // type 3, mferrno is never touched and the result is the camera count. deviceinfoarray
        // must then hold at least that many entries or the loop throws
        // ArrayIndexOutOfBoundsException.
        int iRetVal;
        if(devicetype  == 3)
        {
            // Video capture devices are enumerated through the Android camera API
            Camera.CameraInfo   cameraInfo = new Camera.CameraInfo();
            String              devIndex = "camera_0";
            PLCM_MFW_DeviceInfo devinfo;
            int                 i;
            int                 cameracount;
            cameracount = Camera.getNumberOfCameras();
            for (i = 0; i < cameracount; i++) {
                devIndex = "camera_" + i;
                // Handle and name both start as camera_<i>, the form SetVideoDevice parses. The
                // name is then replaced by the facing. If getCameraInfo throws, the name stays the
                // id.
                devinfo = new PLCM_MFW_DeviceInfo(devIndex,devIndex); //Assuming device handler name is camera id
                try {
                    Camera.getCameraInfo(i, cameraInfo);

                    if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                    {
                        // We have a front camera
                        devinfo.setDeviceName("Front_camera");
                    }
                    else{
                        // Any other camera is reported as the primary camera
                        devinfo.setDeviceName("Primary_camera");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    devinfo.setDeviceName(devIndex);
                }
                deviceinfoarray[i] = devinfo;
            }

            iRetVal = cameracount;


        }else{
            iRetVal = EnumerateDevicesNative(devicetype, deviceinfoarray, mferrno);
        }

        return iRetVal;
    }

    /**
     * Sets the current camera to be used and reapplies the current rotation angle.
     * @param cameraHandler The device ID (e.g. "camera_0")
     * @return the result of the native call
     */
    public int SetVideoDevice(String cameraHandler) {
        // Only camera_0 and camera_1 change mCamIndex. Any other id keeps the previous index, and
        // the rotation step below uses that index. A null argument throws NullPointerException.
        if(cameraHandler.equals("camera_0")){
            mCamIndex = 0;
        }else if(cameraHandler.equals("camera_1")) {
            mCamIndex = 1;
        }

        int ret = SetVideoDeviceNative(cameraHandler);

        // Reapplied after the switch because the front and back formulas differ. The angle must
        // follow the newly chosen camera.
        SetVideoRotationAngle(mRotationAngle);

        return ret;
    }

    /**
     * Front camera: (orientation + angle) % 360, so orientation 270 and angle 90 give 0. Back
     * camera: (360 - angle + orientation) % 360, so orientation 90 and angle 90 give 0. If camera
     * info cannot be read, videoAngle stays equal to rotationAngle. Inputs in 0..360 keep results
     * in 0..359, since Java's % keeps the sign of a negative dividend.
     */
    public int SetVideoRotationAngle(int rotationAngle) {


        int videoAngle = rotationAngle;

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        try {
            Camera.getCameraInfo(mCamIndex, cameraInfo);

            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                videoAngle = (cameraInfo.orientation + rotationAngle) % 360;

            }

            else {
                videoAngle =  (360 - rotationAngle + cameraInfo.orientation) % 360;

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        int sendAngle = rotationAngle;
        // da is the gap between the camera-adjusted angle and the requested one. When da is not a
        // multiple of 180, the sent angle turns a further 90 degrees. For example, angle 90 with
        // videoAngle 0 gives da 270, so sendAngle becomes 180.
        int da = (videoAngle - rotationAngle + 360) % 360;
        if ((da % 180)  != 0) {
            sendAngle = (sendAngle + 90) % 360;
        }

        // The media processor gets all three angles before the native send angle is set.
        // mRotationAngle is stored after both calls, whatever they return.
        SetRotationAngleToMP(videoAngle, rotationAngle, sendAngle);
        int ret = SetVideoRotationAngleNative(sendAngle);
        mRotationAngle = rotationAngle;

        return ret;

    }

    /**
     * Uses only mCoreHandle, matching equals, so two wrappers over one core handle are equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + mCoreHandle;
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
        mfwsdk other = (mfwsdk) obj;
        if (mCoreHandle != other.mCoreHandle)
            return false;
        return true;
    }


    @Override
    public String toString() {
        return "mfwsdk [mCoreHandle=" + mCoreHandle + "]";
    }


    /**************************************************************************************
     ****************************NATIVE METHODS INTERFACE*******************************
     **************************************************************************************/
    public static native String GetVersion();

    /**
     * Destroys the instance of the object.
     */
    public native void Destroy();

    /**
     * Retrieves a list of devices of specified device type.
     * Depending on which devices are enumerated either camera or audio manager device names are returned.
     *
     * @param devicetype Type of device to be enumerated. The device type is defined in the "PLCM_MFW_DeviceType"
     *                   enumeration. If all types of devices are to be returned set it to
     *                   PLCM_MFW_AUDIO_CAPTURE|PLCM_MFW_AUDIO_RENDER|PLCM_MFW_AUDIO_PHONE|PLCM_MFW_VIDEO_CAPTURE.
     * @param deviceinfoarray Array of "PLCM_MFW_DeviceInfo" object in which all the device information is returned
     *                        on successful completion of the function.
     * @param mferrno Detailed error code is returned through this argument in case the function fails
     * @return "PLCM_MFW_ERROR" if the call fails or else number of devices returned
     */
    public native int EnumerateDevicesNative(int devicetype, PLCM_MFW_DeviceInfo[] deviceinfoarray,
                                             Integer mferrno);

    public native int RegisterClient(PLCM_MFW_KVList config);

    public native int UnRegisterClient(PLCM_MFW_KVList config);

    public native int UpdateConfig(PLCM_MFW_KVList config);

    public native static void Log(String log);

    public native int SetCertificateChoice(String layout, int profile, int index);

    protected native int InitializeJNI(PLCM_MFW_EventQ eventqobj, PLCM_MFW_LogCallback logobj, PLCM_MFW_KVList kvlist,
                                       Integer mferrno);

    native int ChangeCallMode(int hCall, int MFW_MediaMode);

    native int Hold(int hCall);

    native int Resume(int hCall);

    public native int SetContentBuffer(int hCall, byte[] extFrameBuffer, int nWidth, int nHeight, int nLineSize,
                                       int nIndex, int nFormat);

    native int StopContent(int hCall);

    native int DetachStreamWnd(int hView, PLCM_MFW_StreamInfo streaminfo);

    public native int SetAudioDevice(String pCaptureDevice, String pRenderDevice);

    public native int SetAppPath(String path);

    public native void InstallLicenseKey(String licenseContent);

    public native static PLCM_MFW_KVList CreateKVList();

    public native static void DestroyKVList(PLCM_MFW_KVList kvlist);

    native int      PlaceCall(PLCM_MFW_CallHandle callHandle, String szRemoteHost, int gatewayid,
                              PLCM_MFW_KVList lstCreateCall, Integer mferrno);

    native int AnswerCall(int AcceptedFwId, int MFW_MediaMode, PLCM_MFW_AnswerParam param);

    native int RejectCall(int RejectedFwID, int reason, String displaytext);

    native int TerminateCall(int FwCallID);

    public native PLCM_MFW_CallStatistics GetCallStatistics();

    public native int SetStaticImage(byte[] imagedata, int width, int height, int encoding);

    public native int MuteLocalVideo(boolean muted);

    public native int MuteSpeaker(boolean muted);

    public native void FreeEvent(PLCM_MFW_Event pEvent);

    public native int SetMicphoneVolume(int vol);

    public native int GetMicphoneVolume(Integer mferrno);

    native int SetSpeakerVolume(int vol);

    native int GetSpeakerVolume(Integer mferrno);

    native int MuteMic(int hCall, boolean mute);

    public native int StartPlayback(String filename);
    public native int StartPlayAlert(String filename, boolean isLoop, int style);

    public native int PausePlayback();

    public native int ResumePlayback();

    public native int SetPlayPosition(int new_pos);

    public native int GetPlayPosition(Integer mferrno);

    public native int GetFileDuration(Integer mferrno);

    public native int StopPlayback();
    public native int StopPlayAlert();

    native int StartRecord(int hCall, int nRecordType, String filename);

    native int StopRecord(int hCall, int hRecord);

    native int PauseRecord(int hCall, int hRecord);

    native int ResumeRecord(int hCall, int hRecord);

    native int GetRecordStatus(int hCall, Integer status, Integer hRecord, String[] filename);

    native int SendFECCKey(int hCall, int keycode, int keyaction);

    native int SendDTMFKey(int hCall, int keycode);

    native int GetMediaStatistics(int Callhand, PLCM_MFW_MediaStatistics[] streamStatisticsList);

    @Deprecated
    public native int SetCapabilitiesToEnable(String Production_id, PLCM_MFW_Capability capability);

    @Deprecated
    public native PLCM_MFW_Capability GetSupportedCapabilities(Integer mferrno);

    public native int SetPreferencesCapabilities(String Production_id, PLCM_MFW_Capability capability);

    native int SetRemoteVideoStreamNum(int hCall, int streamViewId, int streamNum);

    public native void StartCamera();

    public native void StopCamera();

    public native int SetVideoDeviceNative(String in);
    public native int SetVideoRotationAngleNative(int angle);
    public native int SetRotationAngleToMP(int videoAngle, int localViewAngle, int sendAngle);
}
