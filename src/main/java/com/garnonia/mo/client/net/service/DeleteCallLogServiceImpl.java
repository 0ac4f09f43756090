/*
 * Deletes call-log entries on the server. deleteMeetingHistory posts hostCode and meetingID, and
 * deletePointHistory posts hostCode and guestCode, each as a UTF-8 form to its path from
 * DeleteCallLogService. Both parse the JSON reply into DeleteCallLogResult with Gson and accept
 * only RESULT_CODE_CALL_SUCCESSFUL; other outcomes become MessagingException, and the client's
 * connection manager is shut down after each call.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.DeleteCallLogResult;
import com.garnonia.mo.client.net.pojo.DeleteMeetingRequest;
import com.garnonia.mo.client.net.pojo.DeletePointRequest;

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
 * 
 * 类功能描述：通话记录
 */

public class DeleteCallLogServiceImpl extends AbstractHttpService implements DeleteCallLogService {
	public DeleteCallLogServiceImpl(Context app, String preStr) {
		super(app, preStr);
	}

	@Override
	public void abort() {
		
	}

	@Override
	protected String getTag() {
		return "DeleteCallLogService";
	}

	@Override
	public DeleteCallLogResult deleteMeetingHistory(DeleteMeetingRequest request) {
		// Obtained before try, so an exception from getHttpClient() reaches the caller unwrapped
		// and the finally block does not run.
		DefaultHttpClient httpclient = getHttpClient();
		DeleteCallLogResult responseEntity = null;
		try {
			HttpPost httppost = new HttpPost(getHost() + DELETE_MEETING_HISTORY);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair(HOST_CODE, request.getHostCode()));
			list.add(new BasicNameValuePair(MEETING_ID, request.getMeetingId()));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "utf-8");
			
			// Reading the form entity for the log does not consume it, because
			// UrlEncodedFormEntity is repeatable and is sent afterwards.
			Log.i("nzm", "(deleteMeetingHistory) send data: " + EntityUtils.toString(entity));

			HttpResponse resp = sendHttpClientPost(httpclient, httppost, entity);
			HttpEntity httpEntity = resp.getEntity();

			String result = EntityUtils.toString(httpEntity);
			Log.i("nzm", "(deleteMeetingHistory) receive data: " + result);
			Gson gson = new Gson();
			responseEntity = gson.fromJson(result, DeleteCallLogResult.class);

			if (responseEntity == null) {
				throw new MessagingException(3000);
			}

			// A reply of 401901 or 401902, or any other code, throws MessagingException with the
			// server's code and message.
			if (RESULT_CODE_CALL_SUCCESSFUL != responseEntity.getResultCode()) {
				throw new MessagingException(responseEntity.getResultCode(), responseEntity.getResultMessage());
			}
			// Reached only after both checks pass, so this log line is never written for a
			// rejected reply.
			Log.i("nzm", "转换json："+responseEntity);
		} catch (MessagingException me) {
			throw me;
		} catch (IOException e) {
			// Wraps I/O failures as 1000. MessagingException is caught first so that it is not
			// rewrapped as 4000 by the generic catch.
			throw new MessagingException(1000, e);
		} catch (Exception e) {
			throw new MessagingException(4000, e);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return responseEntity;
	}

	@Override
	public DeleteCallLogResult deletePointHistory(DeletePointRequest request) {
		DefaultHttpClient httpclient = getHttpClient();
		DeleteCallLogResult responseEntity = null;
		try {
			HttpPost httppost = new HttpPost(getHost() + DELETE_POINT_HISTORY);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair(HOST_CODE, request.getHostCode()));
			// Only hostCode and guestCode identify the point-to-point record; no meeting id is
			// sent.
			list.add(new BasicNameValuePair(GUEST_CODE, request.getGuestCode()));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "utf-8");
			
			Log.i("nzm", "(deletePointHistory) send data: " + EntityUtils.toString(entity));

			HttpResponse resp = sendHttpClientPost(httpclient, httppost, entity);
			HttpEntity httpEntity = resp.getEntity();

			String result = EntityUtils.toString(httpEntity);
			Log.i("nzm", "(deletePointHistory) receive data: " + result);
			Gson gson = new Gson();
			responseEntity = gson.fromJson(result, DeleteCallLogResult.class);

			if (responseEntity == null) {
				throw new MessagingException(3000);
			}

			// The success test reads getResuleCode, while the exception is built from
			// getResultCode and getResultMessage.
			if (RESULT_CODE_CALL_SUCCESSFUL != responseEntity.getResuleCode()) {
				throw new MessagingException(responseEntity.getResultCode(), responseEntity.getResultMessage());
			}
			Log.i("nzm", "转换json："+responseEntity);
		} catch (MessagingException me) {
			throw me;
		} catch (IOException e) {
			throw new MessagingException(1000, e);
		} catch (Exception e) {
			throw new MessagingException(4000, e);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return responseEntity;
	}
}
