/* Stand-in for the iFlytek cloud speech SDK (native code and a cloud service, not on Maven). */
package com.iflytek.cloud;

public class UnderstanderResult {
    private final String resultString;

    public UnderstanderResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
