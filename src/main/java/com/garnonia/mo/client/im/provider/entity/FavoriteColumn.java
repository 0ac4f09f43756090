/*
 * Column names and URIs for the favorites table. Favorite implements this interface and uses these
 * names both for its ContentValues and for cursor reads.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.net.Uri;

public interface FavoriteColumn extends MoImContent {
	public static final Uri CONTENT_URI = Uri.parse("content://com.garnonia.mo.client.ims/favorites");
	/**
	 * Favorite.notifyChange signals this URI rather than CONTENT_URI.
	 */
	public static final Uri NOTIFY_CONTENT_URI = Uri.parse("content://com.garnonia.mo.client.ims/favorites_notify");

	public static final String TABLE_NAME = "favorites";
	public static final String ACCOUNT_ID = "_account_id";
	public static final String ORG_CODE = "_org_code";
	public static final String ORG_NAME = "_org_name";
	public static final String PINYIN = "_pinyin";
	public static final String LAST_MODIFICATION = "_last_modification";

}
