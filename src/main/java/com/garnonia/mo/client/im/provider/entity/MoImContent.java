/*
 * Defines the provider authority, its root content Uri, the _id column name and the Uri, restore,
 * toValues, save and delete contract that stored IM entities implement.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * IM 内容的定义和各个子类要实现的方法
 */
public interface MoImContent {
	
	String AUTHORITIE = "com.garnonia.mo.client.ims";
	
	/**
	 * IM 内容提供者的根Uri
	 */
	Uri IM_CONTENT_URI = Uri.parse("content://" + AUTHORITIE);
	
	long NO_ID = -1;
	
	String ID = "_id";
	
	Uri getUri();
	
	void restore(Cursor cursor);
	
	ContentValues toValues();
	
	void save(Context context);
	
	void delete(Context context);

}
