/*
 * Names the table, content URI and column names for stored notifications, so code that reads or
 * writes them shares the same strings. The URI's authority is the one MoMessage.deleteByIds sends
 * its batch to.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.net.Uri;

public interface MoNotificationColum extends MoImContent {

	/**
	 * 数据表名称,相应数据的操作，请注意表名
	 */
	String TABLE_NAME = "mo_notification";

	Uri CONTENT_URI = Uri.parse("content://com.garnonia.mo.client.ims/notify");

	String ACCOUNT_ID = "_account_id";
	
    String SYS_NAME = "_sys_name";
	
	String DEVICE_ID = "_device_id";
	
	int FLAG_UNREAD = 0;
	
	String UNREAD = "_unread";
	
	String UM_ID = "_um_id";
	
	String MSG_ID = "_msg_id";
	
	/**
	 * Unlike the other column names, this one is upper case after the underscore.
	 */
	String APP_ID = "_APP_ID";
	
	/** 
	 * source indicates where the notification comes from
	 */
	String SOURCE = "_source";
	
	/**
	 * source id, for example group jid 
	 */
	String SOURCE_ID = "_source_id"; 
	
	/**
	 * notification body text
	 */
	String MSG_BODY  = "_msg_body";
	
	/**
	 * reserved mid for push notification 
	 */
	String MID = "_mid";
	
	String SUBJECT = "_subject";
	
	String STATE = "_state";
	
	String UNREAD_FLAG = "_unread_flag";
	
	/**
	 * 未读数量,用于界面显示用
	 */
	String MSG_COUNT = "_msg_count";
	
	String MSG_TYPE = "_msg_type";
	
	String TITLE = "_title";
	
	String SUBHEAD = "_subhead";
	
	String CONTENT_URL = "_content_url";
	
	String IMG_URL = "_img_url";
	
	String PAGE_URL = "_page_url";
	
	String SEND_DATE = "_send_date";
	
	String FLOW_ID = "_flow_id";
	
	String TASK_FLOW_ID = "_task_flow_id";
	
	String TASK_ID = "_task_id";
	
	String SECOND_TITLE = "_second_title";
	
	String TASK_SORT_ID = "_task_sort_id";
}
