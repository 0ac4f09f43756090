/*
 * Holds the client's process-wide login session: a connection status with observer callbacks, the
 * signed-in person and their identifiers, role and permission data that decide meeting access,
 * push and notification switches, and cached map results. Callers share one implementation
 * obtained through Factory.getInstance(). Every setter writes in-memory fields only. Status and
 * rpad changes are pushed synchronously to registered observers on the caller's thread. The
 * notification checks read a stored per-account setting until setLogined(true) is called, then
 * read the switch set filled by setSwitchValue. Logout tears down role, permissions, preferences,
 * cookies and the login service, and quit does the same and then relaunches the main activity.
 */
package com.garnonia.mo.client.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.WebIconDatabase;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;

import com.baidu.mapapi.model.LatLng;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.MainActivity;
import com.garnonia.mo.client.fcs.map.MyDrivingRouteLine;
import com.garnonia.mo.client.fcs.map.MyTransitRouteLine;
import com.garnonia.mo.client.fcs.map.MyWalkingRouteLine;
import com.garnonia.mo.client.im.provider.entity.MoAccount;
import com.garnonia.mo.client.im.provider.entity.MoAccountSetting;
import com.garnonia.mo.client.movc.MeetingStausProxy;
import com.garnonia.mo.client.net.pojo.AdvertismentResult;
import com.garnonia.mo.client.net.pojo.PersonDetail;
import com.garnonia.mo.client.net.pojo.Perssion;
import com.garnonia.mo.client.net.pojo.RpadInfo;
import com.garnonia.mo.client.net.service.MoCookieManager;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.UiUtilities;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Abstract contract plus two status-to-text helpers; Factory always hands out the nested
 * LoginStatusProxyImpl, so new session state is declared here and implemented there.
 */
public abstract class LoginStatusProxy {
    
    /**
     * Status codes passed to setStatus and Observer.onStatusChange; both convertStatus2String
     * overloads treat any value outside 0..4 as disconnected.
     */
    public static final int STATUS_DISCONNECT = 0;
    public static final int STATUS_LOGINING = 1;
    public static final int STATUS_LOGIN_FAILED = 2;
    public static final int STATUS_LOGIN_SUCCESSFUL = 3;
    public static final int STATUS_KICKED = 4;
    
    /**
     * Role values that grant meeting access in isMettingEnable; any other non-empty role denies
     * it.
     */
    public static final String LEVEL_USER_TOP = "1";
    public static final String LEVEL_USER_SECOND = "2";
    
    /**
     * The instance is created eagerly when Factory is first loaded, so every caller shares the
     * same session fields and observer set.
     */
    public static class Factory {
        private static LoginStatusProxy instance = new LoginStatusProxyImpl();
        public static LoginStatusProxy getInstance() {
            return instance;
        }
    }
    
    /**
     * Callbacks run synchronously on whichever thread calls setStatus or setRpadInfo; any switch
     * to another thread is up to the implementation.
     */
    public interface Observer {
        public void onStatusChange(int status);
        public void onRpadInfoChange(RpadInfo v);
    }
    
    public abstract void addObserver(Observer observer);
    
    public abstract void removeObserver(Observer observer);
    
    public abstract void setStatus(int status);
    
    public abstract int getStatus();
    
    public abstract void setPersonDetail(PersonDetail d);
    
    public abstract PersonDetail getPersonDetail();
    
    public abstract void setAccountId(long accountId);
    
    public abstract long getAccountId();
    
    public abstract void setUid(String uid);
    
    public abstract String getUid();
    
    public abstract void setRpadInfo(RpadInfo info);
    
    public abstract RpadInfo getRpadInfo();
    
    public abstract void setPerssion(List<Perssion> perssions);
    
    public abstract List<Perssion> getPerssion();
    
    public abstract void setRole(String role);
    
    public abstract boolean isMettingEnable();
    
    public abstract void logout(Context context);
    
    public abstract void quit(Context context);
    
    public abstract void restartApp(Context context);
    
    public abstract void setVerifyUmTime(long time);
    
    public abstract long getVerifyUmTime();
    
    public abstract String getUsername();
    
    public abstract void setKickReason(String reason);
    
    public abstract void setFailReason(String reason);
    
    public abstract String getFailReason();
    
    public abstract String getKickReason(Context context);
    
    public abstract void setFailCode(int failCode);
    
    public abstract int getFailCode();
    
    public abstract void setAccountLocked(boolean lock);
    
    public abstract boolean isAccountLocked();
    
    public abstract void clearCache(Context context);
    
    public abstract void setSwitchValue(String[] pushSwitch);
    
