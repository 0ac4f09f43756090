/*
 * Performs login, gesture-pattern login and heartbeat against the server. Each call builds a fresh
 * HttpClient, sends a form POST (or a GET for the heartbeat), logs the exchange, parses the JSON
 * body with Gson and shuts the client down in finally. Login replies must carry
 * RESULT_CODE_LOGIN_SUCCESSFUL, or a MessagingException with the server's code and message is
 * thrown. Malformed JSON maps to 1001, I/O errors to 1000, empty bodies to 3000 and anything else
 * to 4000. The device ID and client version come from AbstractHttpService.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.HeartResult;
import com.garnonia.mo.client.net.pojo.LoginPatternRequest;
import com.garnonia.mo.client.net.pojo.LoginRequest;
import com.garnonia.mo.client.net.pojo.LoginResult;
import com.garnonia.mo.client.util.Digest;
import com.garnonia.mo.client.util.Logging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 登录服务实现
 */
public class LoginServiceImpl extends AbstractHttpService implements
		LoginService {

	@Override
	protected String getTag() {
		return "LoginService";
	}

	public LoginServiceImpl(Context context, String host) {
		super(context, host);
	}

	@Override
	public LoginResult login(LoginRequest request) {
		LoginResult loginResult = null;
		// Assigned inside the try so that a failure in getHttpClient is also mapped to a
		// MessagingException; the finally block therefore has to check for null.
		DefaultHttpClient httpClient = null;
		try {
			httpClient = getHttpClient();
			HttpPost httpPost = new HttpPost(getHost() + LOGIN_URL);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs
					.add(new BasicNameValuePair(PARAM_DEVICE_ID, getDeviceId()));
			// The flag is sent as the text "true" or "false".
			nameValuePairs.add(new BasicNameValuePair(PARAM_FORCE_LOGIN,
					String.valueOf(request.isForceLogin())));

			// 客户端版本号
			nameValuePairs.add((new BasicNameValuePair(PARAM_VERSION,
					getClientVersion())));

			// The form entity keeps its encoded bytes in memory, so reading it with
			// EntityUtils.toString for the log does not consume what is sent afterwards.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					nameValuePairs, "utf-8");

			Logging.v(getTag() + "(login) send data "
					+ EntityUtils.toString(entity));
			HttpResponse response = sendHttpClientPost(httpClient, httpPost,
					entity);

			HttpEntity resultEntity = response.getEntity();
			String content = EntityUtils.toString(resultEntity);

			Logging.v(getTag() + "(login) receive data " + content);
			Gson gson = new Gson();
			loginResult = gson.fromJson(content, LoginResult.class);

			if (loginResult == null) {
				throw new MessagingException(3000);
			}

			// Any other code, such as 400408 (repeat login) or 400414 (locked account), is thrown
			// with the server's message, so the caller can branch on the code.
			if (RESULT_CODE_LOGIN_SUCCESSFUL != loginResult.getResultCode()) {
				throw new MessagingException(loginResult.getResultCode(),
						loginResult.getResultMessage());
			}

		} catch (MessagingException e) {
			throw e;
		} catch (JsonSyntaxException e) {
			// Caught before IOException and Exception, so a body that is not valid JSON gets its
			// own code, 1001, instead of the generic 4000.
			throw new MessagingException(1001, e);
		} catch (IOException e) {
			throw new MessagingException(1000, e);
		} catch (Exception e) {
			throw new MessagingException(4000, e);
		} finally {
			if (null != httpClient) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return loginResult;
	}

	@Override
	public LoginResult loginByPattern(LoginPatternRequest request) {
		LoginResult loginResult = null;
		// Obtained outside the try, so the finally block below needs no null check.
		DefaultHttpClient httpClient = getHttpClient();
		try {
			HttpPost request1 = new HttpPost(getHost() + LOGIN_PATTERN_URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs
					.add(new BasicNameValuePair(PARAM_DEVICE_ID, getDeviceId()));
			nameValuePairs.add(new BasicNameValuePair(PARAM_FORCE_LOGIN,
					String.valueOf(request.isForceLogin())));

			// 客户端版本号
			nameValuePairs.add((new BasicNameValuePair(PARAM_VERSION,
					getClientVersion())));

			// 签名：手势密码 + 设备ID + 随机串
			String sha1Params = request.getPatternString() + getDeviceId()
					+ request.getRandomString();
			// The sign is the SHA digest from Digest of the pattern, the device ID and the random
			// string joined in that order. For example, pattern "1235", device "abc" and random
			// "x9" hash the string "1235abcx9". The random string itself is also sent as its own
			// field.
			nameValuePairs.add(new BasicNameValuePair(PARAM_SIGN, Digest
					.encryptWithSha(sha1Params)));
			nameValuePairs.add(new BasicNameValuePair(PARAM_RANDOMSTRING,
					request.getRandomString()));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					nameValuePairs, "utf-8");

			Logging.v(getTag() + "(loginByPattern) send data "
					+ EntityUtils.toString(entity));
			HttpResponse response = sendHttpClientPost(httpClient, request1,
					entity);

			HttpEntity resultEntity = response.getEntity();
			String content = EntityUtils.toString(resultEntity);

			Logging.v(getTag() + "(loginByPattern) receive data " + content);
			Gson gson = new Gson();
			loginResult = gson.fromJson(content, LoginResult.class);

			if (loginResult == null) {
				throw new MessagingException(3000);
			}

			if (RESULT_CODE_LOGIN_SUCCESSFUL != loginResult.getResultCode()) {
				throw new MessagingException(loginResult.getResultCode(),
						loginResult.getResultMessage());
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
			httpClient.getConnectionManager().shutdown();
		}
		return loginResult;
	}

	@Override
	public HeartResult heart() {
		HeartResult result = null;
		DefaultHttpClient httpClient = null;

		try {
			httpClient = getHttpClient();
			HttpGet httpGet = new HttpGet(getHost() + HEART_URL);

			// The heartbeat is a plain GET with no parameters.
			HttpResponse response = sendHttpClientGet(httpClient, httpGet);
			HttpEntity entity = response.getEntity();
			String content = EntityUtils.toString(entity);
			Logging.v(getTag() + "(heart) receive data " + content);

			Gson gson = new Gson();
			result = gson.fromJson(content, HeartResult.class);

			// Only an empty reply counts as an error here. The result code is not checked, so the
			// caller receives the HeartResult with whatever heartbeat code the server sent, such
			// as RESULT_CODE_HEART_ON or RESULT_CODE_HEART_OFF.
			if (result == null) {
				throw new MessagingException(3000);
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
