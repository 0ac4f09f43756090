/*
 * Lets the user pick meeting rooms for a conference by browsing its candidate cities as an
 * expandable list. init reads an Extra; makeCitys turns each candidate place into a folded city
 * row, and makeCityOrRooms flattens the cities, plus the rooms of unfolded ones, into cityOrRooms,
 * which the adapter draws. Tapping a city toggles it and fetches its rooms when none are cached;
 * tapping a room toggles it in selectedRooms. That list belongs to the caller and is also handed
 * to the room search fragment. Changes to candidate places made through the dialog rebuild every
 * city row.
 */
package com.daldelin.ui.view.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldelin.R;
import com.daldelin.confer.Conference;
import com.daldelin.confer.Conference.MeetingPlace;
import com.daldelin.confer.Conference.OnModifyCandPlaceListener;
import com.daldelin.context.CoreContext;
import com.daldelin.net.bean.RoomListByPlaceIn;
import com.daldelin.net.fetch.OnFetchListener;
import com.daldelin.place.CityInfo;
import com.daldelin.place.PlaceManager;
import com.daldelin.place.RoomInfo;
import com.daldelin.ui.frag.FragManager;
import com.daldelin.ui.frag.MyFragment;
import com.daldelin.ui.view.title.TitleMaker;
import com.daldelin.user.User;
import com.daldelin.user.UserManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class CityRoomFrag extends MyFragment {
	private TitleMaker titleMaker;
	private Conference conference;
	private RoomPlaceDialoger roomPlaceDialoger;
	/**
	 * Edited in place and never copied, so the caller sees every change, and the same list object
	 * is passed to RoomSearchWrapFrag.
	 */
	private List<RoomInfo> selectedRooms;
	/**
	 * Passed unchanged to FragManager.in when opening the search fragment.
	 */
	private int control;
	
	/**
	 * One row of the flattened list: a city when cityInfo is set, otherwise a room held in
	 * roomInfo. A city keeps its room rows in rooms, so folding and unfolding again reuses the
	 * same objects.
	 */
	private class CityOrRoom {
		private CityInfo cityInfo;
		private RoomInfo roomInfo;
		private boolean isCityUnfold;
		private List<CityOrRoom> rooms = new ArrayList<CityRoomFrag.CityOrRoom>();
		
		public boolean isCity() {
			return cityInfo != null;
		}
	}
	
	private List<CityOrRoom> cityOrRooms = new ArrayList<CityOrRoom>();
	private List<CityOrRoom> citys = new ArrayList<CityRoomFrag.CityOrRoom>();
	/**
	 * Rebuilding the cities creates fresh row objects, so after a change in candidate places every
	 * city is folded and its cached rooms are dropped.
	 */
	private Conference.OnModifyCandPlaceListener onModifyCandPlaceListener = new OnModifyCandPlaceListener() {
		@Override
		public void onModifyCandPlace(List<MeetingPlace> candPlaces) {
			makeCitys();
			refreshCityOrRoomsView();
		}
	};
	
	@Override
	protected int getLayoutId() {
		return R.layout.city_room;
	}
	
	@Override
	protected void checkAndFresh() {
		super.checkAndFresh();
		passCheck();
	}
	
	@Override
	public void init(Object obj) {
		System.out.println("init method called!!!!!!!!");
		super.init(obj);
		// obj must be an Extra; any other type throws ClassCastException.
		Extra extra = (Extra) obj;
		conference = extra.conference;
		titleMaker = extra.titleMaker;
		selectedRooms = extra.selectedRooms;
		control = extra.control;
		makeCitys();
	}

	/**
	 * Makes one folded city row for each candidate place. Each city's room list is cleared, which
	 * makes the first tap on that city fetch its rooms again.
	 */
	private void makeCitys() {
		citys.clear();
		List<MeetingPlace> candPlaces = conference.getCandPlaces();
		for (MeetingPlace canPlace : candPlaces) {
			CityOrRoom city = new CityOrRoom();
			citys.add(city);
			CityInfo cityInfo = canPlace.getCityInfo();
			cityInfo.getRoomInfos().clear();
			city.cityInfo = cityInfo;
		}
		makeCityOrRooms();
	}
	
	/**
	 * Puts every city in order, each followed by its room rows when unfolded. For example, A
	 * unfolded with two rooms and B folded give A, room, room, B. Room rows for a city are built
	 * only when its rooms list is empty; if the city's room infos are still empty at that point,
	 * they are built on a later call.
	 */
	private void makeCityOrRooms() {
		cityOrRooms.clear();
		for (CityOrRoom city : citys) {
			cityOrRooms.add(city);
			if (city.isCityUnfold) {
				if (city.rooms.isEmpty()) {
					for (RoomInfo roomInfo : city.cityInfo.getRoomInfos()) {
						CityOrRoom room = new CityOrRoom();
						city.rooms.add(room);
						room.roomInfo = roomInfo;
					}
				}
				for (CityOrRoom room : city.rooms) {
					cityOrRooms.add(room);
				}
			}
		}
	}
	
	@Override
	protected void onCreateContent() {

		roomPlaceDialoger = new RoomPlaceDialoger(conference, onModifyCandPlaceListener, view.findViewById(R.id.addRoom));

		view.findViewById(R.id.addRoom).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For a local conference, adding is blocked once any candidate place exists; other
				// conferences can keep adding places.
				if (!conference.getCandPlaces().isEmpty() && conference.isLocal()) {
					return;
				}
				roomPlaceDialoger.addLocation();
			}
		});
		
		view.findViewById(R.id.search).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Search needs at least one city. It receives every candidate city, the conference
				// and the shared selection list.
				if (citys.isEmpty()) {
					return;
				}
				RoomSearchWrapFrag.Extra extra = new RoomSearchWrapFrag.Extra();
				for (CityOrRoom city : citys) {
					extra.getCitys().add(city.cityInfo);
				}
				extra.setConfer(conference);
				extra.setSelectedRooms(selectedRooms);
				FragManager.getInstance().in(RoomSearchWrapFrag.class, control, extra, R.id.content, null, true);
			}
		});
		TextView searchHint = (TextView) view.findViewById(R.id.searchHint);
		searchHint.setText("请输入会议室名称或短号");
		
		ListView cityOrRoomsView = (ListView) view.findViewById(R.id.cityOrRooms);
		cityOrRoomsView.setAdapter(new BaseAdapter() {
			
			@SuppressLint("SimpleDateFormat")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				// A new holder is made only when there is no view to recycle; the tag carries the
				// holder back on later reuse.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = viewHolder.root;
					convertView.setTag(viewHolder);
				}
				viewHolder = (ViewHolder) convertView.getTag();
				final CityOrRoom cityOrRoom = cityOrRooms.get(position);
				// Recycled views may have been either kind of row, so these views are hidden first
				// and then shown again for the current kind.
				viewHolder.unfolder.setVisibility(View.GONE);
				viewHolder.isNeedApprove.setVisibility(View.GONE);
				viewHolder.select.setVisibility(View.GONE);
				if (!cityOrRoom.isCity()) {
					
					final RoomInfo roomInfo = cityOrRoom.roomInfo;
					viewHolder.isRoom.setVisibility(View.VISIBLE);
					viewHolder.divider.setVisibility(View.GONE);
					viewHolder.text.setText(roomInfo.getRoomName());
					viewHolder.isNeedApprove.setVisibility(roomInfo.isNeedApprove() ? View.VISIBLE : View.INVISIBLE);
					
					System.out.println("roomname:" + cityOrRoom.roomInfo.getRoomName());
					System.out.println(cityOrRoom.roomInfo);
					System.out.println(selectedRooms.contains(cityOrRoom.roomInfo));
					if (!selectedRooms.isEmpty()) {
						System.out.println(selectedRooms.get(0));
					}
					System.out.println("-----");
					
					// Selection is matched by room id, because selectedRooms may hold a different
					// RoomInfo object for the same room.
					boolean isSelect = false;
					for (RoomInfo room : selectedRooms) {
						if (room.getRoomId().equals(cityOrRoom.roomInfo.getRoomId())) {
							isSelect = true;
							break;
						}
					}
					// replace a selected room with the same id by this instance
					if (isSelect && !selectedRooms.contains(cityOrRoom.roomInfo)) {
						// After this swap, contains() and remove() in the click handler find this
						// row's own instance, so toggling the room works.
						for (int i = 0; i < selectedRooms.size(); i++) {
							if (selectedRooms.get(i).getRoomId().equals(cityOrRoom.roomInfo.getRoomId())) {
								selectedRooms.set(i, cityOrRoom.roomInfo);
								break;
							}
						}
					}
					viewHolder.select.setVisibility(isSelect ? View.VISIBLE : View.GONE);
					
					viewHolder.root.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							final boolean isSelectBefore = selectedRooms.contains(cityOrRoom.roomInfo);
							// A local conference allows one room at most: the list is cleared
							// first, so tapping another room replaces the old choice, and tapping
							// the selected room leaves nothing selected.
							if (conference.isLocal()) {
								selectedRooms.clear();
							}
							final boolean isSelectAfter = !isSelectBefore;
							if (isSelectAfter) {
								selectedRooms.add(cityOrRoom.roomInfo);
							} else {
								selectedRooms.remove(cityOrRoom.roomInfo);
							}
							// Redraws the rows so the check marks follow the new selection.
							notifyDataSetChanged();
						}
					});
					
					return convertView;
				}
				final CityInfo cityInfo = cityOrRoom.cityInfo;
				viewHolder.isRoom.setVisibility(View.GONE);
				viewHolder.divider.setVisibility(View.VISIBLE);
				viewHolder.text.setText(cityInfo.getCityName());
				viewHolder.unfolder.setVisibility(View.VISIBLE);
				viewHolder.unfolder.setImageResource(cityOrRoom.isCityUnfold ? R.drawable.fold : R.drawable.unfold);
				viewHolder.root.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The fold state flips before any fetch, and the rows are rebuilt once the
						// fetch ends.
						cityOrRoom.isCityUnfold = !cityOrRoom.isCityUnfold;
						// Rooms are fetched only when none are cached. makeCitys clears them, so
						// this branch runs on the first tap, and also when folding if the fetch
						// brought nothing.
						if (cityInfo.getRoomInfos().isEmpty()) {
							RoomListByPlaceIn in = new RoomListByPlaceIn();
							User user = UserManager.getInstance().getCurrentUser();
							in.token = user.getToken();
							// 2 is sent for a local conference and 1 for any other.
							in.confType = conference.isLocal() ? 2 : 1;
							in.startTime = conference.getStartTime();
							// Adds seconds when the time has fewer than three colon-separated
							// parts: a value ending in 09:30 splits into two parts and becomes
							// 09:30:00.
							if (in.startTime.split(":").length < 3) {
								in.startTime = in.startTime + ":00";
							}
							in.endTime = conference.getEndTime();
							if (in.endTime.split(":").length < 3) {
								in.endTime = in.endTime + ":00";
							}
							in.provinceCode = cityInfo.getProvinceInfo().getProvinceCode();
							in.cityCode = cityInfo.getCityCode();
							PlaceManager.getInstance().fetchRoomListByPlace(in, new ArrayList<RoomInfo>(), false, new OnFetchListener() {
								
								@Override
								public void onFetchFinish(boolean isSuccess, String errorMsg) {
									// Rows are rebuilt whether or not the fetch succeeded, on the
									// UI thread through the core handler, with the adapter notification.
									CoreContext.getInstance().getHandler().post(new Runnable() {
										@Override
										public void run() {
											makeCityOrRooms();
											notifyDataSetChanged();
										}
									});
								}
							});
						} else {
							// Rooms are already cached, so the rows are rebuilt at once without a
							// fetch.
							makeCityOrRooms();
							notifyDataSetChanged();
						}
					}
				});
				return convertView;
			}
			
			@Override
			public long getItemId(int position) {
				// The adapter reads rows straight from cityOrRooms, so the id and item lookups
				// return fixed values.
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				return null;
			}
			
			@Override
			public int getCount() {
				// The count follows the flattened list, so cityOrRooms must be rebuilt before
				// notifying whenever rows change.
				return cityOrRooms.size();
			}

			class ViewHolder {
				private View root;
				private View isRoom;
				private View isNeedApprove;
				private TextView text;
				private ImageView unfolder;
				private View select;
				private View divider;
				
				public ViewHolder() {
					root = inflater.inflate(R.layout.city_or_room_select_item, null);
					isRoom = root.findViewById(R.id.isRoom);
					isNeedApprove = root.findViewById(R.id.isNeedApprove);
					text = (TextView) root.findViewById(R.id.text);
					unfolder = (ImageView) root.findViewById(R.id.unfolder);
					select = root.findViewById(R.id.select);
					divider = root.findViewById(R.id.divider);
				}
			}
			
		});
	}
	
	@Override
	protected void inResume() {
		super.inResume();
		System.out.println("selectedroom size:" + selectedRooms.size() + "!!!!!!");
		// Redraws on resume so the check marks match the current contents of selectedRooms.
		refreshCityOrRoomsView();
	}
	
	/**
	 * Only notifies the adapter and does not rebuild cityOrRooms, so row changes must first go
	 * through makeCitys or makeCityOrRooms.
	 */
	private void refreshCityOrRoomsView() {
		ListView cityOrRoomsView = (ListView) view.findViewById(R.id.cityOrRooms);
		((BaseAdapter) cityOrRoomsView.getAdapter()).notifyDataSetChanged();
	}
	
	/**
	 * Arguments for init. selectedRooms is kept by reference, so the fragment edits the caller's
	 * own list.
	 */
	public static class Extra {
		private Conference conference;
		private TitleMaker titleMaker;
		private int control;
		private List<RoomInfo> selectedRooms;

		public Conference getConference() {
			return conference;
		}
		
		public void setConference(Conference conference) {
			this.conference = conference;
		}
		public TitleMaker getTitleMaker() {
			return titleMaker;
		}
		public void setTitleMaker(TitleMaker titleMaker) {
			this.titleMaker = titleMaker;
		}

		public int getControl() {
			return control;
		}

		public void setControl(int control) {
			this.control = control;
		}

		public void setSelectedRooms(List<RoomInfo> selectedRooms) {
			this.selectedRooms = selectedRooms;
		}

		public List<RoomInfo> getSelectedRooms() {
			return selectedRooms;
		}
	}

	@Override
	public int getTitleLayoutId() {
		// Without a title maker this returns -1, and onMakeTitle does nothing.
		return titleMaker != null ? titleMaker.getTitleLayoutId() : -1;
	}

	@Override
	public void onMakeTitle(View view, Activity activity) {
		if (titleMaker != null) {
			titleMaker.onMakeTitle(view, activity);
		}
	}
}
