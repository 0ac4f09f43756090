/*
 * Stand-in for the ChinaPay SDK's suggestion screen (ChinaPay is a billing service whose servers
 * are not part of this project): a text box and a submit button. The suggestion is only written
 * to the log, since there is nobody to send it to.
 */
package com.lanvilio.chinapay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.chinapay.util.Utils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Builds the whole screen in code with no layout resources: a title, a text box of at least five
 * lines and a submit button. The activity is the button's listener, so taps arrive in onClick.
 */
@NBSInstrumented
public class SubmitSujestion extends Activity implements android.view.View.OnClickListener {
	EditText suggestionText;
	Button submitButton;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 1 is the value of Window.FEATURE_NO_TITLE. The request has to come before
		// setContentView, or the platform throws.
		requestWindowFeature(1);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView titleText = new TextView(this);
		titleText.setText("意见反馈");
		root.addView(titleText);
		suggestionText = new EditText(this);
		suggestionText.setHint("请输入您的意见或建议");
		suggestionText.setMinLines(5);
		// Full width. The height follows the content, so the box starts at five lines and grows as
		// text is added.
		root.addView(suggestionText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		submitButton = new Button(this);
		submitButton.setText("提交");
		submitButton.setOnClickListener(this);
		root.addView(submitButton);
		setContentView(root);
	}

	public void onClick(View view) {
		// The click timer in Utils is shared with every other caller, so a tap within 500 ms of
		// any accepted click is dropped without feedback. This keeps a double tap from submitting
		// twice.
		if (Utils.isFastClick())
			return;
		// Trimming means text of only spaces or newlines counts as empty. That case shows the same
		// words as the hint and keeps the screen open.
		String suggestion = suggestionText.getText().toString().trim();
		if (suggestion.length() == 0) {
			Toast.makeText(this, "请输入您的意见或建议", Toast.LENGTH_SHORT).show();
			return;
		}
		Log.i("SubmitSujestion", "suggestion: " + suggestion);
		Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
		// The screen closes right after the thanks toast. The toast is not part of the activity's
		// window, so it stays visible after finish.
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart and onStop each report to the NBSApplicationStateMonitor singleton, so every
		// start report is matched by a stop.
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}
}
