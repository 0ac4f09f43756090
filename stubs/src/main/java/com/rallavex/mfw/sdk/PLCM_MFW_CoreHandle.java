/* Stand-in for the Rallavex MFW video-call SDK core (native library, not on any Maven registry): a plain-Java
 * SIP user agent. It extends the SDK's own mfwsdk (src/main/java) and answers in Java the natives the app
 * reaches; the native libraries that mfwsdk loads are skipped on the host by a Robolectric shadow (see
 * src/test/java/com/rallavex/mfw/sdk/shadows).
 * RegisterClient opens one TCP connection to the proxy of the register list (PLCM_MFW_KVLIST_KEY_SIP_ProxyServer,
 * "host[:port]", port 5060 when none) and speaks the line protocol of sip.SipServer over it; calls, answers
 * and hang-ups travel on it too, so two app instances signed in on this machine can call each other.
 * Everything comes back through the PLCM_MFW_EventQ as PLCM_MFW_Event (values kept in MfwNatives):
 * 1 registered, 2 registration failed, 3 unregistered, 4 incoming call, 5 trying, 6 ringing, 7 failure,
 * 8 closed, 12 connected (answered here), 13 connected (answered there), 30 remote video, 32 call mode changed.
 * Call modes: 0 video, 1 audio only. An outgoing call nobody answers is cancelled after 30 s.
 * No media flows: stream windows are only recorded, and the media statistics follow from the call rate,
 * the mode and the mute states. */
package com.rallavex.mfw.sdk;

