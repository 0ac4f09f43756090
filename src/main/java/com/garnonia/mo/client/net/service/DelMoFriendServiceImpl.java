/*
 * Deletes a friend relationship. It posts hostUm, friendUm and borrowOrg as a UTF-8 form, parses
 * the JSON reply with Gson into DeleteMoFriendResult, and returns it only when its code equals
 * RESULT_CODE_DELETE_SUCCESSFUL; any other outcome becomes a MessagingException.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;

import com.google.gson.Gson;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.DeleteMoFriendRequest;
import com.garnonia.mo.client.net.pojo.DeleteMoFriendResult;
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

public class DelMoFriendServiceImpl extends AbstractHttpService implements DelMoFriendService {

    public DelMoFriendServiceImpl(Context app, String preStr) {
        super(app, preStr);
    }

    /**
     * Prefix of the Logging.i lines written by deleteMoFriend.
     */
    @Override
    protected String getTag() {
        return "MoFriendService";
    }

    @Override
    public DeleteMoFriendResult deleteMoFriend(DeleteMoFriendRequest request) {
        // Declared null and assigned inside try. A failure in getHttpClient() is therefore wrapped
        // as MessagingException 4000, and the null check in finally skips the shutdown.
        DefaultHttpClient httpclient = null;
        String result = null;
        DeleteMoFriendResult responseEntity = null;
        try {
            httpclient = getHttpClient();
            // The literal path and the form keys below repeat DEL_MO_FRIEND_URL, HOST_UM,
            // FRIEND_UM and BORROW_ORG from DelMoFriendService, so a change to one must be
            // mirrored in the other.
            HttpPost httppost = new HttpPost(getHost() + "/mo/friend/delFriend.do");
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("hostUm", request.getHostUm()));
            list.add(new BasicNameValuePair("friendUm", request.getFriendUm()));
            list.add(new BasicNameValuePair("borrowOrg", request.getBorrowOrg()));

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "utf-8");
            String data = EntityUtils.toString(entity);
            Logging.i(getTag() + " (deleteMoFriend) send data: " + data);

            HttpResponse resp = sendHttpClientPost(httpclient, httppost, entity);
            HttpEntity httpEntity = resp.getEntity();
            result = EntityUtils.toString(httpEntity);
            Logging.i(getTag() + " (deleteMoFriend) receive data: " + result);

            Gson gson = new Gson();
            responseEntity = gson.fromJson(result, DeleteMoFriendResult.class);
            if (responseEntity == null) {
                throw new MessagingException(3000);
            }

            // Only 401000 passes. A reply carrying 401002, 401003 or 401004 is thrown as
            // MessagingException with that code and the server's message.
            if (RESULT_CODE_DELETE_SUCCESSFUL != responseEntity.getResultCode()) {
                throw new MessagingException(responseEntity.getResultCode(), responseEntity.getResultMessage());
            }
        } catch (MessagingException me) {
            throw me;
        } catch (IOException e) {
            throw new MessagingException(1000, e);
        } catch (Exception e) {
            throw new MessagingException(4000, e);
        } finally {
            // Skipped when getHttpClient() never returned; otherwise the connection manager is
            // shut down whether the call succeeded or threw.
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }

        return responseEntity;
    }
}
