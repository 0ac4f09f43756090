/*
 * Checks an account and password against the server, sending the device's id and system along with
 * them, and parses the JSON reply into a VerifyADResult. verifyAD builds a UTF-8 form from the
 * request and from device getters in the base class, then posts it with sendHttpClientPost. It
 * returns the result only when its code is RESULT_CODE_VERIFY_UM_SUCCESSFUL; every other outcome
 * surfaces as MessagingException. The client's connection manager is shut down on every path.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;

import com.google.gson.Gson;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.VerifyADRequest;
import com.garnonia.mo.client.net.pojo.VerifyADResult;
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

public class VerifyADServiceImpl extends AbstractHttpService implements VerifyADService {

	@Override
	protected String getTag() {
		return "VerifyADService";
	}
	
	public VerifyADServiceImpl(Context context, String host) {
		super(context, host);
	}
	
	

	@Override
	public VerifyADResult verifyAD(VerifyADRequest request) {
		VerifyADResult ret = null;
        DefaultHttpClient hc = null;
        try{
        	// The client is fetched inside the try block, so a failure here is also wrapped; this
        	// is why the finally block checks for null before shutting the client down.
        	hc = getHttpClient();
             // create post method
             String url = getHost()+ VERIFY_AD_URL;
             HttpPost post = new HttpPost(url);

             // create request params
             List<NameValuePair> params = new ArrayList<NameValuePair>();

             params.add(new BasicNameValuePair(PARAM_UM_ID, request.getUmAccount()));
             params.add(new BasicNameValuePair(PARAM_UM_PASS, request.getUmPassword()));
             // Device id and system come from AbstractHttpService rather than from the request, so
             // the caller supplies only the account and the password.
             params.add(new BasicNameValuePair(PARAM_DEVICE_ID, getDeviceId()));
             params.add(new BasicNameValuePair(PARAM_DEVICE_SYSTEM, getDeviceSystem()));
             
             UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
             // the form carries the password, so its content is not logged
             Logging.v(getTag() + "(" +"verifyAD"+ ") send data");

             // make a request to verify the account
             HttpResponse response = sendHttpClientPost(hc, post, entity);

             HttpEntity enty = response.getEntity();

             String str = EntityUtils.toString(enty);
             Logging.v(getTag() + "(" +"verifyAD"+ ") receive data " + str);

             Gson gson = new Gson();
             // convert to object
             ret = gson.fromJson(str, VerifyADResult.class);
             if(null == ret) {
                 throw new MessagingException(3000);
             }
             int resultCode = ret.getResultCode();
             // For example, 400105 or 400106 is rethrown as a MessagingException that carries that
             // code and the server's message, so callers can tell the two apart by code.
             if(RESULT_CODE_VERIFY_UM_SUCCESSFUL != resultCode) {
                 throw new MessagingException(ret.getResultCode(),ret.getResultMessage());
             }
        }catch(MessagingException e) {
           // Rethrowing it unchanged keeps the server's code; without this clause, the Exception
           // clause below would wrap it again as 4000.
           throw e;
        }catch(IOException e) {
           throw new MessagingException(1000, e);
        }catch(Exception e) {
           throw new MessagingException(4000, e);
        }finally{
        	if(hc != null) {
        		hc.getConnectionManager().shutdown();
        	}
        }
        
		 return ret;
	}

}
