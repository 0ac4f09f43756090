/*
 * Buffers SDK events from the event-queue interface and hands them to a UI Handler in arrival
 * order. AppendEvent only stores an event. Notify drains the whole buffer and sends each event as
 * a Message whose what is ADDID. Both methods lock the same list, so an append arriving during a
 * drain waits until Notify finishes.
 */
package com.zennevio.nst.movc.plus;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rallavex.mfw.sdk.PLCM_MFW_Event;
import com.rallavex.mfw.sdk.PLCM_MFW_EventQ;

import java.util.ArrayList;

public class MEventQueueUI implements PLCM_MFW_EventQ {
    private Handler mComHandler = null;
    private static final String TAG = MEventQueueUI.class.getSimpleName();
    public static final int ADDID = 0x00000000 + 100000;// add for the common Event message
    public static final int NOTIFYID = 0x00000000 + 200000; // add for the register Event message

    private ArrayList<PLCM_MFW_Event> eventList = new ArrayList<PLCM_MFW_Event>(10);

    public MEventQueueUI(Handler c) {
        mComHandler = c;
    }

    @Override
    public void AppendEvent(PLCM_MFW_Event event) {
        synchronized (eventList) {

            Log.d(TAG, "AppendEvent: type is  " + event.GetEventType());
            eventList.add(event);
            Log.d(TAG, "AppendEvent: current total = " + eventList.size());
        }
    }

    @Override
    public void Notify() {
        synchronized (eventList) {

            Log.d(TAG, "Notify: current total = " + eventList.size());
            // Sends the head, then removes it, so delivery is first in first out and the list is
            // empty when Notify returns.
            while (eventList.size() > 0) {
                Message msg = new Message();
                msg.obj = eventList.get(0);
                Log.d(TAG, "Notify: type is  " + eventList.get(0).GetEventType());
                msg.what = ADDID;
                mComHandler.sendMessage(msg);
                eventList.remove(0);
            }

        }
    }
}
