/*
 * Shows the details of one call-log entry passed in the launching intent under the key "item". A
 * meeting entry inflates a meeting layout and fills four text views. Any other entry inflates a
 * list and fills it with one row per call. Each path starts one AsyncTask in onCreate: it queries
 * MessagingControllerImpl on a background thread with the logged-in uid held in hostUm, then
 * writes the result to the views in onPostExecute. onDestroy cancels whichever loader was started.
 * Request failures are only logged, so the screen then shows empty fields or an empty list.
 */
package com.garnonia.mo.client.movc.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.movc.fragment.HistoryFragment;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.MeetingDetaiInfo;
import com.garnonia.mo.client.net.pojo.MeetingDetaiInfoResult;
import com.garnonia.mo.client.net.pojo.PointDetailInfo;
import com.garnonia.mo.client.net.pojo.PointDetailInfoResult;
import com.garnonia.mo.client.view.FriendListView;

import java.util.ArrayList;
import java.util.List;

public class DetailCallActivity extends BackActivity {
	/**
	 * Call-log entry read from the intent extras in onCreate. Its isMeeting flag picks the layout,
	 * and the loaders read callSip, meetingId, callTime and callEndTime from it.
	 */
	private HistoryFragment.UiCallLogInfo uiInfo;
	/**
	 * Logged-in uid sent with every detail request. It is set in onCreate before either loader
	 * starts, because doInBackground reads it.
	 */
	private String hostUm = "";
	private TextView mCallerTv;
	private TextView mActorTv;
	private TextView mMeetingName;
	private TextView mMeetingTime;
	private FriendListView mListView;
	private PointInfoAdapter adapter;
	/**
	 * Call-status codes compared with PointDetailInfo.getCallStatu(). Any other value is shown
	 * with the outgoing label.
	 */
	private static int OUT_COMING_CALL = 1;
	private static int IN_COMING_CALL = 2;
	private PointInfoLoader pointInfoLoader;
	private MeetingInfoLoader meetingInfoLoader;
	private ViewGroup detailContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_call_detail);
		hostUm = LoginStatusProxy.Factory.getInstance().getUid();
		detailContainer = (ViewGroup) findViewById(R.id.detail_container);
		// getExtras() is used without a check, so the intent must carry extras with a serializable
		// "item" entry or onCreate throws.
		uiInfo = (HistoryFragment.UiCallLogInfo) getIntent().getExtras().getSerializable("item");
		// Only isMeeting equal to 1 selects the meeting layout; any other value, including 0,
		// takes the point-to-point path titled with the SIP number.
		if (uiInfo.isMeeting == 1) {
			setTitle(getString(R.string.meeting_detail_title));
			// The layout is inflated into detailContainer before findMeetingViews runs, so its
			// lookups find the new views.
			LayoutInflater.from(this).inflate(R.layout.layout_call_detail_meeting, detailContainer);
			findMeetingViews();
			loadMeetingDetailInfo();
		} else {
			setTitle(uiInfo.callSip);
			LayoutInflater.from(this).inflate(R.layout.layout_history, detailContainer);
			findPointViews();
			loadPointDetailInfo();
		}
	}

	private void loadMeetingDetailInfo() {
		meetingInfoLoader = new MeetingInfoLoader();
		meetingInfoLoader.execute();
	}

	private void loadPointDetailInfo() {
		pointInfoLoader = new PointInfoLoader();
		pointInfoLoader.execute();
	}

	private void findPointViews() {
		mListView = (FriendListView) findViewById(R.id.history_list);
		// Pull refresh and pull load are turned off, so the list changes only when PointInfoLoader
		// hands its rows to the adapter.
		mListView.setDivider(null);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		adapter = new PointInfoAdapter(this);
		mListView.setAdapter(adapter);

	}

	private void findMeetingViews() {
		mCallerTv = (TextView) findViewById(R.id.caller_id);
		mActorTv = (TextView) findViewById(R.id.actor_id);
		mMeetingName = (TextView) findViewById(R.id.meeting_name);
		mMeetingTime = (TextView) findViewById(R.id.meeting_time);
	}

	@Override
	protected void onDestroy() {
		// cancel(true) may interrupt a running request, and a cancelled AsyncTask skips
		// onPostExecute, so no views are touched after the activity is destroyed.
		if (pointInfoLoader != null) {
			pointInfoLoader.cancel(true);
			pointInfoLoader = null;
		}
		if (meetingInfoLoader != null) {
			meetingInfoLoader.cancel(true);
			meetingInfoLoader = null;
		}
		super.onDestroy();
	}

	private class PointInfoLoader extends AsyncTask<Void, Void, List<UiPointDetailInfo>> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<UiPointDetailInfo> doInBackground(Void... params) {
			// Starts as an empty list, so a null result, an unexpected result code or an exception
			// all return an empty list rather than null.
			List<UiPointDetailInfo> UiList = new ArrayList<UiPointDetailInfo>();

			try {
				PointDetailInfoResult infoResult = MessagingControllerImpl.getInstance(DetailCallActivity.this)
						.getPointDetailInfo(hostUm, uiInfo.callSip);
				// Only result code 401900 is accepted; any other code leaves the list empty.
				if (infoResult != null && infoResult.getResuleCode() == 401900) {
					List<PointDetailInfo> list = infoResult.getValue();
					// A null value list throws here; the Exception catch below takes it, and the
					// list stays empty.
					for (PointDetailInfo info : list) {
						UiPointDetailInfo uiInfo = new UiPointDetailInfo();
						uiInfo.startTime = info.getCallStartTime();
						uiInfo.callTime = info.getCallLength();
						// Status 1 maps to the outgoing label and 2 to the incoming label;
						// anything else, for example 0, also gets the outgoing label.
						if (info.getCallStatu() == OUT_COMING_CALL) {
							uiInfo.callStatus = getString(R.string.meeting_out_coming);
						} else if (info.getCallStatu() == IN_COMING_CALL) {
							uiInfo.callStatus = getString(R.string.meeting_in_coming);
						} else {
							uiInfo.callStatus = getString(R.string.meeting_out_coming);
						}
						UiList.add(uiInfo);
					}
				}
			} catch (MessagingException e) {
				Log.e("nzm", "failed to getPointDetailInfo:" + e);
			} catch (Exception e) {
				Log.e("nzm", "failed to getPointDetailInfo:" + e);
			}
			return UiList;
		}

		@Override
		protected void onPostExecute(List<UiPointDetailInfo> UiList) {
			if (adapter == null) {
				adapter = new PointInfoAdapter(DetailCallActivity.this);
			}
			// setData replaces the row list and notifies the list view, which then redraws from
			// the new rows on the UI thread.
			adapter.setData(UiList);
		}

	}

	private class MeetingInfoLoader extends AsyncTask<Void, Void, UiMeetingDetailInfo> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected UiMeetingDetailInfo doInBackground(Void... params) {
			// Created before the request, so every failure path still returns a non-null object
			// whose actorList is empty.
			UiMeetingDetailInfo uiMeetingInfo = new UiMeetingDetailInfo();

			try {
				MeetingDetaiInfoResult result = MessagingControllerImpl.getInstance(DetailCallActivity.this)
						.getMeetingDetailInfo(hostUm, uiInfo.meetingId);
				// Same acceptance rule as the point loader: fields are copied only for code
				// 401900.
				if (result != null && result.getResuleCode() == 401900) {
					uiMeetingInfo.meetingName = result.getMeetingName();
					uiMeetingInfo.sponsorName = result.getSponsorName();
					uiMeetingInfo.sponsorUm = result.getSponsorUm();
					uiMeetingInfo.actorList = result.getValue();
				}
				Log.i("nzm", "MeetingDetaiInfoResult:" + result);
			} catch (MessagingException e) {
				Log.e("nzm", "failed to getCallLogResult:" + e);
			} catch (Exception e) {
				Log.e("nzm", "failed to getCallLogResult:" + e);
			}
			return uiMeetingInfo;
		}

		@Override
		protected void onPostExecute(UiMeetingDetailInfo result) {
			mCallerTv.setText(result.sponsorName);
			mMeetingName.setText(result.meetingName);
			// The time range comes from the call-log entry, not from the server result, and is
			// joined by a fixed separator character.
			mMeetingTime.setText(uiInfo.callTime + "到" + uiInfo.callEndTime);
			StringBuilder sb = new StringBuilder();
			// Each guest name is followed by two spaces. With an empty actorList, the actor view
			// gets empty text.
			for (MeetingDetaiInfo info : result.actorList) {
				sb.append(info.getGuestName()).append("  ");
			}
			mActorTv.setText(sb);
		}
	}

	/**
	 * Static, so it holds no implicit reference to the activity; it gets the context explicitly to
	 * inflate one row layout per new row view.
	 */
	private static class PointInfoAdapter extends BaseAdapter {
		private List<UiPointDetailInfo> list;
		private Context context;

		public PointInfoAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			// Before setData is called the list is null, and zero rows are reported, so the list
			// view renders nothing.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so rows are told apart by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// View-holder pattern: a new row is inflated and its three TextViews cached in the
			// tag. A recycled row reuses the cached holder, so findViewById is not repeated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_call_detail_point_item, parent,
						false);
				holder = new ViewHolder();
				holder.startTime = (TextView) convertView.findViewById(R.id.point_call_start_time);
				holder.callStatus = (TextView) convertView.findViewById(R.id.point_call_status);
				holder.callTime = (TextView) convertView.findViewById(R.id.point_calling_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The list is non-null here, because getView is only asked for positions below
			// getCount.
			UiPointDetailInfo detailInfo = list.get(position);
			holder.startTime.setText(detailInfo.startTime);
			holder.callStatus.setText(detailInfo.callStatus);
			holder.callTime.setText(detailInfo.callTime);

			return convertView;
		}

		public void setData(List<UiPointDetailInfo> result) {
			list = result;
			notifyDataSetChanged();
		}

		static class ViewHolder {
			TextView startTime;
			TextView callTime;
			TextView callStatus;
		}

	}

	/**
	 * Display-ready row built by PointInfoLoader. callStatus already holds the localized label
	 * rather than the numeric code.
	 */
	public static class UiPointDetailInfo {
		public String startTime;
		public String callTime;
		public String callStatus;
	}

	/**
	 * Display copy of a meeting result. actorList starts empty, so a failed request still leaves
	 * onPostExecute a list to iterate.
	 */
	public static class UiMeetingDetailInfo {
		public String sponsorUm;
		public String sponsorName;
		public String meetingName;
		public List<MeetingDetaiInfo> actorList = new ArrayList<MeetingDetaiInfo>();
	}
}
