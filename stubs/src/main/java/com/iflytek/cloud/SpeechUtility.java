/* Stand-in for the iFlytek cloud speech SDK (native code and a cloud service, not on Maven).
 * Nothing is recorded or sent: what "is said" next is the text given to setNextResult (or, when
 * none was given, the system property iflytek.next.result); each listening session takes it once. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    public static final String PROPERTY_NEXT_RESULT = "iflytek.next.result";

    private static String nextResult;

    private SpeechUtility() {
    }

    /** params: "key=value,..." (appid, server_url...); there is no server to set up here. */
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }

    /** The text the next listening session hears. */
    public static synchronized void setNextResult(String text) {
        nextResult = text;
    }

    /** The text to hear now, or null while nothing is said; it is used up. */
    static synchronized String takeNextResult() {
        String text = nextResult;
        nextResult = null;
        if (text == null) {
            text = System.getProperty(PROPERTY_NEXT_RESULT);
            if (text != null) {
                System.clearProperty(PROPERTY_NEXT_RESULT);
            }
        }
        return text;
    }
}
