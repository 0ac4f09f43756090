/*
 * Shows the signed-in user's recent calls and meetings as a paged list, loaded from the messaging
 * server, and lets the user dial again, open details or delete entries. Requests run in
 * MyLoadAsyncTask, whose results either replace the shown rows (refresh, flag 0) or are appended
 * to them (load more, flag 1), and the paging fields are updated from each response. The list
 * view's pull-to-refresh and load-more callbacks, row taps, long presses and the adapter's call
 * button all lead into the same loading, dialing and deleting methods. The inflated root view, the
 * row list and the paging state survive view recreation until onDestroyView clears the list and
 * resets the paging.
 */
package com.garnonia.mo.client.movc.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.movc.MeetingStausProxy;
import com.garnonia.mo.client.movc.activity.DetailCallActivity;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.DeleteCallLogResult;
import com.garnonia.mo.client.net.pojo.DeleteMeetingRequest;
import com.garnonia.mo.client.net.pojo.DeletePointRequest;
import com.garnonia.mo.client.net.pojo.GetCallRequest;
import com.garnonia.mo.client.net.pojo.GetCallResult;
import com.garnonia.mo.client.net.pojo.RecentCallLog;
import com.garnonia.mo.client.net.pojo.RpadInfo;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.client.util.MoUtilites;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.FriendListView;
import com.garnonia.mo.client.view.PupDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryFragment extends Fragment implements FriendListView.IXListViewListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Number of rows asked for in each page request.
	 */
	private static int PageSize = 10;
	/**
	 * Values of DeleteCallLogResult.getValue() that are compared against after a delete; any other
	 * value shows no toast.
	 */
	private static int DELETE_SUCCESS = 0;
	private static int DELETE_FAILURE = 1;

	private PupDialog menuWindow;
	private CallHistoryAdapter adapter;
	private Activity mActivity;

	private FriendListView mListView;
	private ViewGroup mViewContainer;
	/**
	 * Only one load runs at a time: both refresh and load-more cancel the task held here before
	 * starting a new one.
	 */
	private MyLoadAsyncTask loadAsyncTask;
	private DeleteCallLogAsyncTask mDeleteCallLogAsyncTask;
	/**
	 * Paging state copied from the last successful response; pageNum is always set to curPageNum +
	 * 1 and is the page asked for by the next load-more.
	 */
	private int curPageNum = 0;
	private int dataCount = 0;
	private int pageCount = 0;
	private int pageNum = 0;

	/**
	 * Kept across onCreateView calls, so the list view, adapter and listeners are created only
	 * once per fragment instance.
	 */
	private View root;// 缓存Fragment view
	/**
	 * Backing rows for the adapter; a refresh replaces it and load-more or delete change it in
	 * place.
	 */
	private List<UiCallLogInfo> list = null;
	private MeetingStausProxy proxy;
	/**
	 * Host code sent with delete requests; stays null if no RpadInfo is available at view
	 * creation.
	 */
	private String localSip;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		proxy = MeetingStausProxy.Factory.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// On a later onCreateView the cached root is returned unchanged, and onActivityCreated
		// decides whether to rebind or reload.
		if (root == null) {
			root = inflater.inflate(R.layout.layout_history, container, false);
			mViewContainer = (ViewGroup) root
					.findViewById(R.id.progress_container);
			list = new ArrayList<UiCallLogInfo>();
			mListView = (FriendListView) root.findViewById(R.id.history_list);
			mListView.setOnItemClickListener(this);
			mListView.setOnItemLongClickListener(this);
			mListView.setPullLoadEnable(true);
			mListView.setXListViewListener(this);
			adapter = new CallHistoryAdapter(getActivity(), this);
			mListView.setAdapter(adapter);
			Log.i("nzm", "最近通话list:" + list.size());
			initData();
		}
		return root;
	}

	/**
	 * 获取当前账户本地sip号码
	 */
	private void initData() {
		RpadInfo info = LoginStatusProxy.Factory.getInstance().getRpadInfo();
		if (info != null)
			localSip = info.getCornet();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is empty on first creation and after onDestroyView has cleared it, so the
		// progress view is shown and data is fetched again.
		if (list.size() > 0) {
			adapter.setDate(list);
		} else {
			UiUtilities.setVisibilitySafe(mViewContainer, View.VISIBLE);
			UiUtilities.setVisibilitySafe(mListView, View.GONE);
			// Both calls store their task in loadAsyncTask, so the refresh cancels the load just
			// started; with AsyncTask.cancel, onPostExecute of that load does not run, and only
			// the refresh result is applied.
			loadCallLogInfo();
			// 进入tab页时，默认就执行refresh刷新一次历史列表
			refreshCallLogInfo();
		}
	}

	/**
	 * 刷新通话记录
	 */
	private void refreshCallLogInfo() {
		GetCallRequest request = new GetCallRequest();
		String uid = LoginStatusProxy.Factory.getInstance().getUid();
		Log.e("nzm", "Uid:" + uid);
		request.setHostUm(uid);
		request.setPageSize(PageSize);
		// A refresh always asks for page 0 with zero counts, whatever the current paging state,
		// and flag 0 makes the result replace the list.
		request.setCurPageNum(0);
		request.setDataCount(0);
		request.setPageNum(0);

		if (loadAsyncTask != null) {
			loadAsyncTask.cancel(true);
			loadAsyncTask = null;
		}
		loadAsyncTask = new MyLoadAsyncTask(getActivity(), request, 0);
		loadAsyncTask.execute();
	}

	/**
	 * 加载通话记录
	 */
	private void loadCallLogInfo() {
		// Stops once the next page is past the last one reported. Example: a response with
		// curPageNum 3 and pageCount 3 sets pageNum to 4, and 4 > 3 ends loading; with curPageNum
		// 2, pageNum 3 is still fetched. Both start at 0, so the first load goes through.
		if (pageNum > pageCount) {
			Toast.makeText(getActivity(),
					getString(R.string.meeting_history_end), Toast.LENGTH_SHORT)
					.show();
			mListView.stopLoadMore();
			return;
		} else {
			GetCallRequest request = new GetCallRequest();
			String uid = LoginStatusProxy.Factory.getInstance().getUid();
			Log.e("nzm", "Uid:" + uid);
			request.setHostUm(uid);
			request.setPageSize(PageSize);
			request.setCurPageNum(curPageNum);
			request.setDataCount(dataCount);
			request.setPageNum(pageNum);

			if (loadAsyncTask != null) {
				loadAsyncTask.cancel(true);
				loadAsyncTask = null;
			}
			loadAsyncTask = new MyLoadAsyncTask(getActivity(), request, 1);
			loadAsyncTask.execute();
		}
	}

	/**
	 * Dials a number taken from a history row; remoteAddr null does nothing. SIP numbers are
	 * dialed directly once registration status is non-zero, and other numbers open a popup
	 * offering a SIP call (position 0) or a phone call through ACTION_CALL (position 1).
	 */
	final void onDialButtonClicked(final String remoteAddr,
			final String displayName) {
		if (remoteAddr != null) {
			if (MoUtilites.isSipNumBer(remoteAddr)) {
				if (MeetingStausProxy.Factory.getInstance().getRegistedStaus() == 0) {
					Toast.makeText(mActivity,
							mActivity.getString(R.string.regist_sip_server),
							Toast.LENGTH_SHORT).show();
					MoTCAgent.onEvent(mActivity, "会议>最近通话>拨打SIP号", "拨打失败",  MoTCAgent.setParam("拨打失败",LoginStatusProxy.Factory.getInstance().getUid()));
				} else {
					// For these prefixes the first flag passed to startCallFromHistory follows the
					// rate setting, true only when it equals "64"; other SIP numbers always pass
					// true.
					if (remoteAddr.startsWith("666")
							|| remoteAddr.startsWith("667")
							|| remoteAddr.startsWith("668")) {
						if ("64".equals(MoUtilites.getRate4Call(mActivity))) {
							MoUtilites.startCallFromHistory(mActivity,
									remoteAddr, displayName, true, true);
						} else {
							MoUtilites.startCallFromHistory(mActivity,
									remoteAddr, displayName, false, true);
						}
					} else {
						MoUtilites.startCallFromHistory(mActivity, remoteAddr,
								displayName, true, true);
					}
					MoTCAgent.onEvent(mActivity, "会议>最近通话>拨打SIP号", "拨打成功",  MoTCAgent.setParam("拨打成功",LoginStatusProxy.Factory.getInstance().getUid()));
				}
			} else {
				// Closes any open popup before showing the chooser; showPup also does this.
				dismissPup();
				showPup(0, new PupDialog.PupEvent() {

					@Override
					public void onEventItemClick(PupDialog pupid, View item,
							int position) {
						switch (position) {
						case 0:
							if (proxy.getRegistedStaus() == 0) {
								Toast.makeText(mActivity,
										getString(R.string.regist_sip_server),
										Toast.LENGTH_SHORT).show();
							} else {
								MoUtilites.startCallFromHistory(mActivity,
										remoteAddr, displayName, true, true);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("拨打成功",LoginStatusProxy.Factory.getInstance().getUid());
								MoTCAgent.onEvent(mActivity, "会议>拨号>拨打SIP号", "拨打成功",map);
							}
							break;
						case 1:
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.fromParts("tel", remoteAddr, null));
							mActivity.startActivity(intent);
							break;

						default:
							break;
						}

					}
				});
			}
		}
	}

	@Override
	public void onRefresh() {
		refreshCallLogInfo();
	}

	@Override
	public void onLoadMore() {
		loadCallLogInfo();
	}

	/**
	 * Fetches one page of call logs off the main thread; mFlag 0 means refresh (replace rows) and
	 * 1 means load-more (append rows).
	 */
	private class MyLoadAsyncTask extends
			AsyncTask<Void, Void, HistoryFragment.UiCallResult> {
		private Context context;
		private GetCallRequest mRequest;
		private int mFlag;

		public MyLoadAsyncTask(Context context, GetCallRequest request,
				int flag) {
			// Holds the application context rather than the Activity passed in.
			this.context = context.getApplicationContext();
			mRequest = request;
			mFlag = flag;
		}

		@Override
		protected HistoryFragment.UiCallResult doInBackground(Void... params) {
			// Any exception is logged and yields a null result, which leaves the shown list and
			// paging state as they are.
			UiCallResult uiCallResult = new UiCallResult();
			try {
				GetCallResult result = MessagingControllerImpl
						.getInstance(context).getCallLogResult(mRequest);
				// Paging fields are copied before the result code is checked, so a response with
				// another code still returns them along with an empty row list.
				uiCallResult.curPageNum = result.getCurPageNum();
				uiCallResult.dataCount = result.getDataCount();
				uiCallResult.pageCount = result.getPageCount();
				// Rows are built only when the result code equals 401900.
				if (result != null && result.getResultCode() == 401900) {
					List<RecentCallLog> list = result.getValue();
					for (RecentCallLog callLog : list) {
						UiCallLogInfo uiCallInfo = new UiCallLogInfo();
						// Plain calls keep the length string as given and carry the guest code as
						// callSip; meetings convert the length with MoUtilites.toTimeStr and carry
						// meetingId and meetingStatus instead, leaving callSip null.
						if (callLog.getIsMeeting() == 0) {
							uiCallInfo.callLength = callLog.getCallLength();
							uiCallInfo.callSip = callLog.getGuestCode();
							uiCallInfo.callTime = callLog.getCallStartTime();
							uiCallInfo.callStatus = callLog.getCallStatu();
							uiCallInfo.isMeeting = callLog.getIsMeeting();
							uiCallInfo.callEndTime = callLog.getCallEndTime();
							uiCallInfo.callName = callLog.getGuestName();
							uiCallInfo.callName = callLog.getGuestName();
						} else {
							String lengthTime = MoUtilites.toTimeStr(callLog
									.getCallLength());
							uiCallInfo.callLength = lengthTime;
							uiCallInfo.callTime = callLog.getCallStartTime();
							uiCallInfo.callStatus = callLog.getCallStatu();
							uiCallInfo.isMeeting = callLog.getIsMeeting();
							uiCallInfo.callEndTime = callLog.getCallEndTime();
							uiCallInfo.meetingId = callLog.getMeetingId();
							uiCallInfo.meetingStatus = callLog
									.getMeetingStatus();
							// A meeting with status "1" is titled with the meeting_is_meeting
							// string in place of its name; meetingStatus must be non-null here.
							if (uiCallInfo.meetingStatus.equals("1")) {
								uiCallInfo.callName = getString(R.string.meeting_is_meeting);
							} else {
								uiCallInfo.callName = callLog.getMeetingName();
							}
						}
						uiCallResult.callLogInfos.add(uiCallInfo);
					}
					Log.e("nzm", "返回通讯录:" + list.size());
					return uiCallResult;
				}
				Log.e("nzm", "返回通讯录:" + (HistoryFragment.UiCallResult) null);
			} catch (MessagingException e) {
				Log.e("nzm", "failed to getCallLogResult:" + e);
				return null;
			} catch (Exception e) {
				Log.e("nzm", "failed to getCallLogResult:" + e);
				return null;
			}
			// Reached when the result code differs: the caller gets paging values with no rows, so
			// a refresh then shows an empty list.
			return uiCallResult;
		}

		@Override
		protected void onPostExecute(final UiCallResult result) {
			// The fragment may have been detached or its view destroyed while the request ran;
			// nothing is touched in that case.
			if (null == getActivity() || null == getView()) {
				return;
			}

			if (result == null) {
				UiUtilities.setVisibilitySafe(mListView, View.VISIBLE);
				UiUtilities.setVisibilitySafe(mViewContainer, View.GONE);
				if (mFlag == 0) {
					mListView.stopRefresh();
				} else {
					mListView.stopLoadMore();
				}
				return;
			}

			if (adapter == null) {
				adapter = new CallHistoryAdapter(getActivity(),
						HistoryFragment.this);
			}

			curPageNum = result.curPageNum;
			dataCount = result.dataCount;
			pageCount = result.pageCount;
			// The next load-more page is derived from the page the server says it returned, not
			// from the page that was asked for.
			pageNum = curPageNum + 1;

			UiUtilities.setVisibilitySafe(mListView, View.VISIBLE);
			UiUtilities.setVisibilitySafe(mViewContainer, View.GONE);
			if (mFlag == 0) {
				// Refresh starts a new backing list so later appends and deletes do not change the
				// result object's own list.
				list = new ArrayList<UiCallLogInfo>();
				list.addAll(result.callLogInfos);
				adapter.setDate(result.callLogInfos);
				mListView.stopRefresh();
			} else if (mFlag == 1) {
				list.addAll(result.callLogInfos);
				adapter.setDate(list);
				mListView.stopLoadMore();
			}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the row through the list view's adapter so the position matches what that adapter
		// reports.
		final UiCallLogInfo item = (UiCallLogInfo) ((Adapter) parent
				.getAdapter()).getItem(position);

		final Intent intent = new Intent(mActivity, DetailCallActivity.class);
		final Bundle bundle = new Bundle();
		// UiCallLogInfo is Serializable so the whole row can travel in the Bundle under "item".
		bundle.putSerializable("item", item);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Carries one page of converted rows plus the paging values from the server to onPostExecute.
	 */
	public static class UiCallResult {
		public List<UiCallLogInfo> callLogInfos = new ArrayList<UiCallLogInfo>();
		public int curPageNum;
		public int dataCount;
		public int pageCount;
	}

	/**
	 * Binds UiCallLogInfo rows to list_history_item views and routes each row's call button back
	 * to the fragment.
	 */
	static class CallHistoryAdapter extends BaseAdapter {
		private List<UiCallLogInfo> list;

		Context context;
		HistoryFragment fragment;

		public CallHistoryAdapter(Context context, HistoryFragment fragment) {
			this.context = context;
			this.fragment = fragment;
		}

		/**
		 * Keeps the given list by reference, so later changes to it show after the next
		 * notifyDataSetChanged.
		 */
		public void setDate(List<UiCallLogInfo> results) {
			this.list = results;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so callers cannot tell rows apart by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_history_item, parent, false);
				holder = new ViewHolder();
				holder.callNameTv = (TextView) convertView
						.findViewById(R.id.call_name);
				holder.callStatusImg = (ImageView) convertView
						.findViewById(R.id.call_status);
				holder.callLengthTv = (TextView) convertView
						.findViewById(R.id.call_lenght);
				holder.callSipTv = (TextView) convertView
						.findViewById(R.id.call_number);
				holder.callStartTimeTv = (TextView) convertView
						.findViewById(R.id.call_time);
				holder.callBtn = (ImageView) convertView
						.findViewById(R.id.call_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final UiCallLogInfo uiCallLogInfo = list.get(position);

			// Only status "1" and "0" set a color; a null or other status leaves whatever color
			// the recycled view had.
			if (uiCallLogInfo.meetingStatus != null
					&& uiCallLogInfo.meetingStatus.equals("1")) {
				holder.callNameTv.setTextColor(context.getResources().getColor(
						R.color.dialer_text_color_h));
			} else if (uiCallLogInfo.meetingStatus != null
					&& uiCallLogInfo.meetingStatus.equals("0")) {
				holder.callNameTv.setTextColor(Color.BLACK);
			}

			if (uiCallLogInfo.isMeeting == 1) {
				holder.callBtn.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.join_meeting_n));
			} else {
				holder.callBtn.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.ic_item_tel_phone));
			}

			holder.callNameTv.setText(uiCallLogInfo.callName);
			// Status 0 and 2 each have their own icon; any other value uses the
			// call_status_comming drawable.
			if (uiCallLogInfo.callStatus == 0)
				holder.callStatusImg.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.call_status_not));
			else if (uiCallLogInfo.callStatus == 2)
				holder.callStatusImg.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.call_status_outing));
			else
				holder.callStatusImg.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.call_status_comming));
			holder.callLengthTv.setText(uiCallLogInfo.callLength);
			holder.callSipTv.setText(uiCallLogInfo.callSip);
			holder.callStartTimeTv.setText(uiCallLogInfo.callTime);

			// A new listener is set on every bind so a recycled view always acts on the row
			// currently shown.
			holder.callBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Meeting rows open the detail screen from the adapter's context; plain calls
					// are dialed through the fragment.
					if (uiCallLogInfo.isMeeting == 1) {
						final Intent intent = new Intent(context,
								DetailCallActivity.class);
						final Bundle bundle = new Bundle();
						bundle.putSerializable("item", uiCallLogInfo);
						intent.putExtras(bundle);
						context.startActivity(intent);
					} else {
						if (uiCallLogInfo.callSip != null) {
							// A name equal to the meeting_unknow_sip string is replaced by ""
							// before dialing, and this change stays on the row object.
							uiCallLogInfo.callName = context
									.getString(R.string.meeting_unknow_sip)
									.equals(uiCallLogInfo.callName) ? ""
									: uiCallLogInfo.callName;
							fragment.onDialButtonClicked(uiCallLogInfo.callSip,
									uiCallLogInfo.callName);
						}
					}

				}
			});

			return convertView;
		}

		static class ViewHolder {
			TextView callNameTv, callLengthTv, callSipTv, callStartTimeTv;
			ImageView callBtn, callStatusImg;
		}
	}

	/**
	 * One display row, serializable for passing to DetailCallActivity; fields unused by its kind
	 * (callSip for meetings, meetingId for calls) stay null.
	 */
	public static class UiCallLogInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String callName;
		public String callLength;
		public String callSip;
		public String callTime;
		public int callStatus;
		public int isMeeting;
		public String callEndTime;
		public String meetingId;
		public String meetingStatus; // 1:进行中，0：会议结束
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true below consumes the long press so onItemClick does not also fire for it.
		final UiCallLogInfo info = (UiCallLogInfo) parent
				.getItemAtPosition(position);

		AlertDialog dialog = new AlertDialog.Builder(mActivity)
				.setTitle(info.callName)
				.setItems(
						R.array.select_dialog_items,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {

								case 0:// 重新呼叫
									// The proxy receives the name as shown, before an unknown-SIP
									// name is blanked for dialing.
									MeetingStausProxy.Factory.getInstance()
											.setCallName(info.callName);
									info.callName = getString(
											R.string.meeting_unknow_sip)
											.equals(info.callName) ? ""
											: info.callName;
									onDialButtonClicked(info.callSip,
											info.callName);
									break;

								case 1:// 删除
									deleteMeetingHistory(info);
									break;

								default:
									break;
								}
							}
						}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		return true;
	}

	/**
	 * 删除通话记录
	 */
	private void deleteMeetingHistory(final UiCallLogInfo info) {
		new AlertDialog.Builder(mActivity,
				AlertDialog.THEME_HOLO_LIGHT)
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setTitle(getString(R.string.meeting_delete_history))
				.setPositiveButton(
						getString(R.string.meeting_delete_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								if (info.isMeeting == 1) { // 会议
									DeleteMeetingRequest request = new DeleteMeetingRequest();
									request.setHostCode(localSip);
									request.setMeetingId(info.meetingId);
									mDeleteCallLogAsyncTask = new DeleteCallLogAsyncTask(
											request, info);
									mDeleteCallLogAsyncTask.execute();
								} else {
									DeletePointRequest request = new DeletePointRequest();
									request.setHostCode(localSip);
									request.setGuestCode(info.callSip);
									mDeleteCallLogAsyncTask = new DeleteCallLogAsyncTask(
											request, info);
									mDeleteCallLogAsyncTask.execute();
								}
							}
						})
				.setNegativeButton(getString(R.string.meeting_delete_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create().show();

	}

	/**
	 * DeleteCallLogAsyncTask 用来删除一条历史记录，需要区分 会议类型，和 点 类型
	 */
	private class DeleteCallLogAsyncTask extends
			AsyncTask<Void, Void, DeleteCallLogResult> {
		private DeleteMeetingRequest meetingRequest;
		private DeletePointRequest pointRequest;
		private UiCallLogInfo info;
		private ProgressDialog progress;

		public DeleteCallLogAsyncTask(DeleteMeetingRequest request,
				UiCallLogInfo info) {
			this.meetingRequest = request;
			this.info = info;
		}

		public DeleteCallLogAsyncTask(DeletePointRequest request,
				UiCallLogInfo info) {
			this.pointRequest = request;
			this.info = info;
		}

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(mActivity);
			progress.setMessage(getString(R.string.meeting_is_deleting));
			progress.setIndeterminate(true);
			// The dialog can be closed with the back key but not by touching outside; closing it
			// does not cancel the task.
			progress.setCancelable(true);
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		}

		@Override
		protected DeleteCallLogResult doInBackground(Void... params) {
			// Any exception leaves result null, which onPostExecute reports as a failed delete.
			DeleteCallLogResult result = null;
			try {
				if (info.isMeeting == 1)
					result = MessagingControllerImpl.getInstance(
							mActivity.getApplicationContext())
							.deleteMeetingHistory(meetingRequest);
				else
					result = MessagingControllerImpl.getInstance(
							mActivity.getApplicationContext()).deletePointHistory(pointRequest);
			} catch (MessagingException e) {
				Log.e("nzm", "failed to DeleteCallLogResult:" + e);
			} catch (Exception e) {
				Log.e("nzm", "failed to DeleteCallLogResult:" + e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(DeleteCallLogResult result) {
			// Dismissed first so the progress dialog closes on every outcome.
			progress.dismiss();
			if (getActivity() == null || getView() == null || result == null) {
				Toast.makeText(
						getActivity(),
						getString(R.string.meeting_delete_failure),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				int res = result.getValue();
				if (res == DELETE_SUCCESS) {
					// Removes by identity, since UiCallLogInfo does not override equals; the same
					// object given by the long-press is the one in the list.
					list.remove(info);
					adapter.setDate(list);
					Toast.makeText(
							getActivity(),
							getString(R.string.meeting_delete_success),
							Toast.LENGTH_SHORT).show();
				} else if (res == DELETE_FAILURE) {
					Toast.makeText(
							getActivity(),
							getString(R.string.meeting_delete_failure),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Shows a PupDialog at the bottom centre of the fragment view's parent; needs getView() to be
	 * non-null, and any popup already open is closed first.
	 */
	public void showPup(int pupid, PupDialog.PupEvent pupEvent) {
		dismissPup();
		menuWindow = new PupDialog(mActivity);
		menuWindow.setPup(pupid, pupEvent);
		menuWindow.showAtLocation(((View) getView().getParent()),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void dismissPup() {
		if (menuWindow != null && menuWindow.isShowing())
			menuWindow.dismiss();
	}

	@Override
	public void onDestroyView() {
		// Pending tasks are cancelled so their onPostExecute does not run against a destroyed
		// view.
		if (loadAsyncTask != null) {
			loadAsyncTask.cancel(true);
			loadAsyncTask = null;
		}
		if (mDeleteCallLogAsyncTask != null) {
			mDeleteCallLogAsyncTask.cancel(true);
			mDeleteCallLogAsyncTask = null;
		}
		// Emptying the list and resetting paging makes onActivityCreated reload from the first
		// page when the cached root is shown again.
		list.clear();
		curPageNum = 0;
		dataCount = 0;
		pageCount = 0;
		pageNum = 0;
		super.onDestroyView();
	}
}
