/*
 * Asks the server to award happy coins for an operation by posting the operation name to the
 * prizeForOperation endpoint and parsing the JSON reply into a HappyCoinResult. Only code 200
 * counts as success. Other codes, a null parse, IOExceptions and other exceptions all leave as
 * MessagingException. Each call makes its own HTTP client and shuts it down.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;

import com.google.gson.Gson;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.HappyCoinResult;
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

public class HappyCoinServiceImpl extends AbstractHttpService implements HappyCoinService {

	public HappyCoinServiceImpl(Context context, String host) {
		super(context, host);
	}
	
	@Override
	protected String getTag() {
		return "AbstractHttpService";
	}
	
	@Override
	public HappyCoinResult prizeForOperation(String operation) {
		HappyCoinResult result;
		DefaultHttpClient httpClient = null;
		try {
			// The client is obtained inside try, so an exception from getHttpClient is also
			// converted, to 1000 for an IOException or 4000 otherwise, and httpClient is left
			// null.
			httpClient = getHttpClient();
			HttpPost httpPost = new HttpPost(getHost() + PRIZE_HAPPY_COIN_URL);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(PARAM_OPERATION, operation));
			UrlEncodedFormEntity sendData = new UrlEncodedFormEntity(params,
					"utf-8");
			Logging.i(getTag() +" (prizeForOperation) send data: " + EntityUtils.toString(sendData));
			HttpResponse response = sendHttpClientPost(httpClient, httpPost, sendData);
			HttpEntity entity = response.getEntity();
			String data = EntityUtils.toString(entity);
			Logging.i(getTag() +" (prizeForOperation) receive data: " + data);
			Gson gson = new Gson();
			result = gson.fromJson(data, HappyCoinResult.class);
			if (result == null) {
				throw new MessagingException(3000);
			} else if (RESULT_CODE_CALL_SUCCESSFUL != result.getResultCode()) {
				throw new MessagingException(result.getResultCode(),
						result.getResultMessage());
			}
		} catch (MessagingException m) {
			throw m;
		} catch (IOException e) {
			throw new MessagingException(1000, e);
		} catch (Exception e) {
			throw new MessagingException(4000, e);
		} finally {
			// Needed because httpClient stays null when getHttpClient throws. Shutting down
			// unconditionally would raise a NullPointerException from finally and hide the
			// original error.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}
}
