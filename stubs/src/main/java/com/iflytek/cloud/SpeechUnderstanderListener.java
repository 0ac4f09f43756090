/* Stand-in for the iFlytek cloud speech SDK (native code and a cloud service, not on Maven). */
package com.iflytek.cloud;

import android.os.Bundle;

public interface SpeechUnderstanderListener {
    void onVolumeChanged(int volume);

    void onResult(UnderstanderResult result);

    void onError(SpeechError error);

    void onEndOfSpeech();

    void onBeginOfSpeech();

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
