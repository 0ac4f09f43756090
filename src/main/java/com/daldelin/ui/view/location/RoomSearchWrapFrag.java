/*
 * Screen that hosts a RoomSearchFrag as a child fragment for adding rooms to a conference, with a
 * title bar whose back button leaves and whose search button runs the child's search. init must
 * receive an Extra before onCreateContent, because the child is built from its selectedRooms,
 * confer and citys. The selectedRooms list is passed on by reference, so selections made in the
 * child show up in the Extra's list.
 */
package com.daldelin.ui.view.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.daldelin.R;
import com.daldelin.confer.Conference;
import com.daldelin.place.CityInfo;
import com.daldelin.place.RoomInfo;
import com.daldelin.ui.frag.MyFragment;

import java.util.ArrayList;
import java.util.List;

public class RoomSearchWrapFrag extends MyFragment {

	private RoomSearchFrag searchRoomFrag;
	private List<RoomInfo> selectedRooms;
	private Conference confer;
	// 查询时的会场所在城市
	private List<CityInfo> citys;

	@Override
	protected void checkAndFresh() {
		super.checkAndFresh();

		// Every refresh ends in passCheck, which here only defers to the base class.
		passCheck();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.book_add_room;
	}

	@Override
	protected void passCheck() {
		super.passCheck();
	}
	
	@Override
	public void init(Object obj) {
		super.init(obj);
		// The argument must be an Extra; any other type fails the cast.
		Extra extra = (Extra)obj;
		
		this.selectedRooms = extra.selectedRooms;
		this.confer = extra.confer;
		this.citys = extra.citys;
	}
	
	@Override
	@SuppressLint("InflateParams")
	protected void onCreateContent() {
		super.onCreateContent();

		// Set up as selectable, using the place search, with no name/alias tabs, name-only rows,
		// and single selection when the conference is local.
		searchRoomFrag = new RoomSearchFrag(true, selectedRooms, RoomSearchFrag.SEARCH_TYPE_PLACE_NAME_ALIAS, confer, citys, false, true, confer.isLocal());
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		transaction.add(R.id.roomContainer, searchRoomFrag);

		transaction.commit();
	}

	@Override
	public int getTitleLayoutId() {
		return R.layout.title_room_search;
	}

	@Override
	public void onMakeTitle(View view, final Activity activity) {

		((TextView) view.findViewById(R.id.title)).setText("添加会场");

		view.findViewById(R.id.back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						activity.onBackPressed();
					}
				});
		view.findViewById(R.id.search).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Relies on onCreateContent having already created searchRoomFrag.
						searchRoomFrag.search();
					}
				});
	}

	public static class Extra {
		private List<RoomInfo> selectedRooms;
		/**
		 * citys starts as an empty list, so a place search adds no city codes unless cities are
		 * set; selectedRooms has no default and must be set before rooms can be selected.
		 */
		private List<CityInfo> citys = new ArrayList<CityInfo>();
		private Conference confer;
		
		public List<RoomInfo> getSelectedRooms() {
			return selectedRooms;
		}
		
		public void setSelectedRooms(List<RoomInfo> selectedRooms) {
			this.selectedRooms = selectedRooms;
		}
		
		public Conference getConfer() {
			return confer;
		}
		
		public void setConfer(Conference confer) {
			this.confer = confer;
		}
		
		public List<CityInfo> getCitys() {
			return citys;
		}
		
		public void setCitys(List<CityInfo> citys) {
			this.citys = citys;
		}
	}
}
