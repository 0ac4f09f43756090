/*
 * Shows a read-only summary of the current conference: name, type, whether it starts immediately,
 * times, rooms, IP phones and mobile terminals. On confirm it turns that conference into a
 * `StartConferIn` request and sends it with `fetchStartConfer`. The result is shown in a dialog,
 * and on success the dialog's button clears the fragment control and moves to fragment 0.
 * `remove()` empties the IP and mobile lists that `BookFragIpMobile` filled, so the next booking
 * starts without them.
 */
package com.daldelin.ui.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldelin.R;
import com.daldelin.confer.Conference;
import com.daldelin.confer.ConferenceManager;
import com.daldelin.context.CoreContext;
import com.daldelin.net.bean.StartConferIn;
import com.daldelin.net.fetch.OnFetchListener;
import com.daldelin.place.RoomInfo;
import com.daldelin.ui.frag.FragManager;
import com.daldelin.ui.frag.MyFragment;
import com.daldelin.user.UserManager;
import com.ql.tool.StringTool;
import com.ql.tool.ViewTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;

@SuppressLint("InflateParams")
public class BookFragSubmit extends MyFragment {
	@Override
	protected void checkAndFresh() {
		// Runs the base check first, then marks the check as passed.
		super.checkAndFresh();
		passCheck();
	}
	@Override
	protected int getLayoutId() {
		return R.layout.book_submit;
	}
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreateContent() {
		super.onCreateContent();
		Conference conference = ConferenceManager.getInstance().getCurrentConference();
		((TextView)view.findViewById(R.id.name)).setText(conference.getConferName());
		((TextView)view.findViewById(R.id.type)).setText(conference.isLocal() ? "本地会议" : "视频会议");
		((TextView)view.findViewById(R.id.isImmediately)).setText(conference.isImmediately() ? "是" : "否");
		((TextView)view.findViewById(R.id.startTimeText)).setText(conference.getStartTime());
		((TextView)view.findViewById(R.id.endTimeText)).setText(conference.getEndTime());
		ViewGroup rooms = (ViewGroup) view.findViewById(R.id.rooms);
		// Every room row is followed by a divider, including the last. Items are inflated
		// unattached and added explicitly.
		for (RoomInfo roomInfo : conference.getRoomList()){
			View roomItem = inflater.inflate(R.layout.book_room_item, rooms, false);
			rooms.addView(roomItem);
			rooms.addView(inflater.inflate(R.layout.divider, rooms, false));
			((TextView)roomItem.findViewById(R.id.room)).setText(roomInfo.getRoomName());
			// The approval marker appears only on rooms that need approval.
			roomItem.findViewById(R.id.isNeedApprove).setVisibility(roomInfo.isNeedApprove() ? View.VISIBLE : View.GONE);
		}
		// Empty sections are hidden rather than shown blank.
		if (conference.getIpphoneList().isEmpty()){
			view.findViewById(R.id.ipGroup).setVisibility(View.GONE);
		} else {
			ViewGroup ips = (ViewGroup) view.findViewById(R.id.ips);
			for (Conference.Ipphone ipphone : conference.getIpphoneList()){
				View ipItem = inflater.inflate(R.layout.ip_item, ips, false);
				ips.addView(ipItem);
				ips.addView(inflater.inflate(R.layout.divider, ips, false));
				((TextView)ipItem.findViewById(R.id.ip)).setText(ipphone.getNumber());
			}
		}
		if (conference.getMobileTermList().isEmpty()){
			view.findViewById(R.id.mobileGroup).setVisibility(View.GONE);
		} else {
			ViewGroup mobiles = (ViewGroup) view.findViewById(R.id.mobiles);
			for (RoomInfo roomInfo : conference.getMobileTermList()){
				View mobileItem = inflater.inflate(R.layout.book_mobile_item, mobiles, false);
				mobiles.addView(mobileItem);
				mobiles.addView(inflater.inflate(R.layout.divider, mobiles, false));
				// Same "/" split as the selection screen, needing at least three parts.
				String[] strings = roomInfo.getRoomName().split("/");
				((TextView)mobileItem.findViewById(R.id.name)).setText(strings[0]);
				((TextView)mobileItem.findViewById(R.id.um)).setText("UM:" + strings[1]);
				((TextView)mobileItem.findViewById(R.id.number)).setText("号码:" + strings[2]);
				mobileItem.findViewById(R.id.select).setVisibility(View.INVISIBLE);
			}
		}
	}
	@Override
	public int getTitleLayoutId() {
		return R.layout.title;
	}
	@Override
	public void onMakeTitle(View view, final Activity activity) {
		((TextView)view.findViewById(R.id.title)).setText("会议预定");
		view.findViewById(R.id.leftText).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		view.findViewById(R.id.leftImg).setVisibility(View.GONE);
		((TextView)view.findViewById(R.id.rightText)).setText("确定");
		view.findViewById(R.id.rightText).setOnClickListener(new android.view.View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				Conference conference = ConferenceManager.getInstance().getCurrentConference();
				StartConferIn startConferIn = new StartConferIn();
				startConferIn.token = UserManager.getInstance().getCurrentUser().getToken();
				startConferIn.conferName = conference.getConferName();
				startConferIn.startTime = conference.getStartTime() + ":00";
				// Times must match "yyyy-MM-dd HH:mm". On a `ParseException` the duration stays 0,
				// giving 0 hours and 0 minutes.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				long durationLong = 0;
				try {
					durationLong = simpleDateFormat.parse(conference.getEndTime()).getTime()
							- simpleDateFormat.parse(conference.getStartTime()).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// A 90-minute meeting is 5,400,000 ms, giving hour 1 and minute 30
				// (5,400,000/60,000 = 90, and 90 % 60 = 30).
				startConferIn.durationHour = (int) (durationLong/1000/60/60);
				startConferIn.durationMinute = (int) (durationLong/1000/60%60);
				// Room ids then mobile ids, comma-joined with the trailing comma trimmed; rooms r1
				// and r2 plus mobile m1 give "r1,r2,m1". The trim runs only when
				// `StringTool.isNull` reports the string as not null.
				startConferIn.termIds = "";
				for (RoomInfo roomInfo : conference.getRoomList()){
					startConferIn.termIds += roomInfo.getRoomId() + ",";
				}
				for (RoomInfo mobile : conference.getMobileTermList()){
					startConferIn.termIds +=  mobile.getRoomId() + ",";
				}
				if (!StringTool.isNull(startConferIn.termIds)){
					startConferIn.termIds = startConferIn.termIds.substring(0, startConferIn.termIds.length() - 1);					
				}
				// Local meetings send video flag "0" and an empty meeting room. Video meetings
				// send "1" and the first room's id, which is left unset here when there are no
				// rooms.
				if (conference.isLocal()){
					startConferIn.videoSet = "0";
					startConferIn.meetingRoom = "";
				} else {
					startConferIn.videoSet = "1";
					if (!conference.getRoomList().isEmpty()){
						startConferIn.meetingRoom = conference.getRoomList().get(0).getRoomId();						
					}
				}
				// IP numbers are space-joined with the trailing space trimmed.
				startConferIn.ipdesc = "";
				for (Conference.Ipphone ipphone : conference.getIpphoneList()){
					startConferIn.ipdesc += ipphone.getNumber() + " ";
				}
				if (!StringTool.isNull(startConferIn.ipdesc)){
					startConferIn.ipdesc = startConferIn.ipdesc.substring(0, startConferIn.ipdesc.length() - 1);
				}
				// `conferType` is 1 for immediate and 2 for scheduled; `conferMideaType` is 2 for
				// local and 1 for video.
				startConferIn.conferType = conference.isImmediately() ? 1 : 2;
				startConferIn.conferMideaType = conference.isLocal() ? 2 : 1;
				ConferenceManager.getInstance().fetchStartConfer(startConferIn, new OnFetchListener() {
					@Override
					public void onFetchFinish(final boolean isSuccess, final String errorMsg) {
						// The dialog is built in a Runnable posted to the shared handler, so it
						// runs on that handler's thread whatever thread delivers the result.
						CoreContext.getInstance().getHandler().post(new Runnable() {
							@Override
							public void run() {
								AlertDialog dialog = new AlertDialog.Builder(CoreContext.getInstance().getActivity())
								.setTitle(isSuccess ? "预约成功" : "预约失败").setMessage(isSuccess ? "" : errorMsg)
								.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog,int which) {
										// Only success navigates; on failure the button just
										// closes the dialog and the user stays on this summary.
										if (isSuccess){
											FragManager.getInstance().clearCurrentControl();
											FragManager.getInstance().in(0, null, R.id.content, new FragManager.InListener() {	
												@Override
												public void onIn() {
												}
											}, false);
										}
									}
								}).create();
								ViewTool.getInstance().animateDialog(dialog, R.style.dialogInOutStyle);
								dialog.show();
							}
						});
					}
				});
			}
		});
	}
	@Override
	public void remove() {
		// Clearing here keeps a later pass through `BookFragIpMobile` from appending onto the
		// entries of this booking.
		super.remove();
		Conference conference = ConferenceManager.getInstance().getCurrentConference();
		conference.getIpphoneList().clear();
		conference.getMobileTermList().clear();
	}
}