    public abstract void setSwitchValue(String sysname, boolean value);
    
    public abstract boolean hasSwitch(String sysName);
    
    public abstract boolean isRoomPasswordOn();
    
    public abstract boolean isCgzOn();
    
    public abstract boolean isNotifyShow(Context context);
    
    public abstract boolean isNotifyEoaOn(Context context);
    
    public abstract boolean isNotifyCkOn(Context context);
    
    public abstract boolean isNotifyHrOn(Context context);
    
	public abstract boolean isNotifyShowContent(Context context);
    
    public abstract void setLogined(boolean result);
    
    public abstract void setAdvertisement(AdvertismentResult result);
    
    public abstract AdvertismentResult getAdvertisement();

    public abstract boolean isGroupeEnabled();

    public abstract void setGroupeEnabled(boolean groupeEnabled);

    public abstract void setLocationAddress(String address);

    public abstract String getLocationAddress();
    
    public abstract void setMyTransitRouteLine(MyTransitRouteLine myTransitRouteLine);

    public abstract MyTransitRouteLine getMyTransitRouteLine();
    
    public abstract void setMyDrivingRouteLine(MyDrivingRouteLine txt);
    
    public abstract MyDrivingRouteLine getMyDrivingRouteLine();
    
    public abstract void setMyWalkingRouteLine(MyWalkingRouteLine txt);
    
    public abstract MyWalkingRouteLine getMyWalkingRouteLine();
    
    public abstract void setCurrentLatLng(LatLng ll);
    
    public abstract LatLng getCurrentLatLng();

    public abstract String getEmail();
    
    /**
     * Returns the constant's name for logging; an unknown code such as 7 yields
     * "STATUS_DISCONNECT", the same as 0.
     */
    public String convertStatus2String(int status) {
        switch (status) {
            case STATUS_DISCONNECT:
                return "STATUS_DISCONNECT";
                
            case STATUS_LOGINING:
                return "STATUS_LOGINING";
                
            case STATUS_LOGIN_FAILED:
                return "STATUS_LOGIN_FAILED";
                
            case STATUS_LOGIN_SUCCESSFUL:
                return "STATUS_LOGIN_SUCCESSFUL";
                
            case STATUS_KICKED:
                return "STATUS_KICKED";
                
            default:
                return "STATUS_DISCONNECT";
        }
    }

    /**
     * Localized counterpart of the name lookup; the kicked state uses the kick notification text
     * rather than a status label, and unknown codes fall back to the disconnected text.
     */
    public String convertStatus2String(Context context, int status) {
        String v = null;
        switch (status) {
            case STATUS_DISCONNECT:
                v = context.getString(R.string.login_status_disconnect);
                break;

            case STATUS_LOGINING:
                v = context.getString(R.string.login_status_logining);
                break;

            case STATUS_LOGIN_FAILED:
                v = context.getString(R.string.login_status_login_failed);
                break;

            case STATUS_LOGIN_SUCCESSFUL:
                v = context.getString(R.string.login_status_login_successful);
                break;

            case STATUS_KICKED:
                v = context.getString(R.string.login_notification_kicked_content);
                break;

            default:
                v = context.getString(R.string.login_status_disconnect);
                break;
        }
        return v;
    
    }
    
    
    /**
     * Locking covers only the observer map, the setPerssion/isMettingEnable pair and the switch
     * set; every other field is a plain read or write.
     */
    private static class LoginStatusProxyImpl extends LoginStatusProxy {
    
        /**
         * Observers are the keys; the value is the proxy itself because the map serves only as a
         * concurrent set.
         */
        private ConcurrentHashMap<Observer, Object> observersMap = new ConcurrentHashMap<Observer, Object>();
        /**
         * Live key view of observersMap, so adds and removes show up here at once; iterating it
         * never throws ConcurrentModificationException, which lets an observer unregister itself
         * during a callback.
         */
        private Set<Observer> observers = observersMap.keySet();
        
        /**
         * Starts as disconnected, so a first setStatus(STATUS_DISCONNECT) changes nothing and
         * notifies nobody.
         */
        private int status = STATUS_DISCONNECT;
        private PersonDetail personDetail;
        private List<Perssion> perssions;
        private long accoutId;
        private String uid;
        private int failCode;
        private String failReason;
        private String email;
        private RpadInfo info;
        private String role;
        private String kickReason;
        private long verifyUmTime; 
        /**
         * Names whose switch value was set false; every read and write locks on this set.
         */
        private HashSet<String> pushSwitchs = new HashSet<String>();
        /**
         * When false, the isNotify* checks read the stored per-account setting; when true they
         * read pushSwitchs.
         */
        private boolean logined;
        private AdvertismentResult result;
        private boolean locked;
        private boolean groupeEnabled;
        private String locationAddress;
        private MyTransitRouteLine myTransitRouteLine; 
        private MyDrivingRouteLine myDrivingRouteLine;
        private MyWalkingRouteLine myWalkingRouteLine;
        private LatLng ll;
        @Override
        public void addObserver(Observer observer) {
            synchronized (observersMap) {
                observersMap.put(observer, this);
            }
        }

