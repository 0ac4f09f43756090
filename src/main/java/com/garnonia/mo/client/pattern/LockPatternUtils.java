/*
 * Reads and writes the pattern state through one SharedPreferences file opened with the
 * application context. saveLockPattern and clearLockPattern rewrite all four keys in one commit,
 * checkPattern compares a fresh hash against the stored one, and patternToString gives the digit
 * form that both the hash and ChooseLockPattern's upload use.
 */
package com.garnonia.mo.client.pattern;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.pattern.view.LockPatternView;
import com.garnonia.mo.client.util.Digest;

import java.util.List;

/**
 * Keeps the gesture pattern of this device in its own shared preferences: only a SHA hash of the
 * pattern string is stored, together with the enabled flag, the count of wrong confirmations
 * and the lockout deadline.
 */
public class LockPatternUtils {

    /**
     * The minimum number of dots in a valid pattern.
     */
    public static final int MIN_LOCK_PATTERN_SIZE = 4;

    /**
     * How long the user is prevented from trying again after entering the wrong pattern too many
     * times.
     */
    public static final long FAILED_ATTEMPT_TIMEOUT_MS = 30000L;

    private static final String PREFERENCE_NAME = "lock_pattern";

    /**
     * Keys inside the lock_pattern file; renaming one orphans values already saved on devices.
     */
    private static final String KEY_PATTERN_HASH = "lock_pattern_hash";
    private static final String KEY_PATTERN_ENABLED = "lock_pattern_enabled";
    private static final String KEY_CONFIRM_ERROR_COUNT = "lock_pattern_confirm_error_count";
    private static final String KEY_LOCKOUT_ATTEMPT_DEADLINE = "lock_pattern_lockout_deadline";

    private final Context context;
    private final SharedPreferences sharedPreferences;

    public LockPatternUtils(Context context) {
        // The application context is kept, so an Activity passed in is not held by this object.
        this.context = context.getApplicationContext();
        sharedPreferences = this.context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Check to see if a pattern matches the saved pattern. If no pattern exists, always returns
     * false.
     */
    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        String hash = sharedPreferences.getString(KEY_PATTERN_HASH, null);
        // An empty or missing hash means nothing is saved, so every pattern fails, including an
        // empty one.
        if (TextUtils.isEmpty(hash) || pattern == null) {
            return false;
        }
        // Matches only when the same cells are drawn in the same order, since the digit string
        // depends on order.
        return hash.equals(patternToHash(pattern));
    }

    /**
     * @return Whether a saved pattern exists.
     */
    private boolean savedPatternExists() {
        return !TextUtils.isEmpty(sharedPreferences.getString(KEY_PATTERN_HASH, null));
    }

    /**
     * @return Whether the lock pattern is saved and enabled.
     */
    public boolean isLockPatternEnabled() {
        // Both must hold: the flag set and a non-empty hash stored.
        return sharedPreferences.getBoolean(KEY_PATTERN_ENABLED, false) && savedPatternExists();
    }

    /**
     * Save a lock pattern and enable it. The count of wrong confirmations starts again at zero.
     */
    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        // commit writes synchronously, so a following isLockPatternEnabled already sees the new
        // pattern; any lockout deadline is dropped as well.
        sharedPreferences.edit()
                .putString(KEY_PATTERN_HASH, patternToHash(pattern))
                .putBoolean(KEY_PATTERN_ENABLED, true)
                .putInt(KEY_CONFIRM_ERROR_COUNT, 0)
                .remove(KEY_LOCKOUT_ATTEMPT_DEADLINE)
                .commit();
    }

    /**
     * Forget the saved pattern and disable it.
     */
    public void clearLockPattern() {
        sharedPreferences.edit()
                .remove(KEY_PATTERN_HASH)
                .putBoolean(KEY_PATTERN_ENABLED, false)
                .putInt(KEY_CONFIRM_ERROR_COUNT, 0)
                .remove(KEY_LOCKOUT_ATTEMPT_DEADLINE)
                .commit();
    }

    public void setConfirmErrorCount(int count) {
        sharedPreferences.edit().putInt(KEY_CONFIRM_ERROR_COUNT, count).commit();
    }

    /**
     * Defaults to 0 when no count was ever written.
     */
    public int getConfirmErrorCount() {
        return sharedPreferences.getInt(KEY_CONFIRM_ERROR_COUNT, 0);
    }

    /**
     * @return The elapsed time in millis in the future when the user is allowed to attempt to
     *         enter his or her lock pattern, or 0 if the user is welcome to enter a pattern.
     */
    public long getLockoutAttemptDeadline() {
        // Example: with now 100000, a stored 120000 is returned; a stored 90000 is past and gives
        // 0; a stored 150000 exceeds now plus 30000 and gives 0.
        final long deadline = sharedPreferences.getLong(KEY_LOCKOUT_ATTEMPT_DEADLINE, 0L);
        final long now = SystemClock.elapsedRealtime();
        // A deadline further away than one timeout was written before a reboot (the clock
        // restarted), so it no longer counts.
        if (deadline < now || deadline > (now + FAILED_ATTEMPT_TIMEOUT_MS)) {
            return 0L;
        }
        return deadline;
    }

    /**
     * "Stealth" here is the user setting shown in the safe settings; the confirm screen hides the
     * drawn path when it is off.
     */
    public boolean isInStealthEnabled() {
        return Preferences.Factory.getInstance(context).isStealthEnabled();
    }

    /**
     * @return Whether tactile feedback for the pattern is enabled; follows the system's haptic
     *         feedback setting.
     */
    public boolean isTactileFeedbackEnabled() {
        // A missing setting counts as 1, so haptics default to on.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0;
    }

    /**
     * Serialize a pattern: each cell becomes the digit row * 3 + column + 1, so the top row is
     * "123" and the center is "5".
     */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            // Null becomes an empty string rather than an exception.
            return "";
        }
        StringBuilder sb = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            // Example: cells (0,0), (1,1), (2,2) give 1, 5, 9, so the diagonal serializes as
            // "159".
            sb.append(cell.getRow() * 3 + cell.getColumn() + 1);
        }
        return sb.toString();
    }

    private static String patternToHash(List<LockPatternView.Cell> pattern) {
        // Only this digest reaches the preferences, never the digit string itself.
        return Digest.encryptWithSha(patternToString(pattern));
    }
}
