package com.garnonia.mo.client.net.pojo;

/**
 * 验证有没有域账号密码
 * 
 */
public class VerifyADRequest extends BaseRequest {

    /**
     * No format is checked here, so whatever string is set is sent as it is.
     */
    private String deviceSystem;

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

}
