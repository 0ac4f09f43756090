/*
 * Posts a host user and a meeting ID to the getMeetingInfo endpoint and turns the JSON reply into
 * a MeetingDetaiInfoResult. The path, form keys and success code come from GetMeetingInfoService.
 * getMeetingInfo creates an HTTP client through AbstractHttpService, sends the form through
 * sendHttpClientPost and parses the reply with Gson. It raises MessagingException for a null
 * parse, a non-success code or any thrown exception, and the client's connection manager is shut
 * down in finally on every path.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.MeetingDetaiInfoResult;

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

public class GetMeetingInfoServiceImpl extends AbstractHttpService implements
		GetMeetingInfoService {

	public GetMeetingInfoServiceImpl(Context context, String host) {
		super(context, host);
	}

	@Override
	protected String getTag() {
		return "GetMeetingInfoService";
	}

	@Override
	public void abort() {

	}

	/**
	 * A reply whose code is not 401900 is raised with the server's code and message. An empty
	 * body, which Gson parses to null, gives code 3000.
	 */
	@Override
	public MeetingDetaiInfoResult getMeetingInfo(String um, String meetingId) {
		DefaultHttpClient httpClient = getHttpClient();
        MeetingDetaiInfoResult result=null;
		try {
			HttpPost httpPost = new HttpPost(getHost() + GET_MEETING_INFO_URL);
	
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(HOST_UM ,um));
			params.add(new BasicNameValuePair(MEETING_ID ,meetingId));
			UrlEncodedFormEntity sendData = new UrlEncodedFormEntity(params, "utf-8");
			
			Log.i("nzm","(getMeetingInfo) send data: " + EntityUtils.toString(sendData));
			HttpResponse response = sendHttpClientPost(httpClient, httpPost, sendData);			
			HttpEntity entity = response.getEntity();
			String data = EntityUtils.toString(entity);
			Log.i("nzm","(getMeetingInfo) receive data: " + data);
			
			Gson gson = new Gson();			
			result = gson.fromJson(data, MeetingDetaiInfoResult.class);
			
			if(result == null){
				throw new MessagingException(3000);
			}else if(RESULT_CODE_CALL_SUCCESSFUL!=result.getResuleCode()){
				throw new MessagingException(result.getResultCode(), result.getResultMessage());
			}
			
			Log.i("nzm","转换json：" + result);		    	
		} catch (MessagingException m){
			// Caught first and rethrown unchanged so the catch-all for Exception below does not
			// wrap it as 4000.
			throw m;
		} catch (IOException e) {
			throw new MessagingException(1000, e);
		} catch (Exception e) {
			throw new MessagingException(4000, e);
		}finally{
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

}
