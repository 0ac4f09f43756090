/*
 * Calls the push-notification endpoints in two ways: one fetches the latest notifications for a
 * device, system type and app name; the other posts a device ID and a send date to the
 * update-state endpoint. Both post a UTF-8 form through AbstractHttpService, parse the JSON reply
 * with Gson and require the string retCode "000". Any other code becomes a MessagingException
 * whose message is the code and the message joined by "::". A fresh HttpClient is used for each
 * call and shut down in finally.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;

import com.google.gson.Gson;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.MoNotificationRequest;
import com.garnonia.mo.client.net.pojo.MoNotificationResult;
import com.garnonia.mo.client.net.pojo.NotificationResult;
import com.garnonia.mo.client.util.Logging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 作用：动态处理网络请求接口
 */
public class MoNotificationServiceImpl extends AbstractHttpService implements GetNotificationService
{
	@Override
	protected String getTag() {
		return "MoNotificationService";
	}

	public MoNotificationServiceImpl(Context context, String host) {
		super(context, host);
	}

	/**
	 * 作用：获取最新动态
	 * @param request
	 * @return MoNotificationResult
	 */
	@Override
	public MoNotificationResult getNewNotification(MoNotificationRequest request) {
		MoNotificationResult notificationResult = null;
		// Created outside the try, so the finally block always has a client to shut down.
		DefaultHttpClient httpClient = getHttpClient();
		try {
			HttpPost request1 = new HttpPost(getHost()
					+ "/mopn/pushNotifications/getNotifiction_New.do");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// This endpoint's field names are "deviceID", "sysType" and "appName", unlike the
			// "deviceId" field used by login.
			nameValuePairs.add(new BasicNameValuePair("deviceID", request
					.getDeviceID()));
			nameValuePairs.add(new BasicNameValuePair("sysType", request
					.getSysType()));
			nameValuePairs.add(new BasicNameValuePair("appName", request
					.getAppName()));

			UrlEncodedFormEntity sendEntity = new UrlEncodedFormEntity(
					nameValuePairs, "utf-8");

			Logging.i(getTag() + "(getNewNotification) send data: "
					+ EntityUtils.toString(sendEntity));

			HttpResponse response = sendHttpClientPost(httpClient, request1,
					sendEntity);

			HttpEntity entity = response.getEntity();
			String content = EntityUtils.toString(entity);

			Logging.i(getTag() + "(getNewNotification) receive data: "
					+ content);

			Gson gson = new Gson();
			notificationResult = gson.fromJson(content,
					MoNotificationResult.class);

			// An empty body parses to null and is reported as code 3000.
			if (notificationResult == null) {
				throw new MessagingException(3000);
			}

			// Success is the string "000", not the numeric 200 used by the other services. Calling
			// "000".equals also handles a missing retCode, which simply fails the check.
			if (!"000".equals(notificationResult.getRetCode())) {
				// For example, retCode "101" with retMsg "no device" gives the message "101::no
				// device".
				throw new MessagingException(notificationResult.getRetCode()
						+ "::" + notificationResult.getRetMsg());
			}

		} catch (MessagingException e) {
			throw e;
		} catch (IOException e) {
			throw new MessagingException(1000, e);
		} catch (Exception e) {
			// Gson parse errors land here with code 4000, since there is no separate
			// JsonSyntaxException branch as in LoginServiceImpl.
			throw new MessagingException(4000, e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return notificationResult;
	}

	/**
	 * 作用：更改通知状态
	 * @param deviceID
	 * @param date
	 * @return NotificationResult
	 */
	@Override
	public NotificationResult updateNotifictionState(String deviceID,
			String date) {
		NotificationResult rustResult = null;
		DefaultHttpClient httpClient = getHttpClient();
		try {
			HttpPost request1 = new HttpPost(getHost()
					+ "/mopn/pushNotifications/updateNotifictionState.do");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// date is passed through unchanged as sendDate; no formatting is applied here.
			nameValuePairs.add(new BasicNameValuePair("deviceID", deviceID));
			nameValuePairs.add(new BasicNameValuePair(
					"sendDate", date));

			UrlEncodedFormEntity sendEntity = new UrlEncodedFormEntity(
					nameValuePairs, "utf-8");

			Logging.i(getTag() + "(updateNotifictionState) send data: "
					+ EntityUtils.toString(sendEntity));

			HttpResponse response = sendHttpClientPost(httpClient, request1,
					sendEntity);

			HttpEntity entity = response.getEntity();
			String content = EntityUtils.toString(entity);

			Logging.i(getTag() + "(updateNotifictionState) receive data: "
					+ content);

			Gson gson = new Gson();
			rustResult = gson.fromJson(content, NotificationResult.class);

			if (rustResult == null) {
				throw new MessagingException(3000);
			}

			// Same "000" success rule as getNewNotification.
			if (!"000".equals(rustResult.getRetCode())) {
				throw new MessagingException(rustResult.getRetCode() + "::"
						+ rustResult.getRetMsg());
			}

		} catch (MessagingException e) {
			throw e;

		} catch (IOException e) {
			throw new MessagingException(1000, e);
		} catch (Exception e) {
			throw new MessagingException(4000, e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return rustResult;
	}
}
