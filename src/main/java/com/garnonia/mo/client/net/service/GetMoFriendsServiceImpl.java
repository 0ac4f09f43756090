/*
 * Fetches a user's friend list by posting the hostUm form field to the getFriends endpoint and
 * parsing the JSON reply into a MoFriendResult. getMoFriends builds its own HTTP client, sends
 * through the inherited sendHttpClientPost, logs the request and reply under getTag, and accepts
 * only code 401000. A null parse raises 3000, other codes are raised with the server's code and
 * message, an IOException becomes 1000 and anything else becomes 4000.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;

import com.google.gson.Gson;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.MoFriendResult;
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

public class GetMoFriendsServiceImpl extends AbstractHttpService implements GetMoFriendsService {

	public GetMoFriendsServiceImpl(Context context, String host) {
		super(context, host);
	}

	@Override
	protected String getTag() {
		return "MoFriendService";
	}

	@Override
	public MoFriendResult getMoFriends(String um) {
		DefaultHttpClient httpClient = getHttpClient();
        MoFriendResult result=null;
		try {
			HttpPost httpPost = new HttpPost(getHost() + GET_MO_FRIENDS_HOST);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(HOSTUM ,um));
			UrlEncodedFormEntity sendData = new UrlEncodedFormEntity(params, "utf-8");
			// UrlEncodedFormEntity is backed by a string and is repeatable, so rendering it for
			// the log leaves it intact for the send below.
			Logging.i(getTag() +" (getMoFriends) send data: " + EntityUtils.toString(sendData));
			HttpResponse response = sendHttpClientPost(httpClient, httpPost, sendData);
			HttpEntity entity = response.getEntity();
			String data = EntityUtils.toString(entity);
			Logging.i(getTag() +" (getMoFriends) receive data: " + data);
			Gson gson = new Gson();			
			result = gson.fromJson(data, MoFriendResult.class);
			if(result == null){
				throw new MessagingException(3000);
			}else if(RESULT_CODE_GET_SUCCESSFUL != result.getResultCode()){
				throw new MessagingException(result.getResultCode(), result.getResultMessage());
			}			
		} catch (MessagingException m){
			throw m;
		} catch (IOException e) {
			throw new MessagingException(1000, e);
		} catch (Exception e) {
			throw new MessagingException(4000, e);
		}finally{
			// Runs on success and failure alike, so each call releases the connections of the
			// client it created. The client is not used after this.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

}
