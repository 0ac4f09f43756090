/*
 * Acts as the remote SIP user in MovcTest. It creates its own video-call core, registers a seeded
 * number on the local SIP server, and blocks in the constructor until the registration event
 * arrives. The core reports through this EventQ: AppendEvent queues every event, and await takes
 * them in order, keeping the call handle of the matched one so that answer and hangUp act on that
 * call. call places an outgoing call and stores its handle directly, and close destroys the core.
 */
package com.garnonia.mo.client.movc;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.garnonia.mo.client.net.pojo.RpadInfo;
import com.rallavex.mfw.sdk.PLCM_MFW_CallHandle;
import com.rallavex.mfw.sdk.PLCM_MFW_Event;
import com.rallavex.mfw.sdk.PLCM_MFW_EventQ;
import com.zennevio.nst.movc.MCall;
import com.zennevio.nst.movc.MCore;

/**
 * The other side of a video call: a second video-call core (as another app instance has), registered on the
 * SIP server with a seeded user's SIP account and driven by the test.
 */
public class SipParty implements PLCM_MFW_EventQ {

    /**
     * Unbounded queue filled by the core and drained only by await.
     */
    private final LinkedBlockingQueue<PLCM_MFW_Event> events = new LinkedBlockingQueue<PLCM_MFW_Event>();
    private final MCore core;
    private final String regId;
    private PLCM_MFW_CallHandle call;

    public SipParty(String cornet, String displayName) throws InterruptedException {
        core = new MCore(this, null, 0);
        RpadInfo info = new RpadInfo();
        info.setAddress("127.0.0.1:5060");
        info.setCornet(cornet);
        info.setUserName(cornet);
        info.setPwd("sip" + cornet);
        regId = cornet + "@127.0.0.1:5060";
        core.register(KVListFactory.getKVList4Regi(info, displayName));
        // Blocks until the core reports event type 1, and fails the constructor after 10 s without
        // it.
        await(1);
    }

    @Override
    public void AppendEvent(PLCM_MFW_Event event) {
        events.add(event);
    }

    /**
     * Empty: await polls the queue, so nothing needs waking.
     */
    @Override
    public void Notify() {
    }

    /** Waits up to 10 s for an event of this type, skipping others; the call it carries becomes the current one. */
    public PLCM_MFW_Event await(int type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Events of other types are taken off and dropped, so a later await cannot see them;
            // tests must wait for events in the order they arrive.
            PLCM_MFW_Event e = events.poll(100, TimeUnit.MILLISECONDS);
            if (e != null && e.GetEventType() == type) {
                if (e.GetCallHandle() != null) {
                    call = e.GetCallHandle();
                }
                return e;
            }
        }
        throw new AssertionError("no event " + type);
    }

    public void call(String number) {
        MCall c = new MCall();
        // A nonzero result from startCall fails the test.
        if (c.startCall(regId, core.getMfwCoreHandle(), number, "256", false) != 0) {
            throw new AssertionError("call not placed");
        }
        call = c.getMfwCall();
    }

    public void answer() {
        // Needs a call handle from an earlier await or call.
        new MCall(call).answerCall(false);
    }

    public void hangUp() {
        call.TerminateCall();
    }

    public void close() {
        core.getMfwCoreHandle().Destroy();
    }
}
