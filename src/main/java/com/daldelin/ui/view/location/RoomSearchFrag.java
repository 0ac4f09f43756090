/*
 * Shows a search box, optional name/alias tabs and a list of meeting rooms, and lets the user mark
 * rooms into a selection list supplied by the caller. search reads the text and either runs a
 * name-or-alias search or a place search that also sends the conference's time range and type and
 * the province and city codes of the given cities. Results land in a new list that, on success, is
 * posted through the CoreContext handler into roomInfos before showRooms rebuilds the list
 * adapter. Row taps add or remove rooms in selectedRooms in place, so the caller holding that same
 * list sees the choice. onCreateView must run before search, since both use the inflated view.
 */
package com.daldelin.ui.view.location;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldelin.R;
import com.daldelin.confer.Conference;
import com.daldelin.context.CoreContext;
import com.daldelin.net.bean.RoomListByPlaceIn;
import com.daldelin.net.bean.RoomSearchIn;
import com.daldelin.net.fetch.OnFetchListener;
import com.daldelin.place.CityInfo;
import com.daldelin.place.PlaceManager;
import com.daldelin.place.RoomInfo;
import com.daldelin.ui.search.SearchConditionFrag;
import com.daldelin.user.UserManager;
import com.ql.tool.DeviceTool;
import com.ql.tool.StringTool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 会议室搜索查询
 */
@SuppressLint("InflateParams")
public class RoomSearchFrag extends SearchConditionFrag {

	private View view;

	/**
	 * Tab indices for updateUpperTab: WHICH_LEFT highlights the name tab, WHICH_RIGHT the alias
	 * tab.
	 */
	private static final int WHICH_LEFT = 0;
	private static final int WHICH_RIGHT = 1;
	/**
	 * Values for searchType; with any other value search only clears focus and hides the keyboard.
	 */
	public static final int SEARCH_TYPE_PLACE_NAME_ALIAS = 0;
	public static final int SEARCH_TYPE_NAME_ALIAS = 1;

	/**
	 * Read only by the name-or-alias search: true sends the text as roomName, false sends it as
	 * alias.
	 */
	private boolean isForRoomName = true;
	private List<RoomInfo> roomInfos = new ArrayList<RoomInfo>();
	// 是否可选择
	private boolean isCanSelect;
	// 已选择的会场
	private List<RoomInfo> selectedRooms;
	// 搜索类型
	private int searchType;
	// 当前会议
	private Conference confer;
	// 查询时的会场所在城市
	private List<CityInfo> citys;

	// 是否需要标签
	private boolean isDisplayHeadTab;
	/**
	 * When true, each row hides the address, alias, manager and video views and keeps only the
	 * name and the approval marker.
	 */
	private boolean isOnlyDisplayRoomName;
	/**
	 * When true, selecting a room first clears selectedRooms, so at most one room stays selected.
	 */
	private boolean isCanSelectOnlyOne;

	/**
	 * selectedRooms is kept by reference and changed in place; confer and citys are read only by
	 * the place search.
	 */
	public RoomSearchFrag(boolean isCanSelect,
			List<RoomInfo> selectedRooms, int searchType, Conference confer,
			List<CityInfo> citys,
			boolean isDiaplayHeadTab,
			boolean isOnlyDisplayRoomName,
			boolean isCanSelectOnlyOne) {
		this.isCanSelect = isCanSelect;
		this.selectedRooms = selectedRooms;
		this.searchType = searchType;
		this.confer = confer;
		this.citys = citys;
		this.isDisplayHeadTab = isDiaplayHeadTab;
		this.isOnlyDisplayRoomName = isOnlyDisplayRoomName;
		this.isCanSelectOnlyOne = isCanSelectOnlyOne;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.search_condition_by_info, container, false);

		view.findViewById(R.id.headTab).setVisibility(
				isDisplayHeadTab ? View.VISIBLE : View.GONE);

