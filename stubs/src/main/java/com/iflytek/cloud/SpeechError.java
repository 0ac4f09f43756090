/* Stand-in for the iFlytek cloud speech SDK (native code and a cloud service, not on Maven). */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    /** Nothing was said before the leading-silence timeout (vad_bos). */
    public static final int ERROR_NO_SPEECH = 10118;

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
