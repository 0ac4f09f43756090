/*
 * Declares two calls on the push notification service under /mopn. One fetches new notifications
 * from a MoNotificationRequest, and the other updates notification state given a device ID and a
 * string of notification IDs. The interface also holds form key names and the string result codes
 * 000 and 001, unlike the integer codes of the other services.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.MoNotificationRequest;
import com.garnonia.mo.client.net.pojo.MoNotificationResult;
import com.garnonia.mo.client.net.pojo.NotificationResult;

public interface GetNotificationService extends NetService {
	public static final String GET_NEW_NOTIFICATION_HOST = "/mopn/pushNotifications/getNotifiction_New.do";
	public static final String UPDATE_NOTIFICATION_STATE = "/mopn/pushNotifications/updateNotifictionState.do";
	public static final String SEND_DATE = "sendDate";
	public static final String DEVICE_ID = "deviceID";
	public static final String APP_NAME = "appName";
	public static final String SYS_TYPE = "sysType";
	
	public static final String RESULT_CODE_GET_SUCCESSFUL = "000";
	public static final String RESULT_CODE_GET_EXCEPTION = "001";	
	
	public MoNotificationResult getNewNotification(
			MoNotificationRequest data);
	
	public NotificationResult updateNotifictionState(String deviceId,String pnIds);
}
