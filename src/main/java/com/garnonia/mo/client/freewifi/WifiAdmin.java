/*
 * Runs a single attempt to join the configured free hotspot as a state machine kept in the status
 * field. resume registers a receiver for WiFi state, scan and network broadcasts, then does one of
 * three things: starts the portal login at once, turns WiFi on, or starts a scan. A broadcast
 * moves the flow forward only when status matches the step waiting for it, so stale broadcasts are
 * ignored. One timeout runnable on the handler limits each waiting step, and an AsyncTask does the
 * portal login and sets the final status. pause must be paired with resume: it unregisters the
 * receiver, drops the timeout and cancels the login task.
 */
package com.garnonia.mo.client.freewifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.util.Logging;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 免费WiFi连接：打开WiFi，扫描免费WiFi热点（R.string.free_wifi_ssid），连接后用UM账号密码登录认证页面
 * （R.string.free_wifi_portal_url）。每一步的状态通过Callback回调，16表示已连上，8表示未找到热点，
 * 14表示认证失败，其它状态只表示进行中。
 */
public class WifiAdmin {

    /**
     * Status codes sent to Callback and turned into text by convert2Tip. NOT_FOUND,
     * PORTAL_LOGIN_FAILED and CONNECTED are the terminal codes; setStatus clears the pending
     * timeout when it gets one of them.
     */
    private static final int STATUS_WIFI_ENABLING = 1;
    private static final int STATUS_SCANNING = 2;
    private static final int STATUS_CONNECTING = 4;
    private static final int STATUS_NOT_FOUND = 8;
    private static final int STATUS_PORTAL_LOGIN = 12;
    private static final int STATUS_PORTAL_LOGIN_FAILED = 14;
    private static final int STATUS_CONNECTED = 16;

    /** 打开WiFi、扫描、连接热点各自的最长等待时间 */
    private static final long STEP_TIMEOUT = 20 * 1000;
    /**
     * Used separately for the connect and for the read of the portal request, so one attempt can
     * wait about 15000 ms for each, 30000 ms in all, before it fails.
     */
    private static final int PORTAL_TIMEOUT = 15 * 1000;

    public interface Callback {
        void onWifiStatusChange(int status);
    }

    private final Context context;
    private final WifiManager wifiManager;
    private final String ssid;
    private final String portalUrl;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * this object. The timeout runs on that thread, and that thread must have a Looper.
     */
    private final Handler handler = new Handler();

    /**
     * uid and password are read only when a portal login starts, so they must be set before the
     * flow reaches that step. A null value is sent as an empty string.
     */
    private String uid;
    private String password;
    private Callback callback;
    /**
     * Current step. Only setStatus writes it; the receiver and the timeout read it to decide
     * whether an event still belongs to the running flow.
     */
    private int status;
    /**
     * Keeps resume and pause from registering or unregistering the receiver twice. While it is
     * false, setStatus still records the status but no longer calls back.
     */
    private boolean resumed;
    private PortalLoginTask portalLoginTask;

