/*
 * Column names and URIs for the per-account settings table, covering navigation visibility and
 * order, notification display, and the per-channel push switches.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.net.Uri;

public interface AccountSettingColumn extends MoImContent {
	public static final Uri CONTENT_URI = Uri.parse("content://com.garnonia.mo.client.ims/account_setting");
	/**
	 * Kept apart from CONTENT_URI, so observers of navigation-order changes and of setting rows
	 * register on different URIs.
	 */
	public static final Uri NOTIFY_NAVIGATION_SORT_URI = Uri.parse("content://com.garnonia.mo.client.ims/notify_navigation_sort");
	public static final String TABLE_NAME = "account_settings";

	public static final String ACCOUNT_ID = "_account_id";

	public static final String NAVIGATION_HIDEN = "_navigation_hiden";

	public static final String NAVIGATION_SORT = "_navigation_sort";

	public static final String NOTIFY_SHOW_CONTENT = "_notify_show";

	public static final String NOTIFY_SHOW = "_notify_receive";
	
	/**
	 * The column name strings differ from the constant names, so queries must use these constants
	 * rather than spelling the names out.
	 */
	public static final String NOTIFY_EOA = "_qianbao_switch"; // 钱宝推送息频道开关 0:不提醒
	
	public static final String NOTIFY_CK = "_caiku_switch"; // 采客推送息频道开关
	
	public static final String NOTIFY_HR = "_hr_switch"; // HR推送息频道开关
	
	/** <P>Type: INTEGER</P>  小重新是否显示过 1：已经显示过, 0:没有显示过 */
	public static final String HELPER_EDITED = "_helper_edited";
	
	/** <P>Type: TEXT</P>  意见反馈内容 */
	public static final String FEEDBACK = "_feedback"; 

}
