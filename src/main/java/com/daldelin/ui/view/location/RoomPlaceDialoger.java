/*
 * Lets the user pick a province and a city for a new candidate meeting place, then adds it to a
 * conference. addLocation asks PlaceManager for the province list and, only when that list is
 * non-empty, posts showPlaceDialog through the CoreContext handler. Building the dialog content
 * creates a fresh MeetingPlace in candPlace and two wheels whose change listeners keep its
 * province and city in step with the selection. The confirm button hands candPlace to
 * conference.addCandPlace, whose callback updates addPlaceView and forwards the new list to the
 * listener given to the constructor.
 */
package com.daldelin.ui.view.location;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.LayoutInflater;
import android.view.View;

import com.gghl.view.wheelcity.OnWheelChangedListener;
import com.gghl.view.wheelcity.WheelView;
import com.daldelin.R;
import com.daldelin.confer.Conference;
import com.daldelin.confer.Conference.MeetingPlace;
import com.daldelin.confer.Conference.OnModifyCandPlaceListener;
import com.daldelin.context.CoreContext;
import com.daldelin.place.CityInfo;
import com.daldelin.place.PlaceManager;
import com.daldelin.place.PlaceManager.OnGetPlaceListListener;
import com.daldelin.place.Placeable;
import com.daldelin.place.ProvinceInfo;
import com.ql.tool.ViewTool;

import java.util.ArrayList;
import java.util.List;

public class RoomPlaceDialoger {

	private Conference conference;
	private OnModifyCandPlaceListener onModifyCandPlaceListener;
	/**
	 * Replaced by a new MeetingPlace each time the dialog content is built and written by both
	 * wheel listeners; the confirm button submits whatever it holds at that moment.
	 */
	private MeetingPlace candPlace;
	private View addPlaceView;

	public RoomPlaceDialoger(Conference conference,
			OnModifyCandPlaceListener onModifyCandPlaceListener,
			View addPlaceView) {
		this.conference = conference;
		this.onModifyCandPlaceListener = onModifyCandPlaceListener;
		this.addPlaceView = addPlaceView;
	}

	public void addLocation() {
		PlaceManager.getInstance().getPlaceList(
				new OnGetPlaceListListener() {

					@Override
					public void onGetPlaceList(
							List<ProvinceInfo> provinceInfos) {
						// A null or empty result shows no dialog at all, so the province wheel is
						// never built on an empty list.
						if (provinceInfos != null && !provinceInfos.isEmpty())
							CoreContext.getInstance().getHandler()
							.post(new Runnable() {

								@Override
								public void run() {
									// 显示弹框
									showPlaceDialog();
								}
							});
					}
				});
	}

	private void showPlaceDialog() {

		// Built before the dialog, so candPlace already holds the first province and its first
		// city if the user confirms without scrolling.
		final View view = getPlaceDialogContent();

		Builder builder = new AlertDialog.Builder(CoreContext.getInstance()
				.getActivity()).setTitle("选择城市").setView(view)
				.setNegativeButton("取消", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setPositiveButton("确定", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// 添加会场
						conference.addCandPlace(candPlace,
								new OnModifyCandPlaceListener() {

							// For a local conference the add button stays enabled only while the
							// returned list is empty, so one added place disables it; for other
							// conferences it stays enabled.
							@Override
							public void onModifyCandPlace(
									List<MeetingPlace> candPlaces) {
								// 本地会议已有会场时不允许继续添加
								addPlaceView
								.setEnabled(candPlaces.isEmpty()
										|| !conference.isLocal());
								// The constructor's listener is optional; when it is null only the
								// forwarding is skipped.
								if (onModifyCandPlaceListener != null)
									onModifyCandPlaceListener
									.onModifyCandPlace(candPlaces);
							}
						});
					}
				});
		AlertDialog dialog = builder.create();
		ViewTool.getInstance().animateDialog(dialog, R.style.dialogInOutStyle);
		dialog.show();
	}

	@SuppressLint("InflateParams")
	private View getPlaceDialogContent() {

		// 初始化创建一个候选会场
		candPlace = new MeetingPlace();

		View view = LayoutInflater.from(
				CoreContext.getInstance().getContext()).inflate(
						R.layout.wheelcity_cities_layout, null);

		final View contentView = view;

		// 隐藏第三个选择框
		view.findViewById(R.id.wheelcity_ccity).setVisibility(View.GONE);

		// 省份选择框
		WheelView countryWheel = (WheelView) view
				.findViewById(R.id.wheelcity_country);
		countryWheel.setVisibleItems(3);

		// Copied into a List<Placeable> so the same adapter type serves provinces and cities; the
		// listener casts back to ProvinceInfo by index.
		final List<Placeable> provinces = new ArrayList<Placeable>();
		for (ProvinceInfo provinceInfo : PlaceManager.getInstance()
				.getProvinceInfos())
			provinces.add(provinceInfo);

		PlaceAdapter countryAdapter = new PlaceAdapter(this, CoreContext
				.getInstance().getContext(), provinces);
		countryWheel.setViewAdapter(countryAdapter);

		final OnWheelChangedListener countryChange = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// 修改省信息
				candPlace.setProvinceInfo((ProvinceInfo) provinces.get(newValue));
				// Choosing a province resets the city to its first entry, so every province is
				// expected to have at least one city.
				candPlace.setCityInfo(candPlace.getProvinceInfo()
						.getCityList().get(0));

				System.out.println(candPlace.getProvinceInfo()
						.getProvinceName()
						+ "-"
						+ candPlace.getCityInfo().getCityName());

				// Rebuilds the city wheel for the new province and moves it to index 0, matching
				// the city just stored.
				updateCity();
			}

			private void updateCity() {

				// 修改城市
				final List<Placeable> citys = new ArrayList<Placeable>();
				for (CityInfo cityInfo : candPlace.getProvinceInfo()
						.getCityList())
					citys.add(cityInfo);
				// Found through contentView, the final copy of the inflated view, because this
				// runs inside the inner listener class.
				WheelView cityWheel = (WheelView) contentView
						.findViewById(R.id.wheelcity_city);

				PlaceAdapter cityAdapter = new PlaceAdapter(RoomPlaceDialoger.this,
						CoreContext.getInstance().getContext(), citys);
				cityWheel.setViewAdapter(cityAdapter);
				cityWheel.setVisibleItems(3);
				cityWheel.setCurrentItem(0);
			}
		};
		countryWheel.addChangingListener(countryChange);
		// Called once by hand with newValue 0, and with the unused wheel argument set to null, so
		// that candPlace starts with the first province and its first city and the city wheel is
		// filled before the dialog shows.
		countryChange.onChanged(null, -1, 0);

		WheelView cityWheel = (WheelView) view
				.findViewById(R.id.wheelcity_city);
		// The city index is resolved against the province currently in candPlace, which is the
		// province updateCity built the adapter for; e.g. index 2 picks that province's third
		// city.
		cityWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				System.out.println("change city!!!!!!!" + newValue);

				// 设置城市信息
				candPlace.setCityInfo(candPlace.getProvinceInfo()
						.getCityList().get(newValue));

				System.out.println(candPlace.getProvinceInfo()
						.getProvinceName()
						+ "-"
						+ candPlace.getCityInfo().getCityName());
			}
		});

		return view;
	}
}
