package com.garnonia.mo.client.net.pojo;

/**
 * Wraps the upgrade details in value, which stays null until setValue is called.
 */
public class UpgradeInfoResult extends BaseResult {
    
    /**
     * 更新信息
     */
    private UpgradeInfo value;

    /**
     * @return the value
     */
    public UpgradeInfo getValue() {
        return value;
    }

    /**
     * @param value
     *            the value to set
     */
    public void setValue(UpgradeInfo value) {
        this.value = value;
    }

    

}
