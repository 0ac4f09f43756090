/*
 * Process-wide store of app settings and login state, backed by one private SharedPreferences file
 * plus Java-serialized objects kept as separate files in the app's private files directory.
 * getInstance creates the single instance from the application context. Every getter reads the
 * shared preferences with a fixed default, and every setter writes one key and commits it. logout
 * resets the login-related flags as a group, and the version-code methods compare the installed
 * package version with the last saved one to detect an upgrade.
 */
package com.garnonia.mo.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garnonia.mo.client.lock.LockManager;
import com.garnonia.mo.client.util.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**文件偏好设置。
 */
class FilePreferences implements Preferences {

    /**
     * Lazily built singleton; only getInstance assigns it, and it does so under the class lock.
     */
    private static Preferences me;

    /**
     * 属性设置信息
     */
    private static SharedPreferences sharedPreferences;

    /**
     * app本地偏好属性设置。缺省的偏好设置标示信息。
     */
    private static final String PREFERENCE_NAME = "Android_Main";

    /**
     * uid
     */
    private static final String PARAM_UID = "uid";

    /**
     * 获得保存的sso名
     */
    private static final String PARAM_LAST_UID = "last_uid";

    /**
     * Holds the last saved package version code, which isNewVersion compares against the installed
     * one.
     */
    private static final String PARAM_VERSION_CODE = "version_code";

    /**
     * This flag and the pattern flag below record passed verification steps; logout clears both
     * together with the face-passed flag.
     */
    private static final String PARAM_VERIFY_UM_PASSED = "verify_um_passed";

    private static final String PARAM_PATTERN_PASSED = "pattern_passed";

    /**
     * Key for the stored token, which logout leaves untouched.
     */
    private static final String PARAM_TOKEN = "pattern_token";

    /**
     * Read with a default of true, so rebinding is allowed until it is explicitly turned off.
     */
    private static final String PARAM_REBIND_ENABLED = "param_rebind_enabled";

    /**
     * 是否登录过
     */
    private static final String PARAM_EVER_LOGINED = "param_ever_logined";

    /**
     * 登录状态
     */
    private static final String PARAM_LOGIN_STATE = "login_state";

    /**
     * IM中的在线状态：自动接听。用于是否自动接收消息。
     */
    private static final String PARAM_MEETING_AUTO_ANSWER = "meeting_auto_answer";

    /**
     * IM中的在线状态：Wifi下的视频宽带。用于设计Wifi下的视频宽带最大值。
     */
    private static final String PARAM_MEETING_WLAN = "meeting_wlan";

    /**
     * IM中的在线状态：3g下的视频宽带。用于设计3g下的视频宽带最大值。
     */
    private static final String PARAM_MEETING_3G = "meeting_3g";

    /**
     * IM中的在线状态。
     */
    private static final String PARAM_IM_PERSION_STATUS = "param_im_persion_status";

    /**
     * IM中的在线状态：穿透模式。
     */
    private static final String PARAM_AUDIO_TRANSPORT_STATUS = "param_audio_transport_status";

    /**
     * 隐身模式是否开启
     */
    private static final String PARAM_STEALTH_MODE = "param_stealth_mode";

    private static final String PARAM_PRAISE_STATE = "param_praise_state";

    private static final String PARAM_FREE_WIFI_CHECKED = "param_free_wifi_checked";

    /**
     * 是否显示通讯录的引导页
     */
    private static final String PARAM_SHOW_CONTACT_TIP = "param_show_contact_tip";

    /**
     * 语音开关是否勾选
     */
    private static final String PARAM_VOICE_SWITCH_CHECKED = "param_voice_switch_checked";

    private static final String PARAM_LOCATION_CITY = "param_location_city";

    private static final String PARAM_UNREAD_SIGN_VISIBLE = "param_unread_sign_visible";

    private static final String PARAM_SAFE_UNREAD_SIGN_VISIBLE = "param_safe_unread_sign_visible";

    private static final String PARAM_FAVORITE_UNREAD_SIGN_VISIBLE = "param_favorite_unread_sign_visible";

    private static final String PARAM_PERSION_FACE_MODE = "param_persion_face_mode";

    /**
     * htrz安全认证是否在使用
     */
    private static final String PARAM_HTRZ_MODE = "param_htrz_mode";

    /**
     * 人脸登录是否通过
     */
    private static final String PARAM_PERSION_FACE_PASSED = "param_persion_face_passed";

