/*
 * Exposes settings, upgrade, feedback and permission endpoints of the host given at construction
 * as blocking form POSTs that return JSON replies. Each method gets a client from the inherited
 * getHttpClient, builds a UTF-8 form body or none, sends it with sendHttpClientPost, logs the
 * exchange, parses the reply with Gson and accepts it only when the result code equals that
 * endpoint's success code. Failures reach the caller as MessagingException: 1000 for I/O errors,
 * 3000 when parsing yields null, 4000 for any other exception, otherwise the server's own code and
 * message. Every call shuts down its client's connection manager before it returns or throws.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;

import com.google.gson.Gson;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.BaseResult;
import com.garnonia.mo.client.net.pojo.CallPhoneSettingRequest;
import com.garnonia.mo.client.net.pojo.NewVersionRequest;
import com.garnonia.mo.client.net.pojo.NewVersionResult;
import com.garnonia.mo.client.net.pojo.PatternRequest;
import com.garnonia.mo.client.net.pojo.PermissionResult;
import com.garnonia.mo.client.net.pojo.RpadInfoRequest;
import com.garnonia.mo.client.net.pojo.RpadInfoResult;
import com.garnonia.mo.client.net.pojo.UpgradeInfoRequest;
import com.garnonia.mo.client.net.pojo.UpgradeInfoResult;
import com.garnonia.mo.client.net.pojo.UserDeployResult;
import com.garnonia.mo.client.net.pojo.UserSuggestRequest;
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

/**
 * Holds no fields of its own; each method builds its request from scratch, and the host comes from
 * getHost() on the base class.
 */
