/*
 * A runtime exception that carries an integer error code, with the constants grouped by range:
 * 1000s for IO, 2000 and 3000s for server replies, 4000s for system errors and 5000s for IM.
 * MessagingExceptionParser turns these codes into display strings.
 */
package com.garnonia.mo.client.net;

public class MessagingException extends RuntimeException {
	/**
	 * IO异常
	 */
	public static final int ERROR_IO = 1000;
	public static final int ERROR_IO_LOGIN =1001;
	/**
	 * Server 返回状态
	 */
	public static final int ERROR_SERVER = 2000;
	public static final int ERROR_SERVER_DATA=3000;
	public static final int ERROR_SERVER_DATA_EMPTY=3001;
	/**
	 * 其他系统异常
	 */
	public static final int ERROR_SYSTEM = 4000;
	public static final int ERROR_SYSTEM_NO_BIND = 4001;
	public static final int ERROR_SYSTEM_GET_VERSION_CODE = 4002;
	public static final int ERROR_CREATE_DEVICE_ID=4003;
	
	
	/**
	 * IM异常码
	 */
	public static final int ERROR_IM_NOT_CONNECTED = 5000;
	public static final int ERROR_IM_MUC_PASSWORD_NOT_CORRECT=5001;//群加入失败。输入密码错误
	public static final int ERROR_IM_MUC_JOIN_FAILED=5002;//群加入失败
	public static final int ERROR_IM_MUC_JOIN_TALK_FAILED=5003;//加入讨论组失败
	
	private static final long serialVersionUID = -2414664781731711776L;
	
	/**
	 * Stays 0 when the no-argument constructor is used, and the parser gives 0 the same message as
	 * the server codes.
	 */
	private int errorCode;

	public MessagingException(){}

	/**
	 * The constructors given only a message or only a cause record ERROR_SYSTEM as the code.
	 */
	public MessagingException(String message) {
		this(ERROR_SYSTEM,message);
	}

	public MessagingException(int errorCode) {
		this.errorCode = errorCode;
	}
	public MessagingException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public MessagingException(Exception e) {
		this(ERROR_SYSTEM,e);
	}

	public MessagingException(int errorCode, Exception e) {
		super(e);
		this.errorCode=errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
