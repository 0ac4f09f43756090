/* Stand-in for the iFlytek cloud speech SDK (native code and a cloud service, not on Maven).
 * Understanding: the text SpeechUtility is given is the service's answer and comes back as is. */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;

public class SpeechUnderstander {
    private static final long DEFAULT_VAD_BOS = 4000;

    private final HashMap<String, String> params = new HashMap<String, String>();
    private ListenSession session;

    private SpeechUnderstander() {
    }

    /** listener hears onInit(0) on the main thread. */
    public static SpeechUnderstander createUnderstander(Context context, InitListener listener) {
        SpeechRecognizer.postInit(listener);
        return new SpeechUnderstander();
    }

    /** A null value removes key. */
    public boolean setParameter(String key, String value) {
        // Only this key is removed, not all parameters for "params" as in the SDK; only vad_bos is
        // ever read.
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startUnderstanding(final SpeechUnderstanderListener listener) {
        cancel();
        // onVolumeChanged and onEvent are never called; the SDK reports the input volume while
        // recording.
        session = new ListenSession() {
            @Override
            void onBegin() {
                listener.onBeginOfSpeech();
            }

            @Override
            void onEnd() {
                listener.onEndOfSpeech();
            }

            @Override
            void onResult(String text) {
                listener.onResult(new UnderstanderResult(text));
            }

            @Override
            void onError(SpeechError error) {
                listener.onError(error);
            }
        };
        session.start(SpeechRecognizer.parseLong(params.get("vad_bos"), DEFAULT_VAD_BOS));
        return 0;
    }

    public boolean isUnderstanding() {
        return session != null && session.isListening();
    }

    public void stopUnderstanding() {
        if (session != null) {
            session.stop();
        }
    }

    public void cancel() {
        if (session != null) {
            session.cancel();
        }
    }

    public boolean destroy() {
        cancel();
        return true;
    }
}
