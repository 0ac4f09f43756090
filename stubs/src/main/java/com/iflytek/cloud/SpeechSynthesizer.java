/* Stand-in for the iFlytek cloud speech SDK (native code and a cloud service, not on Maven).
 * Speech synthesis: no sound is made; the text is "spoken" at about four characters a second, with
 * the progress callbacks on the main thread. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class SpeechSynthesizer {
    private static final long MILLIS_PER_CHAR = 250;

    private final HashMap<String, String> params = new HashMap<String, String>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean speaking;

    private SpeechSynthesizer() {
    }

    /** listener hears onInit(0) on the main thread. */
    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechRecognizer.postInit(listener);
        return new SpeechSynthesizer();
    }

    /** A null value removes key. */
    public boolean setParameter(String key, String value) {
        // Only this key is removed, not all parameters for "params" as in the SDK, and nothing
        // stored is ever read, so voice, speed and volume settings change nothing.
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        stopSpeaking();
        speaking = true;
        final int length = text == null ? 0 : text.length();
        // Buffering is reported as complete at once.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBufferProgress(100, 0, length, null);
                listener.onSpeakBegin();
            }
        });
        for (int i = 1; i <= length; i++) {
            final int spoken = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onSpeakProgress(spoken * 100 / length, spoken - 1, spoken);
                }
            }, spoken * MILLIS_PER_CHAR);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                speaking = false;
                listener.onCompleted(null);
            }
        }, length * MILLIS_PER_CHAR + 1);
        return 0;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    /** Stops without onCompleted. */
    public void stopSpeaking() {
        speaking = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
