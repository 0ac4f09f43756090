/*
 * Shows a single group vote, loads its details off the UI thread, and lets the user cast a ballot
 * or, if they created a still-open vote, delete it. The activity reads the group and vote ids from
 * its intent and builds its fragment through the overridable createFragment. It also routes the
 * first item of its pop-up menu to the fragment's delete. The fragment starts LoadDataTask once
 * its activity exists, and the task turns the server reply into a UiData. onSuccess then either
 * finishes the screen on error or deletion, or fills the views and chooses ballot rows or result
 * rows from the closed and voted flags. A successful vote replaces this screen with the detail
 * screen, and a successful delete finishes it.
 */
package com.garnonia.mo.client.im.vote;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.fragment.BaseProgressFragment;
import com.garnonia.mo.client.im.ImStatusProxy;
import com.garnonia.mo.client.im.provider.entity.Vote;
import com.garnonia.mo.client.im.provider.entity.VoteState;
import com.garnonia.mo.client.im.vote.view.GroupVoteChecksView;
import com.garnonia.mo.client.net.MessagingController;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.MessagingExceptionParser;
import com.garnonia.mo.client.net.pojo.BaseResult;
import com.garnonia.mo.client.net.pojo.VoteInfoResult;
import com.garnonia.mo.client.net.pojo.VoteRequest;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.PupDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GroupVoteActivity extends BackActivity {
	private GroupVoteFragment fragment; 
	public static void actionStart(Context context,String mucId,String id){
		Intent intent = new Intent(context,GroupVoteActivity.class);
		intent.putExtra("_muc_id", mucId);
		intent.putExtra("_id", id);
		// With CLEAR_TOP and SINGLE_TOP together, an existing instance of this activity in the
		// task has the activities above it cleared and receives the intent through onNewIntent
		// instead of being recreated, so onCreate does not run again for it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String groupJid = getIntent().getStringExtra("_muc_id");
		String voteId = getIntent().getStringExtra("_id");
		
		// The cast holds because every createFragment override returns a GroupVoteFragment
		// subclass. The field is kept so the menu callback can reach onDeleteVote.
		fragment = (GroupVoteFragment)createFragment(groupJid, voteId);
		showFragment(getContentId(), fragment);
	}
	
	protected Fragment createFragment(String groupJid,String voteId){
		return GroupVoteFragment.newInstance(groupJid, voteId);
	}
	
	@Override
	public void onClickRightImage(View v) {
		PupDialog pup = new PupDialog(this);
		pup.setPup(9, new PupDialog.PupEvent() {
			@Override
			public void onEventItemClick(PupDialog pupid, View item, int position) {
				// Only the first menu entry is acted on, and it deletes the vote.
				if (position == 0) {
					fragment.onDeleteVote();
				}
			}
		});
		pup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	public static class GroupVoteFragment extends BaseProgressFragment {
		protected String groupJid;
		protected String voteId;
		
		protected UiData uiData;
		protected GroupVoteChecksView checksView;//选择列表
		
		/**
		 * LoadDataTask registers with this tracker so that onDestroy can cancel it when the
		 * fragment goes away.
		 */
		protected MoAsyncTask.Tracker tracker=new MoAsyncTask.Tracker();

		//投票内容
		View voteView;
		
		private TextView closeTimeView;
		private TextView createTimeView;
		private TextView titleView;
		private TextView usernameView;
		private View statusDoingView;
		private View statusCloseView;

		private View voteResultView;

		public static GroupVoteFragment newInstance(String groupJid,
				String voteId) {
			GroupVoteFragment f = new GroupVoteFragment();
			Bundle args = new Bundle();
			args.putString("_muc_id", groupJid);
			args.putString("_id", voteId);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			groupJid = getArguments().getString("_muc_id");
			voteId = getArguments().getString("_id");
		}

		@Override
		protected View onCreateContentView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View root = inflater.inflate(R.layout.group_vote, container, false);
			
			closeTimeView = (TextView) root.findViewById(R.id.close_time);
			createTimeView = (TextView) root.findViewById(R.id.create_time);
			titleView = (TextView) root.findViewById(R.id.vote_title);
			usernameView = (TextView) root.findViewById(R.id.user_name);
			checksView = (GroupVoteChecksView) root.findViewById(R.id.vote_check_container);
			checksView.setCallback(new GroupVoteChecksView.Callback() {
				@Override
				public void onCheckedChange(boolean someChecked) {
					// The vote button stays enabled only while at least one option is checked.
					voteView.setEnabled(someChecked);
				}
			});
			
			voteView = root.findViewById(R.id.vote);
			voteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onVote();
				}
			});
			voteResultView = root.findViewById(R.id.vote_result);
			voteResultView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickVoteResult(v);
				}
			});
			
			statusDoingView = root.findViewById(R.id.status_doing);
			statusCloseView = root.findViewById(R.id.status_close);
			return root;
		}
		protected void onClickVoteResult(View v) {
			// uiData is assigned only in onSuccess's normal branch, together with the options
			// detail built during loading.
			GroupVoteResultDetailActivity.actionStart(getActivity(), uiData.voteOptionDetail);
		}
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Loading starts here rather than in onCreate because the task uses the host activity
			// for the controller, strings and local storage.
			new LoadDataTask(tracker).executeParallel();
		}
		@Override
		public void onDestroy() {
			super.onDestroy();
			tracker.cancellAllInterrupt();
		}


		private class LoadDataTask extends MoAsyncTask<Void, Void, UiData> {
			public LoadDataTask(MoAsyncTask.Tracker tracker) {
			    super(tracker);
			}
			
			@Override
			protected UiData doInBackground(Void... params) {
				UiData result = new UiData();
				try {
					MessagingController mc = MessagingControllerImpl.getInstance(activity);
					VoteInfoResult r = mc.queryVoteInfoByVoteId(voteId);
					// Serial numbers of the options this user already chose are collected; a
					// non-empty set later marks the vote as voted, and addRowResult uses it to
					// pre-check rows.
					for (VoteInfoResult.VoteChoice vc : r.value.myVoteChoice) {
						if(vc.isVoted()) {
							result.myVoteChoice.add(vc.serialNumber);
						}
					}
					String myJid = ImStatusProxy.Factory.getInstance().getJid();
					result.createrName = r.value.voteInfoDTO.sponsorName;
					result.totalVotes = r.value.totalVotes; //投票总数
					// Comparing the current user's jid with the vote's jid decides mySelfCreated,
					// which gates the delete menu in onSuccess.
					result.mySelfCreated = myJid.equals(r.value.voteInfoDTO.jid); //是否是我发起的投票
					result.closed = r.value.voteInfoDTO.isClose();
					result.deleted = r.value.voteInfoDTO.isDeleted();
					result.title = r.value.voteInfoDTO.topic;
					result.singleChecked = r.value.voteInfoDTO.isSingleCheck(); //是否单选
					result.closeTime = r.value.voteInfoDTO.deadline;
					result.createTime = r.value.voteInfoDTO.dateCreated;
					result.ops = r.value.voteOptions;
					// The result-screen data is built only when options exist. Each option gets
					// its title, ballot count and a comma-joined list of voter names.
					if (r.value.voteOptions != null) {
						result.voteOptionDetail = new GroupVoteResultUiData();
						result.voteOptionDetail.title = result.title;
						result.voteOptionDetail.options = new ArrayList<GroupVoteResultUiData.Option>();
						for (VoteInfoResult.VoteOption vo : r.value.voteOptions) {
							GroupVoteResultUiData.Option d = new GroupVoteResultUiData.Option();
							d.serialNumber = vo.serialNumber;
							d.ballot = vo.ballot;
							d.title = vo.title;
							StringBuilder sb = new StringBuilder();
							List<VoteInfoResult.VoteOptionDetail> vods = r.value.voteOptionDetail.get(vo.serialNumber);
							if (vods != null && !vods.isEmpty()) {
								for (VoteInfoResult.VoteOptionDetail vod : vods) {
									sb.append(vod.voterName).append(", ");
								}
								// Each voter appends name plus ", ", so the last two characters
								// are the trailing separator; for voters A and B the builder holds
								// "A, B, " and becomes "A, B".
								if (sb.length() > 0) {
									sb.delete(sb.length() - 2, sb.length());
								}
							}
							d.voters = sb.toString();
							result.voteOptionDetail.options.add(d);
						}
					}
					// If the user has not voted and the server reports the vote deleted, the local
					// Vote record is removed. The group chat is also notified so its vote list can
					// refresh.
					if (!result.myVoteChoice.isEmpty()) {
						result.voted = true;
					} else if (result.deleted) {
						Vote.delete(activity, voteId);
						Vote.notifyChange(activity, r.value.voteInfoDTO.groupChatId);
					}
				} catch (MessagingException e) {
					Logging.w("", e);
					result.error = new MessagingExceptionParser(e).getErrorMessage(activity);
				} catch (Exception e) {
					Logging.w("", e);
					result.error = activity.getString(R.string.error_system);
				}
				return result;
			}
			@Override
			protected void onSuccess(UiData result) {
				// The fragment may be detached by the time the task finishes, so nothing is
				// touched without an activity.
				if (getActivity() != null){
					if (result.error != null) {
						Toast.makeText(getActivity(), result.error, Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}else if (result.deleted) {
						Toast.makeText(getActivity(), R.string.group_vote_deleted, Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}else {
						uiData = result;
						setContentShown(true, !isContentVisible());
						usernameView.setText(result.createrName);
						titleView.setText(result.title);
						createTimeView.setText(result.createTime);
						closeTimeView.setText(getString(R.string.group_vote_clost_time, result.closeTime));
						checksView.setSingleChecked(result.singleChecked);
						checksView.setTotal(result.totalVotes);
						// The more-options image, which leads to deletion, is shown only to the
						// creator of a vote that is still open.
						if (result.mySelfCreated && !result.closed) {
							showRightImage();
						}
						// There are three layouts. A closed vote shows the closed status, totals
						// and result rows. An open vote already voted on shows the same result
						// layout with the in-progress status. An open, unvoted vote shows ballot
						// rows, and the totals and result button depend on the overridable hooks.
						if (result.closed) {
							UiUtilities.setVisibilitySafe(statusDoingView, View.GONE);
							UiUtilities.setVisibilitySafe(statusCloseView, View.VISIBLE);
							voteView.setVisibility(View.GONE);
							checksView.showTotalView(true);
							voteResultView.setVisibility(View.VISIBLE);
							activity.setTitle(R.string.group_vote_detail_title);
							addRowResult(result);
						} else {
							UiUtilities.setVisibilitySafe(statusDoingView, View.VISIBLE);
							UiUtilities.setVisibilitySafe(statusCloseView, View.GONE);
							if(result.voted) {
								//有总票数
								checksView.showTotalView(true);
								voteResultView.setVisibility(View.VISIBLE);
								voteView.setVisibility(View.GONE);
								activity.setTitle(R.string.group_vote_detail_title);
								addRowResult(result);
							}else {
								checksView.showTotalView(isShowTotalView()); //投票界面不显示投票总数，详情界面显示投票总数
								voteResultView.setVisibility(isShowResultButton()?View.VISIBLE:View.GONE);
								voteView.setVisibility(View.VISIBLE);
								addRow(result);
							}
							// Marking the vote as read runs off the UI thread and happens only for
							// open votes.
							MoAsyncTask.runAsyncParallel(new Runnable() {
								@Override
								public void run() {
									VoteState.updateReaded(activity, voteId);
								}
							});
						}
					}
				}
			}
		}
		/**
		 * The base voting screen hides the totals and the result button; the detail subclass turns
		 * both on.
		 */
		protected boolean isShowTotalView() {
			return false;
		}
		protected boolean isShowResultButton() {
			return false;
		}
		/**
		 * Each row is told whether its option is among this user's choices, so earlier votes
		 * appear checked.
		 */
		protected void addRowResult(GroupVoteFragment.UiData result) {
			for (VoteInfoResult.VoteOption op : result.ops) {
				checksView.addRow(op
					, result.myVoteChoice.contains(op.serialNumber)
				);
			}
		}
		protected void addRow(GroupVoteFragment.UiData result) {
			for (VoteInfoResult.VoteOption op : result.ops) {
				checksView.addRow(op);
			}
		}
		/**
		 * Carries everything the background load produces to the UI thread. When error is set, the
		 * remaining fields may be only partly filled.
		 */
		protected static class UiData{
			public HashSet<String> myVoteChoice = new HashSet<>();//<投票项序列号>
			public String error;
			public boolean deleted; //是否删除
			public boolean closed; //是否关闭
			public boolean mySelfCreated; //是否是自己创建的
			public boolean voted;  //是否已经投票
			public String createrName;  //创建者名字
			public int totalVotes; //投票总数
			public String title;
			public boolean singleChecked; //是否单选
			public String closeTime;
			public String createTime;
			public List<VoteInfoResult.VoteOption> ops;
			public GroupVoteResultUiData voteOptionDetail;
		}
		private void showRightImage(){
			 Activity a = getActivity();
			 // The more-options image is set only when the host is a BackActivity, the type that
			 // offers it.
			 if (a != null && a instanceof BackActivity) {
	            	BackActivity b = ((BackActivity)a);
	            	b.setRightImage(R.drawable.icon_more_bg);
	            	b.setRightImageVisibility(View.VISIBLE);
	         }
		}
		public void onVote() {
			final VoteRequest request = new VoteRequest();
			// The request is built on the UI thread from the currently checked rows before the
			// task starts.
			request.options = checksView.buildData(voteId);
			AsyncTask<Void, String, BaseResult> task=new AsyncTask<Void, String, BaseResult>() {
				private ProgressDialog pd;
				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(activity);
					pd.setMessage(activity.getString(R.string.group_vote_doing));
					// The dialog is not cancelable, which blocks further input until the request
					// ends.
					pd.setCancelable(false);
					pd.show();
				}
	
				@Override
				protected BaseResult doInBackground(Void... params) {
					MessagingController mc=MessagingControllerImpl.getInstance(activity);
					BaseResult result = null;
					try {
						result = mc.vote(request);
					} catch (MessagingException e) {
						Logging.w("",e);
						// The error is published as progress so the toast is shown on the UI
						// thread. result stays null, so onPostExecute only dismisses the dialog.
						publishProgress(new MessagingExceptionParser(e).getErrorMessage(activity));
					}
					return result;
				}
	
				@Override
				protected void onProgressUpdate(String... values) {
					Toast.makeText(activity, values[0], Toast.LENGTH_SHORT).show();
				}
	
				@Override
				protected void onPostExecute(BaseResult result) {
					UiUtilities.dismissDialog(pd);
					if (result != null) {
						Toast.makeText(activity, R.string.group_vote_successful, Toast.LENGTH_SHORT).show();
						// After a successful vote, the detail screen for the same vote opens and
						// this one finishes.
						GroupVoteDetailActivity.actionStart(activity, groupJid,voteId);
						activity.finish();
					}
				}
			};
			AsyncTaskCompat.executeParallel(task);
		}
		public void onDeleteVote() {
			final VoteRequest request = new VoteRequest();
			request.voteId = voteId;
			AsyncTask<Void, String, BaseResult> task=new AsyncTask<Void, String, BaseResult>() {
				private ProgressDialog pd;
				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(activity);
					pd.setMessage(activity.getString(R.string.group_vote_deletting));
					pd.setCancelable(false);
					pd.show();
				}
	
				@Override
				protected BaseResult doInBackground(Void... params) {
					MessagingController mc=MessagingControllerImpl.getInstance(activity);
					BaseResult result = null;
					try {
						result = mc.deleteVote(request);
						// The local record is removed and the group notified only when deleteVote
						// returned without throwing.
						Vote.delete(activity, voteId);
						Vote.notifyChange(activity, groupJid);
					} catch (MessagingException e) {
						Logging.w("",e);
						publishProgress(new MessagingExceptionParser(e).getErrorMessage(activity));
					}
					return result;
				}

				@Override
				protected void onProgressUpdate(String... values) {
					Toast.makeText(activity, values[0], Toast.LENGTH_SHORT).show();
				}

				@Override
				protected void onPostExecute(BaseResult result) {
					UiUtilities.dismissDialog(pd);
					if (result != null) {
						Toast.makeText(activity, R.string.group_vote_delete_successful, Toast.LENGTH_SHORT).show();
						activity.finish();
					}
				}
			};
			AsyncTaskCompat.executeParallel(task);
		}
	}
}
