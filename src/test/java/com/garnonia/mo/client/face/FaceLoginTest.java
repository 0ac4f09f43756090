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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;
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
@Config(shadows = FaceLoginTest.FrontCamera.class)
public class FaceLoginTest {

    /** The camera of the device: it hands the preview callback the frames the test holds up to it. */
    @Implements(Camera.class)
    public static class FrontCamera extends ShadowCamera {
        static FrontCamera previewing;

        @Implementation
        protected void startPreview() {
            super.startPreview();
            previewing = this;
        }

        static void show(Face face, int action) {
            Camera.Size s = previewing.getParameters().getPreviewSize();
            previewing.invokePreviewCallback(face.frame(s.width, s.height, action));
        }
    }

    static final int STILL = 0, BLINK = 1, MOUTH = 2, NOD = 3, SHAKE = 4;

    /**
     * A face in front of the camera: skin on a wall, hair, eyes, mouth, and fine texture where still. The sensor
     * is turned: the upright face's x runs down the NV21 frame and its top is at the frame's right.
     */
    static class Face {
        final int wall, skin, hair;

        Face(int wall, int skin, int hair) {
            this.wall = wall;
            this.skin = skin;
            this.hair = hair;
        }

        byte[] frame(int w, int h, int action) {
            byte[] f = new byte[w * h * 3 / 2];
            java.util.Arrays.fill(f, (byte) 128);
            double side = Math.min(w, h) * 0.6, move = side / 8;
            int texture = action == STILL ? 10 : 4; // moving blurs
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    double u = (y - h / 2 - (action == SHAKE ? move : 0)) / side;
                    double v = (w / 2 - x - (action == NOD ? move : 0)) / side;
                    int l = wall;
                    if (in(u, v, 0, 0, 0.36, 0.45)) {
                        l = v < -0.2 ? hair : skin;
                        if (action != BLINK && (in(u, v, -0.15, -0.1, 0.07, 0.04) || in(u, v, 0.15, -0.1, 0.07, 0.04))) {
                            l = 45;
                        }
                        if (in(u, v, 0, 0.22, 0.12, action == MOUTH ? 0.09 : 0.03)) {
                            l = 60;
                        }
                    }
                    l += ((x + (y >> 1)) & 1) == 0 ? texture : -texture;
                    f[y * w + x] = (byte) l;
                }
            }
            return f;
        }

        private static boolean in(double u, double v, double x, double y, double rx, double ry) {
            return (u - x) * (u - x) / (rx * rx) + (v - y) * (v - y) / (ry * ry) <= 1;
        }
    }

    static final Face ME = new Face(70, 170, 90);
    static final Face OTHER = new Face(210, 120, 30);

    private final AppDriver app = new AppDriver();

    @Before
    @After
    public void newInstall() {
        new PatternLockTest().newInstall();
    }

    /** The face screen counts down; then the preview is on. */
    private void cameraOn() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        TextureView preview = (TextureView) app.find("main_textureview");
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(null, preview.getWidth(), preview.getHeight());
    }

    private void enrol() throws Exception {
        PatternLockTest.openSecurity(app);
        app.act("tap switch_persion_face");
        app.act("tap start_face_auth");
        cameraOn();
        for (int step = 0; step < 4; step++) {
            String asked = ((TextView) app.find("deted_name")).getText().toString();
            FrontCamera.show(ME, STILL);
            FrontCamera.show(ME, asked.equals("眨眼") ? BLINK : asked.equals("张嘴") ? MOUTH : asked.equals("缓慢点头") ? NOD : SHAKE);
            app.settle(0.2);
        }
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
        PatternLockTest.homeAndBack(app, 5);
        assertEquals(LoginModeActivity.class, app.current().getClass());
        app.act("tap face_to_login");
        cameraOn();
        FrontCamera.show(OTHER, STILL);
        app.settle(2);
        assertEquals(LoginModeActivity.class, app.current().getClass());
        assertEquals("检测失败", ShadowToast.getTextOfLatestToast());
        assertFalse(Preferences.Factory.getInstance(app.current()).isPFacePassed());
        app.act("tap face_to_login");
        cameraOn();
        FrontCamera.show(ME, STILL);
        app.settle(2);
        assertEquals(MainActivity.class, app.current().getClass());
    }
}
