package com.garnonia.mo.client.fcs.map;

import java.util.ArrayList;
import java.util.Comparator;

public class FCSUiData {
	public static final String TYPE_ZHICHANG = "1";
	public static final String TYPE_JIUDIAN = "2";
	public static final String TYPE_YIKAHUI = "3";
	/**
	 * Sorts by distance in ascending order, with the distance strings parsed as doubles. If either
	 * value fails to parse, m1 is placed before m2.
	 */
	public static final Comparator<MapSearchEntity> SORT_BY_DISTANCE = new Comparator<MapSearchEntity>() {
		@Override
		public int compare(MapSearchEntity m1,MapSearchEntity m2){
			int result = -1;
			try{
				Double di1 = Double.parseDouble(m1.getDistance());
				Double di2 = Double.parseDouble(m2.getDistance());
				result = di1.compareTo(di2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	};
	
	public String type;
	public ArrayList<MapSearchEntity> datas;
}
