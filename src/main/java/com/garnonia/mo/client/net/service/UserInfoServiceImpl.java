/*
 * Looks up people on the server by a pinyin query and turns the JSON reply into a UserInfoResult.
 * searchPersionByPinyin builds a one-field UTF-8 form and posts it through sendHttpClientPost from
 * AbstractHttpService. It turns every failure into a MessagingException: a null parse becomes
 * 3000, a result code other than 400600 keeps the server's code, an IOException becomes 1000 and
 * any other exception becomes 4000. Each call takes its own client from getHttpClient and shuts
 * down that client's connection manager before leaving.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;

import com.google.gson.Gson;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.UserInfoResult;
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

public class UserInfoServiceImpl extends AbstractHttpService implements UserInfoService {

    public UserInfoServiceImpl(Context context, String host) {
		super(context, host);
	}

	@Override
	protected String getTag() {
		return "UserInfoService";
	}

	@Override
	public UserInfoResult searchPersionByPinyin(String inPut){
		UserInfoResult ret = null;
        DefaultHttpClient hc = getHttpClient();
        try{
            String url = getHost()+ "/mo/addressListInterface/searchPersonByPinyin.do";
            HttpPost post = new HttpPost(url);
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("query", inPut));
            
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "utf-8");
			// UrlEncodedFormEntity is a repeatable string entity, so reading it here for the log
			// does not use up the body posted next; the query text is written to the verbose log.
			Logging.v(getTag() + "(" +"searchPersionByPinyin"+ ") send data " + EntityUtils.toString(formEntity));
			
            HttpResponse response = sendHttpClientPost(hc, post, formEntity);
            HttpEntity entity = response.getEntity();
            String str = EntityUtils.toString(entity);
			Logging.v(getTag() + "(" +"searchPersionByPinyin"+ ") receive data " + str);
            
            Gson gson = new Gson();
            ret = gson.fromJson(str, UserInfoResult.class);
            if(null == ret) {
                throw new MessagingException(3000);
            }
            // Only 400600 counts as success; any other code is thrown together with the server's
            // message, so a caller gets either a successful result or an exception.
            if(400600 != ret.getResultCode()) {
                throw new MessagingException(ret.getResultCode(),ret.getResultMessage());
            }
        }catch(MessagingException e) {
            throw e;
        }catch(IOException e) {
            throw new MessagingException(1000, e);
        }catch(Exception e) {
            throw new MessagingException(4000, e);
        }finally{
        	hc.getConnectionManager().shutdown();
        }
		return ret;
	}
}
