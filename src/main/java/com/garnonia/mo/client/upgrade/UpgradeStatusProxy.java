/*
 * Keeps process-wide upgrade state and pushes every change to registered observers. That state is
 * a version-check status code, a download status code, a download progress value and the new
 * version string. Factory hands out one shared LoginStatusProxyImpl, created when the class loads,
 * so every caller sees the same state. Status and download-status setters fire callbacks only when
 * the value actually changes, while progress fires on every call. UpgradeData and NewVersionInfo
 * are stored through Preferences; UpgradeData is also cached in memory after its first read or
 * save, whereas NewVersionInfo is read from Preferences on every call.
 */
package com.garnonia.mo.client.upgrade;

import android.content.Context;

import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.net.pojo.NewVersionInfo;
import com.garnonia.mo.client.util.Logging;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class UpgradeStatusProxy {
    
    /**
     * Check status codes; the impl's status field starts at 0, so STATUS_CHECK_NONE is the initial
     * state and calling setStatus(STATUS_CHECK_NONE) first notifies no one.
     */
    public static final int STATUS_CHECKING = 1;
    public static final int STATUS_CHECK_NOTHING = 2;
    public static final int STATUS_CHECK_NONE = 0;
    public static final int STATUS_CHECK_FORCE = 3;
    public static final int STATUS_CHECK_ADVISE = 4;
    public static final int STATUS_CHECK_FAILED = 5;
    public static final int STATUS_CHECK_USER_CANCEL = 6;
    
    /**
     * Preferences key under which UpgradeData is persisted.
     */
    private static final String KEY_UPGRADE_DATA = "UpgradeData";
    
    /**
     * Download status codes; downStatus also starts at 0, which is STATUS_DOWN_NONE.
     */
    public static final int STATUS_DOWN_NONE = 0;
    public static final int STATUS_DOWNING = 1;
    public static final int STATUS_DOWN_SUCCESSFUL = 2;
    public static final int STATUS_DOWN_FAILED = 3;
    
    /**
     * Callbacks run synchronously, one observer after another, on the thread that calls setStatus,
     * setDownStatus or onProgress.
     */
    public interface Observer {
        public void onStatusChange(int status);
        public void onProgress(int progress);   
        public void onDownStatusChange(int status);
    }
    
    public static class Factory {
        /**
         * Created eagerly at class load, so getInstance never returns null and always returns this
         * same object.
         */
        private static UpgradeStatusProxy instance = new LoginStatusProxyImpl();
        public static UpgradeStatusProxy getInstance() {
            return instance;
        }
    }
    
    public abstract void addObserver(Observer observer);
    public abstract void removeObserver(Observer observer);
    public abstract UpgradeData getUpgradeData(Context context);
    public abstract void saveUpgradeData(Context context,UpgradeData data);
    public abstract void setStatus(int status);
    public abstract int getStatus();
    public abstract void setDownStatus(int status);
    public abstract int getDownStatus();
    public abstract void onProgress(int progress);
    public abstract int getProgress();
    public abstract NewVersionInfo getNewVersionInfo(Context context);
    public abstract void setNewVersionInfo(Context context, NewVersionInfo value);
    public abstract String getNewVersion();
    public abstract void setNewVersion(String newVersion);
    
    private static class LoginStatusProxyImpl extends UpgradeStatusProxy {
        
        /**
         * Observers are the keys of a concurrent map and the value is unused filler, which gives a
         * set with no duplicates: adding the same observer twice keeps one entry, and it is
         * notified once.
         */
        private ConcurrentHashMap<Observer, Object> observersMap = new ConcurrentHashMap<Observer, Object>();
        /**
         * This is a live key-set view of observersMap, not a copy. Iteration over it is weakly
         * consistent, so an observer may add or remove observers during a callback without a
         * ConcurrentModificationException.
         */
        private Set<Observer> observers = observersMap.keySet();
        private UpgradeData mData;
        /**
         * Set after the first Preferences read even when that read yields null, so a missing entry
         * is not looked up again until saveUpgradeData replaces the cache.
         */
        private boolean loaded;
        private int status;
        private int downStatus;
        private int progress;
        
        /**
         * Held only in memory; unlike UpgradeData it is never written to Preferences.
         */
        private String newVersion;
        public LoginStatusProxyImpl(){
            
            // -1 marks that no progress has been reported yet; getProgress returns it until the
            // first onProgress call.
            this.progress = -1;
        }
        public String getNewVersion() {
            return newVersion;
        }
        public void setNewVersion(String newVersion) {
            this.newVersion = newVersion;
        }
        public void addObserver(Observer observer) {
            synchronized(observersMap){
                observersMap.put(observer, this);
            }
        }

        public void removeObserver(Observer observer) {
            synchronized(observersMap){
                observersMap.remove(observer);
            }
        }
        
        @Override
        public UpgradeData getUpgradeData(Context context) {
            if (!loaded) {
                mData = Preferences.Factory.getInstance(context)
                        .get(context, KEY_UPGRADE_DATA, UpgradeData.class);
                loaded = true;
            }
            return mData;
        }
        
        @Override
        public void saveUpgradeData(Context context, UpgradeData data) {
            // The cache is updated before the write, so getUpgradeData returns the new value at
            // once without a Preferences read.
            mData = data;
            loaded = true;
            Preferences.Factory.getInstance(context).save(context,KEY_UPGRADE_DATA, data);
        }
        @Override
        public void setStatus(int newStatus) {
            // Only a real change is logged and broadcast; for example, setStatus(3) twice logs
            // STATUS_CHECK_FORCE and notifies observers once.
            if(status != newStatus){
                status = newStatus;
            	Logging.i("upgrade status change to "+convertStatus2String(newStatus));
                notifyObservers(status);
            }
        }

        @Override
        public int getStatus() {
            return status;
        }

        private void notifyObservers(int status){
            Set<Observer> keys = this.observers;
            for(Observer observer : keys){
                observer.onStatusChange(status);
            }
        }

        @Override
        public void setDownStatus(int newStatus) {
            if(downStatus != newStatus){
                downStatus = newStatus;
                Logging.i("upgrade down status change to "+convertDownloadStatus2String(newStatus));
                notifyDownObservers(downStatus);
            }
        }
        
        @Override
        public int getDownStatus() {
            return downStatus;
        }
        private void notifyDownObservers(int downStatus2) {
            Set<Observer> keys = this.observers;
            for(Observer observer : keys){
                observer.onDownStatusChange(downStatus2);
            }
        }
        @Override
        public void onProgress(int progress) {
            // There is no equality check here, so repeated identical progress values each reach
            // every observer.
            this.progress = progress;
            notifyProgress(progress);
        }
        @Override
        public int getProgress() {
            return progress;
        }
        private void notifyProgress(int progress) {
            Set<Observer> keys = this.observers;
            for(Observer observer : keys){
                observer.onProgress(progress);
            }
        }
        
        public NewVersionInfo getNewVersionInfo(Context context) {
            // Not cached: each call reads Preferences, using the fully qualified name of
            // NewVersionInfo as the key.
            return Preferences.Factory.getInstance(context)
                    .get(context, NewVersionInfo.class.getName() , NewVersionInfo.class);
        }
        
        @Override
        public void setNewVersionInfo(Context context, NewVersionInfo value) {
            Preferences.Factory.getInstance(context)
                    .save(context, NewVersionInfo.class.getName() , value);
        }
    }
    
    /**
     * Produces names for log lines; codes outside the constants fall back to the number, so 9
     * becomes "9".
     */
    public String convertStatus2String(int status){
        switch(status){
        case STATUS_CHECKING:
        	return "STATUS_CHECKING";
        case STATUS_CHECK_NOTHING:
        	return "STATUS_CHECK_NOTHING";
        case STATUS_CHECK_NONE:
        	return "STATUS_CHECK_NONE";
        case STATUS_CHECK_FORCE:
        	return "STATUS_CHECK_FORCE";
        case STATUS_CHECK_ADVISE:
        	return "STATUS_CHECK_ADVISE";
        case STATUS_CHECK_FAILED:
        	return "STATUS_CHECK_FAILED";
        case STATUS_CHECK_USER_CANCEL:
        	return "STATUS_CHECK_USER_CANCEL";
        default:
        	return String.valueOf(status);
        }
    }
    
    public String convertDownloadStatus2String(int downStatus){
        switch(downStatus){
        case STATUS_DOWNING:
        	return "STATUS_DOWNING";
        case STATUS_DOWN_NONE:
        	return "STATUS_DOWN_NONE";
        case STATUS_DOWN_SUCCESSFUL:
        	return "STATUS_DOWN_SUCCESSFUL";
        case STATUS_DOWN_FAILED:
        	return "STATUS_DOWN_FAILED";
        default:
        	return String.valueOf(downStatus);
        }
    }
}
