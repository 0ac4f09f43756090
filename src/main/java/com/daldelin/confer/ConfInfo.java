/*
 * Read-only record of one room booking. Its private fields have no setters or constructor, so
 * values arrive only through reflection, as Gson does when NetControl maps an answer onto RoomInfo
 * lists.
 */
package com.daldelin.confer;

/**
 * 会议室占用记录 (one meeting in RoomInfo.confList). Times are "yyyy-MM-dd HH:mm:ss".
 */
public class ConfInfo {
    private String confName;
    private String startTime;
    private String endTime;
    /** 0 待审批 */
    private int approveStatus;
    private String accountName;
    private String telephone;

    public String getConfName() {
        return confName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getApproveStatus() {
        return approveStatus;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getTelephone() {
        return telephone;
    }
}
