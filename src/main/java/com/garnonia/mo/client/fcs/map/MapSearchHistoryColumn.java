/*
 * Names the history table, its content URI under the provider authority, and the column keys that
 * MapSearchHistory reads and writes.
 */
package com.garnonia.mo.client.fcs.map;

import android.net.Uri;

import com.garnonia.mo.client.im.provider.entity.MoImContent;

public interface MapSearchHistoryColumn extends MoImContent {
	
	String TABLE_NAME = "map_search_historys";
	
	Uri CONTENT_URI = Uri.parse("content://com.garnonia.mo.client.ims/" + TABLE_NAME);
	
	String ACCOUNT_ID = "_account_id";
	
	String CONTENT = "_content";
	
	String LAST_MODIFICATION = "_last_modification";
	
}
