/*
 * Specializes the chat fragment for group chats. It loads the group record for the title and picks
 * toolbar buttons by whether the group has votes. It also toggles an inline vote list fragment.
 * Two loaders reload whenever the group or vote content URIs change. Back, the more menu or the
 * vote button close an open vote list, and group members are synced in the background once the
 * activity exists.
 */
package com.garnonia.mo.client.im.ui;

import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.im.provider.entity.MoGroup;
import com.garnonia.mo.client.im.provider.entity.Vote;
import com.garnonia.mo.client.im.provider.entity.VoteState;
import com.garnonia.mo.client.im.ui.view.ChatFunctionMenuItem;
import com.garnonia.mo.client.im.ui.view.ChatFunctionMenuItemFactory;
import com.garnonia.mo.client.im.vote.GroupVoteListActivity;
import com.garnonia.mo.client.im.vote.VoteManager;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoUtilites;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupFragment extends ChatFragment {
	private static final int LOAD_VOTE=100;
	
	/**
	 * Overrides the base factory so that group chats get this subclass; the arguments use the same
	 * Chat keys.
	 */
	public static ChatFragment newInstance(long accountId, String jid, int type) {
		return newInstance_2(accountId, jid, type);
	}
	
	public static ChatGroupFragment newInstance_2(long accountId, String jid, int type) {
		ChatGroupFragment fragment = new ChatGroupFragment();
		Bundle args = new Bundle();
		args.putLong(Chat.ARG_ACCOUNT_ID, accountId);
		args.putString(Chat.ARG_USER_JID, jid);
		args.putInt(Chat.ARG_USER_TYPE, type);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Forwards the settings tap to the host's right-image handler, so the host must be a
	 * BackActivity.
	 */
	private View.OnClickListener settingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BackActivity backActivity = (BackActivity) getActivity();
			backActivity.onClickRightImage(v);
		}
	};
	
	/**
	 * A non-null vote list fragment means the list is showing, so a tap closes it; otherwise the
	 * tap opens it.
	 */
	private View.OnClickListener voteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (chatVoteListFragment != null) {
				hiddenVoteList();
			} else {
				showVoteList();
			}
		}
	};
	
	private ChatVoteListFragment chatVoteListFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// Moves the vote container up by its current height, so it starts above its normal
		// position.
		chatVoteContainer.setTop(-chatVoteContainer.getHeight());
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts the vote loader; its result decides which toolbar buttons appear.
		getLoaderManager().initLoader(LOAD_VOTE, null, new VoteLoaderCallback());
		VoteManager.getInstance().refresh(activity, toJid);
		//后台同步群成员
		MoAsyncTask.runAsyncParallel(new Runnable() {

			@Override
			public void run() {
				ImController.getInstance(activity).fetchGroupMemeber(toJid);
			}
			
		});
	}
	
	private void showVoteList() {
		// Each open creates a fresh list fragment that replaces whatever the container holds.
		// commitAllowingStateLoss lets the transaction run even after the state has been saved.
		chatVoteListFragment = ChatVoteListFragment.newInstance(toJid);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.chat_vote_container, chatVoteListFragment);
		ft.commitAllowingStateLoss();
		
		Animation anim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
		chatVoteContainer.startAnimation(anim);
		chatVoteContainer.setVisibility(View.VISIBLE);
	}
	
	private void hiddenVoteList() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.remove(chatVoteListFragment);
		ft.commitAllowingStateLoss();
		// Clearing the field is what marks the list as closed for the toggle, back and more-menu
		// checks.
		chatVoteListFragment = null;

		Animation anim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
		chatVoteContainer.startAnimation(anim);
		chatVoteContainer.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onBackPressed() {
		boolean result = false;
		if (chatVoteListFragment != null) {
			hiddenVoteList();
			result = true;
		} else {
			result = super.onBackPressed();
		}
		return result;
	}
	
	@Override
	public List<ChatFunctionMenuItem> createFuntionMenus() {
		// Group chats offer menu items 1, 2, 3, 5 and 7.
		List<ChatFunctionMenuItem> result = new ArrayList<ChatFunctionMenuItem>();
		result.add(ChatFunctionMenuItemFactory.createMenuItem(1));
		result.add(ChatFunctionMenuItemFactory.createMenuItem(2));
		result.add(ChatFunctionMenuItemFactory.createMenuItem(3));
		result.add(ChatFunctionMenuItemFactory.createMenuItem(5));
		result.add(ChatFunctionMenuItemFactory.createMenuItem(7));
		return result;
	}
	
	@Override
	public void onFunctionMenuItemClick(int resId) {
		// The base handler runs for every id; item 7 also opens the group's vote list activity
		// with the group title.
		super.onFunctionMenuItemClick(resId);
		switch (resId) {
		case 7:
			GroupVoteListActivity.actionStart(activity, toJid, title);
			break;
		}
	}
	
	@Override
	public boolean isShowGroupMemberNickName() {
		return true;
	}
	
	@Override
	protected String getMsgType() {
	    return "1";
	}
	
	@Override
	protected Loader<UiData> createContactLoader() {
		return new GroupLoader(getActivity(), accountId, toJid);
	}
	
	private static class GroupLoader extends AsyncTaskLoader<UiData> {
		/**
		 * While the loader is started, this observer forces a reload on any change under the
		 * group's notify URI; onStopLoading unregisters it.
		 */
		private Loader<UiData>.ForceLoadContentObserver observer = new Loader.ForceLoadContentObserver();
		
		private long accountId;
		
		private String toJid;
		
		public GroupLoader(Context context, long accountId, String toJid) {
			super(context);
			this.accountId = accountId;
			this.toJid = toJid;
		}
		
		@Override
		protected void onStartLoading() {
			getContext().getContentResolver().registerContentObserver(MoGroup.getNotifyUri(toJid),
					true, observer);
			forceLoad();
		}
		
		@Override
		protected void onStopLoading() {
			getContext().getContentResolver().unregisterContentObserver(observer);
		}
		
		@Override
        public UiData loadInBackground() {
		    Context context = getContext();
            UiData result = new UiData();
            // When no group row exists, the result carries a null group and no title.
            MoGroup group = MoGroup.restoreWithJid(context, accountId, toJid);
            result.g = group;
            if (group != null) {
                result.title = group.getMucName();
            }
            return result;
        }
	}
	
	@Override
	public void onMoreMenuClick() {
		super.onMoreMenuClick();
		if (chatVoteListFragment != null) {
			hiddenVoteList();
		}
	}
	
	private static class VoteLoader extends AsyncTaskLoader<UiVote> {
		/**
		 * A single observer is registered on both the group's vote URI and the shared read-state
		 * URI, so the one unregister call in onStopLoading removes both registrations.
		 */
		private Loader<UiVote>.ForceLoadContentObserver observer = new Loader.ForceLoadContentObserver();
		
		private String groupJid;
		
		public VoteLoader(Context context, String groupJid) {
			super(context);
			this.groupJid = groupJid;
		}
		
		@Override
		protected void onStartLoading() {
			ContentResolver cr = getContext().getContentResolver();
			cr.registerContentObserver(Vote.getNotifyUri(groupJid), true, observer);
			cr.registerContentObserver(VoteState.NOTIFY_READED_URI, true, observer);
			forceLoad();
		}
		
		@Override
		protected void onStopLoading() {
			getContext().getContentResolver().unregisterContentObserver(observer);
		}
		
		@Override
        public UiVote loadInBackground() {
			Context context = getContext();
            UiVote result = new UiVote();
            // empty is true when the group has no votes; hasUnreaded picks the vote icon.
            result.empty = !Vote.hasVote(context, groupJid);
            result.hasUnreaded = VoteState.hasUnreaded(context, groupJid);
            return result;
        }
	}
	
	protected class VoteLoaderCallback implements LoaderManager.LoaderCallbacks<UiVote> {
		@Override
		public Loader<UiVote> onCreateLoader(int id, Bundle args) {
			return new VoteLoader(getActivity(), toJid);
		}
		
		@Override
		public void onLoadFinished(Loader<UiVote> loader, UiVote data) {
			// A result can arrive after the fragment is detached, so a null activity skips the
			// toolbar update.
			if (getActivity() != null) {
				BackActivity backActivity = (BackActivity) getActivity();
				// With no votes, the right view has only the settings button. Otherwise it has
				// settings and vote buttons, and the vote icon is marked when any vote is unread.
				if (data.empty) {
					View view = backActivity.getLayoutInflater().inflate(R.layout.group_chat_right1, backActivity.getRightContainer(), false);
					view.setOnClickListener(settingClickListener);
					backActivity.setCustomRightView(view);
				} else {
					View view = backActivity.getLayoutInflater().inflate(R.layout.group_chat_right2, backActivity.getRightContainer(), false);
					view.findViewById(R.id.group_chat_setting_container).setOnClickListener(settingClickListener);
					view.findViewById(R.id.group_chat_vote_container).setOnClickListener(voteClickListener);
					backActivity.setCustomRightView(view);
					ImageView voteIcon = (ImageView) view.findViewById(R.id.group_chat_vote_icon);
					voteIcon.setImageResource(data.hasUnreaded ? R.drawable.ic_vote_unread : R.drawable.ic_vote);
				}
			}
		}
		
		@Override
		public void onLoaderReset(Loader<UiVote> loader) {
		}
	}
	
	private static class UiVote {
		public boolean empty;
		
		public boolean hasUnreaded;
	}
	
	@Override
	protected void onSendEmailInner(List<UiMessage> ms) {
        StringBuilder sb = new StringBuilder();
        sb.append(title);
        sb.append(" 的聊天记录如下:");
        sb.append("\n\n");
        parserContent(ms, sb);
        String subject = new StringBuilder(String.valueOf(title)).append(" 的聊天记录").toString();
        MoUtilites.onSendEmail(activity, null, null, subject, sb.toString());
	}
}
