/*
 * Collects a vote topic, options, single or multiple choice and a deadline for one group chat,
 * then publishes it in a background task. The publish button starts disabled and is re-evaluated
 * by onItemContentChange, called by the topic watcher and the options view's callback. deadline is
 * the shared Calendar the pickers edit and showDeadline renders, and the rendered text is what
 * gets sent. PublishTask posts the vote, asks VoteManager to refresh the group's list, and reports
 * success or the error message on the UI thread.
 */
package com.garnonia.mo.client.im.vote;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.im.CommonProgressDialog;
import com.garnonia.mo.client.im.ImStatusProxy;
import com.garnonia.mo.client.im.vote.view.GroupVoteOptionsView;
import com.garnonia.mo.client.net.MessagingController;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.MessagingExceptionParser;
import com.garnonia.mo.client.net.pojo.VoteInfoResult;
import com.garnonia.mo.client.net.pojo.VotePublishResult;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.UiUtilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 发起群投票：标题、选项（至少 2 个）、单选/多选、截止时间
 */
public class GroupVoteCreateActivity extends BackActivity implements GroupVoteOptionsView.Callback {
	/** 截止时间格式，与投票发起时间 dateCreated 相同 */
	private static final String DEADLINE_FORMAT = "yy-MM-dd HH:mm";

	/**
	 * Read from the "_muc_id" and "_muc_name" extras put by actionStart; both are copied into the
	 * published vote.
	 */
	private String groupId;
	private String groupName;
	private EditText topicView;
	private GroupVoteOptionsView optionsView;
	private CheckBox multiView;
	private TextView deadlineView;
	/** 默认截止时间为一天后 */
	private Calendar deadline = Calendar.getInstance();
	/**
	 * Tracks PublishTask runs so onDestroy can cancel any still in flight.
	 */
	private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();

