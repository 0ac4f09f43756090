/*
 * Tests the gesture password as a user meets it. setPattern signs in, opens Security and draws a
 * pattern twice. The tests then leave and return through the driver's home, restart the app, draw
 * wrong patterns, or modify or close the pattern. Patterns are drags across the 3x3 dot view, and
 * each result is checked on the current activity, the lock switch, LockPatternUtils and the token
 * kept in Preferences.
 */
package com.garnonia.mo.client.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.widget.Switch;
import android.widget.TextView;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.SignIn;
import com.garnonia.mo.client.activity.MainActivity;
import com.garnonia.mo.client.bind.BindActivity;
import com.garnonia.mo.client.lock.LockManager;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.setting.SettingSafeActivity;

/** The gesture password from Me → Security: set, asked for when the app comes back, modified, closed. */
@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {

    /** Top row then down the right column: "1236". The pattern view is 240x240, its dots at 40, 120 and 200. */
    static final String P = "drag lockPattern 40,40 120,40 200,40 200,120";
    /** Bottom row then up the right column: "7896". */
    static final String Q = "drag lockPattern 40,200 120,200 200,200 200,120";

    private final AppDriver app = new AppDriver();

    /**
     * The app's singletons (the preferences, LockManager) outlive a test in this JVM: each test starts, and the face
     * test also ends, as a new install, not bound, without face login, no LockService running.
     */
    @Before
    public void setUp() {
        newInstall();
    }

    public static void newInstall() {
        LockManager.getInstance().setServiceAlive(false);
        Preferences p = Preferences.Factory.getInstance(RuntimeEnvironment.getApplication());
        p.setEverBinded(false);
        p.setPersionFaceEnabled(false);
    }

    /** Signs in as this area's user and opens Me → Security. */
    public static void openSecurity(AppDriver app) throws Exception {
        SignIn.signIn(app, "ZHOUQIANG040", "Mo@2024p");
        app.act("tap bottom_pane_user_center");
        app.act("tap authority_safe_container");
    }

    private void setPattern() throws Exception {
        openSecurity(app);
        app.act("tap lock");
        // The first drawing chooses the pattern, and the same one drawn again confirms it.
        app.act(P);
        app.act(P);
        app.settle(1);
    }

    @Test
    public void setPatternFromSecurity() throws Exception {
        setPattern();
        assertEquals(SettingSafeActivity.class, app.current().getClass());
        assertTrue(((Switch) app.find("lock")).isChecked());
        assertNotNull(app.find("lock_modify_container"));
        assertTrue(new LockPatternUtils(app.current()).isLockPatternEnabled());
        // The token keeps the pattern as dot numbers counted row by row from the top left; the
        // dots sit at the centres of the 80-pixel thirds of 240 (40, 120, 200), so 40,40, 120,40,
        // 200,40 and 200,120 are dots 1, 2, 3 and 6.
        assertEquals("1236", Preferences.Factory.getInstance(app.current()).getToken());
    }

    @Test
    public void askedForAfterLockTimeThenOpensMain() throws Exception {
        setPattern();
        app.act("back");
        // home(1) returns before the lock time, so MainActivity comes straight back; home(5) is
        // long enough for the app to ask for the pattern.
        app.home(1);
        assertEquals(MainActivity.class, app.current().getClass());
        app.home(5);
        assertEquals(ConfirmLockPattern.class, app.current().getClass());
        app.act(P);
        assertEquals(MainActivity.class, app.current().getClass());
    }

    @Test
    public void patternSignsInAfterRestart() throws Exception {
        setPattern();
        // the session ends: the app signs out and starts again (BaseActivity on status 0)
        LoginStatusProxy.Factory.getInstance().logout(app.current());
        LoginStatusProxy.Factory.getInstance().restartApp(app.current());
        app.settle(1);
        // After the restart the pattern screen for signing in comes first instead of the bind
        // screen, and the correct pattern leads to MainActivity.
        assertEquals(LoginConfirmLockPattern.class, app.current().getClass());
        app.act(P);
        app.settle(2);
        assertEquals(MainActivity.class, app.current().getClass());
    }

    @Test
    public void wrongPatternCountsDown() throws Exception {
        setPattern();
        app.home(5);
        app.act(Q);
        assertEquals(ConfirmLockPattern.class, app.current().getClass());
        // One wrong drawing leaves 4 tries, so five are allowed in a row; a correct one then
        // returns to the screen the app left, here Security.
        assertEquals("Wrong pattern. 4 tries left", ((TextView) app.find("headerText")).getText().toString());
        app.act(P);
        assertEquals(SettingSafeActivity.class, app.current().getClass());
    }

    @Test
    public void fiveWrongPatternsSignOut() throws Exception {
        setPattern();
        app.home(5);
        for (int i = 0; i < 5; i++) {
            app.act(Q);
        }
        // The fifth wrong drawing signs the user out: the app shows BindActivity, the pattern is
        // off and the stored uid is cleared.
        app.settle(2);
        assertEquals(BindActivity.class, app.current().getClass());
        assertFalse(new LockPatternUtils(app.current()).isLockPatternEnabled());
        assertNull(Preferences.Factory.getInstance(app.current()).getUid());
    }

    @Test
    public void modifyPattern() throws Exception {
        setPattern();
        app.act("tap Modify gesture password");
        assertEquals(ModifyConfirmLockPattern.class, app.current().getClass());
        // Changing the pattern first asks for the current one; then the new pattern Q is chosen
        // and confirmed, and the token becomes its dots 7, 8, 9 and 6.
        app.act(P);
        assertEquals(SettingChooseLockPattern.class, app.current().getClass());
        app.act(Q);
        app.act(Q);
        app.settle(1);
        assertEquals(SettingSafeActivity.class, app.current().getClass());
        assertTrue(new LockPatternUtils(app.current()).isLockPatternEnabled());
        assertEquals("7896", Preferences.Factory.getInstance(app.current()).getToken());
    }

    @Test
    public void closePattern() throws Exception {
        setPattern();
        // Turning the switch off also asks for the current pattern; after it the switch is off and
        // the modify row is gone from the screen.
        app.act("tap lock");
        assertEquals(CloseConfirmLockPattern.class, app.current().getClass());
        app.act(P);
        assertEquals(SettingSafeActivity.class, app.current().getClass());
        assertFalse(((Switch) app.find("lock")).isChecked());
        assertNull(app.find("lock_modify_container"));
        assertFalse(new LockPatternUtils(app.current()).isLockPatternEnabled());
    }
}
