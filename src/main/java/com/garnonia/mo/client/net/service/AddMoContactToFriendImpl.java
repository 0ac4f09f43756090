/*
 * Sends an add-friend request as a UTF-8 form POST and parses the JSON reply into
 * AddMoFriendResult. Every failure reaches the caller as a MessagingException.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;

import com.google.gson.Gson;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.AddMoFriendRequest;
import com.garnonia.mo.client.net.pojo.AddMoFriendResult;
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

public class AddMoContactToFriendImpl extends AbstractHttpService implements AddMoContactToFriend {

	public AddMoContactToFriendImpl(Context ctx, String host) {
		super(ctx, host);
	}

	@Override
	protected String getTag() {
		return "MoFriendService";
	}

	@Override
	public AddMoFriendResult addMoContactToFriend(AddMoFriendRequest param) {
		// Starts as null and is created inside try, so finally shuts down only a client that was
		// actually built.
		DefaultHttpClient httpclient = null;
		try {
			httpclient = getHttpClient();
			HttpPost httpPost = new HttpPost(getHost() + ADD_MO_CONTACT_HOST);

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair(HOSTUM, param.getHostUm()));
			nvps.add(new BasicNameValuePair(FRIENDUM, param.getFriendUm()));
			nvps.add(new BasicNameValuePair(SURNAME, param.getSurName()));
			nvps.add(new BasicNameValuePair(BORROWORG, param.getBorrowOrg()));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "utf-8");
			// UrlEncodedFormEntity keeps its bytes in memory, so reading it here for the log still
			// leaves it sendable.
			Logging.i(getTag() + " (addMoContactToFriend) send data: " + EntityUtils.toString(entity));
			HttpResponse response = sendHttpClientPost(httpclient, httpPost, entity);

			HttpEntity receiveEntity = response.getEntity();
			String msg = EntityUtils.toString(receiveEntity);
			Logging.i(getTag() + " (addMoContactToFriend) receive data: " + msg);
			Gson gson = new Gson();
			// Gson returns null for an empty body, which becomes code 3000. The resultCode is not
			// checked here, so the caller must compare it with the RESULT_CODE_ constants.
			AddMoFriendResult result = gson.fromJson(msg, AddMoFriendResult.class);

			if (result == null) {
				throw new MessagingException(3000);
			}
			return result;
		} catch (MessagingException e) {
			// Rethrown as is so codes from the base class, such as 2000 and 3000, are kept.
			// IOException maps to 1000 and anything else to 4000.
			throw e;
		} catch (IOException e) {
			throw new MessagingException(1000, e);
		} catch (Exception e) {
			throw new MessagingException(4000, e);
		} finally {
			if (httpclient != null) {
				// Releases the single connection held by this per-call client.
				httpclient.getConnectionManager().shutdown();
			}
		}
	}
}
