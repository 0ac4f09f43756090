/*
 * Application entry point that starts the app-wide singletons and watches activity lifecycles. On
 * start, an activity marked Unlock but not NoUnlock is unlocked, and the lock service is started
 * when needed; on stop, a Lock activity is locked. When a SIP call closes, it sorts out meeting
 * calls, derives a call status from direction and the shared isConnect flag, and saves a call-log
 * entry in the background.
 */
package com.garnonia.mo.client;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.garnonia.mo.client.lock.Lock;
import com.garnonia.mo.client.lock.LockManager;
import com.garnonia.mo.client.lock.LockService;
import com.garnonia.mo.client.lock.NoUnlock;
import com.garnonia.mo.client.lock.Unlock;
import com.garnonia.mo.client.movc.MeetingStausProxy;
import com.garnonia.mo.client.movc.PowerDeviceManager;
import com.garnonia.mo.client.net.pojo.SaveCallLog;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoImageFetcher;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.client.util.MoUtilites;
import com.garnonia.mo.client.util.SaveCallLogAsyncTask;
import com.rallavex.mfw.sdk.PLCM_MFW_Event;
import com.zennevio.nst.movc.app.MovcApplication;

public class MainApplication extends MovcApplication
    implements Application.ActivityLifecycleCallbacks{

    /**
     * Shared flag read by onSIPCallClosed to tell answered incoming calls from unanswered ones; it
     * is reset to false after every closed call.
     */
    public static boolean isConnect = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Logging.i(this + " onCreate");
        //MoEnvironment initialize
        MoEnvironment.getInstance().load(this);
        //LockManager initialize
        LockManager.getInstance().init(getApplicationContext());
        //Talking data
        MoTCAgent.init(getApplicationContext());

        MeetingStausProxy.Factory.getInstance().setApplicationContext(getApplicationContext());
        
        PowerDeviceManager.Factory.getInstance().initPowerDeviceManager(getApplicationContext());
        
        //Initializes the MoImageFetch
        MoImageFetcher.getInstance(this);
        // From here on, this class gets lifecycle callbacks for every activity in the app.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logging.i(activity + " onCreate has savedInstanceState "
                + (savedInstanceState != null));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logging.i(activity + " onStart");
        LockManager lockManager = LockManager.getInstance();
        // NoUnlock takes priority: an activity that implements both interfaces is not unlocked.
        if (!(activity instanceof NoUnlock) && (activity instanceof Unlock)) {
            lockManager.unlock(activity);
        }
        // Start LockService if it isn't running and the lock is enabled.
        if (!lockManager.isServiceAlive() && lockManager.isLockEnabled()) {
            LockService.actionBootService(this);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logging.i(activity + " onResume");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logging.i(activity + " onPause");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logging.i(activity + " onStop");
        // Locking on stop pairs with the unlock in onActivityStarted for activities that implement
        // Lock.
        if (activity instanceof Lock) {
            LockManager.getInstance().lock(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
            Bundle outState) {
        Logging.i(activity + " onSaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logging.i(activity + " onDestroy");
    }

    @Override
    public void onSIPCallClosed(PLCM_MFW_Event sipEvent, int callTime) {
        Log.i("nzm"," onSIPCallClosed - GetSipCallId " + sipEvent.GetSipCallId());
        Log.i("nzm"," onSIPCallClosed - GetRemoteDisplayName = " + sipEvent.GetRemoteDisplayName());
        Log.i("nzm"," onSIPCallClosed - GetCallerDisplayName = " + sipEvent.GetCallerDisplayName());
        Log.i("nzm"," onSIPCallClosed - GetCalleeDisplayName = " + sipEvent.GetCalleeDisplayName());
        Log.i("nzm"," onSIPCallClosed - GetPeerName = " + sipEvent.GetPeerName());
        // The call counts as a meeting when the caller name starts with "2014" or contains "RMX",
        // or when the peer name starts with the vendor prefix.
        int mIsMeeting = (
                sipEvent.GetCallerDisplayName().startsWith("2014")
                    || sipEvent.GetPeerName().startsWith("Rallavex")
                    || sipEvent.GetCallerDisplayName().contains("RMX"))
                ? 1 : 0;

        // Meeting calls only reset isConnect and return; no call log is saved for them.
        if(mIsMeeting == 1) {
            MainApplication.isConnect = false;
            return;
        }

        String caller = sipEvent.GetCallerDisplayName();
        String callee = sipEvent.GetCalleeDisplayName();
        String peerName = sipEvent.GetPeerName();
        String address = sipEvent.GetNetworkIpAddr();
        int userCode = sipEvent.GetUserCode();
        String remoteDisplayName = sipEvent.GetRemoteDisplayName();
        String sipCallId = sipEvent.GetSipCallId();
        Log.i("nzm","MainApplication:caller:"+caller+",callee:"+callee+",peerName:"+peerName+",address:"+address+",userCode:"+userCode+",remoteDisplayName:"+remoteDisplayName+",sipCallId:"+sipCallId);
        int mCallStatus = 0;
        boolean mIsComingCall = MoUtilites.isIncomingCall(sipEvent.GetCalleeDisplayName());

        // Status values: 2 for an incoming call that connected, 0 for an incoming call that did
        // not, 1 for any outgoing call.
        if (mIsComingCall && MainApplication.isConnect) {
            mCallStatus = 2;
        } else if (mIsComingCall && !MainApplication.isConnect) {
            mCallStatus = 0;
        } else {
            mCallStatus = 1;
        }
        SaveCallLog mCallLog = getSaveCallLog(sipEvent, mCallStatus, mIsComingCall,
                callTime *1000, mIsMeeting);
        new SaveCallLogAsyncTask(getApplicationContext(),mCallLog).execute();
        MainApplication.isConnect = false;
    }

    private SaveCallLog getSaveCallLog(PLCM_MFW_Event sipEvent, int mCallStatus,
            boolean isComingCall, long callTime, int isMeeting) {
        // The start time is counted back from now by the call length; the end time is read
        // separately, so the two can differ by a few milliseconds.
        long startTime = System.currentTimeMillis() - callTime;
        long endTime = System.currentTimeMillis();
        SaveCallLog mCallLog = MoUtilites.getSaveCallLog(sipEvent, startTime,
                endTime, callTime, mCallStatus, isMeeting, isComingCall);
        return mCallLog;
    }
}
