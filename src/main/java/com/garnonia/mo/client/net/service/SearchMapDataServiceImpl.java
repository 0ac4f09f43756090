/*
 * Runs map searches by posting city and type as a URL-encoded form, plus page and position for the
 * paged variant, and parses the JSON reply into a MapSearchResult with Gson. Both methods obtain a
 * client, post through sendHttpClientPost, and log the request and the reply. They accept only a
 * reply whose code equals "1" and convert every failure into a MessagingException. The connection
 * manager is shut down in finally after each call.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;

import com.google.gson.Gson;
import com.garnonia.mo.client.fcs.map.MapSearchResult;
import com.garnonia.mo.client.net.MessagingException;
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

public class SearchMapDataServiceImpl extends AbstractHttpService implements SearchMapDataService{

	/**
	 * The host is held by the superclass and prepended to each path through getHost.
	 */
	public SearchMapDataServiceImpl(Context context, String host) {
		super(context, host);
	}
	

    @Override
    protected String getTag() {
        return "SearchMapDataService";
    }


	@Override
	public MapSearchResult searchMapData(String city, String type) {
		MapSearchResult response = null;
        // Obtained before try, so a failure here escapes without being wrapped and finally never
        // sees a null client.
        DefaultHttpClient httpClient = getHttpClient();
        try {
            HttpPost httpPost = new HttpPost(getHost() + SEARCH_MAP_DATA_BY_TYPE);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            
            params.add(new BasicNameValuePair(SearchMapDataService.PARAM_CITY, city));
            params.add(new BasicNameValuePair(SearchMapDataService.PARAM_TYPE, type));
            
            UrlEncodedFormEntity urlEncodedFormEntity = 
                    new UrlEncodedFormEntity(params, "utf-8");
            // The form entity is repeatable, so converting it to text for the log leaves it intact
            // for sending.
            Logging.v(getTag() + "(searchMapData) send data " + EntityUtils.toString(urlEncodedFormEntity));
            HttpResponse httpResponse = sendHttpClientPost(httpClient, httpPost, urlEncodedFormEntity);
            String responseContent = null;
            HttpEntity httpEntity = httpResponse.getEntity();
            
            responseContent = EntityUtils.toString(httpEntity);
            Logging.v(getTag() + "(searchMapData) receive data " + responseContent);

            Gson gson = new Gson();
            response = gson.fromJson(responseContent,
            		MapSearchResult.class);
            
            // Gson yields null for a null JSON body, which becomes code 3000. A code other than
            // "1" is passed to MessagingException as the server's own string.
            if (null == response) {
                throw new MessagingException(3000);
            } else if (!response.getCode().equals(RESULT_CODE_CALL_SUCCESSFUL)) {
                throw new MessagingException(response.getCode());
            }
        } catch (MessagingException mex) {
            // This catch must come before catch (Exception), or the server's code would be
            // replaced by 4000.
            throw mex;
        } catch (IOException ioe) {
            // Send and read failures are reported as code 1000, with the cause attached.
            throw new MessagingException(1000, ioe);
        } catch (Exception ex) {
            // Also catches the NullPointerException thrown when the reply has no code, so that
            // case surfaces as 4000.
            throw new MessagingException(4000, ex);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        // Reached only after a successful parse with code "1".
        return response;
	}


	@Override
	public MapSearchResult searchMapDataByPage(String city, String type,
			String page, String latitude, String longitude) {
		// Left unassigned: every catch rethrows, so the compiler accepts the return below, which
		// runs only after assignment.
		MapSearchResult response;
		DefaultHttpClient httpClient = getHttpClient();
		 try {
	            HttpPost httpPost = new HttpPost(getHost() + SEARCH_MAP_DATA_BY_PAGE);
	            List<NameValuePair> params = new ArrayList<NameValuePair>();
	            
	            // Five pairs are added in order: city, type, page, latitude, longitude. Each is
	            // sent exactly as the caller formatted it, for example page "2".
	            params.add(new BasicNameValuePair(SearchMapDataService.PARAM_CITY, city));
	            params.add(new BasicNameValuePair(SearchMapDataService.PARAM_TYPE, type));
	            params.add(new BasicNameValuePair(SearchMapDataService.PARAM_PAGE, page));
	            params.add(new BasicNameValuePair(SearchMapDataService.PARAM_LATITUDE, latitude));
	            params.add(new BasicNameValuePair(SearchMapDataService.PARAM_LONGITUDE, longitude));

	            UrlEncodedFormEntity urlEncodedFormEntity = 
	                    new UrlEncodedFormEntity(params, "utf-8");
	            Logging.v(getTag() + "(searchMapDataByPage) send data " + EntityUtils.toString(urlEncodedFormEntity));
	            HttpResponse httpResponse = sendHttpClientPost(httpClient, httpPost, urlEncodedFormEntity);
	            String responseContent = null;
	            HttpEntity httpEntity = httpResponse.getEntity();
	            
	            responseContent = EntityUtils.toString(httpEntity);
	            Logging.v(getTag() + "(searchMapDataByPage) receive data " + responseContent);

	            Gson gson = new Gson();
	            response = gson.fromJson(responseContent,
	            		MapSearchResult.class);
	            
	            // Same outcome rules as searchMapData: a null parse gives 3000, and any code other
	            // than "1" is raised with that code.
	            if (null == response) {
	                throw new MessagingException(3000);
	            } else if (!response.getCode().equals(RESULT_CODE_CALL_SUCCESSFUL)) {
	                throw new MessagingException(response.getCode());
	            }
	        } catch (MessagingException mex) {
	            throw mex;
	        } catch (IOException ioe) {
	            throw new MessagingException(1000, ioe);
	        } catch (Exception ex) {
	            throw new MessagingException(4000, ex);
	        } finally {
	            // Releases connections whether the search succeeded or threw.
	            httpClient.getConnectionManager().shutdown();
	        }
	        return response;
	}

}
