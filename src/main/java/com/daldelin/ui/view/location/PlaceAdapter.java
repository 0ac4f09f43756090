/*
 * Supplies the text of a list of Placeable items to a wheel picker, one row per item, using the
 * wheelcity_country_layout row whose wheelcity_country_name view receives each item's getText().
 * RoomPlaceDialoger builds one adapter for the provinces and a new one for the cities each time
 * the province changes.
 */
package com.daldelin.ui.view.location;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.gghl.view.wheelcity.adapters.AbstractWheelTextAdapter;
import com.daldelin.R;
import com.daldelin.place.Placeable;

import java.util.List;

class PlaceAdapter extends AbstractWheelTextAdapter {

	private List<Placeable> places;

	final RoomPlaceDialoger dialoger;
	
	protected PlaceAdapter(RoomPlaceDialoger dialoger, Context context, List placeables) {
		super(context, R.layout.wheelcity_country_layout, 0);
		this.dialoger = dialoger;
		
		setItemTextResource(R.id.wheelcity_country_name);
		this.places = placeables;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		return view;
	}

	@Override
	public int getItemsCount() {
		return places.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		return places.get(index).getText();
	}

}