	public static void actionStart(Context context, String groupId, String groupName) {
		Intent intent = new Intent(context, GroupVoteCreateActivity.class);
		intent.putExtra("_muc_id", groupId);
		intent.putExtra("_muc_name", groupName);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groupId = getIntent().getStringExtra("_muc_id");
		groupName = getIntent().getStringExtra("_muc_name");
		setContentView(R.layout.group_vote_create);
		setRightText(R.string.group_vote_publish);
		setRightTextVisibility(View.VISIBLE);
		// Stays disabled until onItemContentChange finds a non-blank topic and enough filled
		// options.
		setRightTextEnabled(false);

		topicView = (EditText) findViewById(R.id.vote_topic);
		optionsView = (GroupVoteOptionsView) findViewById(R.id.vote_options);
		multiView = (CheckBox) findViewById(R.id.vote_multi);
		deadlineView = (TextView) findViewById(R.id.vote_deadline);

		optionsView.setCallback(this);
		// 至少两个选项，不能删除
		optionsView.addOption(false);
		optionsView.addOption(false);
		topicView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				onItemContentChange();
			}
		});

		// Calendar.add carries over month ends, so the last day of a month becomes the first of
		// the next at the same time.
		deadline.add(Calendar.DAY_OF_MONTH, 1);
		showDeadline();
		deadlineView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDeadline();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tracker.cancellAllInterrupt();
	}

	/**
	 * 标题不为空且至少两个选项有内容时才可发布
	 */
	@Override
	public void onItemContentChange() {
		// trim means a topic of only spaces keeps the button disabled.
		boolean enabled = topicView.getText().toString().trim().length() > 0 && !optionsView.isEmpty();
		setRightTextEnabled(enabled);
	}

	private void showDeadline() {
		SimpleDateFormat sdf = new SimpleDateFormat(DEADLINE_FORMAT, Locale.getDefault());
		deadlineView.setText(sdf.format(deadline.getTime()));
	}

	/**
	 * 先选日期，再选时间
	 */
	private void pickDeadline() {
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// set(year, month, day) leaves hour and minute untouched, so picking only a date
				// keeps the earlier time; monthOfYear is zero-based like Calendar.MONTH.
				deadline.set(year, monthOfYear, dayOfMonth);
				showDeadline();
				// The time dialog opens only after a date is confirmed, in 24-hour mode, starting
				// from the current deadline time.
				new TimePickerDialog(GroupVoteCreateActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						deadline.set(Calendar.HOUR_OF_DAY, hourOfDay);
						deadline.set(Calendar.MINUTE, minute);
						showDeadline();
					}
				}, deadline.get(Calendar.HOUR_OF_DAY), deadline.get(Calendar.MINUTE), true).show();
			}
		}, deadline.get(Calendar.YEAR), deadline.get(Calendar.MONTH), deadline.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onClickRight(View view) {
		// Compared with the full Calendar, seconds included, even though only minutes are shown.
		if (deadline.getTimeInMillis() <= System.currentTimeMillis()) {
			Toast.makeText(this, R.string.group_vote_deadline_error, Toast.LENGTH_SHORT).show();
			return;
		}
		VoteInfoResult.VoteInfo info = new VoteInfoResult.VoteInfo();
		info.topic = topicView.getText().toString().trim();
		info.options = optionsView.buildData();
		// Single choice is sent as the literal "radio"; multiple choice uses the VoteInfo
		// constant.
		info.bottonType = multiView.isChecked() ? VoteInfoResult.VoteInfo.BUTTON_TYPE_CHECKBOX : "radio";
		// The deadline is sent as the displayed text, so it carries only minute precision in
		// DEADLINE_FORMAT.
		info.deadline = deadlineView.getText().toString();
		info.groupChatId = groupId;
		info.groupChatName = groupName;
		info.jid = ImStatusProxy.Factory.getInstance().getJid();
		// The task is registered with tracker through its constructor, so leaving the screen
		// cancels it.
		new PublishTask(tracker, info).executeParallel();
	}

	private class PublishTask extends MoAsyncTask<Void, Void, String> {
		private VoteInfoResult.VoteInfo info;
		private CommonProgressDialog pd;
		private boolean success;

		public PublishTask(MoAsyncTask.Tracker tracker, VoteInfoResult.VoteInfo info) {
			super(tracker);
			this.info = info;
		}

		@Override
		protected void onPreExecute() {
			pd = new CommonProgressDialog(GroupVoteCreateActivity.this);
			pd.setMessage(R.string.group_vote_publishing);
			// Non-cancelable, so the user cannot act on the screen until the task reports back.
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * 返回错误信息，成功时为 null
		 */
		@Override
		protected String doInBackground(Void... params) {
			Context context = GroupVoteCreateActivity.this;
			try {
				MessagingController mc = MessagingControllerImpl.getInstance(context);
				VotePublishResult r = mc.votePublish(info);
				Logging.i("vote published: " + r.voteId);
				// success is set before the list refresh, so an exception from the refresh still
				// ends in the success toast and its message is dropped.
				success = true;
				// 拉取群投票列表，列表页随之刷新
				VoteManager.getInstance().refresh(context, groupId);
				return null;
			} catch (MessagingException e) {
				Logging.w("", e);
				// MessagingException failures become readable text through
				// MessagingExceptionParser; any other exception gets the generic system error.
				return new MessagingExceptionParser(e).getErrorMessage(context);
			} catch (Exception e) {
				Logging.w("", e);
				return context.getString(R.string.error_system);
			}
		}

		@Override
		protected void onSuccess(String error) {
			// The dialog is dismissed first, even when the activity is finishing, so it is not
			// left attached to a closed window.
			UiUtilities.dismissDialog(pd);
			if (isFinishing()) {
				return;
			}
			if (success) {
				Toast.makeText(GroupVoteCreateActivity.this, R.string.group_vote_publish_successful, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(GroupVoteCreateActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
