/*
 * A consumer thread for SDK events: handleMessage adds events and calls dispatchEvents to wake it.
 * run waits while the list is empty, then repeats passes that deliver each non-dirty event to
 * listeners, mark it expired, and free and remove events that are dirty or timed out, sleeping one
 * second between passes until the list drains.
 */
package com.zennevio.nst.movc.app;

import android.util.Log;

import com.zennevio.nst.movc.plus.MovcAppEvent;

import java.util.ArrayList;

class SendEventThread extends Thread {
    private static final String LOG = "SendEventThread";
    /**
     * Static, so it is shared by every instance; each access that changes or walks it locks on the
     * list.
     */
    private static ArrayList<MovcAppEvent> appEventList = new ArrayList<MovcAppEvent>();

    private boolean bThreadRunning = false;

    SendEventThread() {
        bThreadRunning = true;
    }

    /**
     * The flag is checked only at the top of the outer loop, so a thread blocked in wait keeps
     * waiting until notified.
     */
    void stopThread() {
        bThreadRunning = false;
    }

    void addEvent(MovcAppEvent ev) {
        synchronized (appEventList) {
            appEventList.add(ev);
            Log.d(LOG, "AddEvent: type is  " + ev.getEvent().GetEventType());
        }
    }

    /**
     * notify wakes at most one waiter, which is enough for a single consumer.
     */
    void dispatchEvents() {
        synchronized (appEventList) {
            appEventList.notify();
        }
    }

    @Override
    public void run() {
        while (bThreadRunning) {
            // wait if no events
            if (appEventList.isEmpty()) {
                try {
                    synchronized (appEventList) {
                        // Checked again under the lock so an event added after the unlocked check
                        // is not missed by a wait that would never be notified.
                        if (appEventList.isEmpty()) {
                            Log.d(LOG, "No event, wait...");
                            appEventList.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // deliver all events first
            do {
                synchronized (appEventList) {
                    for (MovcAppEvent mfwEvent : appEventList) {
                        if (!mfwEvent.isDirty()) {
                            MovcApplication.dispatchMovcEventListener(mfwEvent);
                            mfwEvent.setExpired(); // set expired
                        }
                    }
                }

                // then remove all objects that have expired
                synchronized (appEventList) {
                    // Removal walks a copy, since removing from the list during a for-each over it
                    // throws ConcurrentModificationException.
                    MovcAppEvent[] evArray = appEventList.toArray(new MovcAppEvent[0]);
                    for (int i = 0; i < evArray.length; i++) {
                        if (evArray[i].isDirty() || evArray[i].TimeOut()) {
                            Log.d(LOG, "RemoveEvent: type is  " + evArray[i].getEvent().GetEventType());
                            // The SDK frees the event only when it leaves the list, which needs
                            // initiallize to have set the handle.
                            MovcApplication.mInstance().FreeEvent(evArray[i].getEvent());
                            appEventList.remove(evArray[i]);
                            Log.d(LOG, "appEventList size is " + appEventList.size());
                        }
                    }
                }

                // continue ?
                if (appEventList.size() != 0) {
                    try {
                        Thread.sleep(1000); // sleep & clean anyway
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } while (appEventList.size() != 0);
        }
    }
}
