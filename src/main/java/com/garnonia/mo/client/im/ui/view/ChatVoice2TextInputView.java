/*
 * Voice-input panel for chat that runs a SpeechHelper recognizer and hands each recognized text
 * piece to a Callback. Tapping the content area starts recognition, or stops it while it is
 * running. Recognizer events set the recognizing flag, hide or show the tool row, and set the
 * image's level from the input volume. The clear and send buttons only call the Callback and log
 * an analytics event with the current uid. Recognition stops whenever the view stops being
 * visible, and the recognizer is released when the view leaves its window.
 */
package com.garnonia.mo.client.im.ui.view;

import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.client.util.SpeechHelper;
import com.garnonia.mo.client.util.UiUtilities;

import java.util.HashMap;

public class ChatVoice2TextInputView extends LinearLayout {


    /**
     * Receives recognized text and clear/send taps; it may be null, so every use is guarded.
     */
    private Callback callback;

    private View contentView;
    private View toolView;
    private ImageView imageView;

    private SpeechHelper helper;
    /**
     * Becomes true only in onBegin, when the recognizer reports speech onset, and false in onEnd;
     * it decides whether a content tap stops or starts.
     */
    private boolean recognizing;

    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int i) {
            Log.i("SpeechHelper", "onInit " + i);
        }
    };

    /**
     * Every ending path (last result, error, end of speech) runs onEnd, so the tool row and image
     * return to idle however the session ends.
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int i) {
            // Volume is clamped to at least 1 so level 0 stays reserved for the idle image set by
            // onEnd; a reported volume of 0 shows level 1.
            setLevel(Math.max(1, i));
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean b) {
            String text = helper.parseResult(recognizerResult.getResultString());
            Log.i("SpeechHelper", "onResult " + b + "," + text);
            if(callback != null){
                // The second argument is the recognizer's last-result flag, passed through
                // unchanged.
                callback.onAddText(text,b);
            }
            // After the last result the recognizer is stopped and the UI reset here, because no
            // further results come for this session.
            if(b){
                helper.stop();
                onEnd();
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            Log.i("SpeechHelper", String.format("onError %s/%s", speechError.getErrorCode(), speechError.getErrorDescription()));
            showToast(speechError.getErrorDescription());

            onEnd();

        }

        @Override
        public void onEndOfSpeech() {
            Log.i("SpeechHelper", "onEndOfSpeech ");
            onEnd();
        }

        @Override
        public void onBeginOfSpeech() {
            Log.i("SpeechHelper", "onBeginOfSpeech ");
            onBegin();
        }

        @Override
        public void onEvent(int i, int i2, int i3, Bundle bundle) {

        }
    };

    public ChatVoice2TextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The recognizer is created once per view, here, and released only in
        // onDetachedFromWindow.
        helper = new SpeechHelper(context);
        helper.createRecognizer(initListener);
    }

    @Override
    protected void onFinishInflate() {
        contentView = findViewById(R.id.voice_to_text_content);
        imageView = (ImageView) findViewById(R.id.voice_to_text_image);
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recognizing) {
                    helper.stop();
                    onEnd();
                } else {
                    start();
                }
            }
        });


        toolView = findViewById(R.id.voice_to_text_tool);

        findViewById(R.id.voice_to_text_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    callback.onClearText();
                }

                HashMap<String, String> attr = new HashMap<String, String>();
                attr.put("清除智能语音", LoginStatusProxy.Factory.getInstance().getUid());
                MoTCAgent.onEvent(getContext(),"消息>消息>更多","清除智能语音",attr);



            }
        });
        findViewById(R.id.voice_to_text_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    callback.onSend();
                }

                HashMap<String, String> attr = new HashMap<String, String>();
                attr.put("发送智能语音", LoginStatusProxy.Factory.getInstance().getUid());
                MoTCAgent.onEvent(getContext(),"消息>消息>更多","发送智能语音",attr);
            }
        });
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Log.i("SpeechHelper", "onVisibilityChanged " + visibility);
        // Any change away from VISIBLE, of this view or an ancestor, ends the session so
        // recognition does not continue while the panel is hidden.
        if (visibility != View.VISIBLE) {
            helper.stop();
            onEnd();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.i("SpeechHelper", "onDetachedFromWindow");
        // Stop, cancel and destroy run in this order; nothing in this class recreates the helper
        // afterwards.
        helper.stop();
        helper.cancel();
        helper.destroy();
    }


    public void start() {
        helper.start(recognizerListener);
        // The tool row is hidden as soon as listening starts, before speech onset is reported.
        UiUtilities.setVisibilitySafe(toolView, INVISIBLE);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void onBegin() {
        recognizing = true;
        UiUtilities.setVisibilitySafe(toolView, INVISIBLE);
        setLevel(1);
    }

    private void onEnd() {
        recognizing = false;
        UiUtilities.setVisibilitySafe(toolView, VISIBLE);
        setLevel(0);
    }

    /**
     * One Toast is reused, so consecutive errors replace its text instead of stacking new toasts.
     */
    private Toast toast;

    private void showToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
        }
        toast.setText(text);
        toast.show();
    }

    private void setLevel(int level) {
        // The layout's image must hold a LevelListDrawable or this cast throws; level 0 is idle
        // and 1 and above follow the volume.
        LevelListDrawable d = (LevelListDrawable) imageView.getDrawable();
        d.setLevel(level);
    }

    public interface Callback {
        public void onAddText(String text,boolean isAppend);

        public void onClearText();

        public void onSend();
    }
}
