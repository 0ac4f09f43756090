/*
 * Turns the contacts chosen on the inherited selection screen into a new talk group. On OK, a
 * background task loads the user's own contact by the jid passed in at start, creates the group
 * under a name built from the members' names, and invites each selected contact by jid. On success
 * it opens the chat and closes this screen; otherwise it shows a failure toast. The static
 * createTalkName overloads gather names from contacts or group members and join them with commas
 * into a name no longer than a configured maximum.
 */
package com.garnonia.mo.client.im.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.im.provider.entity.MoGroup;
import com.garnonia.mo.client.im.provider.entity.MoGroupMemeber;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class CreateTalkActivity extends SelectContactActivity{
	/**
	 * Own jid, read from the "_jid" extra in onCreate. The task uses it both to look up the user's
	 * own contact and as the jid the group is created with.
	 */
	protected String myJid;
	/** 是否选择联系人会话列表*/
	public boolean getGoToSession() {
		// Returns false, so the chat opened after creation is passed false for going to the
		// session list.
		return false;
	}

	public static void actionStart(Context context, ArrayList<MoContact> list,
			long accountId, String jid) {
		Intent intent = new Intent(context, CreateTalkActivity.class);
		intent.putExtra("accountId", accountId);
		intent.putExtra("list", list);// 已选通讯录列表
		intent.putExtra("_jid", jid);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myJid = getIntent().getStringExtra("_jid");
	}

	@Override
	public void onOkClick() {
		// The selected contacts are copied into a new list on the UI thread before the task
		// starts, so later changes to the selection map don't alter the list the task iterates.
		ArrayList<MoContact> selectLists = new ArrayList<MoContact>(selectContacts.values());
		new CreateTalkGroupTask(this, selectLists).executeParallel();
	}

	private class CreateTalkGroupTask extends MoAsyncTask<Void, Void, MoGroup> {
		private Context context;
		private ProgressDialog pd;
		private ArrayList<MoContact> selectLists;

		public CreateTalkGroupTask(Context context, ArrayList<MoContact> selectLists) {
			super(null);
			this.context = context;
			this.selectLists = selectLists;
		}

		protected void onPreExecute() {
			pd = new ProgressDialog(context);
			pd.setMessage(context.getString(R.string.im_creatting_talk));
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected MoGroup doInBackground(Void... params) {
			try {
				// Any exception thrown while looking up the own contact, creating the group or
				// inviting is logged, and the method returns null, which onSuccess reports as a
				// failure.
				MoContact self = MoContact.restoreWithJid(context, mAccountId, CreateTalkActivity.this.myJid);
				ImController controller = ImController.getInstance(context);
				MoGroup group = controller.createGroup(mAccountId,
						CreateTalkActivity.this.myJid,
						CreateTalkActivity.createTalkName(context, selectLists, self.getDisplayName()),
						self.getNickName(),
						true,
						null);
				if (group != null) {
					// 邀请好友
					for (MoContact contact : selectLists) {
						controller.invitePeopleToGroup(group.getMucId(), contact.getJid());
					}
					return group;
				}
			} catch (Exception e) {
				Logging.w("", e);
			}
			return null;
		}

		protected void onSuccess(MoGroup result) {
			// If the activity is already finishing, return before touching the dialog, showing a
			// toast or starting the chat.
			if (CreateTalkActivity.this.isFinishing()) {
				return;
			}
			if (pd != null && pd.isShowing()){
				pd.dismiss();
			}
			if (result != null) {
				Toast.makeText(context,
						R.string.im_create_talk_successful, Toast.LENGTH_LONG)
						.show();
				ChatActivity.actionStart(CreateTalkActivity.this,
						mAccountId, result.getMucId(), 3,CreateTalkActivity.this.getGoToSession());
				CreateTalkActivity.this.finish();
			} else {
				Toast.makeText(context,
						R.string.im_create_talk_failed, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	public static String createTalkName(Context context, ArrayList<MoGroupMemeber> cs) {
		if (cs == null || cs.isEmpty()) {
			return context.getString(R.string.im_create_talk_default_name);
		} else {
			final List<String> s = new ArrayList<String>(cs.size());
			for (MoGroupMemeber c : cs) {
				s.add(c.getNickName());
			}
			return createTalkName(context.getResources().getInteger(R.integer.group_name_max_length), s, null);
		}
	}

	public static String createTalkName(Context context, List<MoContact> cs, String myName) {
		if (cs == null || cs.isEmpty()) {
			return context.getString(R.string.im_create_talk_default_name);
		} else {
			final List<String> s = new ArrayList<String>(cs.size());
			for (MoContact c : cs) {
				s.add(c.getDisplayName());
			}
			return createTalkName(context.getResources().getInteger(R.integer.group_name_max_length), s, myName);
		}
	}

	/**
	 * Names are appended after myName until the next one would bring the length to maxCount; the
	 * loop then stops, so later shorter names are skipped too. Example: maxCount 10, myName "Me",
	 * names Ann, Bob, Carol. The builder becomes "Me,Ann," (7 chars), Bob would reach 10 so the
	 * loop ends, and dropping the trailing comma gives "Me,Ann". The final substring cuts an
	 * over-long myName: "Alexander" with maxCount 4 becomes "Alex".
	 */
	public static String createTalkName(int maxCount, List<String> cs, String myName) {
		StringBuilder s = new StringBuilder(50);
		if (!TextUtils.isEmpty(myName)) {
			s.append(myName).append(",");
		}
		for (String c : cs) {
			if (s.length() + c.length() >= maxCount)
				break;
			s.append(c).append(",");
		}
		// 去掉末尾的逗号
		if (s.length() > 0) {
			s.deleteCharAt(s.length() - 1);
		}
		return s.substring(0, Math.min(maxCount, s.length()));
	}
}
