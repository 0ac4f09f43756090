/* Stand-in for the iFlytek cloud speech SDK (native code and a cloud service, not on Maven).
 * One listening session, with its callbacks on the main thread: it begins at once, hears the text
 * of SpeechUtility when there is some, and fails with "no speech" when stopped or when the
 * leading-silence time passes first. */
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

abstract class ListenSession {
    private static final long POLL_INTERVAL = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean listening;
    private boolean stopped;
    private long silenceEnd;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!listening) {
                return;
            }
            String text = SpeechUtility.takeNextResult();
            if (text != null) {
                listening = false;
                onEnd();
                onResult(text);
            } else if (stopped || SystemClock.uptimeMillis() >= silenceEnd) {
                listening = false;
                onEnd();
                onError(new SpeechError(SpeechError.ERROR_NO_SPEECH, "您好像没有说话哦"));
            } else {
                handler.postDelayed(this, POLL_INTERVAL);
            }
        }
    };

    /** Starts listening; silenceMillis is how long it waits for speech. */
    void start(long silenceMillis) {
        cancel();
        listening = true;
        silenceEnd = SystemClock.uptimeMillis() + silenceMillis;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listening) {
                    onBegin();
                }
            }
        });
        handler.postDelayed(poll, POLL_INTERVAL);
    }

    /** Ends the speech: the result (or the error) comes next. */
    void stop() {
        if (listening) {
            stopped = true;
            handler.removeCallbacks(poll);
            handler.post(poll);
        }
    }

    /** Ends the session without any further callback. */
    void cancel() {
        listening = false;
        stopped = false;
        handler.removeCallbacksAndMessages(null);
    }

    boolean isListening() {
        return listening;
    }

    abstract void onBegin();

    abstract void onEnd();

    abstract void onResult(String text);

    abstract void onError(SpeechError error);
}
