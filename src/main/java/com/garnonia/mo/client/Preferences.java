/*
 * Contract for the app's stored settings and session flags: version tracking, generic serialized
 * values, login state, unread markers, meeting network names and feature switches. Factory always
 * hands out the MemoryPreferences singleton, so every caller shares one instance and its in-memory
 * flags.
 */
package com.garnonia.mo.client;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

public interface Preferences {

    /**
     * Both logged-in states have bit 0x01 set; only LOGIN_ON_PATTERN also has bit 0x02.
     */
    static final public int LOGIN_ON = 0x01;
    static final public int LOGIN_OFF = 0x00;
    static final public int LOGIN_ON_PATTERN = 0x03;

    void logout();

    void saveVersionCode(Context context);

    boolean isNewVersion(Context context);

    /**
     * Stores any Serializable under key; get reads it back as the class it is given.
     */
    boolean save(Context context, String key, Serializable t);

    <T> T get(Context context, String key, Class<T> clazz);

    int getVersionCode();

    void setVersionCode(int versionCode);

    SharedPreferences getSharedPreferences();

    /**sp Preferences:safe */
    boolean getAutoAnswer();

    void setAutoAnswer(boolean b);

    String getToken();
    
    void setToken(String token);

    void setShowContactBoot(boolean b);

    boolean isShowContactBoot();
    
    void setVoiceSwichChecked(boolean b);
    
    boolean isVoiceSwichChecked();
    
    void setFreeWifiChecked(boolean b);
    
    boolean isFreeWifiChecked();

    void setVerifyUmPassed(boolean b);

    boolean isVerifyUmPassed();

    void setPatternPassed(boolean b);

    boolean isPatternPassed();

    boolean isPatternLoginEnabled();

    void setPFacePassed(boolean b);

    boolean isPFacePassed();
    
    /****ht file***/
    boolean isPersionFaceEnabled();

    void setPersionFaceEnabled(boolean enable);

    boolean isRebindEnabled();

    void setRebindEnabled(boolean enable);
    
    /**
     * Takes one of the LOGIN_ constants above.
     */
    void setLoginState(int state);

    int getLoginState();

    boolean isUserCenterUnreadSignVisible();

    void setUserCenterUnreadSignVisible(boolean visible);
    
    boolean isSafeUnreadSignVisible();

    void setSafeUnreadSignVisible(boolean visible);
    
    boolean isFavoriteUnreadSignVisible();

    void setFavoriteUnreadSignVisible(boolean visible);
    
    boolean isAutoLogin();
    
    String getUid();
    
    void setUid(String uid);
    
    public void setLastUid(String uid);
    
    public String getLastUid();

    public void setMeetingWaln(String walnName);

    public String getMeetingWaln();

    public void setMeeting3g(String meeting3g);

    public String getMeeting3g();

    public void setTransportStatus(String status);

    public String getTransportStatus();

    public void setPersionStatus(String status);

    public String getPersionStatus();
    
    public boolean isStealthEnabled();
    
    public void setStealthEnabled(boolean enable);
    

    /**htrz*/
    boolean isHtrzEnabled();

    void setHtrzEnabled(boolean enable);
    
    public void setCurrentCity(String city);
    
    public String getCurrentCity();

    public void setEverBinded(boolean isEverBinded);
    
    public boolean isEverBinded();
    
    public boolean isPraised();
    
    public void setPraised(boolean isClose);
    
    public final class Factory {

        public static final Preferences getInstance(Context context){
            // Delegates to the synchronized singleton accessor, so repeated calls return the same
            // object.
            return MemoryPreferences.getInstance(context);
        }
    }

}