    protected FilePreferences(Context context) {
        super();
        // Each construction replaces this static field. getInstance constructs only once and
        // passes the application context, so the singleton holds no reference to a short-lived
        // Activity.
        sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
    }

    public static synchronized Preferences getInstance(Context context) {
        // The method is static synchronized, so concurrent first calls still create only one
        // instance.
        if (me == null) {
            me = new FilePreferences(context.getApplicationContext());
        }
        return me;
    }

    /**
     * Reads one object from the private file called name and returns it only if it is an instance
     * of clazz. A missing file, a read or deserialization error, or a type mismatch all yield
     * null.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T get(Context context, String name, Class<T> clazz) {
        T ret = null;
        // Holds the monitor of the name object during the read, so a save locking the same object
        // cannot write the file at the same time.
        synchronized (name) {
            ObjectInputStream fis = null;
            Object obj = null;
            try {
                // getFileStreamPath throws for a name containing a path separator, and the catch
                // below turns that into a null result.
                File file = context.getFileStreamPath(name);
                fis = new ObjectInputStream(new FileInputStream(file));
                obj = fis.readObject();
                // Example: a file holding a String requested with Integer.class gives null instead
                // of a ClassCastException.
                if (obj != null && clazz.isInstance(obj)) {
                    ret = (T) obj;
                    return ret;
                }
            } catch (Exception e) {
            } finally {
                // Closed in finally on every path, including the early return above; errors from
                // close are ignored.
                if(fis != null){
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Overwrites the file called name with the serialized object and reports success. It returns
     * false if the stream cannot be opened or the object graph contains anything that is not
     * Serializable.
     */
    @Override
    public boolean save(Context context, String name, Serializable obj) {
        synchronized (name) {
            ObjectOutputStream fos = null;
            try {
                File file = context.getFileStreamPath(name);
                // FileOutputStream truncates any existing file, so the previous content is
                // replaced rather than appended.
                fos = new ObjectOutputStream(new FileOutputStream(file));
                fos.writeObject(obj);
                fos.flush();
                return true;
            } catch (Exception e) {
            } finally {
                if(fos != null){
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return false;
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    @Override
    public void setUid(String onecode) {
        // commit writes to disk before returning, and its result is ignored here. Every setter in
        // this class follows the same pattern, so each one blocks the calling thread for its
        // write.
        getSharedPreferences().edit().putString(PARAM_UID, onecode).commit();
    }

    @Override
    public String getUid() {
        // Returns null when no uid was ever set or after logout, because writing a null string
        // removes the key.
        return getSharedPreferences().getString(PARAM_UID, null);
    }

    @Override
    public void setLastUid(String onecode) {
        getSharedPreferences().edit().putString(PARAM_LAST_UID, onecode)
                .commit();
    }

    @Override
    public String getLastUid() {
        return getSharedPreferences().getString(PARAM_LAST_UID, null);
    }

    @Override
    public int getLoginState() {
        // 0 is the logged-out value, the same one logout writes back.
        return getSharedPreferences().getInt(PARAM_LOGIN_STATE, 0);
    }

    @Override
    public void setLoginState(int state) {
        getSharedPreferences().edit().putInt(PARAM_LOGIN_STATE, state).commit();
    }

    @Override
    public void logout() {
        // logout resets the face, pattern and verification flags, removes the uid, and returns the
        // status and login state to their defaults. The last uid, token, version code and other
        // settings survive. Each call commits separately, so the reset is six writes, not one
        // transaction.
        setVerifyUmPassed(false);
        setPatternPassed(false);
        setPFacePassed(false);
        setUid(null);
        setPersionStatus("online");
        setLoginState(0);
    }

    @Override
    public boolean getAutoAnswer() {
        return getSharedPreferences().getBoolean(PARAM_MEETING_AUTO_ANSWER,
                false);
    }

    @Override
    public void setAutoAnswer(boolean enabled) {
        getSharedPreferences().edit()
                .putBoolean(PARAM_MEETING_AUTO_ANSWER, enabled).commit();
    }

    @Override
    public String getMeetingWaln() {
        // Stored and returned as text; the default is "256" here and "128" for the 3G value.
        return getSharedPreferences().getString(PARAM_MEETING_WLAN, "256");
    }

    @Override
    public void setMeetingWaln(String value) {
        getSharedPreferences().edit().putString(PARAM_MEETING_WLAN, value)
                .commit();
    }

    @Override
    public String getMeeting3g() {
        return getSharedPreferences().getString(PARAM_MEETING_3G, "128");
    }

    @Override
    public void setMeeting3g(String value) {
        getSharedPreferences().edit().putString(PARAM_MEETING_3G, value)
                .commit();
    }

    @Override
    public boolean isNewVersion(Context context) {
        // Example: an installed code of 12 and a saved code of 10 gives true. On first run the
        // saved default 0 makes any positive code count as new, while a failed lookup that returns
        // 0 never counts as new.
        int currentCode = getCurrentVersionCode(context);
        return currentCode > getVersionCode();
    }

    protected int getCurrentVersionCode(Context context) {
        int currentCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // versionCode is the integer version declared in the package manifest.
            currentCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to 0 after logging the failure, which isNewVersion reads as not newer.
            Logging.w("failed to load version code.", e);
        }
        return currentCode;
    }

    @Override
    public int getVersionCode() {
        return getSharedPreferences().getInt(PARAM_VERSION_CODE, 0);
    }

    @Override
    public void setVersionCode(int value) {
        getSharedPreferences().edit().putInt(PARAM_VERSION_CODE, value)
                .commit();
    }

    @Override
    public void saveVersionCode(Context context) {
        // After this call, isNewVersion stays false until a package with a higher code is
        // installed.
        setVersionCode(getCurrentVersionCode(context));
    }

    @Override
    public void setVerifyUmPassed(boolean passed) {
        getSharedPreferences().edit()
                .putBoolean(PARAM_VERIFY_UM_PASSED, passed).commit();
    }

    @Override
    public boolean isVerifyUmPassed() {
        return getSharedPreferences().getBoolean(PARAM_VERIFY_UM_PASSED, false);
    }

    @Override
    public void setPatternPassed(boolean passed) {
        getSharedPreferences().edit().putBoolean(PARAM_PATTERN_PASSED, passed)
                .commit();
    }

    @Override
    public boolean isPatternPassed() {
        return getSharedPreferences().getBoolean(PARAM_PATTERN_PASSED, false);
    }

    @Override
    public String getToken() {
        return getSharedPreferences().getString(PARAM_TOKEN, null);
    }

    @Override
    public void setToken(String token) {
        getSharedPreferences().edit().putString(PARAM_TOKEN, token).commit();
    }

    @Override
    public boolean isPatternLoginEnabled() {
        // Read from LockManager, not from these preferences; no setter in this class changes it.
        return LockManager.getInstance().isLockPatternEnabled();
    }

    @Override
    public boolean isRebindEnabled() {
        return getSharedPreferences().getBoolean(PARAM_REBIND_ENABLED, true);
    }

    @Override
    public void setRebindEnabled(boolean enabled) {
        getSharedPreferences().edit()
                .putBoolean(PARAM_REBIND_ENABLED, enabled).commit();
    }

    @Override
    public boolean isEverBinded() {
        return getSharedPreferences().getBoolean(PARAM_EVER_LOGINED, false);
    }

    @Override
    public void setEverBinded(boolean logined) {
        getSharedPreferences().edit().putBoolean(PARAM_EVER_LOGINED, logined)
                .commit();
    }

    @Override
    public void setPersionStatus(String status) {
        getSharedPreferences().edit().putString(PARAM_IM_PERSION_STATUS, status)
                .commit();
    }

    @Override
    public String getPersionStatus() {
        // Defaults to online, the same value logout writes.
        return getSharedPreferences().getString(PARAM_IM_PERSION_STATUS,
                "online");
    }

    @Override
    public void setTransportStatus(String status) {
        getSharedPreferences().edit()
                .putString(PARAM_AUDIO_TRANSPORT_STATUS, status).commit();
    }

    @Override
    public String getTransportStatus() {
        // Defaults to tcp when no value has been saved.
        return getSharedPreferences().getString(PARAM_AUDIO_TRANSPORT_STATUS,
                "tcp");
    }

    @Override
    public boolean isAutoLogin() {
        // Always returns false; no stored value is consulted.
        return false;
    }

    @Override
    public void setStealthEnabled(boolean isChecked) {
        getSharedPreferences().edit().putBoolean(PARAM_STEALTH_MODE, isChecked)
                .commit();
    }

    @Override
    public boolean isStealthEnabled() {
        return getSharedPreferences().getBoolean(PARAM_STEALTH_MODE, false);
    }

    @Override
    public boolean isPraised() {
        return getSharedPreferences().getBoolean(PARAM_PRAISE_STATE, false);
    }

    @Override
    public void setPraised(boolean praised) {
        getSharedPreferences().edit().putBoolean(PARAM_PRAISE_STATE, praised)
                .commit();
    }

    @Override
    public void setFreeWifiChecked(boolean checked) {
        getSharedPreferences().edit()
                .putBoolean(PARAM_FREE_WIFI_CHECKED, checked).commit();
    }

    @Override
    public boolean isFreeWifiChecked() {
        return getSharedPreferences().getBoolean(PARAM_FREE_WIFI_CHECKED, false);
    }

    @Override
    public boolean isShowContactBoot() {
        // Defaults to true, so the contact guide shows until it is turned off; the voice switch
        // below also defaults to on.
        return getSharedPreferences().getBoolean(PARAM_SHOW_CONTACT_TIP, true);
    }

    @Override
    public void setShowContactBoot(boolean show) {
        getSharedPreferences().edit()
                .putBoolean(PARAM_SHOW_CONTACT_TIP, show).commit();
    }

    @Override
    public void setVoiceSwichChecked(boolean isChecked) {
        getSharedPreferences().edit()
                .putBoolean(PARAM_VOICE_SWITCH_CHECKED, isChecked).commit();
    }

    @Override
    public boolean isVoiceSwichChecked() {
        return getSharedPreferences().getBoolean(PARAM_VOICE_SWITCH_CHECKED,
                true);
    }

    @Override
    public void setCurrentCity(String city) {
        getSharedPreferences().edit().putString(PARAM_LOCATION_CITY, city)
                .commit();
    }

    @Override
    public String getCurrentCity() {
        // Falls back to a fixed city name when none has been saved.
        return getSharedPreferences().getString(PARAM_LOCATION_CITY, "深圳市");
    }

    @Override
    public boolean isUserCenterUnreadSignVisible() {
        // Each unread sign defaults to visible until it is hidden.
        return getSharedPreferences().getBoolean(PARAM_UNREAD_SIGN_VISIBLE,
                true);
    }

    @Override
    public void setUserCenterUnreadSignVisible(boolean isVisible) {
        getSharedPreferences().edit()
                .putBoolean(PARAM_UNREAD_SIGN_VISIBLE, isVisible).commit();
    }

    @Override
    public boolean isSafeUnreadSignVisible() {
        return getSharedPreferences().getBoolean(
                PARAM_SAFE_UNREAD_SIGN_VISIBLE, true);
    }

    @Override
    public void setSafeUnreadSignVisible(boolean isVisible) {
        getSharedPreferences().edit()
                .putBoolean(PARAM_SAFE_UNREAD_SIGN_VISIBLE, isVisible).commit();
    }

    @Override
    public boolean isFavoriteUnreadSignVisible() {
        return getSharedPreferences().getBoolean(
                PARAM_FAVORITE_UNREAD_SIGN_VISIBLE, true);
    }

    @Override
    public void setFavoriteUnreadSignVisible(boolean isVisible) {
        getSharedPreferences().edit()
                .putBoolean(PARAM_FAVORITE_UNREAD_SIGN_VISIBLE, isVisible)
                .commit();
    }

    @Override
    public boolean isPersionFaceEnabled() {
        // The face login mode and the htrz flag both default to off. logout clears the face-passed
        // flag but leaves this mode as it is.
        return getSharedPreferences().getBoolean(PARAM_PERSION_FACE_MODE,
                false);
    }

    @Override
    public void setPersionFaceEnabled(boolean isChecked) {
        getSharedPreferences().edit()
                .putBoolean(PARAM_PERSION_FACE_MODE, isChecked).commit();

    }

    @Override
    public boolean isHtrzEnabled() {
        return getSharedPreferences().getBoolean(PARAM_HTRZ_MODE, false);
    }

    @Override
    public void setHtrzEnabled(boolean isChecked) {
        getSharedPreferences().edit().putBoolean(PARAM_HTRZ_MODE, isChecked).commit();
    }

    @Override
    public boolean isPFacePassed() {
        return getSharedPreferences().getBoolean(PARAM_PERSION_FACE_PASSED, false);
    }

    @Override
    public void setPFacePassed(boolean isPassed) {
        // Reset to false by logout together with the other passed flags.
        getSharedPreferences().edit().putBoolean(PARAM_PERSION_FACE_PASSED, isPassed).commit();
    }
}
