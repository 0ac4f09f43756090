package com.garnonia.mo.client.net.pojo;

/**
 * 用户信息
 */
public class UserInfo {
    
    /**
     * 搜索操作
     */
    public static final int TYPE_OPERA_FIND = 1;
    
    /**
     * 打电话操作
     */
    public static final int TYPE_OPERA_PHONE = 2;
    
    /**
     * 发短信操作
     */
    public static final int TYPE_OPERA_SMS = 3;
    
    /**
     * 发邮件操作
     */
    public static final int TYPE_OPERA_EMAIL = 4;
    
    /**
     * 部门编码
     */
    private String DEPTCODE;
    
    /**
     * 部门描述
     */
    private String DEPTDESCR;
    
    /**
     * 姓名
     */
    private String LASTNAME;
    
    /**
     * 用户身份标识
     */
    private String UMNUM;
    
    /**
     * 操作类型
     */
    private int operaType;
    
    
    

   
    /**
     * @return the DEPTCODE
     */
    public String getDEPTCODE() {
        return DEPTCODE;
    }

    /**
     * @param dEPTCODE the DEPTCODE to set
     */
    public void setDEPTCODE(String dEPTCODE) {
        // Getter and setter names follow the upper-case field names, so renaming a field also
        // renames its accessors.
        DEPTCODE = dEPTCODE;
    }

    /**
     * @return the DEPTDESCR
     */
    public String getDEPTDESCR() {
        return DEPTDESCR;
    }

    /**
     * @param dEPTDESCR the DEPTDESCR to set
     */
    public void setDEPTDESCR(String dEPTDESCR) {
        DEPTDESCR = dEPTDESCR;
    }

    /**
     * @return the LASTNAME
     */
    public String getLASTNAME() {
        return LASTNAME;
    }

    /**
     * @param lASTNAME the LASTNAME to set
     */
    public void setLASTNAME(String lASTNAME) {
        LASTNAME = lASTNAME;
    }

    /**
     * @return the UMNUM
     */
    public String getUMNUM() {
        return UMNUM;
    }

    /**
     * @param uMNUM the UMNUM to set
     */
    public void setUMNUM(String uMNUM) {
        UMNUM = uMNUM;
    }
    
    /**
     * Holds one of the TYPE_OPERA_ constants, from 1 to 4. Left unset it is 0, which matches none
     * of them.
     */
    public int getOperaType() {
        return operaType;
    }

    public void setOperaType(int operaType) {
        this.operaType = operaType;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // operaType is left out, so two objects that differ only in operation print the same.
        return "UserInfo [DEPTCODE=" + DEPTCODE + ", DEPTDESCR=" + DEPTDESCR + ", LASTNAME=" + LASTNAME + ", UMNUM="
                + UMNUM + "]";
    }
    
}
