/* Stand-in for the iFlytek cloud speech SDK (native code and a cloud service, not on Maven).
 * Dictation: the text SpeechUtility is given comes back as one final result in the SDK's JSON. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class SpeechRecognizer {
    private static final long DEFAULT_VAD_BOS = 4000;

    private final HashMap<String, String> params = new HashMap<String, String>();
    private ListenSession session;

    private SpeechRecognizer() {
    }

    /** listener hears onInit(0) on the main thread. */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        postInit(listener);
        return new SpeechRecognizer();
    }

    static void postInit(final InitListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
    }

    static long parseLong(String value, long defaultValue) {
        try {
            return value == null ? defaultValue : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** A null value removes key. */
    public boolean setParameter(String key, String value) {
        // Only this key is removed, so setParameter("params", null) does not clear all parameters
        // as it does in the SDK; of the stored values only vad_bos is ever read.
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        cancel();
        // onVolumeChanged and onEvent are never called, while the SDK reports the input volume as
        // it records.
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
                listener.onResult(new RecognizerResult(toResultJson(text)), true);
            }

            @Override
            void onError(SpeechError error) {
                listener.onError(error);
            }
        };
        session.start(parseLong(params.get("vad_bos"), DEFAULT_VAD_BOS));
        return 0;
    }

    private static String toResultJson(String text) {
        try {
            JSONObject word = new JSONObject().put("w", text);
            JSONObject ws = new JSONObject().put("cw", new JSONArray().put(word));
            return new JSONObject().put("ws", new JSONArray().put(ws)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isListening() {
        return session != null && session.isListening();
    }

    public void stopListening() {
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
