/*
 * Sends the client's device-binding calls to the server: checking an account and password,
 * checking a one-time code, registering the device, logging the device in again, and asking for a
 * temporary SMS code. Each call builds a UTF-8 form with device details from AbstractHttpService,
 * posts it to a path under getHost() through sendHttpClientPost, logs the traffic, and parses the
 * JSON reply with Gson into a result object. A reply whose result code is not the one that call
 * accepts becomes a MessagingException carrying the server's code and message. Parse, I/O and
 * other failures are wrapped into MessagingException with fixed codes. Every call makes its own
 * HTTP client and shuts its connection manager down in finally, so calls share no connection
 * state.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.BaseResult;
import com.garnonia.mo.client.net.pojo.BindRequest;
import com.garnonia.mo.client.net.pojo.BindResult;
import com.garnonia.mo.client.net.pojo.OtpCodeResult;
import com.garnonia.mo.client.net.pojo.VerifyOTPRequest;
import com.garnonia.mo.client.net.pojo.VerifyOTPResult;
import com.garnonia.mo.client.net.pojo.VerifyUmRequest;
import com.garnonia.mo.client.net.pojo.VerifyUmResult;
import com.garnonia.mo.client.util.Logging;
import com.tendcloud.tenddata.TCAgent;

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
 * 终端管理服务
 * 
 */
public class BindServiceImpl extends AbstractHttpService implements BindService {

    /**
     * The context and host are held by AbstractHttpService; getHost(), the prefix of every URL
     * built here, comes from there.
     */
    public BindServiceImpl(Context context, String host) {
        super(context, host);
    }

    @Override
    protected String getTag() {
        // Prefix for the log lines of every call except bind, which writes the same text inline.
        return "BindService";
    }

