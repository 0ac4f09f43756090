/*
 * Runs the chat input bar, swapping voice, text, emoji and function panels by changing the
 * visibility of child views looked up in onFinishInflate. Each change2 method hides whatever would
 * clash with the mode it opens. The emoji and function panels open after the soft keyboard is
 * hidden, 250 ms later when hiding it returned true. Text in the field controls the send button:
 * any text shows send and hides the function button. setCallback, bulidFunction and buildExpress
 * use the child views, so they must run after inflation.
 */
package com.garnonia.mo.client.im.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.client.util.UiUtilities;

import java.util.HashMap;

public class ChatBottomLayout extends LinearLayout {

	private View voiceModeView;
	private View textModeView;
	private View expressModeView;
	private View functionModeView;
	private ChatExpressionLayout expressContainer;
	private ChatFunctionLayout functionContainer;
	private ChatVoice2TextInputView voice2textContainer;
	private EditText textInputView;
	private View sendView;
	private TextView voiceView;
	private View textInputContainer;
	/**
	 * Null until setCallback; every handler checks it, so clicks before then only change the UI.
	 */
	private Callback callback;

	public interface Callback extends ChatVoice2TextInputView.Callback{

		void onVoiceClick();
		
		void onExpressClick();
		
		void onFunctionClick();

		void onSendMessage(CharSequence textMessage);

	}

