/*
 * Voice dictation panel that fills an editable text box and hands the final text to a
 * SlidingActionBarAvailableImpl along with a javascriptCallback string. start stores those two
 * targets, resets the panel and begins recognition. Recognized pieces are inserted at the cursor,
 * and the tip text shows whether a content tap will stop or restart listening. Touching the text
 * box switches to an edit mode with a done button. Send and done pass the escaped text on, clear
 * the box and hide the panel. Recognition also stops whenever the panel is not visible.
 */
package com.garnonia.mo.client.im.ui.view;

import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.fragment.SlidingActionBarAvailableImpl;
import com.garnonia.mo.client.util.SpeechHelper;
import com.garnonia.mo.client.util.UiUtilities;

public class Voice2TextInputView extends FrameLayout {


    private View contentContainer;
    private View toolsContainer;
    private EditText editView;
    private View doneView;
    private TextView tipView;
    private ImageView imageView;
    /**
     * Set only by start; onAddText calls it with no null check, so send and done depend on start
     * having run first.
     */
    private SlidingActionBarAvailableImpl impl;
    private SpeechHelper helper;
    private String javascriptCallback;
    /**
     * Becomes true in onBeginOfSpeech, not in start, and false in onEnd; it decides what a content
     * tap does.
     */
    private boolean recognizing;
    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int i) {
            Log.i("SpeechHelper", "onInit " + i);
        }
    };

    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int i) {
            // Clamped to at least 1 so level 0 remains the idle image set by onEnd.
            setLevel(Math.max(1, i));
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean b) {
            String text = helper.parseResult(recognizerResult.getResultString());
            Log.i("SpeechHelper", "onResult " + b + "," + text);
            Editable e = editView.getText();
            // Text is inserted at the selection end, so if the user moves the cursor, later pieces
            // land there.
            e.insert(editView.getSelectionEnd(), text);
            // The tool row reappears as soon as any text arrives, offering clear and send.
            UiUtilities.setVisibilitySafe(toolsContainer,VISIBLE);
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
            recognizing = true;
            setLevel(1);
        }

        @Override
        public void onEvent(int i, int i2, int i3, Bundle bundle) {
            Log.i("SpeechHelper", "onEvent " + i);
        }
    };

    public Voice2TextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        helper = new SpeechHelper(context);
        helper.createRecognizer(initListener);
    }
    /**
     * Both targets are kept for the later send. The panel is reset to listening mode with the done
     * button hidden and the text box emptied.
     */
    public void start(SlidingActionBarAvailableImpl slidingActionBarAvailableImpl,String javascriptCallback) {
        helper.start(recognizerListener);

        this.impl = slidingActionBarAvailableImpl;
        this.javascriptCallback = javascriptCallback;

        UiUtilities.setVisibilitySafe(contentContainer,VISIBLE);
        UiUtilities.setVisibilitySafe(toolsContainer, VISIBLE);
        UiUtilities.setVisibilitySafe(doneView,GONE);

        tipView.setText(R.string.voice_stop_tip);
        UiUtilities.setVisibilitySafe(tipView, VISIBLE);

        editView.setText(null);
        UiUtilities.requestFocus(editView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i("SpeechHelper", "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.i("SpeechHelper", "onDetachedFromWindow");
        // Releases the recognizer; nothing in this class creates a new one afterwards.
        helper.stop();
        helper.cancel();
        helper.destroy();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Log.i("SpeechHelper", "onWindowVisibilityChanged:" + visibility);

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        Log.i("SpeechHelper", "onVisibilityChanged:" + visibility);
        super.onVisibilityChanged(changedView, visibility);
        if(visibility != View.VISIBLE && helper != null){
            helper.stop();
            onEnd();
        }
    }

    @Override
    protected void onFinishInflate() {
        tipView = (TextView) findViewById(R.id.voice_to_text_tip);
        editView = (EditText) findViewById(R.id.voice_to_text_edit);
        editView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch while done is hidden switches modes: it ends listening and
                // swaps the tools, content and tip for the done button.
                if (event.getAction() == MotionEvent.ACTION_DOWN && doneView.getVisibility() != View.VISIBLE){
                    helper.stop();
                    onEnd();
                    UiUtilities.setVisibilitySafe(doneView, VISIBLE);
                    UiUtilities.setVisibilitySafe(toolsContainer,GONE);
                    UiUtilities.setVisibilitySafe(contentContainer, GONE);
                    UiUtilities.setVisibilitySafe(tipView, GONE);
                }
                // Returning false lets the EditText still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });
        imageView = (ImageView) findViewById(R.id.voice_to_text_image);
        contentContainer = findViewById(R.id.voice_to_text_content);
        contentContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while listening stops it. Otherwise listening restarts without clearing
                // the box, so new pieces are added to the existing text.
                if(recognizing){
                    helper.stop();
                    onEnd();
                }else {
                    helper.start(recognizerListener);
                    tipView.setText(R.string.voice_stop_tip);
                }
            }
        });


        toolsContainer = findViewById(R.id.voice_to_text_tool);

        findViewById(R.id.voice_to_text_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editView.setText(null);
            }
        });
        findViewById(R.id.voice_to_text_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddText();
            }
        });

        doneView = findViewById(R.id.voice_to_text_done);
        doneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddText();
                // Also hides the soft keyboard opened while editing.
                UiUtilities.hideInputMethod(getContext(),Voice2TextInputView.this.getWindowToken());
            }
        });
    }


    private void onAddText(){
        // Each newline becomes the literal text backslash-r backslash-n. For example, "a" and "b"
        // on two lines become a\r\nb with real backslash characters before being passed on.
        String v = editView.getText().toString().replaceAll("\\n","\\\\r\\\\n");
        impl.onAddText(v,javascriptCallback);
        editView.setText(null);
        // If the panel was visible, hiding it also runs onVisibilityChanged, which stops any
        // recognition still running.
        UiUtilities.setVisibilitySafe(Voice2TextInputView.this,GONE);
    }


    private Toast toast;
    /**
     * One Toast is reused, so repeated errors update its text rather than queue new toasts.
     */
    private void showToast(String text){
        if(toast == null){
            toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
        }
        toast.setText(text);
        toast.show();
    }


    private void onEnd(){
        recognizing = false;
        // The tip switches back to the prompt for starting to listen.
        tipView.setText(R.string.voice_play_tip);
        setLevel(0);
    }


    private void setLevel(int level){
        // The image must hold a LevelListDrawable or this cast throws.
        LevelListDrawable d = (LevelListDrawable)imageView.getDrawable();
        d.setLevel(level);
    }

}
