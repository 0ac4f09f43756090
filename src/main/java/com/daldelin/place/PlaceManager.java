/*
 * Singleton that wraps NetControl requests for places, rooms, mobile terminals, series and city
 * search. It keeps the province/city tree and the series list in memory, and reports every
 * completion through OnFetchListener. Most fetches add their results to a list the caller
 * supplies, so the caller reads the data from its own list after the callback. Rooms are cached
 * per city through getCity, which searches the tree. They are cached only if getPlaceList has
 * already loaded a tree that contains the requested city.
 */
package com.daldelin.place;

import com.daldelin.net.NetControl;
import com.daldelin.net.bean.MobileTermListIn;
import com.daldelin.net.bean.MobileTermListOut;
import com.daldelin.net.bean.PlaceListIn;
import com.daldelin.net.bean.PlaceListOut;
import com.daldelin.net.bean.RoomListByPlaceIn;
import com.daldelin.net.bean.RoomListByPlaceOut;
import com.daldelin.net.bean.RoomSearchIn;
import com.daldelin.net.bean.RoomSearchOut;
import com.daldelin.net.bean.SearchCityIn;
import com.daldelin.net.bean.SearchCityOut;
import com.daldelin.net.bean.SeriesListIn;
import com.daldelin.net.bean.SeriesListOut;
import com.daldelin.net.fetch.OnFetchListener;
import com.daldelin.user.UserManager;
import com.ql.tool.ReflectTool;

import java.util.List;

public class PlaceManager {
	private PlaceManager() {
	}

	/**
	 * Built eagerly when the class loads, so getInstance never returns null.
	 */
	private static PlaceManager instance = new PlaceManager();

	public static PlaceManager getInstance() {
		return instance;
	}

	/**
	 * Province tree from the last placeList response. A null value means the tree is not loaded
	 * yet or the response had no list, and getPlaceList fetches again in either case.
	 */
	private List<ProvinceInfo> provinceInfos;
	private List<Series> seriesList;

	public List<ProvinceInfo> getProvinceInfos() {
		return provinceInfos;
	}

	public void setProvinceInfos(List<ProvinceInfo> provinceInfos) {
		this.provinceInfos = provinceInfos;
	}

	/**
	 * Hands over the cached tree at once, or fetches it first and then calls the listener. On
	 * failure the listener still runs and gets whatever provinceInfos holds, which may be null.
	 */
	public void getPlaceList(final OnGetPlaceListListener listener) {
		if (provinceInfos == null) {
			PlaceListIn in = new PlaceListIn();
			in.token = UserManager.getInstance().getCurrentUser().getToken();
			fetchPlaceList(in, new OnFetchListener() {

				@Override
				public void onFetchFinish(boolean isSuccess, String errorMsg) {
					listener.onGetPlaceList(provinceInfos);
				}
			});
		} else
			listener.onGetPlaceList(provinceInfos);
	}

	private void fetchPlaceList(PlaceListIn in, final OnFetchListener listener) {
		NetControl.getInstance().request("placeList", in, PlaceListOut.class, new NetControl.OnRequestListener<PlaceListOut>() {

			@Override
			public void onSuccess(PlaceListOut t) {
				// Replaces the cached tree. A null provinceList leaves it null, so the next call
				// tries again.
				provinceInfos = t != null ? t.provinceList : null;
				// Links each city to its province so a CityInfo can reach its parent. Provinces
				// whose city list is null are skipped.
				if (provinceInfos != null)
				for (ProvinceInfo provinceInfo : provinceInfos) {
					if (provinceInfo.getCityList() != null)
					for (CityInfo cityInfo : provinceInfo.getCityList()) {
						cityInfo.setProvinceInfo(provinceInfo);
					}
				}
				if (listener != null)
					listener.onFetchFinish(true, null);
			}

			@Override
			public void onFail(String msg) {
				if (listener != null)
					listener.onFetchFinish(false, msg);
			}
		});
	}

	/**
	 * Linear scan over every province. The break leaves only the inner loop, so a code found in
	 * two provinces resolves to the later one. Returns null if the tree is not loaded or no code
	 * matches.
	 */
	private CityInfo getCity(String cityCode) {
		CityInfo city = null;
		if (provinceInfos != null) {
			for (ProvinceInfo provinceInfo : provinceInfos) {
				if (provinceInfo.getCityList() != null)
				for (CityInfo cityInfo : provinceInfo.getCityList()) {
					if (cityInfo.getCityCode().equals(cityCode)) {
						city = cityInfo;
						break;
					}
				}
			}
		}
		return city;
	}

