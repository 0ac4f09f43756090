/*
 * Shows finished conferences under three tabs: the current week, the current month and a custom
 * date range. onCreateContent wires the tab clicks; each click restyles the tabs through
 * updateUpperTab and calls refreshConfersView with that tab's own list and its start and end
 * dates. refreshConfersView places a MeFragConferList in the meetings container and, when both
 * dates are present, attaches a fetcher that requests history conferences for that range. The
 * custom range lives in customStartDate and customEndDate, which showTimePicker updates from a
 * wheel dialog.
 */
package com.daldelin.ui.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gghl.view.wheelview.ScreenInfo;
import com.gghl.view.wheelview.WheelMain;
import com.daldelin.R;
import com.daldelin.confer.Conference;
import com.daldelin.confer.ConferenceManager;
import com.daldelin.context.CoreContext;
import com.daldelin.net.bean.HisConferListIn;
import com.daldelin.net.fetch.OnFetchListener;
import com.daldelin.ui.frag.MyFragment;
import com.daldelin.ui.view.item.ItemMaker1;
import com.daldelin.user.UserManager;
import com.ql.tool.TimeTool;
import com.ql.tool.ViewTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint({ "InflateParams", "SimpleDateFormat" }) @SuppressWarnings("deprecation")
public class MeFragFinish extends MyFragment {
	// Each tab keeps its own list, so switching tabs hands the same list back to MeFragConferList;
	// only the custom search clears its list.
	private List<Conference> confersOfWeek = new ArrayList<Conference>();
	private List<Conference> confersOfMonth = new ArrayList<Conference>();
	private List<Conference> confersOfCustom = new ArrayList<Conference>();
	
	private static final int WHICH_LEFT = 0;
	private static final int WHICH_MIDDLE = 1;
	private static final int WHICH_RIGHT = 2;
	
	// Both are set to the current time in onCreateContent, before any picker can open; the picker
	// replaces them with dates parsed without a time part.
	private Date customStartDate;
	private Date customEndDate;
	
	@Override protected void checkAndFresh() {
		passCheck();
	}
	
	@Override protected int getLayoutId() {
		return R.layout.me_finish;
	}

