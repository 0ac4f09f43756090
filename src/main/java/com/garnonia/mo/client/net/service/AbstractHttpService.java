/*
 * Base class for the client's HTTP services. Each call builds a fresh Apache HttpClient with fixed
 * connect and read timeouts. It then sends a GET or POST with the stored cookie store attached,
 * rejects any reply that is not 200 or has no body, and copies the client's cookies back into
 * MoCookieManager so later requests carry them. The request in flight is kept in httpMothed under
 * a lock shared by all instances, so abort() from another thread can cancel it. Subclasses also
 * get device and app facts to send: Wi-Fi MAC, device ID, OS and client version, brand and model.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.im.common.util.Device;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/***
 * 基本的http请求服务实现类，其他实现类可以基于此类实现，亦可以是直接实现接口
 */
public abstract class AbstractHttpService implements NetService {

    /**
     * Used to reach system services, package info and the device ID.
     */
    protected Context context;

    /**
     * Each send reads the cookie store from here, and each accepted reply writes the client's
     * store back.
     */
    protected MoCookieManager userManager;

    /**
     * Base URL prefix; subclasses append a path such as "/mo/playbill/find.do" to it.
     */
    private String host;

    private static final int STANDARD_PORT = 80;
    private static final int STANDARD_SSL_PORT = 443;
    /**
     * Timeouts in milliseconds: 20000 ms to open the TCP connection and, by default, 60000 ms of
     * silence while waiting for response data.
     */
    private static final int CONNECTION_TIMEOUT = 20 * 1000;//连接时限
    private static final int SO_TIMEOUT = 60 * 1000;//响应时限

    /**
     * Because it is static, one lock guards httpMothed across every service instance and subclass,
     * although each instance has its own httpMothed.
     */
    private static Object synchronizer = new Object();
    /**
     * The request now executing, or null between calls; it is set and cleared only while holding
     * the synchronizer.
     */
    protected HttpRequestBase httpMothed;

    /***
     * 用于扩展的方法，取得tag的时候用于在log中打印日志
     * @return
     */
    protected abstract String getTag();

    public AbstractHttpService(Context ctx, String host) {
        this.context = ctx;
        setHost(host);
        //恢复用户信息
        userManager = MoCookieManager.getInstance();
    }

    @Override
    public void abort() {
        // Under the lock, abort either sees the live request before the finally block clears it,
        // or sees null and does nothing.
        synchronized (getSynchronizer()) {
            if (httpMothed != null) {
                httpMothed.abort();
            }
        }
    }

    public Object getSynchronizer() {
        return synchronizer;
    }

    /***
     * 获取HttpClient对象，默认实现是使用Session超时时限为预设时限
     * @return
     */
    protected DefaultHttpClient getHttpClient() {
        return getHttpClient(SO_TIMEOUT);
    }

