/*
 * Shows a day timetable for the meeting rooms passed in through Extra: a ListView whose first row
 * is a header of half-hour start times and whose following rows each show one room with a coloured
 * cell per half hour. init takes the room list from the Extra and filters it into displayRooms.
 * The three tabs re-filter it by room type, recolour themselves through updateUpperTab and refresh
 * the adapter. makeTableRow builds each row, marking cells that overlap a room's conferences and
 * wiring dialogs that show room or conference details.
 */
package com.daldelin.ui.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldelin.R;
import com.daldelin.confer.ConfInfo;
import com.daldelin.context.CoreContext;
import com.daldelin.place.RoomInfo;
import com.daldelin.ui.frag.MyFragment;
import com.daldelin.ui.view.dlg.DialogTool;
import com.ql.tool.TimeTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("InflateParams")
public class SearchFragScheduleDetail extends MyFragment {
	/**
	 * Carries the rooms to display into init, which keeps this same list reference as roomInfos.
	 */
	public static class Extra {
		private List<RoomInfo> roomInfos;

		public void setRoomInfos(List<RoomInfo> roomInfos) {
			this.roomInfos = roomInfos;
		}
	}

	private static final int WHICH_LEFT = 0;
	private static final int WHICH_MIDDLE = 1;
	private static final int WHICH_RIGHT = 2;
	private static final int TYPE_ALL = 0;
	private static final int TYPE_VIDEO = 1;
	private static final int TYPE_LOCAL = 2;
	private Extra extra;
	private List<RoomInfo> roomInfos;
	/**
	 * Rooms that pass the current type filter, in roomInfos order. The adapter reads it directly,
	 * so it is refilled before each notifyDataSetChanged.
	 */
	private List<RoomInfo> displayRooms = new ArrayList<RoomInfo>();
	private int type = TYPE_ALL;

	@Override
	public void init(Object o) {
		super.init(o);
		extra = (Extra) o;
		roomInfos = extra.roomInfos;
		makeUnderData(TYPE_ALL);
	}

	/**
	 * Rebuilds displayRooms for one type. TYPE_ALL keeps every room, TYPE_VIDEO keeps rooms whose
	 * ifTerminal is "1" or "3", and TYPE_LOCAL keeps all the rest, so VIDEO and LOCAL split the
	 * list with no overlap. Any other type leaves displayRooms empty.
	 */
	private void makeUnderData(int type) {
		displayRooms.clear();
		for (RoomInfo room : roomInfos) {
			boolean isPass = false;
			switch (type) {
				case TYPE_ALL:
					isPass = true;
					break;
				case TYPE_VIDEO:
					isPass = (room.getIfTerminal().equals("1") || room.getIfTerminal().equals("3")) ? true : false;
					break;
				case TYPE_LOCAL:
					isPass = (room.getIfTerminal().equals("1") || room.getIfTerminal().equals("3")) ? false : true;
					break;
				default:
					break;
			}
			if (isPass){
				displayRooms.add(room);
			}
		}
	}

