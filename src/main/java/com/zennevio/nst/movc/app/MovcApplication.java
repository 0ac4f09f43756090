/*
 * An Android Application base that starts a main-thread Handler, a log service and a
 * SendEventThread at creation, then builds the SDK core in initiallize with a fixed key/value
 * setup and an event queue built around that Handler. Messages that reach MainHandler go to
 * handleMessage, which keeps some event types and frees the rest at once through the SDK handle.
 * Kept events are wrapped in MovcAppEvent and queued on the thread, which later calls
 * dispatchMovcEventListener for every registered listener. onCreate must run before initiallize,
 * and subclasses supply onSIPCallClosed.
 */
package com.zennevio.nst.movc.app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.rallavex.mfw.sdk.PLCM_MFW_CallHandle;
import com.rallavex.mfw.sdk.PLCM_MFW_CoreHandle;
import com.rallavex.mfw.sdk.PLCM_MFW_DeviceInfo;
import com.rallavex.mfw.sdk.PLCM_MFW_Event;
import com.rallavex.mfw.sdk.PLCM_MFW_KVList;
import com.rallavex.mfw.sdk.PLCM_MFW_Key;
import com.zennevio.nst.movc.MCore;
import com.zennevio.nst.movc.plus.LogService;
import com.zennevio.nst.movc.plus.MEventQueueUI;
import com.zennevio.nst.movc.plus.MovcAppEvent;

import java.util.HashSet;
import java.util.Set;

public abstract class MovcApplication extends Application {
    private static final String TAG = MovcApplication.class.getSimpleName();

    /**
     * Created in onCreate; initiallize passes it to MEventQueueUI, so calling initiallize before
     * onCreate would hand over null.
     */
    private static MainHandler mMsgHandler = null;
    /**
     * Null until initiallize gets a core handle; mInstance, onTerminate and the call-closed path
     * all read it.
     */
    static protected PLCM_MFW_CoreHandle mSdk = null;

    /**
     * Filled by initiallize: a 10-slot array for setupDevice, with videoInputNum holding the count
     * it returns.
     */
    public static PLCM_MFW_DeviceInfo[] videoDevSet = null;
    private static int curCameraHandle = 0;

    public static int videoInputNum = 0;
    public static int gCurrentActiveCellularCallNumber = 0;

    /**
     * Static and locked on itself in every method that touches it, so listeners added from any
     * thread receive events delivered by SendEventThread.
     */
    private static Set<OnMovcEventListener> evListenerSet = new HashSet<OnMovcEventListener>();

    /**
     * One thread per Application instance, started in onCreate and fed by handleMessage.
     */
    private SendEventThread eventThread = new SendEventThread();

    // the listener of mfw event
    public interface OnMovcEventListener {
        public void onMfwEvent(MovcAppEvent mfwEv);
    }

    public class MainHandler extends Handler {
        /**
         * Binds to the current thread's Looper; since onCreate runs on the main thread, SDK events
         * are handled there.
         */
        public MainHandler() {
        }

        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only messages with what 100000 are cast to an SDK event; any other message is
            // ignored.
            if (msg.what == 100000) {
                PLCM_MFW_Event event = (PLCM_MFW_Event) msg.obj;
                MovcApplication.this.handleMessage(event);
            }
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMsgHandler = new MainHandler();

        LogService.startService(getApplicationContext());

        // The thread starts out waiting, because no event can be queued until initiallize creates
        // the SDK.
        eventThread.start();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Skipped when initiallize never ran or failed.
        if (null != mSdk) {
            mSdk.Destroy();
        }
    }

    /**
     * Builds the core around the handler, stores its handle in mSdk, and only on success asks the
     * core to set up video devices for the current camera handle.
     */
    public void initiallize() {
        MEventQueueUI mEventQueue = new MEventQueueUI(mMsgHandler);
        PLCM_MFW_KVList kvList = getKVList4Init();
        Integer errNum = new Integer(0);
        MCore mCore = new MCore(mEventQueue, kvList, errNum);
        mSdk = mCore.getMfwCoreHandle();

        if (mSdk == null) {
            Log.v(TAG, "[PLCM_MFW_CoreHandle] Initialize failed with error number " + errNum);
        } else {
            // invoke the setupDevice after PLCM_MFW_CoreHandle initialized
            videoDevSet = new PLCM_MFW_DeviceInfo[10];
            videoInputNum = mCore.setupDevice(curCameraHandle, videoDevSet);
        }

    }