        @Override
        public void removeObserver(Observer observer) {
            synchronized (observersMap) {
                observersMap.remove(observer);
            }
        }

        @Override
        public void setFailReason(String reason) {
            this.failReason = reason;
        }
        
        @Override
        public String getFailReason(){
            return failReason;
        }
        
        /**
         * Notifies only on an actual change: setting LOGINING twice fires one callback. The field
         * is updated before observers run, so a callback calling getStatus already sees the new
         * value.
         */
        @Override
        public void setStatus(int newStatus) {
            if (status != newStatus) {
                Logging.i("update mo login status " + convertStatus2String(newStatus));
                status = newStatus;
                notifyObservers(newStatus);
            }
        }

        @Override
        public int getStatus() {
            return status;
        }
        
        /**
         * Walks the live key set, so an observer added while the loop runs may or may not be
         * called for this change.
         */
        private void notifyObservers(int status) {
            for (Observer observer : observers) {
                observer.onStatusChange(status);
            }
        }

        private void notifyInfoValueObservers(RpadInfo v) {
            for (Observer observer : observers) {
                observer.onRpadInfoChange(v);
            }
        }
        
        /**
         * Keeps uid and email in step with the detail: a non-null detail copies its UM id
         * (upper-cased by setUid) and email, and null clears both. LoginStatusProxy declares no
         * email setter, so this is the path that changes it.
         */
        @Override
        public void setPersonDetail(PersonDetail d) {
            personDetail = d;
            if (d != null) {
                setUid(d.getUmId());
                setEmail(d.getEmail());
            } else {
                setUid(null);
                setEmail(null);
            }
        }

        @Override
        public synchronized void setPerssion(List<Perssion> perssions) {
            this.perssions = perssions;
        }

        @Override
        public PersonDetail getPersonDetail() {
            return personDetail;
        }

        @Override
        public List<Perssion> getPerssion() {
            return perssions;
        }
        
        @Override
        public void setAccountId(long accoutId) {
            this.accoutId = accoutId;
        }

        @Override
        public long getAccountId() {
            return accoutId;
        }

        /**
         * Stores the id upper-cased so later comparisons need no case folding; for example
         * "ab12cd" is kept as "AB12CD", and null stays null.
         */
        @Override
        public void setUid(String uid) {
            this.uid = uid == null ? null : uid.toUpperCase();
        }

        @Override
        public String getUid() {
            return uid;
        }
        
        /**
         * Unlike setStatus, notifies on every call, even when the same object or null is set
         * again.
         */
        @Override
        public void setRpadInfo(RpadInfo info) {
            this.info = info;
            notifyInfoValueObservers(info);
        }

        @Override
        public RpadInfo getRpadInfo() {
            return info;
        }
        
        @Override
        public void setRole(String role) {
            this.role = role;
        }
        
        /**
         * A non-empty role decides alone: "1" or "2" returns true, and any other, e.g. "3",
         * returns false without looking at permissions. Only an empty or null role falls back to
         * scanning permissions for the attribute code "MO_MCU_P2P". Synchronized with setPerssion
         * so the list cannot be replaced mid-scan.
         */
        @Override
        public synchronized boolean isMettingEnable() {
            boolean v = false;
            if(!TextUtils.isEmpty(role)){
                if(LEVEL_USER_TOP.equals(role) || LEVEL_USER_SECOND.equals(role)){
                    v = true;
                }
            }else{
                // A null or empty permission list leaves the result false.
                if(perssions!=null&&!perssions.isEmpty()){
                    for(Perssion per : perssions){
                        if("MO_MCU_P2P".equals(per.getAttrCode())){
                            v = true;
                            break;
                        }
                    }
                }
            }
            return v;
        }
        
