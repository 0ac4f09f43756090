package com.garnonia.mo.client.fcs.map;

import java.util.ArrayList;
import java.util.Comparator;

public class FCSUiData {
	public static final String TYPE_ZHICHANG = "1";
	public static final String TYPE_JIUDIAN = "2";
	public static final String TYPE_YIKAHUI = "3";
	/**
	 * Sorts by distance in ascending order, with the distance strings parsed as doubles. Values that
	 * fail to parse are placed after all parsed values.
	 */
	public static final Comparator<MapSearchEntity> SORT_BY_DISTANCE = new Comparator<MapSearchEntity>() {
		@Override
		public int compare(MapSearchEntity m1,MapSearchEntity m2){
			return Double.compare(toDistance(m1), toDistance(m2));
		}

		private double toDistance(MapSearchEntity m) {
			try{
				return Double.parseDouble(m.getDistance());
			} catch (Exception e) {
				e.printStackTrace();
				return Double.POSITIVE_INFINITY;
			}
		}
	};
	
	public String type;
	public ArrayList<MapSearchEntity> datas;
}
