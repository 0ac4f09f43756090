/*
 * Looks up a display name by SIP code. The code is posted as the sipCode form field to
 * getNameBySipCode.do, and the JSON reply is parsed with Gson into a DisplayName. Each call
 * creates an HTTP client through AbstractHttpService and shuts its connection manager down in
 * finally.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.DisplayName;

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

public class GetNameBySipCodeImpl extends AbstractHttpService implements
		GetNameBySipCode {

	public GetNameBySipCodeImpl(Context context, String host) {
		super(context, host);
	}

	@Override
	protected String getTag() {
		return "GetNameBySipCode";
	}

	@Override
	public void abort() {
		
	}

	@Override
	public DisplayName getNameBySipCode(String sipCode) {
		DefaultHttpClient httpClient = getHttpClient();
		DisplayName result=null;
		try {
			HttpPost httpPost = new HttpPost(getHost() + GET_NAME_BY_SIP_CODE);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(SIP_CODE, sipCode));
			UrlEncodedFormEntity sendData = new UrlEncodedFormEntity(params,
					"utf-8");

			Log.i("nzm", "(GetNameBySipCode) send data: "
					+ EntityUtils.toString(sendData));
			HttpResponse response = sendHttpClientPost(httpClient, httpPost,
					sendData);
			HttpEntity entity = response.getEntity();
			String data = EntityUtils.toString(entity);
			Log.i("nzm", "(GetNameBySipCode) receive data: " + data);

			Gson gson = new Gson();
			result = gson.fromJson(data, DisplayName.class);
			
			// Only a null parse, as from an empty body, is rejected here, with code 3000. No
			// result code is checked, so any non-null parsed object is returned.
			if (result == null) {
				throw new MessagingException(3000);
			}
			
		} catch (MessagingException m) {
			// Rethrows the 3000 error unchanged instead of letting the Exception handler turn it
			// into 4000. An IOException still maps to 1000.
			throw m;
		} catch (IOException e) {
			throw new MessagingException(1000, e);
		} catch (Exception e) {
			throw new MessagingException(4000, e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

}