        /**
         * Meeting registration is dropped first, then role and permissions are cleared so
         * isMettingEnable turns false, then stored preferences, the login service and both cookie
         * stores are reset. Status, person detail, uid and account id keep their values.
         */
        @Override
        public void logout(Context context) {
            MeetingStausProxy.Factory.getInstance().unRegisted();
            setRole(null);
            setPerssion(null);
            Preferences.Factory.getInstance(context).logout();
            MoLoginService.actionLogout(context);
            UiUtilities.removeAllCookie(context);
            MoCookieManager.getInstance().setCookieStore(null);
        }
        
        /**
         * Resets the stored account's status to 0 on a background task that is not awaited, then
         * logs out and relaunches the app on the calling thread, so the account write can finish
         * after the restart has begun.
         */
        @Override
        public void quit(final Context context) {
            MoAsyncTask.runAsyncParallel(new Runnable() {
                
                @Override
                public void run() {
                    // A missing stored account is skipped, and the save happens only when its
                    // status is not already 0.
                    MoAccount account = MoAccount.restoreWithId(context, getAccountId());
                    if(account != null) {
                        if(account.getStatus() != 0){
                            account.setStatus(0);
                            account.save(context, true);
                        }
                    }
                }
            });
            logout(context);
            restartApp(context);
        }
        
        private void finishApp(Context context) {
            Intent i = new Intent(context, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("extra_finish_app", true);
            context.startActivity(i);
        }
        
        /**
         * CLEAR_TASK together with NEW_TASK starts MainActivity as the root of a fresh task,
         * finishing the activities already in it; NEW_TASK also lets this run from a non-activity
         * context.
         */
        @Override
        public void restartApp(Context context) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_MAIN);
            i.setClass(context, MainActivity.class);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

        @Override
        public void setVerifyUmTime(long verifyUmTime) {
            this.verifyUmTime = verifyUmTime;
        }

        @Override
        public long getVerifyUmTime() {
            return verifyUmTime;
        }

        /**
         * Returns an empty string rather than null when no person detail is set.
         */
        @Override
        public String getUsername() {
            
            return getPersonDetail()==null?"":getPersonDetail().getUmName();
        }
        
        @Override
        public void setKickReason(String reason) {
            this.kickReason = reason;
        }
        
        /**
         * Falls back to the kick_content string when no reason or an empty one was stored.
         */
        @Override
        public String getKickReason(Context context) {
            return TextUtils.isEmpty(kickReason)?context.getString(R.string.kick_content):kickReason;
        }
        
        @Override
        public void setFailCode(int failCode) {
            this.failCode = failCode;
        }
        
        @Override
        public int getFailCode() {
            return failCode;
        }
        
        @Override
        public void setAccountLocked(boolean locked) {
            this.locked = locked;
        }
        
        @Override
        public boolean isAccountLocked() {
            return locked;
        }
        
        /**
         * Wipes WebView-held data: cookies, saved form data, saved and HTTP auth credentials,
         * icons, web storage and geolocation grants. Unlike logout it leaves preferences,
         * permissions and the login service alone.
         */
        @Override
        public void clearCache(Context context) {
            UiUtilities.removeAllCookie(context);
            WebViewDatabase mWebViewDatabase = WebViewDatabase.getInstance(context);
            mWebViewDatabase.clearFormData();
            mWebViewDatabase.clearUsernamePassword();
            mWebViewDatabase.clearHttpAuthUsernamePassword();
            WebIconDatabase.getInstance().removeAllIcons();
            WebStorage.getInstance().deleteAllData();
            GeolocationPermissions.getInstance().clearAll();
        }
        
        /**
         * Replaces the whole set: a null or empty array leaves it empty, so every switch then
         * reads as absent, and duplicate names collapse into one entry.
         */
        @Override
        public void setSwitchValue(String[] pushSwitch) {
            synchronized (pushSwitchs) {
                pushSwitchs.clear();
                if(pushSwitch!=null && pushSwitch.length!=0){
                    for(String sw : pushSwitch){
                        pushSwitchs.add(sw);
                    }
                }
            }
        }
        
        /**
         * true removes the name and false adds it, so presence means the switch was turned off;
         * e.g. setSwitchValue("HR", false) makes isNotifyHrOn return false once logined is true.
         */
        @Override
        public void setSwitchValue(String sysName, boolean value) {
            synchronized (pushSwitchs) {
                if(value){
                    pushSwitchs.remove(sysName);
                }else{
                    pushSwitchs.add(sysName);
                }
            }
        }
        
        /**
         * A null name returns false before the lock is taken, so the set is never queried with
         * null.
         */
        @Override
        public boolean hasSwitch(String sysName) {
            if(sysName==null){
                return false;
            }
            synchronized (pushSwitchs) {
                return pushSwitchs.contains(sysName);
            }
        }
        
