/*
 * Names the columns, table and content URI for stored praise records, extending MoImContent as
 * AttachmentColumn does.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.net.Uri;

public interface MoPraisedColum extends MoImContent {
	/** 点赞记录的UM账户，deviceId，versionCode */
    public static final String UM_ID = "_um_id";
	public static final String DEVICE_ID = "_device_id";
	public static final String VERSION_CODE = "_version_code";
	/**
	 * 是否已经上传到服务器.
	 */
	public static final String UPLOAD_STATUS = "upload_status";
	
	public static final String TABLE_NAME = "mo_praise";

    public static final Uri CONTENT_URI = Uri.parse("content://com.garnonia.mo.client.ims/praise");
}