	@Override
	protected void checkAndFresh() {
		// Passes only when at least one room is shown; with an empty room list passCheck is never
		// called.
		if (!displayRooms.isEmpty()) {
			passCheck();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.search_schedule_detail;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreateContent() {
		super.onCreateContent();
		// 列表
		final ListView detailsView = (ListView) view.findViewById(R.id.details);
		detailsView.setAdapter(new BaseAdapter() {
			@SuppressLint({"ViewHolder", "SimpleDateFormat"})
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are reused: a holder is built and tagged only for a new view, and every
				// call rewrites all of it, including the cells.
				if (convertView == null) {
					ViewHolder holder = new ViewHolder();
					convertView = holder.root;
					convertView.setTag(holder);
				}
				ViewHolder holder = (ViewHolder) convertView.getTag();
				// Position 0 is the header row, so position - 1 gives index -1 there and the room
				// index elsewhere. For example, position 3 shows displayRooms.get(2).
				makeTableRow(holder, position - 1);
				return convertView;
			}
			
			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				return null;
			}
			
			@Override
			public int getCount() {
				// One extra row for the time header.
				return displayRooms.size() + 1;
			}
		});
		// tab点击
		view.findViewById(R.id.allRoom).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each tab sets its own highlight, refilters, then notifies the adapter. The three
				// listeners differ only in the type.
				updateUpperTab(TYPE_ALL);
				makeUnderData(TYPE_ALL);
				((BaseAdapter) detailsView.getAdapter()).notifyDataSetChanged();
			}
		});
		view.findViewById(R.id.videoRoom).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				updateUpperTab(TYPE_VIDEO);
				makeUnderData(TYPE_VIDEO);
				((BaseAdapter) detailsView.getAdapter()).notifyDataSetChanged();
			}
		});
		view.findViewById(R.id.localRoom).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				updateUpperTab(TYPE_LOCAL);
				makeUnderData(TYPE_LOCAL);
				((BaseAdapter) detailsView.getAdapter()).notifyDataSetChanged();
			}
		});
		// The initial highlight matches the TYPE_ALL filter applied in init.
		updateUpperTab(TYPE_ALL);
	}

	/**
	 * Gives the chosen tab white text on the title colour and the other two the inverse. which
	 * takes the TYPE_ constants, as the tab listeners pass them.
	 */
	private void updateUpperTab(int which) {
		int focusId = -1;
		List<Integer> unfocusIds = new ArrayList<Integer>();
		switch (which) {
			case TYPE_ALL:
				focusId = R.id.allRoom;
				unfocusIds.add(R.id.videoRoom);
				unfocusIds.add(R.id.localRoom);
				break;
			case TYPE_VIDEO:
				focusId = R.id.videoRoom;
				unfocusIds.add(R.id.allRoom);
				unfocusIds.add(R.id.localRoom);
				break;
			case TYPE_LOCAL:
				focusId = R.id.localRoom;
				unfocusIds.add(R.id.allRoom);
				unfocusIds.add(R.id.videoRoom);
				break;
			default:
				break;
		}
		TextView textView = (TextView) view.findViewById(focusId);
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundColor(CoreContext.getInstance().getContext().getResources().getColor(R.color.titleBg));
		for (int unfocusId : unfocusIds) {
			TextView textView1 = (TextView) view.findViewById(unfocusId);
			textView1.setTextColor(CoreContext.getInstance().getContext().getResources().getColor(R.color.titleBg));
			textView1.setBackgroundColor(Color.WHITE);
		}
	}
	
	private class ViewHolder {
		/**
		 * Inflated with no parent, so the row layout's root layout params are not resolved against
		 * the list.
		 */
		private View root = LayoutInflater.from(CoreContext.getInstance().getContext()).inflate(R.layout.search_schedule_detail_item, null);
		private View roomGroup = root.findViewById(R.id.roomGroup);
		private View video = root.findViewById(R.id.video);
		private TextView roomName = (TextView) root.findViewById(R.id.roomName);
		private ViewGroup blocks = (ViewGroup) root.findViewById(R.id.blocks);
		
		public ViewHolder() {
			
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void makeTableRow(final ViewHolder holder, int index) {
		final RoomInfo room = index < 0 ? null : displayRooms.get(index);
		// 时间stops
		List<String> times = new ArrayList<String>();
		// Half-hour stops from 7:00 to 21:30 plus 22:00 give 31 entries, so the loop below makes
		// 30 cells, each spanning times[i] to times[i+1]. Hours are not zero-padded, e.g. "7:00".
		for (int i = 7; i < 22; i++) {
			times.add(i + ":" + "00");
			times.add(i + ":" + "30");
		}
		times.add("22:00");
		// 会议室信息弹窗
		if (room != null) {
			final String address = room.getAddress();
			final String alias = room.getAlias();
			final String manager = room.getRoomManager();
			holder.roomGroup.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					View view = LayoutInflater.from(CoreContext.getInstance().getContext()).inflate(R.layout.search_schedule_detail_item_room_dlg, null);
					((TextView) view.findViewById(R.id.address)).setText("地点 : " + address);
					((TextView) view.findViewById(R.id.alias)).setText("会场短号 : " + alias);
					((TextView) view.findViewById(R.id.manager)).setText("管理员 : " + manager);
					view.findViewById(R.id.phone).setVisibility(View.GONE);
					DialogTool.instance.show("会议室信息", null, view, false, null, null);
				}
			});
		}
		// 音视频标识
		int videoVisible;
		// The header row hides the icon entirely, while a non-video room uses INVISIBLE, which
		// still takes its space.
		if (room == null) {
			videoVisible = View.GONE;
		} else {
			videoVisible = (room.getIfTerminal().equals("1") || room.getIfTerminal().equals("3")) ? View.VISIBLE : View.INVISIBLE;
		}
		holder.video.setVisibility(videoVisible);
		// 会议室名称
		String roomName = room == null ? "" : room.getRoomName();
		holder.roomName.setText(roomName);
		// 表格
		holder.blocks.removeAllViews();
		for (int i = 0; i < times.size() - 1; i++) {
			String blockStartStamp = times.get(i);
			// 添加到父节点
			View blockView = LayoutInflater.from(CoreContext.getInstance().getContext()).inflate(R.layout.search_schedule_detail_item_block, holder.blocks, false);
			holder.blocks.addView(blockView);
			// 写入文字
			String blockTitle;
			int blockColor;
			if (room != null) {
				blockTitle = "";
				// A local holder class gives the click listener below a final reference to the
				// list filled in by the loop.
				class AttachedConf {
					private List<ConfInfo> confs = new ArrayList<ConfInfo>();
				}
				// 占用记录
				final AttachedConf attachedConf = new AttachedConf();
				for (ConfInfo r : room.getConfList()) {
					String startTimeStr = r.getStartTime();
					String endTimeStr = r.getEndTime();
					long startTime = TimeTool.getInstance().getDateFromFullDesc(startTimeStr).getTime();
					long endTime = TimeTool.getInstance().getDateFromFullDesc(endTimeStr).getTime();
					// Block bounds are built on the conference's own start date, so only the time
					// of day is compared against the cell.
					String ymd = TimeTool.getInstance().getDesc(new Date(startTime), 3);
					long blockStartTime = TimeTool.getInstance().getDateFromFullDesc(ymd + " " + blockStartStamp + ":00").getTime();
					long blockEndTime = TimeTool.getInstance().getDateFromFullDesc(ymd + " " + times.get(i + 1) + ":00").getTime();
					// 调试输出
					System.out.println("start:!!!!!!" + TimeTool.getInstance().getFullDesc(new Date(blockStartTime)));
					System.out.println("end:!!!!!!" + TimeTool.getInstance().getFullDesc(new Date(blockEndTime)));
					// 重叠判断
					if (endTime > blockStartTime && startTime < blockEndTime) {
						System.out.println("yes!!!!!!");
						attachedConf.confs.add(r);
					}
				}
				if (!attachedConf.confs.isEmpty()) {
					// If any overlapping conference has approveStatus 0, the cell is yellow;
					// otherwise a busy cell uses the title colour and a free one is white.
					boolean isNeedApprove = false;
					for (ConfInfo info : attachedConf.confs) {
						if (info.getApproveStatus() == 0) {
							isNeedApprove = true;
							break;
						}
					}
					blockColor = isNeedApprove ? R.color.yellow : R.color.titleBg;
				} else {
					blockColor = R.color.white;
				}
				// A click shows one dialog per overlapping conference, in list order; a free cell
				// has an empty list, so a click shows nothing.
				blockView.findViewById(R.id.text).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						for (ConfInfo conf : attachedConf.confs) {
							View view = LayoutInflater.from(CoreContext.getInstance().getContext()).inflate(R.layout.search_schedule_detail_item_block_dlg, null);
							// 会议名字
							TextView nameView = (TextView) view.findViewById(R.id.name);
							nameView.setText("会议名称 : " + conf.getConfName());
							// 会议时间
							SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
							TextView timeView = (TextView) view.findViewById(R.id.time);
							timeView.setText("会议时间 : " + sdf.format(TimeTool.getInstance().getDateFromFullDesc(conf.getStartTime()))
									+ " - " + sdf.format(TimeTool.getInstance().getDateFromFullDesc(conf.getEndTime())));
							// 账号
							TextView accountView = (TextView) view.findViewById(R.id.account);
							accountView.setText("申请人 : " + conf.getAccountName());
							// 电话
							TextView phoneView = (TextView) view.findViewById(R.id.phone);
							phoneView.setText("联系方式 : " + conf.getTelephone());
							// 弹框
							DialogTool.instance.show("会议室被占用", null, view, false, null, null);
						}
					}
				});
			} else {
				// Header cells show the block's start time on grey instead.
				blockTitle = blockStartStamp;
				blockColor = R.color.gray2;
			}
			((TextView) blockView.findViewById(R.id.text)).setText(blockTitle);
			blockView.findViewById(R.id.text).setBackgroundColor(
					CoreContext.getInstance().getContext().getResources().getColor(blockColor));
		}
	}

	@Override
	public int getTitleLayoutId() {
		return R.layout.title;
	}

	@Override
	public void onMakeTitle(View view, final Activity activity) {
		((TextView) view.findViewById(R.id.title)).setText("会议室日程");
		// Only the left image acts as a back button here; both text slots are hidden.
		view.findViewById(R.id.leftText).setVisibility(View.GONE);
		view.findViewById(R.id.rightText).setVisibility(View.GONE);
		view.findViewById(R.id.leftImg).setVisibility(View.VISIBLE);
		view.findViewById(R.id.leftImg).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
	}
}
