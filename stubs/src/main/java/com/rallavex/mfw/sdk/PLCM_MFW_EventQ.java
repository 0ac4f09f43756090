/* Stand-in for the Rallavex MFW video-call SDK (native library, not on any Maven registry): the queue the
 * core hands its events to. The core appends each event and then calls Notify. */
package com.rallavex.mfw.sdk;

public interface PLCM_MFW_EventQ {
    void AppendEvent(PLCM_MFW_Event event);

    void Notify();
}
