/*
 * Fetches a VirtualDouBean from the server. getVirtualDou posts an empty UTF-8 form to
 * GET_VIRTUAL_DOU_URL, logs both directions at info level, parses the JSON reply with Gson, and
 * returns it only when its code is 200. A null parse becomes MessagingException 3000, and a code
 * other than 200 becomes an exception carrying the server's code and message. I/O errors become
 * 1000 and any other exception becomes 4000.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;

import com.google.gson.Gson;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.VirtualDouBean;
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

public class VirtualDouServiceImpl extends AbstractHttpService implements
		VirtualDouService {

	public VirtualDouServiceImpl(Context context, String host) {
		super(context, host);
	}

	@Override
	protected String getTag() {
		return "VirtualDouService";
	}

	@Override
	public VirtualDouBean getVirtualDou() {
		VirtualDouBean ret = null;
		DefaultHttpClient hc = getHttpClient();
		try {
			String url = getHost() + GET_VIRTUAL_DOU_URL;
			HttpPost post = new HttpPost(url);
			// No parameters are added, so the posted form encodes to an empty body.
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
					"utf-8");
			Logging.i(getTag() + "(" + "getVirtualDou" + ") send data: "
					+ EntityUtils.toString(formEntity));

			HttpResponse response = sendHttpClientPost(hc, post, formEntity);

			HttpEntity en = response.getEntity();

			String str = EntityUtils.toString(en);
			Logging.i(getTag() + "(" + "getVirtualDou" + ") receive data: "
					+ str);

			Gson gson = new Gson();
			// convert to object
			ret = gson.fromJson(str, VirtualDouBean.class);
			if (null == ret) {
				throw new MessagingException(3000);
			}
			// Codes 1, 300 and 500 from VirtualDouService are rejected here, along with any other
			// value that is not 200.
			if (RESULT_CODE_CALL_SUCCESSFUL != ret.getResultCode()) {
				throw new MessagingException(ret.getResultCode(),ret.getResultMessage());
			}
		} catch (MessagingException e) {
			throw e;
		} catch (IOException e) {
			throw new MessagingException(1000, e);
		} catch (Exception e) {
			throw new MessagingException(4000, e);
		}finally{
			// Shutting down here closes the connections of the client made for this call, on
			// success and on failure alike.
			hc.getConnectionManager().shutdown();
		}
		return ret;
	}

}
