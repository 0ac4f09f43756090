/*
 * Sends each call off the caller's thread through a cached pool. request fixes the URL and JSON
 * body at once, post does the blocking HTTP exchange, and the answer envelope then decides between
 * onSuccess and onFail. The server address is held in memory and in private preferences, and
 * reaching the preferences needs CoreContext to have been initialised.
 */
package com.daldelin.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldelin.context.CoreContext;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求
 * <p>
 * Every request is an HTTP POST to address + name (the address ends with "/servlet/"). The body
 * is the In bean as JSON (UTF-8), its field names as keys. The answer is JSON:
 * {"code":0,"msg":"...","data":{...}}. code 0 is success and data is mapped by field name onto
 * the answer class (null when data is missing); any other code is a failure and msg is shown to
 * the user. Listeners are called on a worker thread, never the UI thread.
 */
public class NetControl {

    private static final String PREFS = "daldelin_net";

    private static final String KEY_ADDRESS = "address";

    /**
     * Timeouts in milliseconds: 15 s to connect and 30 s between reads, both applied in post.
     */
    private static final int CONNECT_TIMEOUT = 15000;

    private static final int READ_TIMEOUT = 30000;

    private static NetControl instance = new NetControl();

    private String address;

    private Gson gson = new Gson();

    /**
     * Cached pool: each request gets an idle or new worker thread, so parallel requests run at
     * once and their listeners fire in no set order.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    private NetControl() {
    }

    public static NetControl getInstance() {
        return instance;
    }

    public interface OnRequestListener<T> {
        void onSuccess(T t);

        void onFail(String msg);
    }

    /** 应答 */
    private static class Answer {
        /**
         * Starts at -1, so a reply without a code field counts as a failure rather than a success.
         */
        private int code = -1;
        private String msg;
        private JsonElement data;
    }

    /**
     * 设置服务器地址, and saves it for the next start
     */
    public void setAddress(String address) {
        this.address = address;
        Context context = CoreContext.getInstance().getContext();
        if (context != null) {
            // commit writes synchronously on the calling thread; with no context yet, the address
            // is kept only in memory for this run.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ADDRESS, address).commit();
        }
    }

    /**
     * The address set last, else the saved one, else "".
     */
    public String getAddress() {
        // Loaded lazily and once; while the context is still null, address stays null and the next
        // call tries the preferences again.
        if (address == null) {
            Context context = CoreContext.getInstance().getContext();
            if (context != null) {
                SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                address = sp.getString(KEY_ADDRESS, null);
            }
        }
        // With no address the URL is just the call name, which new URL rejects as having no
        // protocol, so the request ends in onFail with a connection message.
        return address != null ? address : "";
    }

    public <T> void request(final String name, final Object in, final Class<T> outClz, final OnRequestListener<T> listener) {
        // URL and body are fixed on the caller's thread, so later changes to the address or to the
        // In bean do not affect a request already queued.
        final String url = getAddress() + name;
        final String body = gson.toJson(in);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String text;
                try {
                    text = post(url, body);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFail("网络连接失败: " + e.getMessage());
                    return;
                }
                T out;
                Answer answer;
                try {
                    // Gson yields null for an empty body, which the next check reports as no
                    // answer.
                    answer = gson.fromJson(text, Answer.class);
                    if (answer == null) {
                        listener.onFail("服务器无应答");
                        return;
                    }
                    if (answer.code != 0) {
                        // Example: a reply of {"code":5} with no msg reports "请求失败(5)".
                        listener.onFail(answer.msg != null ? answer.msg : "请求失败(" + answer.code + ")");
                        return;
                    }
                    // Missing or JSON-null data gives onSuccess(null); answer classes with no
                    // fields, such as AddTermOut, are still mapped when data is an object.
                    out = answer.data == null || answer.data.isJsonNull() ? null : gson.fromJson(answer.data, outClz);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFail("数据解析失败");
                    return;
                }
                // Called outside the try, so an exception thrown by onSuccess is not turned into a
                // parse failure.
                listener.onSuccess(out);
            }
        });
    }

    private String post(String url, String body) throws Exception {
        System.out.println("request:" + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            // Body bytes are UTF-8, matching the charset declared in the Content-Type header.
            os.write(body.getBytes("UTF-8"));
            os.close();
            int status = conn.getResponseCode();
            // Any status but 200 becomes an exception, which request reports as, for example,
            // "网络连接失败: HTTP 500".
            if (status != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + status);
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Reads in 4 KB chunks to end of stream and decodes the whole reply once, so UTF-8
            // characters split across chunks stay intact.
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            is.close();
            return new String(bos.toByteArray(), "UTF-8");
        } finally {
            // Runs on success and on error alike, releasing the connection.
            conn.disconnect();
        }
    }
}
