/*
 * Uploads one call record by copying the fields of a SaveCallLog into twelve URL-encoded form
 * pairs, posting them to the host's save path, and parsing the JSON reply into a SaveCallLogResult
 * with Gson. Only result code 401800 counts as success. A null parse, any other code, and every
 * transport or parsing error surface as a MessagingException, and the HTTP client is shut down in
 * finally in all cases.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.SaveCallLog;
import com.garnonia.mo.client.net.pojo.SaveCallLogResult;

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

/**
 * ClassName:SaveCallLogServiceImpl
 * 接口实现类
 */
public class SaveCallLogServiceImpl extends AbstractHttpService implements
		SaveCallLogService {

	public SaveCallLogServiceImpl(Context context, String host) {
		super(context, host);
	}
	

    @Override
    protected String getTag() {
        return "SaveCallLogService";
    }

	/* (non-Javadoc)
	 * @see com.garnonia.mo.client.net.service.SaveCallLogService#saveContactLogToServer(com.garnonia.mo.client.net.pojo.SaveCallLog)
	 */
	@Override
	public SaveCallLogResult saveContactLogToServer(SaveCallLog saveCallLog) {
		SaveCallLogResult response = null;
        // Fetched outside try, so an exception from getHttpClient propagates unwrapped and the
        // finally block can assume a non-null client.
        DefaultHttpClient httpClient = getHttpClient();
        try {
            HttpPost httpPost = new HttpPost(getHost() + SAVE_CONTACT_LOG_URL);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            
            params.add(new BasicNameValuePair(SaveCallLogService.HOST_CODE,
            		saveCallLog.getHostCode()));
            params.add(new BasicNameValuePair(SaveCallLogService.GUEST_CODE,
            		saveCallLog.getGuestCode()));
            params.add(new BasicNameValuePair(SaveCallLogService.CALL_LENGTH,
            		saveCallLog.getCallLength()));
            params.add(new BasicNameValuePair(SaveCallLogService.CALL_START_TIME,
            		saveCallLog.getCallStartTime()));
            params.add(new BasicNameValuePair(SaveCallLogService.CALL_END_TIME,
            		saveCallLog.getCallEndTime()));
            // The status and the meeting flag go through String.valueOf because a name-value pair
            // needs a String value.
            params.add(new BasicNameValuePair(SaveCallLogService.CALL_STATU,
            		String.valueOf(saveCallLog.getCallStatu())));
            params.add(new BasicNameValuePair(SaveCallLogService.IS_MEETING,
            		String.valueOf(saveCallLog.getIsMeeting())));
            params.add(new BasicNameValuePair(SaveCallLogService.GUEST_UM,
            		saveCallLog.getGuestUm()));
            params.add(new BasicNameValuePair(SaveCallLogService.GUEST_NAME,
            		saveCallLog.getGuestName()));
            
            params.add(new BasicNameValuePair(SaveCallLogService.ACTOR_SIPS,
            		saveCallLog.getActorSips()));
            params.add(new BasicNameValuePair(SaveCallLogService.MEETING_DESC,
            		saveCallLog.getMeetingDesc()));
            params.add(new BasicNameValuePair(SaveCallLogService.MEETING_NAME,
            		saveCallLog.getMeetingName()));
            
            
            
            UrlEncodedFormEntity urlEncodedFormEntity = 
                    new UrlEncodedFormEntity(params, "utf-8");
            // Logging the form does not consume it; the entity's content is a repeatable string
            // and is still sent in full afterwards.
            Log.i("SaveCallLog", "(SaveContactLogToServer) send data: "+EntityUtils.toString(urlEncodedFormEntity));
            HttpResponse httpResponse = 
                    sendHttpClientPost(httpClient, httpPost, urlEncodedFormEntity);
            String responseContent = null;
            HttpEntity httpEntity = httpResponse.getEntity();
            
            responseContent = EntityUtils.toString(httpEntity);
            Log.i("SaveCallLog", "(SaveContactLogToServer) receive data: "+responseContent);

            Gson gson = new Gson();
            response = gson.fromJson(responseContent,
            		SaveCallLogResult.class);
            
            // A null parse becomes code 3000. A reply whose code is not 401800 is raised with the
            // server's code and message instead of being returned.
            if (null == response) {
                throw new MessagingException(3000);
            } else if (SaveCallLogService.RESULT_CODE_CALL_SUCCESSFUL != response.getResuleCode()) {
                throw new MessagingException(response.getResultCode(), response.getResultMessage());
            }
        } catch (MessagingException mex) {
            // Kept ahead of catch (Exception) so that codes set above are not rewrapped as 4000.
            throw mex;
        } catch (IOException ioe) {
            // I/O failures while sending or reading become code 1000; other exceptions, such as a
            // Gson syntax error on malformed JSON, become code 4000.
            throw new MessagingException(1000, ioe);
        } catch (Exception ex) {
            throw new MessagingException(4000, ex);
        } finally {
            // Runs on success and on failure alike, so connections are released before the result
            // is returned or the exception leaves.
            httpClient.getConnectionManager().shutdown();
        }
        // Reached only when no exception was thrown, so response is non-null and successful here.
        return response;
	}

}
