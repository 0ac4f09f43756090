/* Stand-in for the iFlytek cloud speech SDK (native code and a cloud service, not on Maven).
 * The result is JSON: {"ws":[{"cw":[{"w":"..."}]}]}. */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
