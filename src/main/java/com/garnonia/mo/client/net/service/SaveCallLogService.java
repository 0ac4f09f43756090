/*
 * Defines the form keys, result codes and path for uploading one call record.
 * SaveCallLogServiceImpl sends every key listed here as a form field.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.SaveCallLog;
import com.garnonia.mo.client.net.pojo.SaveCallLogResult;

/**
 * ClassName:SaveCallLogService
 */
public interface SaveCallLogService extends NetService{

	/** 
	 * RESULT_CODE_CALL_SUCCESSFUL:通话记录上传成功
	 */ 
	public static final int RESULT_CODE_CALL_SUCCESSFUL = 401800;

	public static final int RESULT_CODE_CALL_EXCEPTION = 401801;
	
	public static final int RESULT_CODE_MO_EXCEPTION = 401802;
	
    /** 
     * SAVE_CONTACT_LOG_URL:保存通话记录的地址
     */ 
    public static final String SAVE_CONTACT_LOG_URL = "/mo/communication/saveContactLog.do";
	

	/** 
	 * HOST_CODE:主持人员工码
	 */ 
	public static final String HOST_CODE = "hostCode";
	/**
	 * Together with HOST_CODE, each key from here down to MEETING_NAME is posted once, in the
	 * order declared.
	 */
	public static final String GUEST_CODE = "guestCode";
	/** 
	 * CALL_LENGTH:通话时长
	 */ 
	public static final String CALL_LENGTH = "callLength";
	/** 
	 * CALL_START_TIME:通话开始时间
	 */ 
	public static final String CALL_START_TIME = "callStartTime";
	/** 
	 * CALL_END_TIME:通话结束时间
	 */ 
	public static final String CALL_END_TIME = "callEndTime";

    /** 
     * CALL_STATU:通话状态码
     */ 
    public static final String CALL_STATU = "callStatu";
    /** 
     * IS_MEETING:是否是会议
     */ 
    public static final String IS_MEETING = "isMeeting";
	/** 
	 * GUEST_UM:通话参与人的信息
	 */ 
	public static final String GUEST_UM = "guestUm";
	public static final String GUEST_NAME = "guestName";

    /**
     * The three meeting keys are posted even for calls that are not meetings, because the
     * implementation adds every field unconditionally.
     */
    public static final String ACTOR_SIPS = "actorSips";
    public static final String MEETING_DESC = "meetingDesc";
    public static final String MEETING_NAME = "meetingName";
    
	/**
	 * FunctionName:saveContactLogToServer
	 * Function:保存通话记录服务端
	 * @param saveCallLog
	 * @return SaveCallLogResult
	 */
	public SaveCallLogResult saveContactLogToServer(SaveCallLog saveCallLog);
	

}