public class SettingInfoServiceImpl extends AbstractHttpService implements
        SettingInfoService {

    public SettingInfoServiceImpl(Context context, String host) {
        super(context, host);
    }

    @Override
    protected String getTag() {
        // Prefix for every log line written below, followed by the method or endpoint label in
        // parentheses.
        return "SettingInfoService";
    }

    /**
     * Sends only the request's deviceType and returns the parsed RpadInfoResult; only result code
     * 400710 counts as success, so any other code, including 200, is thrown as MessagingException
     * with the server's code and message.
     */
    @Override
    public RpadInfoResult fetchRpadInfo(RpadInfoRequest request) {

        RpadInfoResult result = null;

        // The client serves this one request only: the finally block shuts its connection manager
        // down, so it cannot carry a later call.
        DefaultHttpClient client = getHttpClient();
        // Everything that can fail sits inside this try, so a null request throws
        // NullPointerException at request.getDeviceType() and comes out as MessagingException
        // 4000, while the finally block runs on success and on every thrown path.
        try {

            // 初始化post
            HttpPost post = new HttpPost(getHost() + "/mo/rpad/getMServerGroupInfoByUmId.do");

            // 设置接口参数
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("deviceType",
                    request.getDeviceType()));

            // 获取post Entity
            UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(
                    nameValuePairs, "utf-8");

            // UrlEncodedFormEntity keeps its encoded bytes in memory and is repeatable, so reading
            // it here for the log does not consume the body before it is sent; a deviceType of "my
            // phone" logs as deviceType=my+phone.
            Logging.i(getTag() + "(fetchRpadInfo)" + " send data "
                    + EntityUtils.toString(postEntity));

            // 发送请求
            HttpResponse response = sendHttpClientPost(client, post, postEntity);

            // 处理返回结果
            HttpEntity entity = response.getEntity();
            // EntityUtils.toString reads the whole reply into memory, using the charset the
            // response declares or ISO-8859-1 when none is given; a response without an entity
            // makes it throw IllegalArgumentException, which ends as 4000.
            String responseBody = EntityUtils.toString(entity);

            Logging.i(getTag() + "(fetchRpadInfo) receive data " + responseBody);

            Gson gson = new Gson();
            // An empty reply makes Gson return null, reported as 3000 just below; malformed JSON
            // makes Gson throw, which the catch-all turns into 4000.
            result = gson.fromJson(responseBody, RpadInfoResult.class);

            if (result == null) {
                throw new MessagingException(3000);
            }

            // The check reads the result code inside the JSON body, so an HTTP 200 reply whose
            // body carries 500 is still thrown as MessagingException(500, message).
            if (400710 != result.getResultCode()) {
                throw new MessagingException(result.getResultCode(),
                        result.getResultMessage());
            }
        } catch(MessagingException e) {
            // Rethrown unchanged so the IOException and Exception handlers below do not rewrap it
            // as 1000 or 4000 and lose the server's code.
            throw e;
        } catch (IOException e) {
            // Checked I/O failures while building, sending or reading the body map to 1000, with
            // the original exception kept as the cause.
            throw new MessagingException(1000, e);
        } catch (Exception e) {
            throw new MessagingException(4000, e);
        } finally {
            // 关闭连接
            client.getConnectionManager().shutdown();
        }

        // Reached only after the success check passed, so the returned result is never null.
        return result;
    }

    /**
     * Posts the callPhoneFlag string from the request and returns the parsed BaseResult; unlike
     * fetchRpadInfo, success here is plain code 200.
     */
    @Override
    public BaseResult updateCallPhoneSetting(CallPhoneSettingRequest request) {
        BaseResult result = null;

        DefaultHttpClient client = getHttpClient();
        try {

            // 初始化post
            HttpPost post = new HttpPost(getHost() + "/mo/dep/callPhoneSetting.do");

            // 设置接口参数
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(
                    "callPhoneFlag",request.getCallPhoneFlag()));

            // 获取post Entity
            UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(
                    nameValuePairs, "utf-8");

            // The log label is callPhoneSetting, the endpoint name, not this method's name, so
            // search the logs by that label.
            Logging.i(getTag() + "(callPhoneSetting)" + " send data "
                    + EntityUtils.toString(postEntity));

            // 发送请求
            HttpResponse response = sendHttpClientPost(client, post, postEntity);

            // 处理返回结果
            HttpEntity entity = response.getEntity();
            String responseBody = EntityUtils.toString(entity);

            Logging.i(getTag() + "(callPhoneSetting) receive data " + responseBody);

            Gson gson = new Gson();
            result = gson.fromJson(responseBody, BaseResult.class);

            if (result == null) {
                throw new MessagingException(3000);
            }

            if (200 != result.getResultCode()) {
                throw new MessagingException(result.getResultCode(),
                        result.getResultMessage());
            }
        } catch(MessagingException e) {
            throw e;
        } catch (IOException e) {
            throw new MessagingException(1000, e);
        } catch (Exception e) {
            throw new MessagingException(4000, e);
        } finally {
            // 关闭连接
            client.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * Takes no input and sends no form body; it returns the parsed UserDeployResult and accepts
     * only result code 401100.
     */
    @Override
    public UserDeployResult fetchUserDeploy() {
        UserDeployResult result = null;

        DefaultHttpClient client = getHttpClient();
        try {

            // 初始化post
            HttpPost post = new HttpPost(getHost() + "/mo/dep/userDeploy.do");

            // Concatenating null prints the literal text null, so this body-less call logs "send
            // data null".
            Logging.i(getTag() + "(fetchUserDeploy)" + " send data "
                    + null);

            // 发送请求
            HttpResponse response = sendHttpClientPost(client, post, null);

            // 处理返回结果
            HttpEntity entity = response.getEntity();
            String responseBody = EntityUtils.toString(entity);

            Logging.i(getTag() + "(fetchUserDeploy) receive data " + responseBody);

            Gson gson = new Gson();
            result = gson.fromJson(responseBody, UserDeployResult.class);

            if (result == null) {
                throw new MessagingException(3000);
            }

            if (401100 != result.getResultCode()) {
                throw new MessagingException(result.getResultCode(),
                        result.getResultMessage());
            }
        } catch(MessagingException e) {
            throw e;
        } catch (IOException e) {
            throw new MessagingException(1000, e);
        } catch (Exception e) {
            throw new MessagingException(4000, e);
        } finally {
            // 关闭连接
            client.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * Posts the request's deviceType to the new-client path and accepts only result code 401301,
     * one of the two codes fetchUpgradeInfo accepts.
     */
    @Override
    public NewVersionResult fetchNewVersion(NewVersionRequest request) {

        NewVersionResult result = null;

        DefaultHttpClient client = getHttpClient();
        try {

            // 初始化post
            HttpPost post = new HttpPost(getHost() + "/mo/clientUpgrade/getNewClient.do");

            // 设置接口参数
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The same single deviceType field as fetchRpadInfo, sent to a different path and
            // judged against a different success code.
            nameValuePairs.add(new BasicNameValuePair("deviceType",request.getDeviceType()));

            // 获取post Entity
            UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(
                    nameValuePairs, "utf-8");

            Logging.i(getTag() + "(fetchNewVersion)" + " send data "
                    + EntityUtils.toString(postEntity));

            // 发送请求
            HttpResponse response = sendHttpClientPost(client, post, postEntity);

            // 处理返回结果
            HttpEntity entity = response.getEntity();
            String responseBody = EntityUtils.toString(entity);

            Logging.i(getTag() + "(fetchNewVersion) receive data " + responseBody);

            Gson gson = new Gson();
            result = gson.fromJson(responseBody, NewVersionResult.class);

            if (result == null) {
                throw new MessagingException(3000);
            }

            if (401301 != result.getResultCode()) {
                throw new MessagingException(result.getResultCode(),
                        result.getResultMessage());
            }
        } catch(MessagingException e) {
            throw e;
        } catch (IOException e) {
            throw new MessagingException(1000, e);
        } catch (Exception e) {
            throw new MessagingException(4000, e);
        } finally {
            // 关闭连接
            client.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * Posts deviceType and deviceVersion in that order and, unlike the other methods here, accepts
     * two result codes.
     */
    @Override
    public UpgradeInfoResult fetchUpgradeInfo(UpgradeInfoRequest request) {

        UpgradeInfoResult result = null;

        DefaultHttpClient client = getHttpClient();
        try {

            // 初始化post
            HttpPost post = new HttpPost(getHost() + "/mo/clientUpgrade/getUpgradeInfo.do");

            // 设置接口参数
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("deviceType",request.getDeviceType()));
            nameValuePairs.add(new BasicNameValuePair("deviceVersion",request.getDeviceVersion()));

            // 获取post Entity
            UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(
                    nameValuePairs, "utf-8");

            Logging.i(getTag() + "(fetchUpgradeInfo)" + " send data "
                    + EntityUtils.toString(postEntity));

            // 发送请求
            HttpResponse response = sendHttpClientPost(client, post, postEntity);

            // 处理返回结果
            HttpEntity entity = response.getEntity();
            String responseBody = EntityUtils.toString(entity);

            Logging.i(getTag() + "(fetchUpgradeInfo) receive data " + responseBody);

            Gson gson = new Gson();
            result = gson.fromJson(responseBody, UpgradeInfoResult.class);

            if (result == null) {
                throw new MessagingException(3000);
            }

            // Throws only when the code matches neither accepted value: 401302 passes and is
            // returned to the caller, whereas 200 fails both comparisons and is thrown as
            // MessagingException(200, message).
            if ((401301 != result.getResultCode()) &&
                    (401302 != result.getResultCode())) {
                throw new MessagingException(result.getResultCode(),
                        result.getResultMessage());
            }
        } catch(MessagingException e) {
            throw e;
        } catch (IOException e) {
            throw new MessagingException(1000, e);
        } catch (Exception e) {
            throw new MessagingException(4000, e);
        } finally {
            // 关闭连接
            client.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * Returns nothing; a normal return means the server answered 200, and any other outcome is
     * thrown as MessagingException.
     */
    @Override
    public void sendUserSuggest(UserSuggestRequest request) {
        DefaultHttpClient client = getHttpClient();
        try {

            // 初始化post
            HttpPost post = new HttpPost(getHost() + "/mo/userSuggest/putUserSuggest.do");

            // 设置接口参数
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Only the suggest field comes from the request; system version, client version, brand
            // and model come from inherited helpers, and the deviceType field here carries
            // getDeviceModel() rather than a request value.
            nameValuePairs.add(new BasicNameValuePair("systemVersion",getSystemVersion()));
            nameValuePairs.add(new BasicNameValuePair("clientVersion",getClientVersion()));
            nameValuePairs.add(new BasicNameValuePair("brand",getDeviceBrand()));
            nameValuePairs.add(new BasicNameValuePair("deviceType",getDeviceModel()));
            nameValuePairs.add(new BasicNameValuePair("suggest",request.getSuggest()));

            // 获取post Entity
            UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(
                    nameValuePairs, "utf-8");

            Logging.i(getTag() + "(sendUserSuggest)" + " send data "
                    + EntityUtils.toString(postEntity));

            // 发送请求
            HttpResponse response = sendHttpClientPost(client, post, postEntity);

            // 处理返回结果
            HttpEntity entity = response.getEntity();
            String responseBody = EntityUtils.toString(entity);

            Logging.i(getTag() + "(sendUserSuggest) receive data " + responseBody);

            Gson gson = new Gson();
            // The parsed result stays local and serves only the success check, since the method
            // returns void.
            BaseResult result = gson.fromJson(responseBody, BaseResult.class);

            if (result == null) {
                throw new MessagingException(3000);
            }

            if (200 != result.getResultCode()) {
                throw new MessagingException(result.getResultCode(),
                        result.getResultMessage());
            }
        } catch(MessagingException e) {
            throw e;
        } catch (IOException e) {
            throw new MessagingException(1000, e);
        } catch (Exception e) {
            throw new MessagingException(4000, e);
        } finally {
            // 关闭连接
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Posts the request's patternString and, like sendUserSuggest, returns normally only on result
     * code 200.
     */
    @Override
    public void sendPattern(PatternRequest request) {
        DefaultHttpClient client = getHttpClient();
        try {

            // 初始化post
            HttpPost post = new HttpPost(getHost() + "/mo/pamoPhone/putPattern.do");

            // 设置接口参数
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("patternString",request.getPatternString()));

            // 获取post Entity
            UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(
                    nameValuePairs, "utf-8");

            // the pattern is a secret, so its value is not logged
            Logging.i(getTag() + "(sendPattern)" + " send data ");

            // 发送请求
            HttpResponse response = sendHttpClientPost(client, post, postEntity);

            // 处理返回结果
            HttpEntity entity = response.getEntity();
            String responseBody = EntityUtils.toString(entity);

            Logging.i(getTag() + "(sendPattern) receive data " + responseBody);

            Gson gson = new Gson();
            BaseResult result = gson.fromJson(responseBody, BaseResult.class);

            if (result == null) {
                throw new MessagingException(3000);
            }

            if (200 != result.getResultCode()) {
                throw new MessagingException(result.getResultCode(),
                        result.getResultMessage());
            }
        } catch(MessagingException e) {
            throw e;
        } catch (IOException e) {
            throw new MessagingException(1000, e);
        } catch (Exception e) {
            throw new MessagingException(4000, e);
        } finally {
            // 关闭连接
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Sends no form body and returns the parsed PermissionResult when the code is 200; its send
     * log line carries no data.
     */
    @Override
    public PermissionResult getPermission() {
        PermissionResult result = null;

        DefaultHttpClient client = getHttpClient();
        try {

            // 初始化post
            HttpPost post = new HttpPost(getHost() + "/mo/otherSystem/getPermission.do");

            // No body is passed to sendHttpClientPost, so only the path decides what the server
            // returns.
            Logging.i(getTag() + "(getPermission)" + " send data ");

            // 发送请求
            HttpResponse response = sendHttpClientPost(client, post, null);

            // 处理返回结果
            HttpEntity entity = response.getEntity();
            String responseBody = EntityUtils.toString(entity);

            Logging.i(getTag() + "(getPermission) receive data " + responseBody);

            Gson gson = new Gson();
            result = gson.fromJson(responseBody, PermissionResult.class);

            if (result == null) {
                throw new MessagingException(3000);
            }

            if (200 != result.getResultCode()) {
                throw new MessagingException(result.getResultCode(),
                        result.getResultMessage());
            }
        } catch(MessagingException e) {
            throw e;
        } catch (IOException e) {
            throw new MessagingException(1000, e);
        } catch (Exception e) {
            throw new MessagingException(4000, e);
        } finally {
            // 关闭连接
            client.getConnectionManager().shutdown();
        }

        return result;
    }
}
