package com.garnonia.mo.client.net.pojo;

/**
 * 保存通话记录接口请求参数
 */
public class SaveCallLog extends BaseRequest {

    /**
     * 非会议
     */
    public static final int IS_NOT_MEETINE = 0;
    /**
     * 会议
     */
    public static final int IS_MEETINE = 1;
    
    /**
     * 未接通
     */
    public static final int STATUS_CALL_NOT = 0;
    /**
     * 主叫
     */
    public static final int STATUS_CALLER = 1;
    /**
     * 被叫
     */
	public static final int STATUS_CALLEE = 2;
    
    
    
    
    /**
     * 主叫用户sip
     */
    private String hostCode;

    /**
     * 被叫用户sip
     */
    private String guestCode;

    /**
     * 通话时长
     */
    private String callLength;

    /**
     * 通话开始时间
     */
    private String callStartTime;

    /**
     * 通话结束时间
     */
    private String callEndTime;

    /**
     * 状态:1为主叫，2为被叫
     */
    private int callStatu;

    /**
     * 是否是会议:0是非会议，1是会议
     */
    private int isMeeting;

    /**
     * 被呼叫人的um
     */
    private String guestUm;

    /**
     * 被呼叫人的名字
     */
    private String guestName;

    /**
     * 与会人的sips
     */
    private String actorSips;

    /**
     * 会议描述
     */
    private String meetingDesc;

    /**
     * 会议标题
     */
    private String meetingName;

    /**
     * @return the hostCode
     */
    public String getHostCode() {
        return hostCode;
    }

    /**
     * @param hostCode the hostCode to set
     */
    public void setHostCode(String hostCode) {
        // hostCode is the caller's sip and guestCode the callee's. callStatu tells which side the
        // local user was on.
        this.hostCode = hostCode;
    }

    /**
     * @return the guestCode
     */
    public String getGuestCode() {
        return guestCode;
    }

    /**
     * @param guestCode the guestCode to set
     */
    public void setGuestCode(String guestCode) {
        this.guestCode = guestCode;
    }

    /**
     * @return the callLength
     */
    public String getCallLength() {
        return callLength;
    }

    /**
     * @param callLength the callLength to set
     */
    public void setCallLength(String callLength) {
        // Kept as text, like the start and end times. Nothing here checks that it is numeric or
        // that it matches the gap between them.
        this.callLength = callLength;
    }

    /**
     * @return the callStartTime
     */
    public String getCallStartTime() {
        return callStartTime;
    }

    /**
     * @param callStartTime the callStartTime to set
     */
    public void setCallStartTime(String callStartTime) {
        this.callStartTime = callStartTime;
    }

    /**
     * @return the callEndTime
     */
    public String getCallEndTime() {
        return callEndTime;
    }

    /**
     * @param callEndTime the callEndTime to set
     */
    public void setCallEndTime(String callEndTime) {
        this.callEndTime = callEndTime;
    }

    /**
     * @return the callStatu
     */
    public int getCallStatu() {
        return callStatu;
    }

    /**
     * @param callStatu the callStatu to set
     */
    public void setCallStatu(int callStatu) {
        // Takes STATUS_CALL_NOT, STATUS_CALLER or STATUS_CALLEE. The field comment lists only 1
        // and 2, but 0 is also defined, for a call that never connected. An unset field reads as
        // 0, so it means not connected.
        this.callStatu = callStatu;
    }

    /**
     * @return the isMeeting
     */
    public int getIsMeeting() {
        return isMeeting;
    }

    /**
     * @param isMeeting the isMeeting to set
     */
    public void setIsMeeting(int isMeeting) {
        // Takes IS_NOT_MEETINE or IS_MEETINE. If it is never set it stays 0, so the log counts as
        // a non-meeting call.
        this.isMeeting = isMeeting;
    }

    /**
     * @return the guestUm
     */
    public String getGuestUm() {
        return guestUm;
    }

    /**
     * @param guestUm the guestUm to set
     */
    public void setGuestUm(String guestUm) {
        this.guestUm = guestUm;
    }

    /**
     * @return the guestName
     */
    public String getGuestName() {
        return guestName;
    }

    /**
     * @param guestName the guestName to set
     */
    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    /**
     * @return the actorSips
     */
    public String getActorSips() {
        return actorSips;
    }

    /**
     * @param actorSips the actorSips to set
     */
    public void setActorSips(String actorSips) {
        // Holds all participants' sips in one string. This class neither splits nor checks it.
        this.actorSips = actorSips;
    }

    /**
     * @return the meetingDesc
     */
    public String getMeetingDesc() {
        return meetingDesc;
    }

    /**
     * @param meetingDesc the meetingDesc to set
     */
    public void setMeetingDesc(String meetingDesc) {
        // Meeting description and name only matter when isMeeting is IS_MEETINE. Nothing here
        // clears them for a non-meeting call.
        this.meetingDesc = meetingDesc;
    }

    /**
     * @return the meetingName
     */
    public String getMeetingName() {
        return meetingName;
    }

    /**
     * @param meetingName the meetingName to set
     */
    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Prints every field declared here but nothing from BaseRequest, because super.toString()
        // is never called.
        return "SaveCallRequest [hostCode=" + hostCode + ", guestCode=" + guestCode + ", callLength=" + callLength
                + ", callStartTime=" + callStartTime + ", callEndTime=" + callEndTime + ", callStatu=" + callStatu
                + ", isMeeting=" + isMeeting + ", guestUm=" + guestUm + ", guestName=" + guestName + ", actorSips="
                + actorSips + ", meetingDesc=" + meetingDesc + ", meetingName=" + meetingName + "]";
    }

}
