package com.garnonia.mo.client.net.pojo;

/**
 * 升级信息
 */
public class UpgradeInfo {
    
    /**
     * 无更新
     */
    public static final String UPGRADE_STATE_NO = "0";
    
    /**
     * 建议更新
     */
    public static final String UPGRADE_STATE_ADVISE = "1";
    
    /**
     * 强制更新
     */
    public static final String UPGRADE_STATE_FORCE = "2";

    /**
     * 是否升级
     */
    public String upgradeState;

    /**
     * 是否要清空本地数据
     */
    public String clearDB;

    /**
     * 升级提示
     */
    public String prompt;

    /**
     * 下载地址
     */
    public String upgradeURL;
}