    @Override
    public VerifyUmResult verifyUm(VerifyUmRequest req) {
        // Declared outside try so finally can reach it; it stays null if getHttpClient throws,
        // which is why shutdown is guarded by a null check.
        DefaultHttpClient httpClient = null;
        VerifyUmResult result = null;
        try {
            httpClient = getHttpClient();
            HttpPost httpost = new HttpPost(getHost() + "/mo/pamoPhone/verifyUM.do");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("umId", req.getUmAccount()));
            params.add(new BasicNameValuePair("umPass", req.getUmPassword()));
            // forceOTP is sent as the text "true" or "false" from String.valueOf.
            params.add(new BasicNameValuePair("forceOTP", String.valueOf(req.isForceOTP())));
            params.add(new BasicNameValuePair("deviceId", getDeviceId()));
            params.add(new BasicNameValuePair("deviceSystem", getDeviceSystem()));
            // UrlEncodedFormEntity is repeatable, so reading it into the log below does not use up
            // the body that is posted afterwards.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
            // the password is masked before logging
            Logging.v(getTag() + "(verifyUm) send data "
                    + EntityUtils.toString(entity).replaceAll("umPass=[^&]*", "umPass=***"));

            HttpResponse response = sendHttpClientPost(httpClient, httpost, entity);
            HttpEntity resEntity = response.getEntity();
            String data = EntityUtils.toString(resEntity);
            Logging.v(getTag() + "(verifyUm) receive data " + data);

            Gson gson = new Gson();
            // Gson returns null for an empty body, which becomes code 3000 below, while malformed
            // JSON throws JsonSyntaxException instead.
            result = gson.fromJson(data, VerifyUmResult.class);
            if (result == null) {
                throw new MessagingException(3000);
            }
            int resultCode = result.getResultCode();
            // Two codes count as success here, 400100 and 400200; any other code is raised with
            // the server's own code and message, so callers only ever receive a result on success.
            if (400100 != resultCode
                    && 400200 != resultCode) {
                throw new MessagingException(result.getResultCode(), result.getResultMessage());
            }
        } catch (MessagingException e) {
            throw e;
        } catch (JsonSyntaxException e) {
            // Parse errors map to 1001, I/O errors to 1000, and anything else, such as a runtime
            // error from a request getter, to 4000.
            throw new MessagingException(1001, e);
        } catch (IOException e) {
            throw new MessagingException(1000, e);
        } catch (Exception e) {
            throw new MessagingException(4000, e);
        } finally {
            if (httpClient != null) {
                // Releases this call's connections; each call builds and disposes of its own
                // client.
                httpClient.getConnectionManager().shutdown();
            }
        }
        return result;
    }

    @Override
    public VerifyOTPResult verifyOtp(VerifyOTPRequest req) {
        DefaultHttpClient httpClient = null;
        VerifyOTPResult result = null;
        try {
            httpClient = getHttpClient();
            HttpPost httpost = new HttpPost(getHost() + "/mo/pamoPhone/verifyOTP.do");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Only the code and mobile number are sent, with none of the device fields verifyUm
            // adds.
            params.add(new BasicNameValuePair("otp", req.getOtp()));
            params.add(new BasicNameValuePair("mobile", req.getMobile()));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
            Logging.v(getTag() + "(verifyOtp) send data " + EntityUtils.toString(entity));

            HttpResponse response = sendHttpClientPost(httpClient, httpost, entity);
            HttpEntity resEntity = response.getEntity();
            String data = EntityUtils.toString(resEntity);
            Logging.v(getTag() + "(verifyOtp) receive data " + data);

            Gson gson = new Gson();
            result = gson.fromJson(data, VerifyOTPResult.class);
            if (result == null) {
                throw new MessagingException(3000);
            }
            int resultCode = result.getResultCode();
            // Unlike verifyUm, only 400200 is accepted here.
            if (400200 != resultCode) {
                throw new MessagingException(result.getResultCode(), result.getResultMessage());
            }
        } catch (MessagingException e) {
            throw e;
        } catch (JsonSyntaxException e) {
            throw new MessagingException(1001, e);
        } catch (IOException e) {
            throw new MessagingException(1000, e);
        } catch (Exception e) {
            throw new MessagingException(4000, e);
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return result;
    }

    @Override
    public BindResult bind(BindRequest req) {
        DefaultHttpClient httpClient = null;
        BindResult result = null;
        try {
            httpClient = getHttpClient();
            HttpPost httpost = new HttpPost(getHost() + "/mo/pamoPhone/register.do");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("deviceId", getDeviceId()));
            params.add(new BasicNameValuePair("deviceName", getDeviceName()));
            params.add(new BasicNameValuePair("deviceSystem", getDeviceSystem()));
            params.add(new BasicNameValuePair("systemVersion", getSystemVersion()));
            params.add(new BasicNameValuePair("wifiMac", getWifiMac()));
            // deviceUdid carries the same value already sent as deviceId.
            params.add(new BasicNameValuePair("deviceUdid", getDeviceId()));
            // A second device id, the one TCAgent reports for the stored context.
            params.add(new BasicNameValuePair("talkingDataId", TCAgent.getDeviceId(context)));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
            Logging.v("BindService(bind) send data " + EntityUtils.toString(entity));

            HttpResponse response = sendHttpClientPost(httpClient, httpost, entity);
            HttpEntity resEntity = response.getEntity();
            String data = EntityUtils.toString(resEntity);
            Logging.v("BindService(bind) receive data " + data);

            Gson gson = new Gson();
            result = gson.fromJson(data, BindResult.class);
            if (result == null) {
                throw new MessagingException(3000);
            }
            int resultCode = result.getResultCode();
            // Registration is accepted only with 400300.
            if (400300 != resultCode) {
                throw new MessagingException(result.getResultCode(), result.getResultMessage());
            }
        } catch (MessagingException e) {
            throw e;
        } catch (JsonSyntaxException e) {
            throw new MessagingException(1001, e);
        } catch (IOException e) {
            throw new MessagingException(1000, e);
        } catch (Exception e) {
            throw new MessagingException(4000, e);
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return result;
    }

    @Override
    public BaseResult rebind(BindRequest req) {
        // Here the client is made before try, so finally shuts it down without a null check, and
        // an exception from getHttpClient leaves the method without being wrapped in
        // MessagingException.
        DefaultHttpClient httpClient = getHttpClient();
        BaseResult result = null;
        try {
            HttpPost httpost = new HttpPost(getHost() + "/mo/deviceInfo/loginByUM.do");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("deviceId", getDeviceId()));
            params.add(new BasicNameValuePair("umId", req.getUmAccount()));
            params.add(new BasicNameValuePair("umPass", req.getUmPassword()));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
            // the password is masked before logging
            Logging.v(getTag() + "(rebind) send data "
                    + EntityUtils.toString(entity).replaceAll("umPass=[^&]*", "umPass=***"));

            HttpResponse response = sendHttpClientPost(httpClient, httpost, entity);
            HttpEntity resEntity = response.getEntity();
            String data = EntityUtils.toString(resEntity);
            Logging.v(getTag() + "(rebind) receive data " + data);

            Gson gson = new Gson();
            result = gson.fromJson(data, BaseResult.class);
            if (result == null) {
                throw new MessagingException(3000);
            }
            int resultCode = result.getResultCode();
            // Only 400100 is accepted, one of the two codes verifyUm allows.
            if (400100 != resultCode) {
                throw new MessagingException(result.getResultCode(), result.getResultMessage());
            }
        } catch (MessagingException e) {
            throw e;
        } catch (JsonSyntaxException e) {
            // In this method a parse error is reported as 1000, the same code as an I/O error.
            throw new MessagingException(1000, e);
        } catch (IOException e) {
            throw new MessagingException(1000, e);
        } catch (Exception e) {
            throw new MessagingException(4000, e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    @Override
    public OtpCodeResult generateOtpCode() {
        DefaultHttpClient httpClient = null;
        OtpCodeResult result = null;
        try {
            httpClient = getHttpClient();
            HttpPost httpost = new HttpPost(getHost() + "/mo/pamoPhone/generateTmpSMSOTP.do");
            // No form is sent: the entity passed is null, and so there is no send-data log line.
            HttpResponse response = sendHttpClientPost(httpClient, httpost, null);
            HttpEntity resEntity = response.getEntity();
            String data = EntityUtils.toString(resEntity);
            Logging.v(getTag() + "(generateOtpCode) receive data " + data);

            Gson gson = new Gson();
            result = gson.fromJson(data, OtpCodeResult.class);
            if (result == null) {
                throw new MessagingException(3000);
            }
            int resultCode = result.getResultCode();
            // Accepted only with 400200, the same code verifyOtp accepts.
            if (400200 != resultCode) {
                throw new MessagingException(result.getResultCode(), result.getResultMessage());
            }
        } catch (MessagingException e) {
            throw e;
        } catch (JsonSyntaxException e) {
            throw new MessagingException(1001, e);
        } catch (IOException e) {
            throw new MessagingException(1000, e);
        } catch (Exception e) {
            throw new MessagingException(4000, e);
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return result;
    }
}