import android.util.Log;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PLCM_MFW_CoreHandle extends mfwsdk {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "PLCM_MFW";

    private static final int DEFAULT_SIP_PORT = 5060;
    private static final int CONNECT_TIMEOUT_MS = 5000;
    /** Unanswered outgoing calls are cancelled after this long. */
    private static final int CALL_TIMEOUT_MS = 30000;
    /** Remote video is reported this long after a video call connects. */
    private static final int REMOTE_VIDEO_DELAY_MS = 500;
    /** The one remote video stream of a video call. */
    private static final int REMOTE_STREAM_ID = 1;
    /** The audio share of a call rate, kbit/s. */
    private static final int AUDIO_RATE = 64;

    private static final int CALL_OFFERING = 0;
    private static final int CALL_ANSWERED = 1;
    private static final int CALL_CONNECTED = 2;

    private static final AtomicInteger sNextCore = new AtomicInteger(1);
    /** Live cores by handle, so a core read back from a serialized call handle is the live one. */
    private static final Map<Integer, PLCM_MFW_CoreHandle> sCores =
            Collections.synchronizedMap(new HashMap<Integer, PLCM_MFW_CoreHandle>());

    private static class Call {
        int handle;
        String id;
        boolean outgoing;
        int state = CALL_OFFERING;
        String remoteUser;
        String remoteDisplay = "";
        int offeredMode;
        int mode;
        int rate;
        boolean micMuted;
        long connectedAt;
        ScheduledFuture<?> timeout;
    }

    private transient PLCM_MFW_EventQ mEventQ;
    private transient Map<Integer, String> mConfig;
    /** Runs connects, received lines and timers one at a time. */
    private transient ScheduledExecutorService mWorker;
    private transient Map<Integer, Call> mCalls;
    private transient int mNextCall;
    /** Stream windows by "call:type:id", and the local preview by "preview". */
    private transient Map<String, SurfaceHolder> mWindows;

    private transient Socket mSocket;
    private transient Writer mOut;
    private transient boolean mRegistered;
    private transient String mRegId;
    private transient String mUser;
    private transient String mDisplayName;
    private transient String mProxyHost;

    private transient int mTimeInLastCall;
    private transient boolean mVideoMuted;

    public PLCM_MFW_CoreHandle(PLCM_MFW_EventQ eventqobj, PLCM_MFW_LogCallback logobj, PLCM_MFW_KVList kvlist,
                               Integer mferrno) {
        mCoreHandle = sNextCore.getAndIncrement();
        errorCode = InitializeJNI(eventqobj, logobj, kvlist, mferrno);
        if (errorCode == 0) {
            sCores.put(mCoreHandle, this);
        }
    }

    private Object readResolve() {
        PLCM_MFW_CoreHandle live = sCores.get(mCoreHandle);
        return live != null ? live : this;
    }

    @Override
    protected int InitializeJNI(PLCM_MFW_EventQ eventqobj, PLCM_MFW_LogCallback logobj, PLCM_MFW_KVList kvlist,
                                Integer mferrno) {
        if (eventqobj == null) {
            return -1;
        }
        mEventQ = eventqobj;
        mConfig = new HashMap<Integer, String>();
        if (kvlist != null) {
            mConfig.putAll(MfwNatives.values(kvlist));
        }
        mCalls = new HashMap<Integer, Call>();
        mNextCall = 1;
        mWindows = new HashMap<String, SurfaceHolder>();
        mRegId = "";
        mUser = "";
        mDisplayName = "";
        mProxyHost = "";
        final String name = "mfw-core-" + mCoreHandle;
        // After Destroy the core does nothing more: work handed to it then is dropped, as a destroyed native core ignores calls
        mWorker = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        }, new ThreadPoolExecutor.DiscardPolicy());
        return 0;
    }

    public static PLCM_MFW_KVList CreateKVList() {
        return MfwNatives.newList();
    }

    @Override
    public void Destroy() {
        sCores.remove(mCoreHandle);
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (PLCM_MFW_CoreHandle.this) {
                    if (mSocket != null) {
                        send("UNREGISTER");
                        disconnect();
                    }
                }
            }
        });
        mWorker.shutdown();
    }

    @Override
    public synchronized int UpdateConfig(PLCM_MFW_KVList config) {
        mConfig.putAll(MfwNatives.values(config));
        return 0;
    }

    /**
     * 0 means the registration was sent; event 1 or 2 tells how it went.
     */
    @Override
    public int RegisterClient(PLCM_MFW_KVList config) {
        Map<Integer, String> kv = new HashMap<Integer, String>(MfwNatives.values(config));
        final String user = kv.get(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_UserName);
        final String proxy = kv.get(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_ProxyServer);
        if (user == null || proxy == null) {
            return -1;
        }
        String display = kv.get(PLCM_MFW_Key.PLCM_MFW_KVLIST_DISPLAY_NAME);
        final String displayName = display != null ? display : "";
        String regId = kv.get(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_REG_ID);
        final String id = regId != null ? regId : user + "@" + proxy;
        synchronized (this) {
            mConfig.putAll(kv);
            mRegId = id;
        }
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                register(id, user, displayName, proxy);
            }
        });
        return 0;
    }

    /**
     * -1 when the list names another registration than the current one.
     */
    @Override
    public int UnRegisterClient(PLCM_MFW_KVList config) {
        final String regId = MfwNatives.values(config).get(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_REG_ID);
        synchronized (this) {
            if (regId == null || !regId.equals(mRegId)) {
                return -1;
            }
        }
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                unregister(regId);
            }
        });
        return 0;
    }

    /**
     * Runs on the worker: (re)connects to the proxy and sends REGISTER. The reply arrives in onLine.
     */
    private void register(String regId, String user, String displayName, String proxy) {
        synchronized (this) {
            if (mSocket != null) {
                send("UNREGISTER");
                disconnect();
            }
        }
        String host = proxy;
        int port = DEFAULT_SIP_PORT;
        int colon = proxy.lastIndexOf(':');
        Socket socket = new Socket();
        try {
            if (colon > 0) {
                host = proxy.substring(0, colon);
                port = Integer.parseInt(proxy.substring(colon + 1));
            }
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            synchronized (this) {
                mSocket = socket;
                mOut = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
                mUser = user;
                mDisplayName = displayName;
                mProxyHost = host;
                mRegId = regId;
                send("REGISTER\t" + user + "\t" + displayName);
            }
            read(socket);
        } catch (IOException e) {
            registrationFailed(regId, "Cannot reach SIP server " + proxy + ": " + e.getMessage());
        } catch (NumberFormatException e) {
            registrationFailed(regId, "Bad SIP server address " + proxy);
        }
    }

    private synchronized void registrationFailed(String regId, String reason) {
        Log.w(TAG, reason);
        mRegId = regId;
        post(2, null, 0, reason);
    }

    private synchronized void unregister(String regId) {
        if (!regId.equals(mRegId) || mSocket == null) {
            return;
        }
        send("UNREGISTER");
        disconnect();
        post(3, null, 0, "");
    }

    /**
     * Reads the lines of one connection on its own thread and hands them to the worker.
     */
    private void read(final Socket socket) {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = in.readLine()) != null) {
                        final String received = line;
                        if (mWorker.isShutdown()) {
                            return;
                        }
                        mWorker.execute(new Runnable() {
                            @Override
                            public void run() {
                                onLine(socket, received);
                            }
                        });
                    }
                } catch (IOException e) {
                    // closed
                }
                if (!mWorker.isShutdown()) {
                    mWorker.execute(new Runnable() {
                        @Override
                        public void run() {
                            lost(socket);
                        }
                    });
                }
            }
        }, "mfw-sip-" + mCoreHandle);
        reader.setDaemon(true);
        reader.start();
    }

    private synchronized void onLine(Socket socket, String line) {
        if (socket != mSocket) {
            return;
        }
        String[] f = line.split("\t", -1);
        String method = f[0];
        if ("INVITE".equals(method)) {
            incoming(f);
            return;
        }
        if (f.length < 2) {
            return;
        }
        if ("200".equals(method) && "REGISTER".equals(f[1])) {
            mRegistered = true;
            post(1, null, 200, "");
            return;
        }
        Call c = find(f[1]);
        if (c == null) {
            return;
        }
        if ("180".equals(method)) {
            c.remoteDisplay = f.length > 2 ? f[2] : "";
            post(6, c, 180, "Ringing");
        } else if ("200".equals(method)) {
            c.mode = f.length > 2 ? parseInt(f[2], c.mode) : c.mode;
            send("ACK\t" + c.id);
            connected(c, 13);
        } else if ("ACK".equals(method)) {
            connected(c, 12);
        } else if ("BYE".equals(method)) {
            close(c, 200, "Remote hangup");
        } else if ("CANCEL".equals(method)) {
            close(c, 487, "Request Terminated");
        } else if ("INFO".equals(method)) {
            Log.d(TAG, "DTMF " + (f.length > 2 ? f[2] : "") + " from " + c.remoteUser);
        } else {
            int status = parseInt(method, 0);
            if (status >= 300) {
                String reason = f.length > 2 ? f[2] : method;
                post(7, c, status, reason);
                close(c, status, reason);
            }
        }
    }

    /**
     * INVITE id fromUser mode rate fromDisplay
     */
    private void incoming(String[] f) {
        if (f.length < 6) {
            return;
        }
        int maxCalls = parseInt(mConfig.get(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_MaxCallNum), 1);
        if (mCalls.size() >= maxCalls) {
            send("486\t" + f[1] + "\tBusy Here");
            return;
        }
        Call c = new Call();
        c.handle = mNextCall++;
        c.id = f[1];
        c.outgoing = false;
        c.remoteUser = f[2];
        c.offeredMode = parseInt(f[3], 0);
        c.mode = c.offeredMode;
        c.rate = parseInt(f[4], 0);
        c.remoteDisplay = f[5];
        mCalls.put(c.handle, c);
        send("180\t" + c.id + "\t" + mDisplayName);
        post(4, c, 0, "");
    }

    private synchronized void lost(Socket socket) {
        if (socket != mSocket) {
            return;
        }
        disconnect();
        post(2, null, 0, "Connection to the SIP server lost");
    }

    /**
     * Ends every call, then closes the connection; its reader then finds it is no longer current.
     */
    private void disconnect() {
        for (Call c : new ArrayList<Call>(mCalls.values())) {
            send((c.state == CALL_OFFERING ? (c.outgoing ? "CANCEL" : "603") : "BYE") + "\t" + c.id);
            close(c, 0, "Unregistered");
        }
        Socket socket = mSocket;
        mSocket = null;
        mOut = null;
        mRegistered = false;
        try {
            socket.close();
        } catch (IOException e) {
            // closed anyway
        }
    }

    private void send(String line) {
        if (mOut == null) {
            return;
        }
        try {
            mOut.write(line + "\n");
            mOut.flush();
        } catch (IOException e) {
            Log.w(TAG, "send failed: " + e.getMessage());
        }
    }

    private Call find(String id) {
        for (Call c : mCalls.values()) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private void connected(final Call c, int type) {
        if (c.state == CALL_CONNECTED) {
            return;
        }
        c.state = CALL_CONNECTED;
        c.connectedAt = System.currentTimeMillis();
        if (c.timeout != null) {
            c.timeout.cancel(false);
        }
        post(type, c, 200, "");
        if (c.mode != c.offeredMode) {
            post(32, c, 200, "");
        }
        if (c.mode == 0) {
            mWorker.schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (PLCM_MFW_CoreHandle.this) {
                        if (mCalls.get(c.handle) == c) {
                            post(30, c, 200, "");
                        }
                    }
                }
            }, REMOTE_VIDEO_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    private void close(Call c, int status, String reason) {
        mCalls.remove(c.handle);
        if (c.timeout != null) {
            c.timeout.cancel(false);
        }
        mTimeInLastCall = c.state == CALL_CONNECTED ? (int) ((System.currentTimeMillis() - c.connectedAt) / 1000) : 0;
        String prefix = c.handle + ":";
        for (Iterator<String> it = mWindows.keySet().iterator(); it.hasNext(); ) {
            if (it.next().startsWith(prefix)) {
                it.remove();
            }
        }
        post(8, c, status, reason);
    }

    private void post(int type, Call c, int status, String reason) {
        MfwNatives.EventBody body = new MfwNatives.EventBody();
        body.type = type;
        body.regId = mRegId;
        body.reasonText = reason;
        body.userCode = status;
        body.networkIpAddr = mProxyHost;
        if (c != null) {
            body.callHandle = c.handle;
            body.sipCallId = c.id;
            body.callMode = c.mode;
            body.peerName = c.remoteUser + "@" + mProxyHost;
            body.remoteDisplayName = c.remoteDisplay;
            body.callerDisplayName = c.outgoing ? mDisplayName : c.remoteDisplay;
            body.calleeDisplayName = c.outgoing ? c.remoteUser : mUser;
            body.streamId = c.mode == 0 ? REMOTE_STREAM_ID : 0;
            body.remoteVideoStreamNum = c.mode == 0 ? 1 : 0;
        }
        PLCM_MFW_Event event = MfwNatives.newEvent(this, body);
        mEventQ.AppendEvent(event);
        mEventQ.Notify();
    }

    private static int parseInt(String value, int otherwise) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    @Override
    public void FreeEvent(PLCM_MFW_Event pEvent) {
        MfwNatives.freeEvent(pEvent);
    }

    @Override
    public synchronized PLCM_MFW_CallStatistics GetCallStatistics() {
        return new PLCM_MFW_CallStatistics(mTimeInLastCall);
    }

    /**
     * -1 when not registered; otherwise the INVITE is sent and the call gets its handle.
     */
    @Override
    synchronized int PlaceCall(PLCM_MFW_CallHandle callHandle, String szRemoteHost, int gatewayid,
                               PLCM_MFW_KVList lstCreateCall, Integer mferrno) {
        if (!mRegistered || szRemoteHost == null || szRemoteHost.length() == 0) {
            return -1;
        }
        String rate = lstCreateCall != null
                ? MfwNatives.values(lstCreateCall).get(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_NetworkCallRate)
                : null;
        if (rate == null) {
            rate = mConfig.get(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_NetworkCallRate);
        }
        final Call c = new Call();
        c.handle = mNextCall++;
        c.id = UUID.randomUUID().toString();
        c.outgoing = true;
        c.remoteUser = szRemoteHost;
        c.offeredMode = callHandle.mCallMode;
        c.mode = c.offeredMode;
        c.rate = parseInt(rate, 0);
        mCalls.put(c.handle, c);
        callHandle.mCallHandle = c.handle;
        send("INVITE\t" + c.id + "\t" + c.remoteUser + "\t" + c.mode + "\t" + c.rate);
        post(5, c, 100, "Trying");
        c.timeout = mWorker.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (PLCM_MFW_CoreHandle.this) {
                    if (mCalls.get(c.handle) == c && c.state != CALL_CONNECTED) {
                        send("CANCEL\t" + c.id);
                        close(c, 408, "Request Timeout");
                    }
                }
            }
        }, CALL_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        return 0;
    }

    /**
     * The call goes on in audio only when either side asks for it.
     */
    @Override
    synchronized int AnswerCall(int AcceptedFwId, int MFW_MediaMode, PLCM_MFW_AnswerParam param) {
        Call c = mCalls.get(AcceptedFwId);
        if (c == null || c.outgoing || c.state != CALL_OFFERING) {
            return -1;
        }
        c.mode = (c.offeredMode == 1 || MFW_MediaMode == 1) ? 1 : 0;
        c.state = CALL_ANSWERED;
        send("200\t" + c.id + "\t" + c.mode);
        return 0;
    }

    /**
     * Cancels an unanswered outgoing call, declines an unanswered incoming one, hangs up otherwise.
     */
    @Override
    synchronized int TerminateCall(int FwCallID) {
        Call c = mCalls.get(FwCallID);
        if (c == null) {
            return -1;
        }
        if (c.state != CALL_OFFERING) {
            send("BYE\t" + c.id);
            close(c, 200, "Local hangup");
        } else if (c.outgoing) {
            send("CANCEL\t" + c.id);
            close(c, 487, "Request Terminated");
        } else {
            send("603\t" + c.id + "\tDecline");
            close(c, 603, "Decline");
        }
        return 0;
    }

    /**
     * Key codes: 1..10 are the digits 0..9, 11 is "*", 12 is "#".
     */
    @Override
    synchronized int SendDTMFKey(int hCall, int keycode) {
        Call c = mCalls.get(hCall);
        if (c == null || c.state != CALL_CONNECTED || keycode < 1 || keycode > 12) {
            return -1;
        }
        String key = keycode <= 10 ? String.valueOf(keycode - 1) : (keycode == 11 ? "*" : "#");
        send("INFO\t" + c.id + "\t" + key);
        return 0;
    }

    @Override
    synchronized int MuteMic(int hCall, boolean mute) {
        Call c = mCalls.get(hCall);
        if (c == null) {
            return -1;
        }
        c.micMuted = mute;
        return 0;
    }

    @Override
    public synchronized int MuteLocalVideo(boolean muted) {
        mVideoMuted = muted;
        return 0;
    }

    synchronized int SetStreamWnd(int hCall, PLCM_MFW_StreamInfo streaminfo, SurfaceHolder holder,
                                  PLCM_MFW_WndSize size) {
        if (!mCalls.containsKey(hCall)) {
            return -1;
        }
        mWindows.put(hCall + ":" + streaminfo.getStreamType() + ":" + streaminfo.getStreamID(), holder);
        return 0;
    }

    @Override
    synchronized int DetachStreamWnd(int hView, PLCM_MFW_StreamInfo streaminfo) {
        return mWindows.remove(hView + ":" + streaminfo.getStreamType() + ":" + streaminfo.getStreamID()) != null
                ? 0 : -1;
    }

    public synchronized int StartLocalPreview(SurfaceHolder holder, PLCM_MFW_WndSize size) {
        mWindows.put("preview", holder);
        return 0;
    }

    public synchronized int StopLocalPreview() {
        return mWindows.remove("preview") != null ? 0 : -1;
    }

    /**
     * Fills the first entry with the call's rates in kbit/s: audio up to 64 unless the microphone is
     * muted, the rest as video for a video call unless local video is muted. Returns the entries filled.
     */
    @Override
    synchronized int GetMediaStatistics(int Callhand, PLCM_MFW_MediaStatistics[] streamStatisticsList) {
        Call c = mCalls.get(Callhand);
        if (c == null || streamStatisticsList == null || streamStatisticsList.length == 0
                || streamStatisticsList[0] == null) {
            return 0;
        }
        boolean on = c.state == CALL_CONNECTED;
        int audio = on && !c.micMuted ? Math.min(AUDIO_RATE, c.rate) : 0;
        int video = on && c.mode == 0 && !mVideoMuted ? Math.max(c.rate - AUDIO_RATE, 0) : 0;
        String[] values = streamStatisticsList[0].mStatictis;
        setItem(values, PLCM_MFW_MediaStatistics.MediaItem.channelName, c.mode == 0 ? "video" : "audio");
        setItem(values, PLCM_MFW_MediaStatistics.MediaItem.strParticipantName, c.remoteDisplay);
        setItem(values, PLCM_MFW_MediaStatistics.MediaItem.remoteSystemId, c.remoteUser + "@" + mProxyHost);
        setItem(values, PLCM_MFW_MediaStatistics.MediaItem.callRate, String.valueOf(on ? c.rate : 0));
        setItem(values, PLCM_MFW_MediaStatistics.MediaItem.packetsLost, "0");
        setItem(values, PLCM_MFW_MediaStatistics.MediaItem.packetLoss, "0");
        setItem(values, PLCM_MFW_MediaStatistics.MediaItem.videoRate, String.valueOf(video));
        setItem(values, PLCM_MFW_MediaStatistics.MediaItem.videoRateUsed, String.valueOf(video));
        setItem(values, PLCM_MFW_MediaStatistics.MediaItem.audioRate, String.valueOf(audio));
        return 1;
    }

    private static void setItem(String[] values, PLCM_MFW_MediaStatistics.MediaItem item, String value) {
        if (item.ordinal() < values.length) {
            values[item.ordinal()] = value;
        }
    }

    /**
     * Camera choice and rotation go to the media engine, which this stand-in does not have.
     */
    @Override
    public int SetVideoDeviceNative(String in) {
        return 0;
    }

    @Override
    public int SetVideoRotationAngleNative(int angle) {
        return 0;
    }

    @Override
    public int SetRotationAngleToMP(int videoAngle, int localViewAngle, int sendAngle) {
        return 0;
    }
}
