/*
 * Reads and submits a praise for the running client. Both calls post an empty UTF-8 form to their
 * endpoint under the host, parse the JSON reply with Gson and require RESULT_CODE_CALL_SUCCESSFUL.
 * Client creation, sending and the host come from AbstractHttpService, with one HttpClient per
 * call shut down in finally. Empty replies become code 3000, I/O errors 1000 and everything else
 * 4000.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;

import com.google.gson.Gson;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.BaseResult;
import com.garnonia.mo.client.net.pojo.FindPraiseResult;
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

public class PraiseServiceImpl extends AbstractHttpService implements
		PraiseService {

	@Override
	protected String getTag() {
		return "PraiseService";
	}

	public PraiseServiceImpl(Context context, String host) {
		super(context, host);
	}

	@Override
	public FindPraiseResult findPraiseByClient() {
		FindPraiseResult queryResult = null;
		// Created before the try, so the finally block can shut it down in every case.
		DefaultHttpClient httpClient = getHttpClient();
		try {
			HttpPost request = new HttpPost(getHost() + FIND_PRAISE_URL);

			// No parameters are added, so the body is an empty form and the send-data log shows an
			// empty string.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			UrlEncodedFormEntity sendEntity = new UrlEncodedFormEntity(
					nameValuePairs, "utf-8");
			Logging.i("(findPraiseByClient) send data: "
					+ EntityUtils.toString(sendEntity));

			HttpResponse response = sendHttpClientPost(httpClient, request,
					sendEntity);

			HttpEntity entity = response.getEntity();
			String content = EntityUtils.toString(entity);

			Logging.i("(findPraiseByClient) receive data: " + content);

			Gson gson = new Gson();
			queryResult = gson.fromJson(content, FindPraiseResult.class);

			if (queryResult == null) {
				throw new MessagingException(3000);
			}

			// Any other code, including 300, 500 and RESULT_CODE_CALL_EXIST (1), is thrown with
			// the server's message.
			if (RESULT_CODE_CALL_SUCCESSFUL != queryResult.getResultCode()) {
				throw new MessagingException(queryResult.getResultCode(),
						queryResult.getResultMessage());
			}
			Logging.i("findPraiseByClient转换json：" + queryResult);
		} catch (MessagingException e) {
			throw e;
		} catch (IOException e) {
			throw new MessagingException(1000, e);
		} catch (Exception e) {
			// This also covers Gson parse errors, which have no separate branch here.
			throw new MessagingException(4000, e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return queryResult;
	}

	
	@Override
	public BaseResult doPraiseByClient() {
		BaseResult queryResult = null;
		// Same setup as findPraiseByClient: one client, shut down in finally whatever the outcome.
		DefaultHttpClient httpClient = getHttpClient();
		try {
			HttpPost request = new HttpPost(getHost() + DO_PRAISE_URL);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			UrlEncodedFormEntity sendEntity = new UrlEncodedFormEntity(
					nameValuePairs, "utf-8");
			Logging.i("(doPraiseByClient) send data: "
					+ EntityUtils.toString(sendEntity));

			HttpResponse response = sendHttpClientPost(httpClient, request,
					sendEntity);

			HttpEntity entity = response.getEntity();
			String content = EntityUtils.toString(entity);

			Logging.i("(doPraiseByClient) receive data: " + content);

			Gson gson = new Gson();
			// Parsed as a plain BaseResult; only the result code and message are used.
			queryResult = gson.fromJson(content, BaseResult.class);

			if (queryResult == null) {
				throw new MessagingException(3000);
			}

			// A reply of RESULT_CODE_CALL_EXIST is thrown like any other non-200 code, so it
			// reaches callers as a MessagingException carrying code 1.
			if (RESULT_CODE_CALL_SUCCESSFUL != queryResult.getResultCode()) {
				throw new MessagingException(queryResult.getResultCode(),
						queryResult.getResultMessage());
			}
			Logging.i("findPraiseByClient转换json：" + queryResult);
		} catch (MessagingException e) {
			throw e;
		} catch (IOException e) {
			throw new MessagingException(1000, e);
		} catch (Exception e) {
			throw new MessagingException(4000, e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return queryResult;
	}
}
