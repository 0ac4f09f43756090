/*
 * Checks face enrolment and face unlock end to end, with FaceCamera installed as the camera shadow
 * and native graphics. enrol opens the security settings through PatternLockTest and switches face
 * login on. After the countdown it answers each of four prompts by showing a still face and then
 * the asked action. The unlock test sends the app home past the lock time. It shows another
 * person's face first to get a failure, then the enrolled face to reach the main screen. Both
 * tests share PatternLockTest's reset before and after.
 */
package com.garnonia.mo.client.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.activity.LoginModeActivity;
import com.garnonia.mo.client.activity.MainActivity;
import com.garnonia.mo.client.pattern.PatternLockTest;
import com.garnonia.mo.client.setting.SettingSafeActivity;

/** Face login: enrolled from Me → Security through the liveness check, then the face opens the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FaceCamera.class)
public class FaceLoginTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own driver.
     */
    private final AppDriver app = new AppDriver();

    @Before
    @After
    public void newInstall() {
        PatternLockTest.newInstall();
    }

    /** The face screen counts down; then the camera shows. */
    private void cameraOn() {
        // Advances the main looper by seven seconds of simulated time; show called before this
        // would find no previewing camera.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
    }

    private void enrol() throws Exception {
        PatternLockTest.openSecurity(app);
        app.act("tap switch_persion_face");
        app.act("tap start_face_auth");
        cameraOn();
        for (int step = 0; step < 4; step++) {
            // The prompt is read afresh on each step, so the order of actions comes from the
            // screen and not from the test.
            int asked = FaceCamera.action(((TextView) app.find("deted_name")).getText().toString());
            FaceCamera.show(FaceCamera.ME, FaceCamera.STILL);
            FaceCamera.show(FaceCamera.ME, asked);
            app.settle(0.2);
        }
        // The longer settle after the last step gives the enrolment time to finish and return to
        // the security screen.
        app.settle(3);
    }

    @Test
    public void enrolFaceFromSecurity() throws Exception {
        enrol();
        assertEquals(SettingSafeActivity.class, app.current().getClass());
        assertTrue(((Switch) app.find("switch_persion_face")).isChecked());
        assertTrue(Preferences.Factory.getInstance(app.current()).isPersionFaceEnabled());
        assertEquals("人脸识别注册成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void faceOpensTheAppAfterLockTime() throws Exception {
        enrol();
        app.act("back");
        // The app is sent home for long enough that returning shows the login-mode screen instead
        // of the main one.
        app.home(5);
        assertEquals(LoginModeActivity.class, app.current().getClass());
        app.act("tap face_to_login");
        cameraOn();
        FaceCamera.show(FaceCamera.OTHER, FaceCamera.STILL);
        app.settle(2);
        assertEquals(LoginModeActivity.class, app.current().getClass());
        assertEquals("检测失败", ShadowToast.getTextOfLatestToast());
        // The failed attempt leaves the passed flag false and the app on the login-mode screen; a
        // second tap restarts the camera for the next try.
        assertFalse(Preferences.Factory.getInstance(app.current()).isPFacePassed());
        app.act("tap face_to_login");
        cameraOn();
        FaceCamera.show(FaceCamera.ME, FaceCamera.STILL);
        app.settle(2);
        assertEquals(MainActivity.class, app.current().getClass());
    }
}
