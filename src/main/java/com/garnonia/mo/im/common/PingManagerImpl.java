/*
 * Keeps a ping running against the IM server on its own background HandlerThread. start() creates
 * the thread and handler and schedules the first ping 60 s later. Each ping sends a
 * "urn:xmpp:ping" get query through the ImManager and checks the packet that sendPacket returns.
 * An IQ reply resets the failure count and schedules the next ping 60 s later. Anything else
 * retries after 15 s, and the third failure in a row calls the listener's onPingError without
 * scheduling again. close() quits the thread, and quitting its looper drops any queued ping.
 */
package com.garnonia.mo.im.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.garnonia.mo.client.util.Logging;
import com.garnonia.smack.packet.PAIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class PingManagerImpl {

    /**
     * Delay before the first ping and after each successful one: 60,000 ms.
     */
    private static final long DELAY_MILLIS = 60 * 1000;
    /**
     * Shorter delay before retrying after a failed ping: 15,000 ms.
     */
    private static final long FAILED_DELAY = 15 * 1000;
    private static final int MSG_PING = 0;
    /**
     * Number of failures in a row that ends pinging: failures one and two schedule a retry, and
     * the third calls onPingError.
     */
    private static final int MAX_FAILED_COUNT = 3;

    /**
     * Failures in a row. start and each success set it to zero, and onError only runs on the ping
     * thread.
     */
    private int failedCount;
    private ImManager im;
    private PingHandler handler;

    private HandlerThread sLooperThread;

    public PingManagerImpl(ImManager im) {
        this.im = im;
    }

    /**
     * Must run before any ping is scheduled, because sendPing uses the handler created here.
     */
    public synchronized void start() {
        Logging.i("ping manager start");
        failedCount = 0;
        sLooperThread = new HandlerThread("Smack Ping", Process.THREAD_PRIORITY_BACKGROUND);
        sLooperThread.start();
        handler = new PingHandler(sLooperThread.getLooper());
        sendPing(DELAY_MILLIS);
    }

    /**
     * Quitting the looper discards pending messages, so no later ping runs, and a reschedule from
     * a ping already running is not delivered.
     */
    public synchronized void close() {
        Logging.i("ping manager close");
        if (sLooperThread != null) {
            sLooperThread.quit();
            sLooperThread = null;
        }
    }

    private void sendPing(long delay) {
        handler.sendEmptyMessageDelayed(MSG_PING, delay);
    }

    private class PingHandler extends Handler {

        public PingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PING:
                // Clears any other queued pings so that only one ping cycle stays scheduled, even
                // if several were posted.
                removeMessages(MSG_PING);
                onPing();
                break;

            default:
                break;
            }
        }
    }

    private void onPing() {
        PAIQ iq = new PAIQ();
        iq.setType(IQ.Type.GET);
        iq.setFrom(im.getJid());
        iq.setQueryType("ping");
        iq.setNameSpace("urn:xmpp:ping");
        Packet packet = im.sendPacket(iq, true);
        // A null result or a packet that is not an IQ both count as a failed ping.
        if (packet == null || !IQ.class.isInstance(packet)) {
            onError();
        } else {
            onSuccess();
        }
    }

    private void onError() {
        Logging.i("ping manager onError " + failedCount);
        failedCount++;
        // Example: with failedCount at 2, this call makes it 3, which reaches the limit, so the
        // listener is told and no retry is scheduled.
        if (failedCount >= MAX_FAILED_COUNT) {
            im.getListener().onPingError();
        } else {
            sendPing(FAILED_DELAY);
        }
    }

    private void onSuccess() {
        Logging.i("ping manager onSuccess");
        failedCount = 0;
        sendPing(DELAY_MILLIS);
    }

}
