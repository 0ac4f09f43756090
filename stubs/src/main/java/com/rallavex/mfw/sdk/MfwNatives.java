/* Stand-in for the Rallavex MFW video-call SDK (native library, not on any Maven registry): the state
 * behind the `native` methods of the SDK's own PLCM_MFW_Event and PLCM_MFW_KVList (src/main/java, kept as
 * they are). PLCM_MFW_CoreHandle fills it; on the host (Robolectric) the shadows in
 * src/test/java/com/rallavex/mfw/sdk/shadows answer those natives from it. Entries are keyed by the
 * event or list itself (both compare by their handle) and go away with it. */
package com.rallavex.mfw.sdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class MfwNatives {

    /**
     * What one event carries. Strings are never null; callHandle is -1 for events without a call.
     */
    public static final class EventBody {
        public int type;
        public int callHandle = -1;
        public String regId = "";
        public String callerDisplayName = "";
        public String calleeDisplayName = "";
        public String remoteDisplayName = "";
        public String peerName = "";
        public String sipCallId = "";
        public String reasonText = "";
        public String networkIpAddr = "";
        public int userCode;
        public int callMode;
        public int streamId;
        public int remoteVideoStreamNum;
    }

    /** Answers for an event that was never filled or was already freed. */
    private static final EventBody NONE = new EventBody();

    private static final Map<PLCM_MFW_Event, EventBody> sEvents =
            Collections.synchronizedMap(new WeakHashMap<PLCM_MFW_Event, EventBody>());
    private static final Map<PLCM_MFW_KVList, Map<Integer, String>> sLists =
            Collections.synchronizedMap(new WeakHashMap<PLCM_MFW_KVList, Map<Integer, String>>());

    private static final AtomicInteger sNextEvent = new AtomicInteger(1);
    private static final AtomicInteger sNextList = new AtomicInteger(1);

    private MfwNatives() {
    }

    public static EventBody event(PLCM_MFW_Event event) {
        EventBody body = sEvents.get(event);
        return body != null ? body : NONE;
    }

    /**
     * The values of a list, by key. The map is live: changes show in the list.
     */
    public static Map<Integer, String> values(PLCM_MFW_KVList list) {
        synchronized (sLists) {
            Map<Integer, String> values = sLists.get(list);
            if (values == null) {
                values = Collections.synchronizedMap(new HashMap<Integer, String>());
                sLists.put(list, values);
            }
            return values;
        }
    }

    public static void destroy(PLCM_MFW_KVList list) {
        sLists.remove(list);
    }

    static PLCM_MFW_Event newEvent(PLCM_MFW_CoreHandle sdk, EventBody body) {
        PLCM_MFW_Event event = new PLCM_MFW_Event(sdk);
        event.mEventHandle = sNextEvent.getAndIncrement();
        sEvents.put(event, body);
        return event;
    }

    static void freeEvent(PLCM_MFW_Event event) {
        sEvents.remove(event);
    }

    static PLCM_MFW_KVList newList() {
        PLCM_MFW_KVList list = new PLCM_MFW_KVList();
        list.mKvHandle = sNextList.getAndIncrement();
        values(list);
        return list;
    }
}