	/**
	 * Adds the returned rooms to roomInfos and, unless isWildSearch is set, also to the matching
	 * city's cached rooms. Neither list is cleared first, so earlier entries stay. On failure both
	 * lists are left unchanged.
	 */
	public void fetchRoomListByPlace(final RoomListByPlaceIn in, final List<RoomInfo> roomInfos,
			final boolean isWildSearch, final OnFetchListener listener) {
		NetControl.getInstance().request("roomListByPlace", in, RoomListByPlaceOut.class,
				new NetControl.OnRequestListener<RoomListByPlaceOut>() {

					@Override
					public void onSuccess(RoomListByPlaceOut t) {
						if (!isWildSearch && t != null && t.roomList != null) {
							// 只缓存普通查询情况下的房间列表
							CityInfo city = getCity(in.cityCode);
							if (city != null) {
								city.getRoomInfos().addAll(t.roomList);
							}
						}
						// 加入到参数roomInfos中，通知外层（如搜索界面）获取数据
						if (t != null && t.roomList != null)
							roomInfos.addAll(t.roomList);
						if (listener != null)
							listener.onFetchFinish(true, null);
					}

					@Override
					public void onFail(String msg) {
						if (listener != null)
							listener.onFetchFinish(false, msg);
					}
				});
	}

	/**
	 * Adds the returned terminals to mobiles. Success is reported even when the response carries
	 * no list.
	 */
	public void fetchMobileTermList(MobileTermListIn in, final List<RoomInfo> mobiles, final OnFetchListener listener) {
		NetControl.getInstance().request("mobileTermList", in, MobileTermListOut.class,
				new NetControl.OnRequestListener<MobileTermListOut>() {

					@Override
					public void onSuccess(MobileTermListOut t) {
						if (t != null && t.getMobileTermList() != null) {
							mobiles.addAll(t.getMobileTermList());
						}
						if (listener != null)
							listener.onFetchFinish(true, null);
					}

					@Override
					public void onFail(String msg) {
						if (listener != null)
							listener.onFetchFinish(false, msg);
					}
				});
	}

	/**
	 * Adds search hits to roomInfos and leaves the per-city cache alone.
	 */
	public void fetchRoomSearch(RoomSearchIn in, final List<RoomInfo> roomInfos, final OnFetchListener listener) {
		NetControl.getInstance().request("roomSearch", in, RoomSearchOut.class, new NetControl.OnRequestListener<RoomSearchOut>() {

			@Override
			public void onSuccess(RoomSearchOut t) {
				if (t != null && t.roomList != null)
					roomInfos.addAll(t.roomList);
				if (listener != null)
					listener.onFetchFinish(true, null);
			}

			@Override
			public void onFail(String msg) {
				if (listener != null)
					listener.onFetchFinish(false, msg);
			}
		});
	}

	public List<Series> getSeriesList() {
		return seriesList;
	}

	/**
	 * Replaces the cached series list. A response whose seriesList is null clears the cache, while
	 * a null response keeps the old value.
	 */
	public void fetchSeriesList(SeriesListIn in, final OnFetchListener listener) {
		NetControl.getInstance().request("seriesList", in, SeriesListOut.class, new NetControl.OnRequestListener<SeriesListOut>() {

			@Override
			public void onSuccess(SeriesListOut t) {
				if (t != null)
					seriesList = t.seriesList;
				if (listener != null)
					listener.onFetchFinish(true, null);
			}

			@Override
			public void onFail(String msg) {
				if (listener != null)
					listener.onFetchFinish(false, msg);
			}
		});
	}

	public void fetchSearchCity(SearchCityIn in, final SearchCityOut searchCityOut, final OnFetchListener listener) {
		NetControl.getInstance().request("searchcity", in, SearchCityOut.class, new NetControl.OnRequestListener<SearchCityOut>() {

			@Override
			public void onSuccess(SearchCityOut t) {
				//searchCityOut的引用被持有，不能赋值
				ReflectTool.instance.lightCopy(searchCityOut, t);
				if (listener != null) {
					listener.onFetchFinish(true, null);
				}
			}

			@Override
			public void onFail(String msg) {
				if (listener != null)
					listener.onFetchFinish(false, msg);
			}
		});
	}

	/**
	 * Receives the cached province list, which is null if the fetch failed or returned no list.
	 */
	public interface OnGetPlaceListListener {
		void onGetPlaceList(List<ProvinceInfo> provinceInfos);
	}
}