    /**
     * Fires STEP_TIMEOUT after the last scheduleTimeout. While WiFi is being enabled or a scan
     * runs, the flow ends as NOT_FOUND; while the hotspot is being joined, it ends as
     * PORTAL_LOGIN_FAILED. If status has already moved on to PORTAL_LOGIN or a terminal code, a
     * late run has no effect.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // the hotspot did not show up or could not be joined in time
            if (status == STATUS_WIFI_ENABLING || status == STATUS_SCANNING) {
                setStatus(STATUS_NOT_FOUND);
            } else if (status == STATUS_CONNECTING) {
                setStatus(STATUS_PORTAL_LOGIN_FAILED);
            }
        }
    };

    /**
     * Moves the flow forward on three broadcasts, each only during the step that waits for it.
     * WiFi reaching ENABLED during ENABLING starts the scan, and scan results during SCANNING are
     * searched for the hotspot. A connected network during CONNECTING starts the portal login, but
     * only if it is the target SSID. A broadcast outside these steps, such as a second scan result
     * after the flow moved on, is dropped.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (status == STATUS_WIFI_ENABLING && state == WifiManager.WIFI_STATE_ENABLED) {
                    startScan();
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                if (status == STATUS_SCANNING) {
                    onScanResults();
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // The broadcast may report a different network coming up, so the current SSID is
                // checked before logging in.
                if (status == STATUS_CONNECTING && info != null && info.isConnected() && isConnectedToSsid()) {
                    startPortalLogin();
                }
            }
        }
    };

    public WifiAdmin(Context context) {
        // The application context is kept so that the receiver and string lookups do not hold the
        // caller, and so that register and unregister always use the same context.
        this.context = context.getApplicationContext();
        // May be null on a device without the WiFi service; resume then reports NOT_FOUND and
        // isConnectedToSsid returns false.
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.ssid = this.context.getString(R.string.free_wifi_ssid);
        this.portalUrl = this.context.getString(R.string.free_wifi_portal_url);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 开始（或重新开始）连接免费WiFi
     */
    public void resume() {
        // A second resume before pause returns here, so the receiver is never registered twice.
        if (resumed) {
            return;
        }
        resumed = true;
        // The receiver is registered before the first step, so a broadcast caused by
        // setWifiEnabled or startScan cannot arrive unheard.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);

        // Picks the starting step. No WiFi service ends at NOT_FOUND. An existing connection to
        // the hotspot goes straight to the portal login. WiFi that is off is switched on and waits
        // for the ENABLED broadcast under a timeout. WiFi that is already on starts the scan.
        if (wifiManager == null) {
            setStatus(STATUS_NOT_FOUND);
        } else if (isConnectedToSsid()) {
            startPortalLogin();
        } else if (!wifiManager.isWifiEnabled()) {
            setStatus(STATUS_WIFI_ENABLING);
            wifiManager.setWifiEnabled(true);
            scheduleTimeout();
        } else {
            startScan();
        }
    }

    /**
     * 停止连接，不再回调
     */
    public void pause() {
        if (!resumed) {
            return;
        }
        resumed = false;
        // Removing the timeout and unregistering stop all further steps. The status field keeps
        // its last value until the next resume overwrites it.
        handler.removeCallbacks(timeoutRunnable);
        context.unregisterReceiver(receiver);
        if (portalLoginTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so the abandoned login sets no
            // final status.
            portalLoginTask.cancel(true);
            portalLoginTask = null;
        }
    }

    /**
     * Returns the text shown for a status code, inserting the SSID where the string takes one. An
     * unknown code gives an empty string.
     */
    public CharSequence convert2Tip(int status) {
        switch (status) {
        case STATUS_WIFI_ENABLING:
            return context.getString(R.string.free_wifi_status_enabling);
        case STATUS_SCANNING:
            return context.getString(R.string.free_wifi_status_scanning);
        case STATUS_CONNECTING:
            return context.getString(R.string.free_wifi_status_connecting, ssid);
        case STATUS_NOT_FOUND:
            return context.getString(R.string.free_wifi_status_not_found, ssid);
        case STATUS_PORTAL_LOGIN:
            return context.getString(R.string.free_wifi_status_portal_login);
        case STATUS_PORTAL_LOGIN_FAILED:
            return context.getString(R.string.free_wifi_status_portal_login_failed);
        case STATUS_CONNECTED:
            return context.getString(R.string.free_wifi_status_connected, ssid);
        default:
            return "";
        }
    }

    /**
     * Every step change passes through here. It records and logs the step, and clears the pending
     * timeout on a terminal code so the timeout cannot overwrite the result. It calls back only
     * while resumed.
     */
    private void setStatus(int status) {
        this.status = status;
        Logging.i("free wifi status:" + status);
        if (status == STATUS_NOT_FOUND || status == STATUS_PORTAL_LOGIN_FAILED || status == STATUS_CONNECTED) {
            handler.removeCallbacks(timeoutRunnable);
        }
        if (resumed && callback != null) {
            callback.onWifiStatusChange(status);
        }
    }

