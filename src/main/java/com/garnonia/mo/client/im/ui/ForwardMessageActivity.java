/*
 * Lets the user forward one message to any number of contacts, groups and talk groups. The
 * message, account id and own jid arrive as intent extras, and the screen closes at once if the
 * jid or message is missing. Each start reloads the targets in the background into up to three
 * titled sections of an expandable list. Tapping a row toggles its jid in a shared selection set,
 * which both the row checkboxes and the OK button's count read. OK launches one independent send
 * task per selected jid and closes the screen without waiting for them.
 */
package com.garnonia.mo.client.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.im.PacketParser;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.im.provider.entity.MoGroup;
import com.garnonia.mo.client.im.provider.entity.MoMessage;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.util.Utility;
import com.garnonia.mo.client.view.LoadCacheImageView;
import com.garnonia.mo.client.view.MoCheckBox;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ForwardMessageActivity extends BackActivity implements Chat, ExpandableListView.OnChildClickListener {
	private ExpandableListView listView;
	private MyAdapter adapter;
	/**
	 * Jids of the chosen targets. Being a set, each target is held once however often it is
	 * toggled, and checkbox state is rebuilt from it whenever rows are redrawn.
	 */
	private HashSet<String> selectContacts = new HashSet<String>();
	private Button okView;
	private long accountId;
	private String myJid;
	private MoMessage message;

	/**
	 * One section header of the list, together with its rows.
	 */
	private static class GroupData {
		String name;
		List<ChildData> datas = new ArrayList<ChildData>();
	}

	/**
	 * Display data for one forward target. jid is both the address a send goes to and the key
	 * stored in selectContacts.
	 */
	private static class ChildData {
		int headImageResId;
		String jid;
		String display;
		String pinyin;
		String category;
		boolean showCategory;
		boolean encrypted;
		String headImageUrl;
	}

	public static void actionStart(Context context, long accountId, String myJid, MoMessage message) {
		Intent intent = new Intent(context, ForwardMessageActivity.class);
		intent.putExtra("arg_account_id", accountId);
		intent.putExtra("arg_my_jid", myJid);
		intent.putExtra("arg_message", message);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing account id reads as 0; only the jid and the message are checked.
		accountId = getIntent().getLongExtra("arg_account_id", 0);
		myJid = getIntent().getStringExtra("arg_my_jid");
		if (myJid == null) {
			Logging.w(this + " myjid can not be empty.");
			finish();
			return;
		}
		message = (MoMessage) getIntent().getSerializableExtra("arg_message");
		if (message == null) {
			Logging.w(this + " message can not be empty.");
			finish();
			return;
		}
		setContentView(R.layout.activity_forward_message);
		okView = (Button) findViewById(R.id.ok);
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOkClick();
			}
		});
		listView = (ExpandableListView) findViewById(R.id.list);
		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading on every start refreshes the lists after returning from another screen, while
		// the selection set is kept.
		loadData();
	}

	/**
	 * Caches a child row's views. It is stored as the row's tag, and onChildClick reads it back
	 * from there.
	 */
	private static final class ViewHolder {
		MoCheckBox checkBox;
		LoadCacheImageView iconView;
		TextView nameView;
		TextView catalogView;
		ImageView encryptView;
	}

	private class MyAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater;
		private List<GroupData> groupDatas;

		MyAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		public void setData(List<GroupData> result) {
			this.groupDatas = result;
			notifyDataSetChanged();
		}

		@Override
		public int getGroupCount() {
			// Until the first load delivers data, groupDatas is null and the list shows nothing.
			return groupDatas == null ? 0 : groupDatas.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groupDatas == null ? 0 : groupDatas.get(groupPosition).datas.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupDatas == null ? Integer.valueOf(0) : groupDatas.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groupDatas == null ? null : groupDatas.get(groupPosition).datas.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions and change when the data reloads, which is why hasStableIds
			// returns false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.forward_message_group_item, parent, false);
			}
			GroupData data = this.groupDatas.get(groupPosition);
			TextView tv = (TextView) convertView.findViewById(R.id.group_name);
			tv.setText(data.name);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.forward_message_child_item, parent, false);
				holder.iconView = (LoadCacheImageView) convertView.findViewById(R.id.head_view);
				holder.encryptView = (ImageView) convertView.findViewById(R.id.encrypt);
				holder.nameView = (TextView) convertView.findViewById(R.id.contact_nick);
				holder.checkBox = (MoCheckBox) convertView.findViewById(R.id.contact_selected_id);
				holder.catalogView = (TextView) convertView.findViewById(R.id.tv_catalog);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ChildData data = groupDatas.get(groupPosition).datas.get(childPosition);
			holder.iconView.loadImage(data.headImageUrl, data.headImageResId);
			// Checked state comes from selectContacts rather than from the recycled view, so a
			// reused row never keeps a previous row's tick.
			holder.checkBox.setChecked(selectContacts.contains(data.jid));
			holder.nameView.setText(data.display);
			holder.catalogView.setText(data.category);
			// Every row built by LoadDataTask has showCategory false, so the catalog label stays
			// hidden.
			UiUtilities.setVisibilitySafe(holder.catalogView, data.showCategory ? View.VISIBLE : View.GONE);
			UiUtilities.setVisibilitySafe(holder.encryptView, data.encrypted ? View.VISIBLE : View.GONE);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	private class LoadDataTask extends MoAsyncTask<Void, Void, List<GroupData>> {
		private Context context;

		private LoadDataTask(Context context) {
			super(null);
			this.context = context;
		}

		/**
		 * Builds sections in a fixed order: contacts, then groups, then talk groups, each added
		 * only when its query returns something. On an exception the error is logged and the
		 * sections already built are returned, so a failure in a later query still shows the
		 * earlier ones.
		 */
		protected List<GroupData> doInBackground(Void... params) {
			List<GroupData> results = new ArrayList<GroupData>();
			try {
				List<MoContact> cs = MoContact.queryFriends(context, accountId);
				GroupData gd = null;
				if (!cs.isEmpty()) {
					gd = new GroupData();
					gd.name = context.getString(R.string.forward_message_grouping_contact);
					results.add(gd);
					for (MoContact c : cs) {
						ChildData d = new ChildData();
						d.jid = c.getJid();
						d.display = c.getDisplayName();
						d.headImageResId = R.drawable.ic_contact_head_default;
						d.headImageUrl = c.getImageUrl();
						d.pinyin = c.getPinyin();
						d.category = Utility.convert2Category(d.pinyin);
						d.showCategory = false;
						gd.datas.add(d);
					}
				}

				List<MoGroup> cg = new ArrayList<MoGroup>();
				MoGroup.queryGroup(context, accountId, cg);
				if (!cg.isEmpty()) {
					gd = new GroupData();
					gd.name = context.getString(R.string.forward_message_grouping_group);
					results.add(gd);
					for (MoGroup g : cg) {
						ChildData d = new ChildData();
						d.jid = g.getMucId();
						d.display = g.getMucName();
						d.headImageResId = R.drawable.ic_group_head_default;
						d.headImageUrl = g.getMucAlbumUrl();
						d.showCategory = false;
						// A room with a non-empty password counts as encrypted, which makes the
						// row's encrypt image visible.
						d.encrypted = !TextUtils.isEmpty(g.getRoomPassword());
						gd.datas.add(d);
					}
				}

				List<MoGroup> cg1 = new ArrayList<MoGroup>();
				MoGroup.queryTalkGroup(context, accountId, cg1);
				if (!cg1.isEmpty()) {
					gd = new GroupData();
					gd.name = context.getString(R.string.forward_message_grouping_talk);
					results.add(gd);
					for (MoGroup g : cg1) {
						ChildData d = new ChildData();
						d.jid = g.getMucId();
						d.display = g.getMucName();
						d.headImageResId = R.drawable.ic_group_head_default;
						d.headImageUrl = g.getMucAlbumUrl();
						d.showCategory = false;
						d.encrypted = !TextUtils.isEmpty(g.getRoomPassword());
						gd.datas.add(d);
					}
				}

			} catch (Exception e) {
				Logging.e("Failed to load friends and groups", e);
			}
			return results;
		}

		protected void onSuccess(List<GroupData> result) {
			adapter.setData(result);
		}
	};

	private void loadData() {
		// The application context is passed to the task for its database queries and string
		// lookups.
		new LoadDataTask(getApplicationContext()).executeParallel();
	}

	/**
	 * Being static, the task holds only the values it is given and no activity reference, so a
	 * send can still run after the screen has finished.
	 */
	private static class ForwardMessageTask extends MoAsyncTask<Void, Void, Void> {
		private Context context;
		private String toJid;
		private long accountId;
		private String myJid;
		private MoMessage msg;
		private String uid;

		public ForwardMessageTask(Context context, long accountId, String myJid, String toJid, MoMessage msg) {
			super(null);
			this.context = context;
			this.accountId = accountId;
			this.myJid = myJid;
			this.toJid = toJid;
			this.msg = msg;
			// The uid is read when the task is built, on the calling thread, not in the
			// background.
			uid = LoginStatusProxy.Factory.getInstance().getUid();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ImController c = ImController.getInstance(context);
				// A group jid is sent with type flag "1" and any other jid with "0". Content,
				// content type, total time and local path are taken from the original message.
				c.sendMessage(accountId,
						myJid,
						toJid,
						msg.getContent(),
						msg.getMsgContentType(),
						PacketParser.isGroupJid(toJid) ? "1" : "0",
						msg.getMsgTotalTime(),
						false,
						msg.getLocalPath(),
						uid);
			} catch (Exception e) {
				Logging.w("", e);
			}
			return null;
		}

		@Override
		protected void onSuccess(Void result) {
			// Drops the held context and message once the send has run.
			context = null;
			msg = null;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The row view's tag holds the ViewHolder that getChildView stored for it.
		ChildData data = (ChildData) adapter.getChild(groupPosition, childPosition);
		ViewHolder holder = (ViewHolder) v.getTag();
		// The checkbox is toggled first, and its new state decides whether the jid is added or
		// removed, which keeps the set and the checkbox in step.
		holder.checkBox.toggle();
		if (holder.checkBox.isChecked()) {
			selectContacts.add(data.jid);
		} else {
			selectContacts.remove(data.jid);
		}
		// With two targets chosen, the button shows the OK text followed by "(2)"; with none, the
		// bare text.
		if (selectContacts.size() > 0) {
			okView.setText(getString(R.string.meeting_delete_ok) + "(" + selectContacts.size() + ")");
		} else {
			okView.setText(getString(R.string.meeting_delete_ok));
		}
		// Returning true marks the click as handled.
		return true;
	}

	public void onOkClick() {
		// One task is started per jid, all run in parallel, and each task only logs its own
		// failure. finish() runs straight away without waiting for any of them.
		for (String jid : selectContacts) {
			new ForwardMessageTask(getApplicationContext(), accountId, myJid, jid, message).executeParallel();
		}
		finish();
	}
}