	public ChatBottomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		voiceModeView = findViewById(R.id.chat_voice_mode);
		voiceModeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bar switches to voice mode before the owner is told, so onVoiceClick sees
				// the voice view already showing.
				change2VoiceMode();
				if(callback!=null){
					callback.onVoiceClick();
				}
			}
		});
		
		textModeView = findViewById(R.id.chat_text_mode);
		textModeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				change2textMode();
			}
		});

		expressModeView = findViewById(R.id.chat_express_mode);
		expressModeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				change2expressMode();
				if (callback != null) {
					callback.onExpressClick();
				}
				//数据统计
				HashMap<String, String> map = new HashMap<String, String>();
				// The analytics map holds the logged-in user's id under the event key; the same
				// pattern is repeated for the function button and the text field.
				map.put("表情", LoginStatusProxy.Factory.getInstance().getUid());
				MoTCAgent.onEvent(getContext(), "消息>消息", "表情", map);
				//end
			}
		});
		
		expressContainer = (ChatExpressionLayout) findViewById(R.id.express_container);

		functionModeView = findViewById(R.id.chat_function_more);
		functionModeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				change2FunctionMode();
				if(callback!=null){
					callback.onFunctionClick();
				}
				//数据统计
				HashMap<String , String> map = new HashMap<String,String>();
				map.put("更多", LoginStatusProxy.Factory.getInstance().getUid());
				MoTCAgent.onEvent(getContext(), "消息>消息", "更多", map);
				//end
			}
		});

		functionContainer = (ChatFunctionLayout) findViewById(R.id.function_container);
		voice2textContainer = (ChatVoice2TextInputView) findViewById(R.id.voice2text_input_container);
		
		sendView = findViewById(R.id.chat_send);
		textInputContainer = findViewById(R.id.chat_text_edit_container);
		textInputView = (EditText) findViewById(R.id.chat_text_edit);
		textInputView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//数据统计
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("单击",LoginStatusProxy.Factory.getInstance().getUid());
				MoTCAgent.onEvent(getContext(), "消息>消息", "单击",map);
				//end
			}
		});
		textInputView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text hides the function panel and button and shows send. Empty text
				// swaps the two buttons back but leaves the function panel's visibility unchanged.
				if (s != null && s.length() > 0) {
					UiUtilities.setVisibilitySafe(functionContainer, View.GONE);
					UiUtilities.setVisibilitySafe(sendView, View.VISIBLE);
					UiUtilities.setVisibilitySafe(functionModeView, View.GONE);
				} else {
					UiUtilities.setVisibilitySafe(sendView, View.GONE);
					UiUtilities.setVisibilitySafe(functionModeView, View.VISIBLE);
				}
			}
		});
		textInputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only gaining focus matters, so both panels close when the field is entered and
				// stay as they are when it loses focus.
				if (hasFocus) {
					hideFunctionContainer();
					hideExpressContainer();
				}
			}
		});
		sendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					// The text is sent as a plain string and the field is not cleared here, so the
					// owner must clear it after sending.
					callback.onSendMessage(textInputView.getText().toString());
				}
			}
		});

		voiceView = (TextView) findViewById(R.id.chat_voice);
		
		UiUtilities.requestFocus(this);
	}

	/* (non-Javadoc)
	 * @see android.view.View#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes only one panel per release, function panel first, then emoji panel, and
		// consumes the key; with neither open it goes to default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(functionContainer.getVisibility()==VISIBLE){
				hideFunctionContainer();
				return true;
			}else if(expressContainer.getVisibility()==VISIBLE){
				hideExpressContainer();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	public void change2Voice2textMode() {
		// Text mode must come first because change2textMode hides the voice-to-text panel, which
		// is shown just after it.
		change2textMode();
		UiUtilities.setVisibilitySafe(functionContainer, View.GONE);
		UiUtilities.setVisibilitySafe(voice2textContainer, View.VISIBLE);
		voice2textContainer.start();
	}

	/**
	 * 隐藏表情选择框
	 */
	private void hideExpressContainer() {
		UiUtilities.setVisibilitySafe(expressContainer, View.GONE);
	}

	/**
	 * 隐藏功能框
	 */
	protected void hideFunctionContainer() {
		UiUtilities.setVisibilitySafe(functionContainer, View.GONE);
	}

	/**
	 * Voice mode hides text input, both panels, the voice-to-text panel and send, shows the
	 * hold-to-talk view and the function button, then hides the keyboard.
	 */
	private void change2VoiceMode() {
		UiUtilities.setVisibilitySafe(voice2textContainer, View.GONE);
		UiUtilities.setVisibilitySafe(voiceModeView, View.GONE);
		UiUtilities.setVisibilitySafe(textModeView, View.VISIBLE);
		UiUtilities.setVisibilitySafe(textInputContainer, View.GONE);
		UiUtilities.setVisibilitySafe(voiceView, View.VISIBLE);

		// just hide
		UiUtilities.setVisibilitySafe(expressContainer, View.GONE);
		UiUtilities.setVisibilitySafe(functionContainer, View.GONE);
		UiUtilities.setVisibilitySafe(functionModeView, View.VISIBLE);
		UiUtilities.setVisibilitySafe(sendView, View.GONE);

		// The talk label goes back to its idle string each time voice mode is entered.
		voiceView.setText(R.string.rec_press_talk);
		UiUtilities.hideInputMethod(getContext(), getWindowToken());
		UiUtilities.requestFocus(this);
	}

	private void change2textMode() {
		UiUtilities.setVisibilitySafe(voice2textContainer, View.GONE);
		UiUtilities.setVisibilitySafe(voiceModeView, View.VISIBLE);
		UiUtilities.setVisibilitySafe(textModeView, View.GONE);
		UiUtilities.setVisibilitySafe(textInputContainer, View.VISIBLE);
		UiUtilities.setVisibilitySafe(voiceView, View.GONE);
		UiUtilities.requestFocus(textInputView);
		// The text watcher only fires on edits, and voice mode hides send, so leaving voice mode
		// with a draft would otherwise hide send.
		if (textInputView.getText().length() > 0) {
			UiUtilities.setVisibilitySafe(functionContainer, View.GONE);
			UiUtilities.setVisibilitySafe(sendView, View.VISIBLE);
			UiUtilities.setVisibilitySafe(functionModeView, View.GONE);
		}
	}

	private void change2expressMode() {
		// A second tap on the emoji button closes the panel and brings the keyboard back to the
		// text field.
		if (expressContainer.getVisibility() == VISIBLE) {
			UiUtilities.setVisibilitySafe(expressContainer, View.GONE);
			UiUtilities.requestFocus(textInputView);
			UiUtilities.showInputMethod(getContext(), textInputView);
		}else{// 隐藏键盘并显示表情布局
			// The panel opens after the delay: 250 ms when hideInputMethod returned true,
			// otherwise on the next turn of the message queue.
			boolean showed = UiUtilities.hideInputMethod(getContext(), getWindowToken());
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// Text mode is restored first so the text field shows above the emoji panel;
					// the function panel is then hidden so only one panel is open.
					change2textMode();// 切换到文字输入模式
					UiUtilities.setVisibilitySafe(expressContainer, View.VISIBLE);
					// 隐藏更多布局
					UiUtilities.setVisibilitySafe(functionContainer, View.GONE);
				}
			}, showed ? 250 : 0);
			
		}
	}

	private void change2FunctionMode() {
		// Unlike the emoji toggle, closing the function panel does not reopen the keyboard.
		if (functionContainer.getVisibility() == VISIBLE) {
			UiUtilities.setVisibilitySafe(functionContainer, View.GONE);
		}else{// 隐藏键盘并显示更多布局
			boolean showed = UiUtilities.hideInputMethod(getContext(), getWindowToken());
			postDelayed(new Runnable() {
				@Override
				public void run() {
					UiUtilities.setVisibilitySafe(functionContainer,
							View.VISIBLE);
					// 隐藏表情布局
					UiUtilities.setVisibilitySafe(expressContainer,
							View.GONE);

					UiUtilities.setVisibilitySafe(voice2textContainer,
							View.GONE);
					// Focus moves from the text field to the bar, so a later tap on the field
					// regains focus and its focus listener closes the panel again.
					UiUtilities.requestFocus(ChatBottomLayout.this);
				}
			}, showed ? 250 : 0);
		}
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
		// Callback extends the voice-to-text callback, so the same object also serves that panel.
		voice2textContainer.setCallback(callback);
	}
	
	public void bulidFunction(ChatFunctionLayout.Callback callback){
		// A null callback makes build do nothing, leaving the grid's current adapter in place.
		functionContainer.build(callback);
	}
	
	public void buildExpress(ChatExpressionLayout.Callback callback){
		// The emoji pages are built before the callback is set; emoji taps before setCallback are
		// ignored.
		expressContainer.preLoadData();
		expressContainer.setCallback(callback);
	}

	public EditText getInputEditText() {
		return this.textInputView;
	}

	public TextView getVoiceTalkView() {
		return this.voiceView;
	}

	/**
	 * 隐藏更多布局
	 */
	public void hideMoreLayout(){
		UiUtilities.setVisibilitySafe(functionContainer, View.GONE);
		UiUtilities.setVisibilitySafe(expressContainer, View.GONE);
		UiUtilities.setVisibilitySafe(voice2textContainer, View.GONE);
	}

	public void hideVoice2textLayout() {
		UiUtilities.setVisibilitySafe(voice2textContainer, View.GONE);
	}

	public void showActionMode() {
		// Entering action mode closes all panels and fades the bar out; hidenActionMode fades it
		// back in without reopening any panel.
		hideMoreLayout();
		startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
		setVisibility(GONE);
	}
	
	public void hidenActionMode() {
		startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
		setVisibility(VISIBLE);
	}


}
