/*
 * Fetches call point details by posting hostUm and guestCode to the getCallPointInfo endpoint and
 * parsing the JSON reply with Gson into a PointDetailInfoResult. getPointInfoService takes a fresh
 * HTTP client from AbstractHttpService, sends through sendHttpClientPost, and returns the result
 * only when its code equals 401900. Any other outcome leaves as MessagingException, and the
 * client's connection manager is shut down in finally whether the call succeeds or fails.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.PointDetailInfoResult;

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

public class GetPointInfoServiceImpl extends AbstractHttpService implements
		GetPointInfoService {

	public GetPointInfoServiceImpl(Context context, String host) {
		super(context, host);
	}

	@Override
	public void abort() {

	}

	@Override
	protected String getTag() {
		return "GetPointInfoService";
	}

	/**
	 * For example, a reply with code 401901 is raised as MessagingException(401901, message). An
	 * empty body parses to null and raises 3000, an IOException raises 1000, and any other
	 * exception raises 4000.
	 */
	@Override
	public PointDetailInfoResult getPointInfoService(String um, String guestCode) {
		DefaultHttpClient httpClient = getHttpClient();
        PointDetailInfoResult result=null;
		try {
			HttpPost httpPost = new HttpPost(getHost() + GET_POINT_INFO_URL);
	
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(HOST_UM ,um));
			params.add(new BasicNameValuePair(GUEST_CODE ,guestCode));
			UrlEncodedFormEntity sendData = new UrlEncodedFormEntity(params, "utf-8");
			
			Log.i("nzm","(PointDetailInfoResult) send data: " + EntityUtils.toString(sendData));
			HttpResponse response = sendHttpClientPost(httpClient, httpPost, sendData);			
			HttpEntity entity = response.getEntity();
			String data = EntityUtils.toString(entity);
			Log.i("nzm","(PointDetailInfoResult) receive data: " + data);
			
			Gson gson = new Gson();			
			result = gson.fromJson(data, PointDetailInfoResult.class);
			
			if(result == null){
				throw new MessagingException(3000);
			}else if(RESULT_CODE_CALL_SUCCESSFUL!=result.getResuleCode()){
				throw new MessagingException(result.getResuleCode(), result.getResultMessage());
			}
			
			Log.i("nzm","转换json：" + result);		    	
		} catch (MessagingException m){
			// Rethrown here so these errors keep their code instead of being wrapped as 4000
			// below.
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
