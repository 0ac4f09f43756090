/*
 * Fetches an IM token by posting to the getIMtoken endpoint with no form fields and parsing the
 * JSON reply into an ImTokenResult. Only code 400901 is accepted. Every failure leaves as
 * MessagingException, and the call's own HTTP client is shut down in finally.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;

import com.google.gson.Gson;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.ImTokenResult;
import com.garnonia.mo.client.util.Logging;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ImTokenServiceImpl extends AbstractHttpService implements ImTokenService {

	public ImTokenServiceImpl(Context context, String host) {
		super(context, host);
	}

	@Override
	protected String getTag() {
		return "ImTokenService";
	}

	@Override
	public ImTokenResult fetchImToken() {
		DefaultHttpClient httpClient = getHttpClient();
        ImTokenResult result=null;
		try {
			HttpPost httpPost = new HttpPost(getHost() + TOKEN_URL);
			// Passes null instead of a form entity, because this request has no parameters.
			HttpResponse response = sendHttpClientPost(httpClient, httpPost, null);
			HttpEntity entity = response.getEntity();
			String data = EntityUtils.toString(entity);
			// The response carries the IM token, so its content is not logged.
			Logging.i(getTag()+"(fetchImToken) receive data");
			Gson gson = new Gson();			
			result = gson.fromJson(data, ImTokenResult.class);
			// A null parse gives 3000, and any code other than 400901 is raised with the server's
			// code and message. The catches below keep these codes, map an IOException to 1000 and
			// map any other exception to 4000.
			if(result == null){
				throw new MessagingException(3000);
			}else if(RESULT_CODE_SUCCESSFUL != result.getResultCode()){
				throw new MessagingException(result.getResultCode(), result.getResultMessage());
			}
		} catch (MessagingException m){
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
