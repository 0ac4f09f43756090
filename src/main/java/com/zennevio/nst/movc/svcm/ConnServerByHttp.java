/*
 * Posts an XML request body to a path under the configured base address and returns the response
 * text, encoding both in GBK. Any failure, including an empty response, is logged and rethrown as
 * a ConnectException with a generic message, so callers only ever see that type. The connection is
 * kept in a field so disConn can close it. sendRequest is synchronized, so one instance runs one
 * request at a time.
 */
package com.zennevio.nst.movc.svcm;

import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

public class ConnServerByHttp {
	public static final String HTTP_RESPONSE_STRING_CODE = "gbk";
	private static final String TAG = ConnServerByHttp.class.getSimpleName();

	HttpURLConnection httpConn = null;

	public synchronized String sendRequest(final String reqUrl, final String reqData) throws Exception {

		Log.d(TAG, "请求发送数据xml：" + reqData);
		String responseXml = "-1";
		InputStream is = null;
		try {
			URL url = new URL(Constants.URL_PRE + reqUrl);
			httpConn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			// Both values are milliseconds, so the connect and each read may wait up to eight
			// seconds.
			httpConn.setConnectTimeout(8000);
			httpConn.setReadTimeout(8000);
			httpConn.setRequestMethod("POST");
			httpConn.setRequestProperty("Content-Type", "text/xml");
			httpConn.connect();
			// 2 发送请求数据
			OutputStream os = httpConn.getOutputStream();// 得到的是requestproperty的输出流，即向服务器写数据
			os.write(reqData.getBytes(HTTP_RESPONSE_STRING_CODE));
			os.flush();
			os.close();

			// 3 获得服务器返回数据
			is = httpConn.getInputStream();
			responseXml = inputStream2String(is);

			// A blank body counts as failure; this ConnectException is caught by the generic
			// handler below and replaced with that handler's message.
			if (responseXml.trim().equals("")) {

				Log.w(TAG, "服务器返回空字符串~~~");
				throw new ConnectException("back string is empty...");
			} else {
				Log.i(TAG, "服务器返回信息：" + responseXml);
			}

		} catch (ConnectTimeoutException timeOutEx) {
			Log.e(TAG, "ConnectTimeoutException : " + timeOutEx.getMessage());
			throw new ConnectException("服务器连接超时...");

		} catch (Exception e) {

			Log.e(TAG, "connection exception : " + e.toString());
			throw new ConnectException("服务器连接异常...");

		} finally {

			// Cleanup runs only when a response stream was opened; it reads the response code for
			// the log before closing, and any cleanup error is only logged.
			if (is != null) {
				try {
					Log.i(TAG, "http url connection response code = " + httpConn.getResponseCode());
					is.close();
					httpConn.disconnect();
				} catch (Exception error) {
					Log.e(TAG, "http conn disconnect error :" + error.getMessage());
				}
			}

		}

		return responseXml;

	}

	public void disConn() {
		try {
			if (httpConn != null) {
				httpConn.disconnect();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * description: 将从服务器返回的数据流转换成字符串
	 * 
	 * @param in
	 *            输入流
	 */
	public static String inputStream2String(InputStream in) throws IOException {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies in 4 KB chunks until read returns -1 at end of stream.
		byte[] b = new byte[1024 * 4];

		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}

		// decode all bytes at once so multi-byte characters are not split across reads
		return out.toString(HTTP_RESPONSE_STRING_CODE);
	}

}
