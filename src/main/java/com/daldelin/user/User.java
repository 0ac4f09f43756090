/*
 * Holds the signed-in user's settings and permission flags, filled from the login response.
 * Integer flags count as granted only when they equal 1. Immediate reservation depends on
 * confType, a comma-separated list that must contain the entry 1.
 */
package com.daldelin.user;

import com.ql.tool.StringTool;

public class User {

    private static final int IMMEDIATE_TYPE = 1;
    private String userType;
    private String userName;
    private String levelId;
    private String menudef;
    private String token;
    private int ifBookMobileTerm;
    private int ifBookIPConf;
    private String ifReplaceConf;
    private String confType;
    private String seriesId;
    private int ipMax;
    private int videoConfPreMinutes;
    private int delConfPreMinutes;
    private int modifyConfPreMinutes;
    private String confMaxTime;
    private String publickey;
    private UserRoleList userRoleList;

    public boolean isCanBookIp() {
        return ifBookIPConf == 1;
    }
    public boolean isCanBookMobile() {
        return ifBookMobileTerm == 1;
    }

    public void setIfBookIPConf(int ifBookIPConf) {
        this.ifBookIPConf = ifBookIPConf;
    }

    public void setIfBookMobileTerm(int ifBookMobileTerm) {
        this.ifBookMobileTerm = ifBookMobileTerm;
    }

    public int getIpMax() {
        return ipMax;
    }

    public void setIpMax(int ipMax) {
        this.ipMax = ipMax;
    }

    public int getModifyConfPreMinutes() {
        return modifyConfPreMinutes;
    }

    public int getDelConfPreMinutes() {
        return delConfPreMinutes;
    }

    public String getToken() {
        return token;
    }

    public static class UserRoleList {
        private int sysManager;
        private int sysManager1;
        private int confControlAdmin;
        private int privilegedUser;
        private int approveAdmin;
        private int recordingAdmin;
        private int regularConfAdmin;
        private int boardroomAdmin;
    }

    /**
     * @return 是否可以即时预约
     */
    public boolean isCanImmediateReserve() {
        // A null or empty confType, as judged by StringTool.isNull, yields false. Each entry is
        // trimmed before it is compared. For example, "2, 1" splits into "2" and " 1", and
        // trimming gives "1", so the result is true; "11" or "1a" never match.
        if(!StringTool.isNull(confType)){
            String [] ss = confType.split(",");
            for (String s : ss) {
                if(s.trim().equals("1")){
                    return true;
                }
            }
        }
        return false;
    }

    public void setConfType(String confType) {
        this.confType = confType;
    }


}
