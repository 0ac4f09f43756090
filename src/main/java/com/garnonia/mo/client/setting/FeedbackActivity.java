/*
 * Collects feedback text and a one-tap praise for an account passed in the intent.
 * LoadFeedbackTask loads a saved draft into the editor. The draft is saved to MoAccountSetting
 * when the user leaves by the back button or the left action, and SendAsyncTask clears or restores
 * it depending on whether sending succeeds. The right action submits once and closes the screen
 * immediately, leaving the static send task to report the outcome by toast. Tasks bound to the
 * activity share one Tracker, which is cancelled in onDestroy.
 */
package com.garnonia.mo.client.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.im.provider.entity.MoAccountSetting;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.BaseResult;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoTCAgent;

import java.util.HashMap;

public class FeedbackActivity extends BackActivity {

	private Preferences preferences;
	private TextView praiseText;
	private ImageView praiseImg;
	private TextView restTipView;
	private EditText editText;
	/**
	 * Read from the account_id extra; -1 means the extra is missing, and the screen then closes
	 * before any view is set up.
	 */
	private long accountId;
	private Context context;
	private MoAsyncTask.Tracker tracker;
	/**
	 * Guards onClickRight so that repeated taps send only one feedback.
	 */
	private boolean processed;

	/**
	 * Callers must pass a real account id, since -1 is treated as missing and closes the screen at
	 * once.
	 */
	public static void actionStart(Context context, long accID) {
		Intent intent = new Intent(context, FeedbackActivity.class);
		intent.putExtra("account_id", accID);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		preferences = Preferences.Factory.getInstance(this);
		context = getApplicationContext();
		accountId = getIntent().getLongExtra("account_id", -1);
		if (accountId == -1) {
			Logging.i("feedback accountId:" + accountId);
			finish();
			return;
		}
		// The submit action starts disabled; the text watcher enables it once the trimmed text is
		// non-empty.
		setRightTextVisibility(View.VISIBLE);
		setRightTextEnabled(false);
		setRightText(R.string.action_commit);
		setContentView(R.layout.activity_feedback);

		this.restTipView = (TextView) findViewById(R.id.rest);
		this.editText = (EditText) findViewById(R.id.edit);
		this.editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The trimmed length drives both the submit action and the counter, so
				// whitespace-only text such as "   " keeps submit disabled and the counter at 0.
				FeedbackActivity.this.setRightTextEnabled(s != null && s.toString().trim().length() > 0);
				FeedbackActivity.this.restTipView.setText(getString(R.string.feedback_rest_tip, s.toString().trim()
						.length()));
			}
		});
		// Kept disabled until LoadFeedbackTask fills in the saved draft, so the restore cannot
		// overwrite what the user types.
		this.editText.setEnabled(false);
		this.tracker = new MoAsyncTask.Tracker();
		new LoadFeedbackTask(tracker, context).executeParallel();
		initPraiseViews();
	}
	
	private void initPraiseViews() {
		this.praiseImg = (ImageView) findViewById(R.id.praise_icon);
		this.praiseText = (TextView) findViewById(R.id.praise_text);
		
		praiseImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				praiseImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_praise_press));
				praiseText.setText(getString(R.string.setting_feedback_praised));
				// The praised state is stored locally at once, whatever DoPraisedTask's server
				// call returns.
				preferences.setPraised(true);
				new DoPraisedTask(tracker, context).executeParallel();
			}
		});
		
		// A stored praise shows the pressed state and blocks further clicks. A click during this
		// visit changes the image and text but leaves the view clickable.
		if (preferences.isPraised()) {
			praiseImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_praise_press));
			praiseText.setText(getString(R.string.setting_feedback_praised));
			praiseImg.setClickable(false);
		} else {
			praiseImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_praise_normal));
			praiseText.setText(getString(R.string.setting_feedback_praise));
			praiseImg.setClickable(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// tracker is not created when the activity finished early for a missing account
		if (this.tracker != null) {
			this.tracker.cancellAllInterrupt();
		}
	}

	@Override
	public void onClickLeft(View view) {
		// Saves the current text as a draft before navigating back.
		saveFeedback();
		super.onClickLeft(view);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		saveFeedback();
	}

	private void saveFeedback() {
		String msg = editText.getText().toString();
		MoAccountSetting.saveFeedback(context, accountId, msg);
	}

	@Override
	public void onClickRight(View view) {
		if (!processed) {
			processed = true;
			Context context = getApplicationContext();
			String msg = editText.getText().toString().trim();
			new SendAsyncTask(context, accountId, msg).executeParallel();
			finish();
		}
	}

	/**
	 * Static and built with the application context, so it can keep running after the activity
	 * finishes. It reuses one toast to show "sending" and then the result.
	 */
	private static class SendAsyncTask extends MoAsyncTask<Void, Void, Boolean> {

		private String text;
		private long accountId;
		private Toast toast;
		private Context context;

		public SendAsyncTask(Context context, long accountId, String text) {
			super(null);
			this.context = context;
			this.accountId = accountId;
			this.text = text;
		}

		@Override
		protected void onPreExecute() {
			toast = Toast.makeText(context, R.string.setting_feedback_sending, Toast.LENGTH_LONG);
			toast.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Clears the stored draft before sending and writes the text back if sending
				// throws, so a failed feedback reappears the next time the screen opens.
				MoAccountSetting.saveFeedback(context, accountId, null);
				MessagingControllerImpl.getInstance(context).sendFeedback(text);
				return true;
			} catch (MessagingException e) {
				MoAccountSetting.saveFeedback(context, accountId, text);
				Logging.w("send feedback failed.", e);
			}
			return false;
		}

		@Override
		protected void onSuccess(Boolean result) {
			// Records a send event keyed by outcome, with the current uid, through MoTCAgent.
			HashMap<String, String> map = new HashMap<String, String>();
			if (result) {
				toast.setText(R.string.setting_feedback_send_successful);
				map.put("发送成功", LoginStatusProxy.Factory.getInstance().getUid());
				MoTCAgent.onEvent(context, "个人中心>意见反馈>发送", "发送成功", map);
			} else {
				toast.setText(R.string.setting_feedback_send_failed);
				map.put("发送失败", LoginStatusProxy.Factory.getInstance().getUid());
				MoTCAgent.onEvent(context, "个人中心>意见反馈>发送", "发送失败", map);
			}
			toast.show();
		}
	}

	private class LoadFeedbackTask extends MoAsyncTask<Void, Void, MoAccountSetting> {
		private Context context;

		public LoadFeedbackTask(Tracker tracker, Context context) {
			super(tracker);
			this.context = context;
		}
		@Override
		protected MoAccountSetting doInBackground(Void... params) {
			// Reads the stored draft for the account; a null result means there is none, and the
			// editor stays empty.
			return MoAccountSetting.restoreWithAccountId(context, accountId);
		}

		@Override
		protected void onSuccess(MoAccountSetting result) {
			FeedbackActivity.this.editText.setEnabled(true);
			// Re-enables the editor whether or not a draft exists, then moves the cursor to the
			// end of any restored draft.
			if (result != null) {
				FeedbackActivity.this.editText.setText(result.getFeedback());
				FeedbackActivity.this.editText.setSelection(FeedbackActivity.this.editText.length());
			}
		}
	}
	
	private class DoPraisedTask extends MoAsyncTask<Void, Void, Boolean> {

		private Context context;
		
		public DoPraisedTask(Tracker tracker, Context context) {
			super(tracker);
			this.context = context;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				BaseResult result = MessagingControllerImpl.getInstance(context).doPraiseByClient();
				// Only result code 200 counts as success; any other code or any exception yields
				// false.
				if (result.getResultCode() == 200) {
					return true;
				}
			} catch (Exception e) {
				Logging.e("doPraiseByClient", e);
			}
			return false;
		}
	}
}
