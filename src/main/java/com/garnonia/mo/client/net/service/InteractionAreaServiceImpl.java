/*
 * Fetches one page of interaction-area data by posting page and rows as a UTF-8 form to the find
 * endpoint under the configured host, then parses the JSON reply into an InteractionResult with
 * Gson. Client creation, sending and the host come from AbstractHttpService. Every failure leaves
 * the method as a MessagingException, and the client is shut down in all cases.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;

import com.google.gson.Gson;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.InteractionResult;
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

public class InteractionAreaServiceImpl extends AbstractHttpService implements
		InteractionAreaService {
	public InteractionAreaServiceImpl(Context context, String host) {
		super(context, host);
	}

	@Override
	public void abort() {

	}

	@Override
	protected String getTag() {
		return "InteractionAreaService";
	}

	/**
	 * 获取互动区数据
	 */
	@Override
	public InteractionResult getInteractionArea(String page, String rows) {
		InteractionResult interactionResult = null;
		// The client is created before the try, so the finally block always has a client to shut
		// down; each client serves exactly one request.
		DefaultHttpClient httpClient = getHttpClient();
		try {
			HttpPost request = new HttpPost(getHost()
					+ "/mo/empInteractiveArea/find.do");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("page", page));
			params.add(new BasicNameValuePair("rows", rows));

			// Both values go out exactly as given, e.g. page "2" and rows "10" encode to
			// page=2&rows=10.
			UrlEncodedFormEntity sendEntity = new UrlEncodedFormEntity(params,
					"utf-8");

			Logging.i(getTag()
					+ "(getInteractionArea) send data: "
					+ EntityUtils.toString(sendEntity));

			HttpResponse response = sendHttpClientPost(httpClient, request,
					sendEntity);

			HttpEntity entity = response.getEntity();
			String content = EntityUtils.toString(entity);

			Logging.i(getTag() + "(getInteractionArea) receive data: "
					+ content);

			Gson gson = new Gson();
			interactionResult = gson.fromJson(content, InteractionResult.class);

			// Gson gives null for an empty body, so an empty reply is reported as code 3000
			// instead of being returned as null.
			if (interactionResult == null) {
				throw new MessagingException(3000);
			}

			if (RESULT_CODE_COMMON_SUCCESSFUL != interactionResult
					.getResultCode()) {
				throw new MessagingException(interactionResult.getResultCode(),
						interactionResult.getResultMessage());
			}

		} catch (MessagingException e) {
			// Rethrown unchanged so the server's own code and message are not rewrapped by the
			// generic branch below.
			throw e;
		} catch (IOException e) {
			throw new MessagingException(1000, e);
		} catch (Exception e) {
			// Everything else, including Gson parse errors, is wrapped with code 4000.
			throw new MessagingException(4000, e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return interactionResult;
	}

}
