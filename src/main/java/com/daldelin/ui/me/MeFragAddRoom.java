/*
 * Screen for adding rooms. It takes the already selected rooms from an Extra passed through
 * FragManager.in and hosts a RoomSearchFrag child fragment holding them. The search button in its
 * title bar is routed to that child.
 */
package com.daldelin.ui.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.daldelin.R;
import com.daldelin.place.RoomInfo;
import com.daldelin.ui.frag.MyFragment;
import com.daldelin.ui.view.location.RoomSearchFrag;

import java.util.List;

@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class MeFragAddRoom extends MyFragment {

	public static class Extra {

		private List<RoomInfo> roomInfos;

		public void setRoomInfos(List<RoomInfo> roomInfos) {
			this.roomInfos = roomInfos;
		}

	}

	private RoomSearchFrag addRoomFrag;

	private List<RoomInfo> selectedRoomInfos;

	@Override
	public void init(Object obj) {
		super.init(obj);
		// The extra must be a non-null Extra. Its list reference is stored as is and later handed
		// to the child fragment.
		Extra extra = (Extra) obj;
		selectedRoomInfos = extra.roomInfos;
	}

	@Override
	protected void checkAndFresh() {
		passCheck();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.me_add_room;
	}

	@Override
	protected void onCreateContent() {
		super.onCreateContent();

		// The child is created only here, after passCheck has run, so addRoomFrag stays null until
		// the content exists. getChildFragmentManager nests it inside this fragment's R.id.rooms.
		addRoomFrag = new RoomSearchFrag(true, selectedRoomInfos, 1, null, null, true, false, false);
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.add(R.id.rooms, addRoomFrag);
		transaction.commit();

	}

	@Override
	public int getTitleLayoutId() {
		return R.layout.title_room_search;
	}

	@Override
	public void onMakeTitle(View view, final Activity activity) {
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("添加会场");

		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});

		// search
		view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search button is served by the child fragment created in onCreateContent.
				addRoomFrag.search();
			}
		});

	}

}
