/*
 * Declares constants for a friends table: its name, its content URI and its column names, in
 * addition to those it inherits from MoImContent.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.net.Uri;

public interface MoFriendColum extends MoImContent{
	
	String TABLE_NAME = "mofriends";

    Uri CONTENT_URI = Uri.parse("content://com.garnonia.mo.client.ims/mo_firend");
	
	/**
	 * 帐号id
	 */
	String ACCOUNT_ID = "_account_id";
	/**
	 * 拼写
	 */
	String PINYIN = "_pinyin";

	String SUR_NAME = "_sur_name";
	
	/**
	 * 你的朋友号码
	 */
	String FRIEND_UM = "_friend_um";
	/**
	 * 自己的UM 
	 */
	String HOST_UM = "_host_um";
	/**
	 * 是否是im用户
	 */
	String IS_IM = "_is_im";
	
	/**
	 * 机构名称
	 */
	String BORROW_ORG = "_borrow_org";

}
