/*
 * Advert list result that also tracks a loading state.
 */
package com.garnonia.mo.client.net.pojo;

import java.util.LinkedList;

public class AdvertismentResult extends BaseResult {
	public static int STATUAS_LOADING = 0;
	public static int STATUAS_LOADING_SUCCESS = 1;
	public static int STATUAS_LOADING_FAILURE = 2;
	public static int STATUAS_LOADING_FINISH = 3;
	private LinkedList<AdvertData> value;
	/**
	 * Holds one of the STATUAS_LOADING values 0 to 3. An object never given a state reads 0, which
	 * is STATUAS_LOADING.
	 */
	private int statuas;

	public LinkedList<AdvertData> getValue() {
		return value;
	}

	public void setValue(LinkedList<AdvertData> value) {
		this.value = value;
	}

	public int getStatuas() {
		return statuas;
	}

	public void setStatuas(int statuas) {
		this.statuas = statuas;
	}

	@Override
	public String toString() {
		return "AdvertismentResult [value=" + value + ", statuas=" + statuas + "]";
	}

}
