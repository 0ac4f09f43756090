/*
 * Fetches advert data by POSTing an empty UTF-8 form and parsing the JSON reply into
 * AdvertismentResult. It returns the result only when the server's own result code is 200.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;

import com.google.gson.Gson;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.AdvertismentResult;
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
import org.apache.http.util.EntityUtils;

/***
 * 广告相关服务实现
 */
public class AdvertServiceImpl extends AbstractHttpService implements AdvertService {
	
    /**
     * 构造函数
     */
	public AdvertServiceImpl(Context ctx, String host) {
		super(ctx, host);
	}

	@Override
	protected String getTag() {
		return "AdvertService";
	}

	/**
	 * 获取广告信息
	 * @return 广告结果，结果码非成功时抛出异常
	 * */
	@Override
	public AdvertismentResult getAdvertisment(){
		// Created outside try, so finally needs no null check; a failure here escapes without
		// MessagingException wrapping.
		DefaultHttpClient httpclient = getHttpClient();
		try {
			HttpPost httpPost= null;
			httpPost = new HttpPost(getHost() + GET_ADVERT_URL);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// An empty parameter list still yields a valid form entity with an empty body.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "utf-8");
			Logging.i(getTag() + "(getAdvertisment) send data: " + EntityUtils.toString(entity));
			HttpResponse response = sendHttpClientPost(httpclient, httpPost, entity);
			
			HttpEntity receiveEntity = response.getEntity();
			String msg=EntityUtils.toString(receiveEntity);
			Logging.i(getTag() + "(getAdvertisment) receive data: " + msg);
			Gson gson = new Gson();
			AdvertismentResult result = gson.fromJson(msg, AdvertismentResult.class);
			
			if (result == null){
				throw new MessagingException(3000);
			}
			// Any other code, for example 500, is thrown with the server's own code and message in
			// place of a local code.
			if (RESULT_CODE_CALL_SUCCESSFUL != result.getResultCode()) {
				throw new MessagingException(result.getResultCode(), result.getResultMessage());
			}
			return result;
		} catch (MessagingException e) {
			// Keeps codes set above or by the base class; IOException becomes 1000 and anything
			// else 4000.
			throw e;
		} catch (IOException e) {
			throw new MessagingException(1000, e);
		} catch (Exception e) {
			throw new MessagingException(4000, e);
		} finally {
		    httpclient.getConnectionManager().shutdown();
		}
	}
}