    /**
     * Removing first keeps at most one timeout pending, so each step gets a full STEP_TIMEOUT
     * counted from its own start rather than from an earlier step.
     */
    private void scheduleTimeout() {
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, STEP_TIMEOUT);
    }

    /**
     * Status is set before the scan is requested so the results broadcast will be accepted. If the
     * request is refused, the flow ends at once as NOT_FOUND, which also clears the timeout just
     * scheduled.
     */
    private void startScan() {
        setStatus(STATUS_SCANNING);
        scheduleTimeout();
        if (!wifiManager.startScan()) {
            setStatus(STATUS_NOT_FOUND);
        }
    }

    /**
     * Handles one scan result. If the SSID is absent, the flow ends as NOT_FOUND with no rescan.
     * Otherwise it reuses a saved network for the SSID or adds an open one, asks the system to
     * connect, and waits for the network broadcast under a new timeout.
     */
    private void onScanResults() {
        List<ScanResult> results = wifiManager.getScanResults();
        boolean found = false;
        if (results != null) {
            for (ScanResult r : results) {
                if (ssid.equals(r.SSID)) {
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            setStatus(STATUS_NOT_FOUND);
            return;
        }
        int networkId = findConfiguredNetwork();
        if (networkId < 0) {
            // the free hotspot is open; the portal asks for the account
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = quote(ssid);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            networkId = wifiManager.addNetwork(config);
        }
        // A networkId of -1 from addNetwork, or false from enableNetwork, ends the flow as
        // PORTAL_LOGIN_FAILED.
        if (networkId < 0 || !wifiManager.enableNetwork(networkId, true)) {
            setStatus(STATUS_PORTAL_LOGIN_FAILED);
            return;
        }
        setStatus(STATUS_CONNECTING);
        scheduleTimeout();
    }

    /**
     * Returns the networkId of the first saved configuration whose SSID matches in quoted or plain
     * form. Returns -1 when nothing matches or the list is unavailable.
     */
    private int findConfiguredNetwork() {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            String quoted = quote(ssid);
            for (WifiConfiguration c : configs) {
                if (quoted.equals(c.SSID) || ssid.equals(c.SSID)) {
                    return c.networkId;
                }
            }
        }
        return -1;
    }

    /**
     * True only when the WiFi network is connected and the current SSID is the configured one. The
     * SSID may be reported with or without surrounding double quotes, so for ssid guest both guest
     * and "guest" match.
     */
    private boolean isConnectedToSsid() {
        if (wifiManager == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo == null || !wifiInfo.isConnected()) {
            return false;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return false;
        }
        String current = info.getSSID();
        return ssid.equals(current) || quote(ssid).equals(current);
    }

    /**
     * Wraps a value in double quotes, the form WifiConfiguration.SSID uses for a text SSID; guest
     * becomes "guest".
     */
    private static String quote(String s) {
        return "\"" + s + "\"";
    }

    private void startPortalLogin() {
        setStatus(STATUS_PORTAL_LOGIN);
        // Any earlier login task is cancelled so only the newest one can set the final status. uid
        // and password are passed now, so later setter calls do not change a login already
        // running.
        if (portalLoginTask != null) {
            portalLoginTask.cancel(true);
        }
        portalLoginTask = new PortalLoginTask();
        portalLoginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uid, password);
    }

    /**
     * Posts the account to the portal page; any 2xx answer counts as logged in.
     */
    private class PortalLoginTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // A portal URL resource that is empty makes login impossible, and this is reported as
            // failure.
            if (TextUtils.isEmpty(portalUrl)) {
                return false;
            }
            HttpURLConnection conn = null;
            try {
                // Both fields are form-encoded as UTF-8; for example uid a b and password x&y give
                // username=a+b&password=x%26y.
                String body = "username=" + URLEncoder.encode(params[0] == null ? "" : params[0], "UTF-8")
                        + "&password=" + URLEncoder.encode(params[1] == null ? "" : params[1], "UTF-8");
                conn = (HttpURLConnection) new URL(portalUrl).openConnection();
                conn.setConnectTimeout(PORTAL_TIMEOUT);
                conn.setReadTimeout(PORTAL_TIMEOUT);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The body is written before getResponseCode, which sends the POST. An IO error
                // anywhere in the exchange, including a timeout, is logged and counted as failure.
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
                // Only status codes 200 to 299 count as logged in; any other code is failure.
                int code = conn.getResponseCode();
                return code >= 200 && code < 300;
            } catch (IOException e) {
                Logging.w("free wifi portal login failed.", e);
                return false;
            } finally {
                // disconnect runs on success and on failure, so the connection is always released.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread. Clearing the field lets a later startPortalLogin create a
            // fresh task; setStatus then reports CONNECTED or PORTAL_LOGIN_FAILED.
            portalLoginTask = null;
            setStatus(result ? STATUS_CONNECTED : STATUS_PORTAL_LOGIN_FAILED);
        }
    }
}