	@Override protected void onCreateContent() {
		super.onCreateContent();
		
		view.findViewById(R.id.conferOfWeek).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				updateUpperTab(WHICH_LEFT);
				view.findViewById(R.id.customSearchGroup).setVisibility(View.GONE);
				
				Date end = TimeTool.getInstance().getTodayBegin();
				// Example: if getDayInWeek returns "3", start is today's midnight minus two days;
				// DAY_IN_MILLIS is a long, so the product is computed in long arithmetic.
				Date start = new Date(end.getTime() - (Integer.valueOf(TimeTool.getInstance().getDayInWeek(end.getTime())) - 1) * DateUtils.DAY_IN_MILLIS);
				
				refreshConfersView(confersOfWeek, 4, false, start, end);
			}
		});

		view.findViewById(R.id.conferOfMonth).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				updateUpperTab(WHICH_MIDDLE);
				view.findViewById(R.id.customSearchGroup).setVisibility(View.GONE);;
				
				Date end = TimeTool.getInstance().getTodayBegin();
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(end.getTime());
				int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		        
		        // Example: on the 15th, start is 14 days before today's midnight, the 1st of the
		        // month.
		        Date start = new Date(end.getTime() - (dayOfMonth - 1) * DateUtils.DAY_IN_MILLIS);
				refreshConfersView(confersOfMonth, 4, false, start, end);
			}
		});
		
		view.findViewById(R.id.conferOfCustom).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				updateUpperTab(WHICH_RIGHT);
				view.findViewById(R.id.customSearchGroup).setVisibility(View.VISIBLE);
				
				// The dates are null here, so no fetcher is attached and the list shows whatever
				// the last search filled in.
				refreshConfersView(confersOfCustom, 4, false, null, null);
				
				// These listeners are set again on every click of the custom tab; each call
				// replaces the previous listener rather than adding one.
				view.findViewById(R.id.startTime).setOnClickListener(new OnClickListener() {
					@Override public void onClick(View v) {
						showTimePicker(customStartDate, true);
					}
				});

				view.findViewById(R.id.endTime).setOnClickListener(new OnClickListener() {
					@Override public void onClick(View v) { showTimePicker(customEndDate, false); }
				});
				
				view.findViewById(R.id.search).setOnClickListener(new OnClickListener() {
					@Override public void onClick(View v) {
						// The list is emptied first so the fetcher fills it only with the new
						// range.
						confersOfCustom.clear();
						refreshConfersView(confersOfCustom, 4, false, customStartDate, customEndDate);
					}
				});
			}
		});
		
		// The initial state repeats what a click on the week tab does, with the custom controls
		// hidden.
		view.findViewById(R.id.customSearchGroup).setVisibility(View.GONE);
		
		updateUpperTab(WHICH_LEFT);
		Date end = TimeTool.getInstance().getTodayBegin();
		Date start = new Date(end.getTime() - (Integer.valueOf(TimeTool.getInstance().getDayInWeek(end.getTime())) - 1) * DateUtils.DAY_IN_MILLIS);
		refreshConfersView(confersOfWeek, 4, false, start, end);
		
		// Both fields start as the same Date object; this is harmless because the picker assigns
		// new objects instead of changing this one.
		customEndDate = customStartDate = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		((TextView)view.findViewById(R.id.startTimeText)).setText(sdf.format(customStartDate));
		((TextView)view.findViewById(R.id.endTimeText)).setText(sdf.format(customEndDate));
	}
	
	// Seeds the wheel from now, which must be non-null for Calendar.setTime. On confirm, the wheel
	// text is stored as the start or end date and its label is updated. A parse failure is only
	// printed and leaves the date unchanged. Cancel does nothing.
	private void showTimePicker(Date now, final boolean isSetStart) {
		 View timepickerview = LayoutInflater.from(CoreContext.getInstance().getContext()).inflate(R.layout.timepicker, null);
         ScreenInfo screenInfo = new ScreenInfo(CoreContext.getInstance().getActivity());
         final WheelMain wheelMain = new WheelMain(timepickerview, false);
         wheelMain.screenheight = screenInfo.getHeight();
         Calendar calendar = Calendar.getInstance();
         calendar.setTime(now);
         int year = calendar.get(Calendar.YEAR);
         int month = calendar.get(Calendar.MONTH);
         int day = calendar.get(Calendar.DATE);
         int hour = calendar.get(Calendar.HOUR_OF_DAY);
         int min = calendar.get(Calendar.MINUTE);

         wheelMain.initDateTimePicker(year, month, day, hour, min);
         AlertDialog dialog = new AlertDialog.Builder(CoreContext.getInstance().getActivity())
         .setTitle("设置时间")
         .setView(timepickerview)
         .setPositiveButton("确定", new DialogInterface.OnClickListener() {
             @SuppressLint("SimpleDateFormat")
             @Override public void onClick(DialogInterface dialog, int which) {
                 // DateFormat.parse(String) reads from the start of the text and ignores anything
                 // after the date, so the stored date always falls at midnight.
                 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
                 try {
 					Date date = sdf.parse(wheelMain.getTime());
 					if(isSetStart) {
 						customStartDate = date;
 						((TextView)view.findViewById(R.id.startTimeText)).setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
 					}
 					else {
 						customEndDate = date;
 						((TextView)view.findViewById(R.id.endTimeText)).setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
 					}
 				} catch (ParseException e) {
 					e.printStackTrace();
 				}
             }
         })
         .setNegativeButton("取消", new DialogInterface.OnClickListener() {
             @Override public void onClick(DialogInterface dialog, int which) {
             }
         }).create();
         
         ViewTool.getInstance().animateDialog(dialog, R.style.dialogInOutStyle);
         dialog.show();
	}
	
	// which must be one of the WHICH constants. The chosen tab gets white text on the titleBg
	// colour, and the other two get the inverse.
	private void updateUpperTab(int which) {
		int focusId = -1;
		List<Integer> unfocusIds = new ArrayList<>();
		switch (which) {
		case WHICH_LEFT:
			focusId = R.id.conferOfWeek;
			unfocusIds.add(R.id.conferOfMonth);
			unfocusIds.add(R.id.conferOfCustom);
			break;
		case WHICH_MIDDLE:
			focusId = R.id.conferOfMonth;
			unfocusIds.add(R.id.conferOfWeek);
			unfocusIds.add(R.id.conferOfCustom);
			break;
		case WHICH_RIGHT:
			focusId = R.id.conferOfCustom;
			unfocusIds.add(R.id.conferOfWeek);
			unfocusIds.add(R.id.conferOfMonth);
			break;
		}
		
		TextView textView = (TextView)view.findViewById(focusId);
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundColor(CoreContext.getInstance().getContext().getResources().getColor(R.color.titleBg));
		
		for (int unfocusId : unfocusIds) {
			TextView unfocusView = (TextView)view.findViewById(unfocusId);
			unfocusView.setTextColor(CoreContext.getInstance().getContext().getResources().getColor(R.color.titleBg));
			unfocusView.setBackgroundColor(Color.WHITE);
		}
	}
	
	// Builds the list fragment through MeFragConferList.in with ItemMaker1. A fetcher is attached
	// only when both dates are non-null. It sends the current user's token and both dates as
	// "yyyy-MM-dd" to fetchHisConferList, which fills the list the fetcher receives, and it calls
	// onSuccess only when the fetch succeeds; failures are silent.
	private void refreshConfersView(List<Conference> conferences, int conferStatus, boolean isCanModifyConfer,
			final Date start, final Date end) {
		int containerId = R.id.meetings;
		ViewGroup container = (ViewGroup)view.findViewById(containerId);
		FragmentManager fm = getChildFragmentManager();
		MeFragConferList meFragConferList = MeFragConferList.in(container, containerId, fm, conferences, new ItemMaker1(), isCanModifyConfer,
				-1, null, null);
		if(start != null && end != null) {
			meFragConferList.setFetcher(meFragConferList.new ConferFetcher() {
				@Override public void fetch(final List<Conference> conferences) {
					HisConferListIn in = new HisConferListIn();
					in.token = UserManager.getInstance().getCurrentUser().getToken();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					in.startTime = sdf.format(start);
					in.endTime = sdf.format(end);
					ConferenceManager.getInstance().fetchHisConferList(in, conferences, new OnFetchListener() {
						@Override
						public void onFetchFinish(boolean isSuccess, String errorMsg) {
							if(isSuccess) onSuccess();
						}
					});
				}
			});
		}
	}
	
	@Override public int getTitleLayoutId() { return R.layout.title; }
	
	// The back image calls activity.onBackPressed, and both text slots are hidden.
	@Override public void onMakeTitle(View view, final Activity activity) {
		((TextView)view.findViewById(R.id.title)).setText("已开完的会议");
		
		view.findViewById(R.id.leftText).setVisibility(View.GONE);
		
		view.findViewById(R.id.leftImg).setVisibility(View.VISIBLE);
		view.findViewById(R.id.leftImg).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) { activity.onBackPressed(); }
		});
		
		view.findViewById(R.id.rightText).setVisibility(View.GONE);
	}
}
