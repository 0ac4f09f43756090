/*
 * Fetches a page of call log records for a host user from the getContactLog.do endpoint.
 * getCallLogInfo copies the paging fields of a GetCallRequest into a UTF-8 form body and posts it
 * through the inherited sendHttpClientPost. It parses the JSON reply with Gson into a
 * GetCallResult and accepts it only when the result code is 401900. Every failure leaves as a
 * MessagingException, and each call builds its own HTTP client and shuts it down.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.GetCallRequest;
import com.garnonia.mo.client.net.pojo.GetCallResult;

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

public class GetCallLogServiceImpl extends AbstractHttpService implements GetCallLogService{

	public GetCallLogServiceImpl(Context context, String host) {
		super(context, host);		
	}
	
	

	@Override
	protected String getTag() {
		return "GetCallLogService";
	}



	/**
	 * Returns the parsed result only on success code 401900. A null parse raises code 3000, and
	 * any other server code is raised with the server's message. An IOException becomes 1000 and
	 * any other exception becomes 4000.
	 */
	@Override
	public GetCallResult getCallLogInfo(GetCallRequest request) {
    	GetCallResult callServiceResult = null;
		DefaultHttpClient httpClient = getHttpClient();
		try {
			HttpPost httpPost = new HttpPost(getHost() + "/mo/communication/getContactLog.do");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("hostUm",request.getHostUm() ));
			// Numeric paging fields become strings by concatenation, so a page size of 20 is sent
			// as pageSize=20.
			params.add(new BasicNameValuePair("pageSize",request.getPageSize()+ ""));
			params.add(new BasicNameValuePair("pageNum",request.getPageNum()+""));
			params.add(new BasicNameValuePair("dataCount", request.getDataCount()+""));
			params.add(new BasicNameValuePair("curPageNum", request.getCurPageNum()+""));
			UrlEncodedFormEntity sendData = new UrlEncodedFormEntity(params, "utf-8");
			Log.i("nzm","(getCallLogInfo) send data: " + EntityUtils.toString(sendData));
			HttpResponse response = sendHttpClientPost(httpClient, httpPost, sendData);
			HttpEntity entity = response.getEntity();
			String data = EntityUtils.toString(entity);
			Log.i("nzm","(getCallLogInfo) receive data: " + data);
			
			Gson gson = new Gson();			
			callServiceResult = gson.fromJson(data, GetCallResult.class);
			if(callServiceResult == null){
				throw new MessagingException(3000);
			}else if(401900!=callServiceResult.getResultCode()){
				throw new MessagingException(callServiceResult.getResultCode(), callServiceResult.getResultMessage());
			}
			
			Log.i("nzm","转换json：" + callServiceResult);		    	
		} catch (MessagingException m){
			// Rethrown unchanged so the catch-all for Exception below does not wrap it as 4000.
			throw m;
		} catch (IOException e) {
			throw new MessagingException(1000, e);
		} catch (Exception e) {
			throw new MessagingException(4000, e);
		}finally{
			httpClient.getConnectionManager().shutdown();
		}
    	return callServiceResult;	
	}
	

	@Override
	public void abort() {
		
	}
	
	
}