		view.findViewById(R.id.byName).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						isForRoomName = true;
						updateUpperTab(WHICH_LEFT);
					}
				});
		view.findViewById(R.id.byAlias).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						isForRoomName = false;
						updateUpperTab(WHICH_RIGHT);
					}
				});
		// The cancel button empties the search text, moves focus to the root view and hides the
		// input method.
		view.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 清除
						view.requestFocus();
						((TextView) view.findViewById(R.id.searchText))
						.setText("");

						DeviceTool.getInstance().visibleInputMethod(
								CoreContext.getInstance().getContext(),
								view.findViewById(R.id.searchText), false);
					}
				});
		// Starts on the name tab to match the initial true value of isForRoomName.
		updateUpperTab(0);

		view.requestFocus();

		return view;
	}

	/**
	 * Colors the chosen tab white on titleBg and the other tab titleBg on white; this only changes
	 * looks, while the click handlers set isForRoomName themselves.
	 */
	private void updateUpperTab(int which) {

		int focusId = -1;
		List<Integer> unfocusIds = new ArrayList<Integer>();
		switch (which) {
		case WHICH_LEFT:
			focusId = R.id.byName;
			unfocusIds.add(R.id.byAlias);
			break;
		case WHICH_RIGHT:
			focusId = R.id.byAlias;
			unfocusIds.add(R.id.byName);
			break;
		}

		TextView focusTextView = (TextView) view.findViewById(focusId);
		focusTextView.setTextColor(Color.WHITE);
		focusTextView.setBackgroundColor(CoreContext.getInstance().getContext()
				.getResources().getColor(R.color.titleBg));

		for (int unfocusId : unfocusIds) {
			TextView unfocusView = (TextView) view.findViewById(unfocusId);
			unfocusView.setTextColor(CoreContext.getInstance().getContext()
					.getResources().getColor(R.color.titleBg));
			unfocusView.setBackgroundColor(Color.WHITE);
		}
	}

	/**
	 * 展示查询到的会场列表
	 */
	private void showRooms() {

		if (roomInfos != null) {

			ListView roomsView = (ListView) view.findViewById(R.id.roomList);
			// A new adapter is set on every call, so each search result replaces the whole list.
			roomsView.setAdapter(new BaseAdapter() {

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
					return roomInfos.size();
				}

				// Inflates its own row and caches the child views; it is stored as the row's tag
				// so recycled rows skip the lookups.
				class ViewHolder {

					private View root;
					private TextView name;
					private View isNeedApprove;
					private TextView address;
					private TextView alias;
					private TextView manager;
					private View video;
					private View select;

					public ViewHolder() {
						root = LayoutInflater.from(
								CoreContext.getInstance().getContext())
								.inflate(R.layout.search_room_item, null);
						name = (TextView) root.findViewById(R.id.name);
						isNeedApprove = root.findViewById(R.id.isNeedApprove);
						address = (TextView) root.findViewById(R.id.address);
						alias = (TextView) root.findViewById(R.id.alias);
						manager = (TextView) root.findViewById(R.id.manager);
						video = root.findViewById(R.id.video);
						select = root.findViewById(R.id.select);
						
						// Set once at inflation, which is enough because isOnlyDisplayRoomName is
						// fixed for the fragment's life.
						if( isOnlyDisplayRoomName ) {
							address.setVisibility(View.GONE);
							alias.setVisibility(View.GONE);
							manager.setVisibility(View.GONE);
							video.setVisibility(View.GONE);
						}
					}
				}

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {

					if (convertView == null) {
						ViewHolder holder = new ViewHolder();
						convertView = holder.root;
						convertView.setTag(holder);
					}
					ViewHolder holder = (ViewHolder) convertView.getTag();

					final RoomInfo room = roomInfos.get(position);

					holder.name.setText(room.getRoomName());
					holder.isNeedApprove.setVisibility(room.isNeedApprove() ? View.VISIBLE
							: View.GONE);
					holder.address.setText(room.getAddress());
					holder.alias.setText("会议室短号 : " + room.getAlias());

					String manager = room.getRoomManager();
					// A bracketed manager value is cut to the text between the bracket and the
					// first "/", e.g. "[abc/001]" shows "abc"; other values are shown as they are.
					if (manager.startsWith("["))
						manager = manager.substring(1, manager.indexOf("/"));
					holder.manager.setText("管理员 : " + manager);
					// Room type 1 shows the video marker; INVISIBLE rather than GONE keeps the row
					// layout unchanged.
					holder.video
					.setVisibility(room.getRoomType() == 1 ? View.VISIBLE
							: View.INVISIBLE);

					if (isCanSelect) {

						// Holds a mutable flag because the anonymous click listener can capture
						// only final locals but must toggle the state.
						class IsSelect {
							private boolean isSelect;
						}

						final IsSelect isSelect = new IsSelect();

						// The selected state is recomputed on every bind by matching roomId
						// against selectedRooms, because rows are recycled and selection is
						// compared by id rather than by reference.
						isSelect.isSelect = false;
						for (RoomInfo selectedRoom : selectedRooms) {
							if (selectedRoom.getRoomId().equals(
									room.getRoomId())) {
								isSelect.isSelect = true;
								break;
							}
						}
						holder.select
						.setVisibility(isSelect.isSelect ? View.VISIBLE
								: View.INVISIBLE);

						holder.root.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								// Toggles the flag, then removes the room with the same roomId or
								// adds this room, clearing the list first in single-select mode.
								isSelect.isSelect = !isSelect.isSelect;

								if (!isSelect.isSelect) {
									RoomInfo removeRoom = null;
									for (RoomInfo r : selectedRooms) {
										if (r.getRoomId().equals(
												room.getRoomId())) {
											removeRoom = r;
											break;
										}
									}
									selectedRooms.remove(removeRoom);
								} else {
									if( isCanSelectOnlyOne ) {
										selectedRooms.clear();
									}
									selectedRooms.add(room);
								}

								// Rebinds every row so all check marks are refreshed, which
								// matters when single-select mode removed another room.
								notifyDataSetChanged();
							}
						});
					} else
						holder.select.setVisibility(View.GONE);
					return convertView;
				}
			});
		}

	}

	/**
	 * 开始查询
	 */
	@Override
	public void search() {

		// 清除焦点
		view.requestFocus();

		// 关闭输入法
		DeviceTool.getInstance().visibleInputMethod(
				CoreContext.getInstance().getContext(),
				view.findViewById(R.id.searchText), false);

		// Results are fetched into a new list and shown only after a successful fetch; on
		// failure, nothing is redrawn.
		final List<RoomInfo> fetchedRooms = new ArrayList<RoomInfo>();

		// This search sends the token and only one of roomName or alias, chosen by the active tab.
		if (searchType == SEARCH_TYPE_NAME_ALIAS) {

			RoomSearchIn in = new RoomSearchIn();
			in.token = UserManager.getInstance().getCurrentUser().getToken();

			if (isForRoomName)
				in.roomName = ((TextView) view.findViewById(R.id.searchText))
				.getText().toString();
			else
				in.alias = ((TextView) view.findViewById(R.id.searchText))
				.getText().toString();

			PlaceManager.getInstance().fetchRoomSearch(in, fetchedRooms,
					new OnFetchListener() {

						@Override
						public void onFetchFinish(boolean isSuccess,
								String errorMsg) {
							if (isSuccess) {
								CoreContext.getInstance().getHandler()
								.post(new Runnable() {

									@Override
									public void run() {
										// 展示会场
										roomInfos = fetchedRooms;
										showRooms();
									}
								});
							}
						}
					});
		} else if (searchType == SEARCH_TYPE_PLACE_NAME_ALIAS) {
			RoomListByPlaceIn in = new RoomListByPlaceIn();

			in.token = UserManager.getInstance().getCurrentUser().getToken();

			// confType is 2 for a local conference and 1 otherwise.
			in.confType = confer.isLocal() ? 2 : 1;

			in.startTime = confer.getStartTime();
			// Times lacking seconds get ":00" appended, e.g. "09:30" becomes "09:30:00";
			// "09:30:15" splits into three parts and is left as it is.
			if (in.startTime.split(":").length < 3)
				in.startTime += ":00";
			in.endTime = confer.getEndTime();
			if (in.endTime.split(":").length < 3)
				in.endTime += ":00";
			// The same text is sent as both roomName and alias.
			in.roomName = ((TextView) view.findViewById(R.id.searchText))
					.getText().toString();
			in.alias = in.roomName;

			// 设置城市信息
			Set<String> provinces = new HashSet<String>();
			for (CityInfo city : citys)
				provinces.add(city.getProvinceInfo().getProvinceCode());

			for (String province : provinces)
				in.provinceCode += province + ",";
			if (!StringTool.isNull(in.provinceCode))
				in.provinceCode = in.provinceCode.substring(0,
						in.provinceCode.length() - 1);

			// City codes are joined the same way, but duplicates are kept.
			for (CityInfo city : citys)
				in.cityCode += city.getCityCode() + ",";
			System.out.println("in.city:" + in.cityCode);
			if (!StringTool.isNull(in.cityCode))
				in.cityCode = in.cityCode.substring(0, in.cityCode.length() - 1);
			System.out.println(in.provinceCode);
			PlaceManager.getInstance().fetchRoomListByPlace(in, fetchedRooms,
					false, new OnFetchListener() {

						@Override
						public void onFetchFinish(boolean isSuccess,
								String errorMsg) {
							if (isSuccess)
								CoreContext.getInstance().getHandler()
								.post(new Runnable() {

									@Override
									public void run() {
										roomInfos = fetchedRooms;
										showRooms();
									}
								});
						}
					});
		}
	}
}
