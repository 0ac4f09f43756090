/*
 * Request carrying a device system string and a force-OTP flag on top of the shared base request
 * fields.
 */
package com.garnonia.mo.client.net.pojo;

/**
 * 验证um帐号
 * 
 */
public class VerifyUmRequest extends BaseRequest {

    private String deviceSystem;

    /**
     * A primitive boolean, so it is false until setForceOTP is called.
     */
    private boolean forceOTP;

    /**
     * @return the deviceSystem
     */
    public String getDeviceSystem() {
        return deviceSystem;
    }

    /**
     * @param deviceSystem
     *            the deviceSystem to set
     */
    public void setDeviceSystem(String deviceSystem) {
        this.deviceSystem = deviceSystem;
    }

    public boolean isForceOTP() {
        return forceOTP;
    }

    public void setForceOTP(boolean forceOTP) {
        this.forceOTP = forceOTP;
    }

}
