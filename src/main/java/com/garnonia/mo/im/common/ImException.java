/*
 * Unchecked exception that carries an integer code alongside the usual message or cause. Every
 * constructor that omits a code uses EXCEPTION_SEND_IQ, so getExceptionCode returns 0 unless a
 * code was given.
 */
package com.garnonia.mo.im.common;

public class ImException extends RuntimeException {

	private static final long serialVersionUID = -2843305188987686648L;
	public final static int EXCEPTION_SEND_IQ = 0;
	
	private int exceptionCode;

	public ImException() {
		exceptionCode = EXCEPTION_SEND_IQ;
	}

	public ImException(String message) {
		this(EXCEPTION_SEND_IQ, message);
	}
	
	public ImException(int error, String message) {
		super(message);
		exceptionCode = error;
	}
	
	public ImException(Exception e) {
		this(EXCEPTION_SEND_IQ, e);
	}
	
	public ImException(int error, Exception e) {
		super(e);
		exceptionCode = error;
	}

    public int getExceptionCode() {
        return exceptionCode;
    }
}
