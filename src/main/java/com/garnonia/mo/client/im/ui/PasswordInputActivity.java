/*
 * Collects a numeric password from an on-screen digit keypad and uses it to join a group. Key
 * presses from the keypad view are forwarded to the text view that shows the entry. When the text
 * view reports a finished entry, a JoinInGroupTask runs with the group id, password and type. A
 * wrong password switches the text view to error mode with a red tip, and the next key press
 * restores the normal tip.
 */
package com.garnonia.mo.client.im.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.im.TaskCallback;
import com.garnonia.mo.client.view.DigitsKeyboardTextView;
import com.garnonia.mo.client.view.DigitsKeyboardView;

public class PasswordInputActivity extends BackActivity implements DigitsKeyboardView.Callback, DigitsKeyboardTextView.Callback {

	/**
	 * Read from the _group_type extra, defaulting to 1 when absent, and passed on to the join
	 * task.
	 */
	private int groupType;
	private TextView tipView;
	protected DigitsKeyboardTextView digitsKeyboardTextView;
	/**
	 * True while a join attempt runs; key presses are ignored until the task's callback clears it.
	 */
	private boolean noAddChar;
	protected String groupJid;
	private DigitsKeyboardView digitsKeyboardView;

	/**
	 * Intent 启动 接口
	 * 
	 * @param context
	 *            上下文
	 * @param groupJid
	 * @param groupType
	 */
	public static void actionStart(Context context, String groupJid, int groupType) {
		Intent intent = new Intent(context, PasswordInputActivity.class);
		intent.putExtra("_muc_id", groupJid);
		intent.putExtra("_group_type", groupType);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_input);
		groupJid = getIntent().getStringExtra("_muc_id");
		groupType = getIntent().getIntExtra("_group_type", 1);
		digitsKeyboardView = (DigitsKeyboardView) findViewById(R.id.keyboard_container);
		digitsKeyboardTextView = (DigitsKeyboardTextView) findViewById(R.id.keyboard_inputed_text_container);
		digitsKeyboardView.setCallback(this);
		digitsKeyboardTextView.setCallback(this);
		tipView = (TextView) findViewById(R.id.tip);
		tipView.setText(getNormalResId());
	}

	@Override
	public void onAddChar(String ch) {
		// change2Normal runs before the character reaches the text view, because it checks the
		// text view's error mode.
		if (!noAddChar) {
			change2Normal();
			digitsKeyboardTextView.onAddChar(ch);
		}
	}

	@Override
	public void onDeleteChar() {
		if (!noAddChar) {
			change2Normal();
			digitsKeyboardTextView.onDeleteChar();
		}
	}

	@Override
	public void onFinish(final String chs) {
		noAddChar = true;
		JoinInGroupTask task = new JoinInGroupTask(null, this, groupJid,chs,groupType);
		task.setCallback(new TaskCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onSuccess(boolean result) {
				if (result) {
					finish();
				} else {
					digitsKeyboardTextView.setModeError();
					tipView.setText(R.string.password_input_error);
					tipView.setTextColor(Color.RED);
				}
				noAddChar = false;
			}
		});
		task.executeParallel();
	}

	/**
	 * Tip shown in the normal state; subclasses override this to change the prompt.
	 */
	public int getNormalResId() {
		return R.string.password_input_tip;
	}

	private void change2Normal() {
		if (digitsKeyboardTextView.isModeError()) {
			tipView.setText(getNormalResId());
			tipView.setTextColor(getResources().getColor(R.color.text_thin2));
		}
	}

}