    /***
     * 获取HttpClient对象
     * @param SO_TIMEOUT 用户指定超时时限
     * @return
     */
    protected DefaultHttpClient getHttpClient(int SO_TIMEOUT) {

        // The parameter shadows the SO_TIMEOUT constant, so the value passed in, not 60000,
        // becomes the socket read timeout.
        HttpParams httpParameters = new BasicHttpParams();
        //连接超时  向服务器建立tcp连接的超时时间
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        //响应超时 ，从服务器获取响应数据的超时时间
        HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
        //设置socket的buffer大小
        HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
        // Plain sockets serve http on port 80, and the library's default SSL socket factory serves
        // https on port 443.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), STANDARD_PORT));
        //https请求使用校验证书的默认SocketFactory
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), STANDARD_SSL_PORT));
        //只可以在单线程模型中使用
        SingleClientConnManager cm = new SingleClientConnManager(httpParameters, schemeRegistry);
        // SingleClientConnManager keeps one connection, so a client handles one request at a time;
        // the shown services build one per call and shut its manager down in finally.
        DefaultHttpClient httpclient = new DefaultHttpClient(cm, httpParameters);
        return httpclient;
    }


    /***
     * http的post请求发送
     *
     * @param httpclient 请求客户端
     * @param http       请求
     * @param param      参数
     * @return
     * @throws org.apache.http.client.ClientProtocolException
     * @throws java.io.IOException
     */
    protected HttpResponse sendHttpClientPost(DefaultHttpClient httpclient, HttpPost http, HttpEntity param) throws ClientProtocolException, IOException {

        try {
            synchronized (getSynchronizer()) {
                // The request is published before execute so abort() can cancel it, and the cookie
                // store is attached first so the saved session goes out with it.
                httpMothed = http;
                httpclient.setCookieStore(userManager.getCookieStore());
                http.setEntity(param);
            }
            // DefaultHttpClient implements HttpClient, so for a non-null client the instanceof
            // test is true and the call goes through NBSInstrumentation.execute.
            return fromHttpResponse(httpclient,
                    !(httpclient instanceof HttpClient) ? httpclient.execute(http) : NBSInstrumentation.execute(httpclient, http));
        } finally {
            synchronized (getSynchronizer()) {
                // Cleared even when execute or fromHttpResponse throws, so abort() never reaches a
                // finished request.
                httpMothed = null;
            }
        }

    }

    /***
     * http的Get请求发送
     *
     * @param httpclient 请求客户端
     * @param http       请求
     * @return

     * @throws org.apache.http.client.ClientProtocolException
     * @throws java.io.IOException
     */
    protected HttpResponse sendHttpClientGet(DefaultHttpClient httpclient, HttpGet http) throws ClientProtocolException, IOException {

        try {
            synchronized (getSynchronizer()) {
                // Same sequence as the POST path, without setting an entity.
                httpMothed = http;
                httpclient.setCookieStore(userManager.getCookieStore());
            }
            return fromHttpResponse(httpclient,
                    !(httpclient instanceof HttpClient) ? httpclient.execute(http) : NBSInstrumentation.execute(httpclient, http));
        } finally {
            synchronized (getSynchronizer()) {
                httpMothed = null;
            }
        }

    }

    /***
     * 解析返回结果
     *
     * @param httpclient
     * @param response
     * @return
     */
    private HttpResponse fromHttpResponse(DefaultHttpClient httpclient, HttpResponse response) {
        // A 404, for example, ends in MessagingException(2000, "error code:404"), and a 200 with
        // no entity ends in code 3000. The method declares no throws, so MessagingException is
        // unchecked and passes through callers untouched.
        int resultCode = response.getStatusLine().getStatusCode();
        Logging.i(getTag() + " respose code:" + resultCode);
        if (HttpStatus.SC_OK != resultCode) {
            throw new MessagingException(2000, "error code:" + resultCode);
        }
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            throw new MessagingException(3000, "empty data?");
        }
        // Cookies are saved only once both checks pass, so a rejected reply never replaces the
        // stored session.
        saveCookieStore(httpclient);
        return response;
    }

    protected void saveCookieStore(DefaultHttpClient httpclient) {
        // A null store is skipped so the saved one stays in place.
        if (httpclient.getCookieStore() != null) {
            userManager.setCookieStore(httpclient.getCookieStore());
        }
    }

    protected String getWifiMac() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String macAdd;
        if (wifi == null) {
            macAdd = null;
        } else {
            WifiInfo info = wifi.getConnectionInfo();
            macAdd = info.getMacAddress();
        }
        if (!TextUtils.isEmpty(macAdd)) {
            // Colons are stripped and letters upper-cased, so "aa:bb:cc:00:11:22" becomes
            // "AABBCC001122"; a null or empty value is returned as it is.
            macAdd = macAdd.replaceAll("[:]", "");
            macAdd = macAdd.toUpperCase();
        }
        return macAdd;
    }

    /***
     * 设备唯一标识
     * @return
     */
    protected String getDeviceId() {
        try {
            // Any exception from the lookup, checked or not, becomes MessagingException 4003.
            return Device.getDeviceId(context);
        } catch (Exception e) {
            throw new MessagingException(4003, e);
        }

    }

    /**
     * 当前系统的版本号
     *
     * @return
     */
    protected String getSystemVersion() {
        // No separator is added, so release "10" gives "android10".
        return "android" + Build.VERSION.RELEASE;
    }

    /**
     * 客户端系统类型
     */
    protected String getDeviceSystem() {
        return "android";
    }

    /**
     * 品牌型号：品牌-机型
     */
    protected String getDeviceName() {
        return Build.BRAND + "-" + Build.MODEL;
    }

    /**
     * 品牌型号：品牌
     */
    protected String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 品牌型号：机型
     */
    protected String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 客户端版本
     */
    protected String getClientVersion() {
        // 获取包管理器
        PackageManager pm = this.context.getPackageManager();
        // 获取包信息
        try {
            // Flag 0 asks for no extra PackageInfo sections; only versionName is read.
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

            // Falls back to "1.0.0" when the app's own package cannot be found.
            return "1.0.0";
        }



    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

}