        /**
         * Defaults to true on both paths: before login a missing stored setting keeps it true, and
         * after login it is true unless "NOFITY_SHOW" is in the switch set. The four checks below
         * follow the same pattern with their own setting and key.
         */
        @Override
        public boolean isNotifyShow(Context context){
            boolean b = true;
            if(!logined){
                MoAccountSetting as = MoAccountSetting.restoreWithAccountId(context, accoutId);
                if(as!=null){
                    b = as.isNotifyShow();
                }
            }else{
                b =  !hasSwitch("NOFITY_SHOW");
            }
            return b;
        }
        
        @Override
        public boolean isNotifyShowContent(Context context){
            boolean b = true;
            if(!logined){
                MoAccountSetting as = MoAccountSetting.restoreWithAccountId(context, accoutId);
                if(as!=null){
                    b = as.isNotifyShowContent();
                }
            }else{
                b =  !hasSwitch("NOFITY_SHOW_CONTENT");
            } 
            return b;
            
        }
        
        @Override
        public boolean isNotifyEoaOn(Context context){
            boolean b = true;
            if(!logined){
                MoAccountSetting as = MoAccountSetting.restoreWithAccountId(context, accoutId);
                if(as!=null){
                    b = as.isNotifyEoa();
                }
            }else{
                b =  !hasSwitch("EOA");
            }
            
            return b;
        }
        
        @Override
        public boolean isNotifyCkOn(Context context){
            boolean b = true;
            if(!logined){
                MoAccountSetting as = MoAccountSetting.restoreWithAccountId(context, accoutId);
                if(as!=null){
                    b = as.isNotifyCk();
                }
            }else{
                b =  !hasSwitch("FCS");
            } 
            return b;
        }
        
        @Override
        public boolean isNotifyHrOn(Context context){
            boolean b = true;
            if(!logined){
                MoAccountSetting as = MoAccountSetting.restoreWithAccountId(context, accoutId);
                if(as!=null){
                    b = as.isNotifyHr();
                }
            }else{
                b =  !hasSwitch("HR");
            } 
            return b;
        }
        /**
         * Fixed to true; no session state affects it.
         */
        @Override
        public boolean isRoomPasswordOn() {
            return true;
        }
        
        /**
         * Reads the set the other way round from the notification checks: presence of "CGZ" makes
         * this true, and logined is not consulted.
         */
        @Override
        public boolean isCgzOn() {
            return hasSwitch("CGZ");
        }
        
        /**
         * Chooses the source for the isNotify* checks: false means stored per-account settings,
         * true means the in-memory switch set.
         */
        @Override
        public void setLogined(boolean logined) {
            this.logined = logined;
        }

        @Override
        public void setAdvertisement(AdvertismentResult result) {
            this.result = result;
        }

        @Override
        public AdvertismentResult getAdvertisement() {
            return result;
        }

        @Override
        public boolean isGroupeEnabled() {
            return groupeEnabled;
        }

        @Override
        public void setGroupeEnabled(boolean groupeEnabled) {
            this.groupeEnabled = groupeEnabled;
        }

        @Override
        public void setLocationAddress(String addrStr) {
            locationAddress = addrStr;
            
        }

        @Override
        public String getLocationAddress() {
            return locationAddress;
        }
        
        @Override
        public void setMyTransitRouteLine(MyTransitRouteLine myTransitRouteLine) {
            this.myTransitRouteLine = myTransitRouteLine;
        }

        @Override
        public MyTransitRouteLine getMyTransitRouteLine() {
            return myTransitRouteLine;
        }

        @Override
        public void setMyDrivingRouteLine(MyDrivingRouteLine myDrivingRouteLine) {
            this.myDrivingRouteLine = myDrivingRouteLine;
        }

        @Override
        public MyDrivingRouteLine getMyDrivingRouteLine() {
            return myDrivingRouteLine;
        }
        
        @Override
        public void setMyWalkingRouteLine(MyWalkingRouteLine myWalkingRouteLine) {
            this.myWalkingRouteLine = myWalkingRouteLine;
        }

        @Override
        public MyWalkingRouteLine getMyWalkingRouteLine() {
            return myWalkingRouteLine;
        }

        @Override
        public void setCurrentLatLng(LatLng ll) {
            this.ll = ll;
        }

        @Override
        public LatLng getCurrentLatLng() {
            return ll;
        }

        @Override
        public String getEmail() {
            return email;
        }

        /**
         * Declared only on the implementation; within this class setPersonDetail is what calls it.
         */
        public void setEmail(String email) {
            this.email = email;
        }
        
    }
    
}