    /**
     * Every value goes in as a string, e.g. the call limit is "2", the SIP listening port "5060"
     * and the log level "DEBUG".
     */
    private static PLCM_MFW_KVList getKVList4Init() {
        PLCM_MFW_KVList kvList = PLCM_MFW_CoreHandle.CreateKVList();

        kvList.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_MaxCallNum, "2");
        kvList.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_SIPClientListeningPort,
                "5060");
        kvList.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_LogLevel, "DEBUG");
        kvList.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_EnableSVC, "true");
        kvList.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_QOS_ServiceType, "DIFFSERV");
        kvList.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_QOS_Audio, "");
        kvList.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_QOS_Video, "");
        kvList.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_PRODUCT, "standard");

        return kvList;
    }

    /**
     * Decides who frees the event: kept types go to the send thread, which frees them later; every
     * other type is freed here.
     */
    private void handleMessage(PLCM_MFW_Event event) {
        boolean addFlag = false;
        MovcAppEvent sampleAppEvent = null;

        int evType = event.GetEventType();

        Log.d(TAG, " [PLCM_MFW_Event] evType=" + evType + ",Caller:" + event.GetCallerDisplayName()
                + ",Callee:" + event.GetCalleeDisplayName() + "\n");

        // Types 1 to 4, 8, 12 to 15, 29, 30, 32 and 33 are kept; 5, 6, 7, 16 and any unlisted type
        // are only logged and then freed, e.g. type 5 is freed at once.
        switch (evType) {
            case 1:
            case 2:
            case 3:
                addFlag = true;
                break;
            case 4:
                Log.d(TAG, "[PLCM_MFW_Event] PLCM_MFW_SIP_CALL_INCOMING\n");

                addFlag = true;
                break;
            case 5:
                Log.d(TAG, "[PLCM_MFW_Event] PLCM_MFW_SIP_CALL_TRYING\n");
                break;
            case 6:
                Log.d(TAG, "[PLCM_MFW_Event] PLCM_MFW_SIP_CALL_RINGING\n");
                break;

            case 7:
                Log.d(TAG, "[PLCM_MFW_Event] PLCM_MFW_SIP_CALL_FAILURE\n");
                break;

            case 8:
                PLCM_MFW_CallHandle callInst = event.GetCallHandle();
                int time;
                if (null != callInst) {
                    // Call statistics are read before the subclass callback so it gets the last
                    // call's time; with no call handle only the reason text is logged, yet the
                    // event is still kept.
                    time = mSdk.GetCallStatistics().getTimeInLastCall();
                    onSIPCallClosed(event, time);
                    Log.d(TAG, event.GetPeerName() + " has disconnected.");
                } else {
                    Log.d(TAG, event.GetReasonText());
                }
                addFlag = true;
                Log.d(TAG, "[MOVCApplication] PLCM_MFW_SIP_CALL_CLOSED\n");

                break;

            case 12:
                Log.d(TAG, "[PLCM_MFW_Event] PLCM_MFW_SIP_CALL_UAS_CONNECTED\n");

                addFlag = true;
                break;

            case 13:
                Log.d(TAG, "[PLCM_MFW_Event] PLCM_MFW_SIP_CALL_UAC_CONNECTED\n");

                addFlag = true;
                break;

            case 14:
                Log.d(TAG, "[PLCM_MFW_Event] PLCM_MFW_SIP_CONTENT_INCOMING\n");
                addFlag = true;
                break;
            case 15:
                Log.d(TAG, "[PLCM_MFW_Event] PLCM_MFW_SIP_CONTENT_CLOSED\n");
                addFlag = true;
                break;

            case 16:
                Log.d(TAG, "[PLCM_MFW_Event] PLCM_MFW_SIP_CONTENT_SENDING\n");
                break;

            case 29:
                Log.d(TAG, "[PLCM_MFW_Event] PLCM_MFW_REMOTE_VIDEO_REFRESH\n");
                int num = event.GetRemoteVideoStreamNum();
                Log.d(TAG, "PLCM_MFW_REMOTE_VIDEO_REFRESH, and remote video num is " + num);
                addFlag = true;
                break;

            case 30:
                Log.d(TAG, "[PLCM_MFW_Event] PLCM_MFW_REMOTE_VIDEO_STATUSCHANGED\n");
                int id = event.GetStreamId();
                Log.d(TAG, "PLCM_MFW_REMOTE_VIDEO_STATUSCHANGED and stream id is " + id);
                addFlag = true;
                break;

            case 32:
                Log.d(TAG, "[PLCM_MFW_Event] PLCM_MFW_SIP_CALL_MODE_CHANGED\n");

                addFlag = true;
                break;

            case 33:
                Log.d(TAG, "[PLCM_MFW_Event] PLCM_MFW_SIP_CALL_MODE_UPGRADE_REQ\n");

                addFlag = true;
                break;

        }

        // dispatchEvents wakes the waiting thread; without it the added event would sit until
        // another notify arrives.
        if (addFlag) {
            sampleAppEvent = new MovcAppEvent(event);
            eventThread.addEvent(sampleAppEvent);
            eventThread.dispatchEvents();
        } else {
            mInstance().FreeEvent(event);
        }
    }

    /**
     * Called on the thread that runs handleMessage, before the close event is queued for
     * listeners.
     */
    abstract public void onSIPCallClosed(PLCM_MFW_Event mfwev, int timeLastCall);

    /**
     * Runs on SendEventThread and holds the set's lock during each callback; a listener that adds
     * or removes listeners inside onMfwEvent changes the set mid-iteration and gets a
     * ConcurrentModificationException.
     */
    public static void dispatchMovcEventListener(MovcAppEvent mfwev) {
        synchronized (evListenerSet) {
            for (OnMovcEventListener lsnrMfwEvListener : evListenerSet) {
                lsnrMfwEvListener.onMfwEvent(mfwev);
            }
        }
    }

    public static void addMovcEventListener(OnMovcEventListener lsnr) {
        synchronized (evListenerSet) {
            evListenerSet.add(lsnr);
        }
    }

    public static void removeMovcEventListener(OnMovcEventListener lsnr) {
        synchronized (evListenerSet) {
            evListenerSet.remove(lsnr);
        }
    }

    /**
     * Returns null until initiallize succeeds; SendEventThread frees events through it.
     */
    public static PLCM_MFW_CoreHandle mInstance() {
        return mSdk;
    }

    public static int getCurCameraHandle() {
        return curCameraHandle;
    }

    /**
     * Only changes what a later initiallize passes to setupDevice; devices already set up are left
     * as they are.
     */
    public static void setCurCameraHandle(int curCameraHandle) {
        MovcApplication.curCameraHandle = curCameraHandle;
    }

}
