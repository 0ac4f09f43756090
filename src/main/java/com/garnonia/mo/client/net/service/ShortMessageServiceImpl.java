/*
 * Sends a friend push message request as a UTF-8 form POST to the path and field names declared in
 * ShortMessageService, then parses the JSON reply into a BaseResult. It runs the same send, log,
 * parse and code-check steps as the other HTTP services here: a null parse maps to
 * MessagingException 3000, I/O failures to 1000, other exceptions to 4000, and any code but 200 to
 * the server's code and message.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;

import com.google.gson.Gson;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.BaseResult;
import com.garnonia.mo.client.net.pojo.SendShortMessageRequest;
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

public class ShortMessageServiceImpl extends AbstractHttpService implements
        ShortMessageService {

    public ShortMessageServiceImpl(Context context, String host) {
        super(context, host);
    }

    @Override
    protected String getTag() {
        return "ShortMessageService";
    }

    @Override
    public BaseResult sendShortMessage(SendShortMessageRequest request) {
        BaseResult result = null;

        // The finally block shuts down this client's connection manager on every path, success or
        // failure.
        DefaultHttpClient client = getHttpClient();
        try {

            // 初始化post
            HttpPost post = new HttpPost(getHost() + URL_SEND_SHORT_MESSAGE);

            // 设置接口参数
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Fields go in phoneNO, tofriendId, tofriendName order; a null request throws
            // NullPointerException here, inside the try, and surfaces as 4000.
            nameValuePairs.add(new BasicNameValuePair(PARAM_PHONE_NO, request
                    .getPhoneNO()));
            nameValuePairs.add(new BasicNameValuePair(PARAM_TO_FRIEND_ID,
                    request.getTofriendId()));
            nameValuePairs.add(new BasicNameValuePair(PARAM_TO_FRIEND_NAME,
                    request.getTofriendName()));

            // 获取post Entity
            UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(
                    nameValuePairs, "utf-8");

            // The form entity is repeatable, so reading it for the log leaves it intact for
            // sending.
            Logging.i(getTag() + "(sendShortMessage)" + " send data "
                    + EntityUtils.toString(postEntity));

            // 发送请求
            HttpResponse response = sendHttpClientPost(client, post, postEntity);

            // 处理返回结果
            HttpEntity entity = response.getEntity();
            String responseBody = EntityUtils.toString(entity);

            Logging.i(getTag() + "(sendShortMessage) receive data "
                    + responseBody);

            Gson gson = new Gson();
            result = gson.fromJson(responseBody, BaseResult.class);

            if (result == null) {
                throw new MessagingException(3000);
            }

            if (RESULT_CODE_SEND_SHORT_MESSASGE_SUCCESSFUL != result.getResultCode()) {
                throw new MessagingException(result.getResultCode(),
                        result.getResultMessage());
            }
        } catch (MessagingException e) {
            // Rethrown as is so the handlers below keep the server's code instead of wrapping it.
            throw e;
        } catch (IOException e) {
            throw new MessagingException(1000, e);
        } catch (Exception e) {
            throw new MessagingException(4000, e);
        } finally {
            // 关闭连接
            client.getConnectionManager().shutdown();
        }

        // Only reached when the code was 200, so callers always get a non-null result.
        return result;
    }

}
