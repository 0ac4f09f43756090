/*
 * Switches push messages off or on for a set of named systems by posting them as a URL-encoded
 * form and mapping the JSON reply to a BaseResult. Both calls run the same steps: get a client
 * from AbstractHttpService, build repeated sysNames fields, post through sendHttpClientPost, read
 * and log the body, and parse it with Gson. Only result code 200 is accepted. Every failure leaves
 * as a MessagingException, and the client's connection manager is shut down in finally.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;

import com.google.gson.Gson;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.BaseResult;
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

public class PushMessageSettingServiceImpl extends AbstractHttpService implements PushMessageSettingService{

	/**
	 * The host is kept by AbstractHttpService and read back through getHost as the prefix of each
	 * endpoint path.
	 */
	public PushMessageSettingServiceImpl(Context context, String host) {
		super(context, host);
	}
	

	@Override
	protected String getTag() {
		// Prepended to every log line written by add and remove.
		return "PushMessageSetting";
	}
	


	// Adding systems to the list switches their push messages off
	@Override
	public BaseResult add(PushMessageReqest request) {
		DefaultHttpClient httpClient = null;
        try {
            // Obtained inside try, so a failure here is wrapped like any other error; this is why
            // the finally block checks the client for null.
            httpClient = getHttpClient();
            HttpPost httpPost = new HttpPost(getHost() + PUSH_MESSASGE_SWITCH_OFF);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String[] sysNames = request.getSysNames();
            // Each name becomes its own pair under the same key, so {"a", "b"} encodes as
            // sysNames=a&sysNames=b. An empty array posts an empty form, and a null array throws
            // inside try and comes back as code 4000.
            for(String sysName : sysNames){
            	params.add(new BasicNameValuePair(PARAM_SYS_NAMES, sysName));
            }
            UrlEncodedFormEntity urlEncodedFormEntity = 
                    new UrlEncodedFormEntity(params, "utf-8");
            // Reading the entity for the log does not consume it, because a URL-encoded form
            // entity holds its content as a repeatable string.
            Logging.v(getTag() + "(switchOff) send data " + EntityUtils.toString(urlEncodedFormEntity));
            HttpResponse httpResponse = sendHttpClientPost(httpClient, httpPost, urlEncodedFormEntity);
            String responseContent = null;
            HttpEntity httpEntity = httpResponse.getEntity();
            
            responseContent = EntityUtils.toString(httpEntity);
            Logging.v(getTag() + "(switchOff) receive data " + responseContent);

            Gson gson = new Gson();
            BaseResult response = gson.fromJson(responseContent,
            		BaseResult.class);
            
            // Gson returns null for a null JSON body. Any code other than 200 is raised with the
            // server's own code and message rather than returned.
            if (null == response) {
                throw new MessagingException(3000);
            } else if (RESULT_CODE_PUSH_MESSASGE_SUCCESSFUL != response.getResultCode()) {
                throw new MessagingException(response.getResultCode(), response.getResultMessage());
            } else {
                return response;
            }
        } catch (MessagingException mex) {
            // Rethrown untouched; this catch must stay before catch (Exception), which would
            // otherwise rewrap the exception as 4000.
            throw mex;
        } catch (IOException ioe) {
            // Network and stream read errors map to code 1000, with the cause kept.
            throw new MessagingException(1000, ioe);
        } catch (Exception ex) {
            throw new MessagingException(4000, ex);
        } finally {
            if (null != httpClient) {
                // Closes the client's connections after every call, whether it returned or threw.
                httpClient.getConnectionManager().shutdown();
            }
        }
	}

	// Removing systems from the list switches their push messages back on
	@Override
	public BaseResult remove(PushMessageReqest request) {
		DefaultHttpClient httpClient = null;
        try {
            httpClient = getHttpClient();
            // Same steps as add; only the endpoint and the switchOn log label differ.
            HttpPost httpPost = new HttpPost(getHost() + PUSH_MESSASGE_SWITCH_ON);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String[] sysNames = request.getSysNames();
            for(String sysName : sysNames){
            	params.add(new BasicNameValuePair(PARAM_SYS_NAMES, sysName));
            }
            UrlEncodedFormEntity urlEncodedFormEntity = 
                    new UrlEncodedFormEntity(params, "utf-8");
            Logging.v(getTag() + "(switchOn) send data " + EntityUtils.toString(urlEncodedFormEntity));
            HttpResponse httpResponse = sendHttpClientPost(httpClient, httpPost, urlEncodedFormEntity);
            String responseContent = null;
            HttpEntity httpEntity = httpResponse.getEntity();
            
            responseContent = EntityUtils.toString(httpEntity);
            Logging.v(getTag() + "(switchOn) receive data " + responseContent);

            Gson gson = new Gson();
            BaseResult response = gson.fromJson(responseContent,
            		BaseResult.class);
            
            if (null == response) {
                throw new MessagingException(3000);
            } else if (RESULT_CODE_PUSH_MESSASGE_SUCCESSFUL != response.getResultCode()) {
                throw new MessagingException(response.getResultCode(), response.getResultMessage());
            } else {
                return response;
            }
        } catch (MessagingException mex) {
            throw mex;
        } catch (IOException ioe) {
            throw new MessagingException(1000, ioe);
        } catch (Exception ex) {
            throw new MessagingException(4000, ex);
        } finally {
            if (null != httpClient) {
                httpClient.getConnectionManager().shutdown();
            }
        }
	}

}
