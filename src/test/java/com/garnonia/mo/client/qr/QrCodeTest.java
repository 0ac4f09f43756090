package com.garnonia.mo.client.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.activity.MainActivity;
import com.garnonia.mo.client.im.ImParty;
import com.garnonia.mo.client.im.ui.GroupDetailActivity;
import com.garnonia.mo.client.im.ui.MoContactDetailActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.qrcode.QRCodeReader;

/** My QR code and a group's QR code are made; each held before the scanner's camera opens the group or the contact. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {

    private static Bitmap shown(AppDriver app) {
        return ((BitmapDrawable) ((ImageView) app.find("iv")).getDrawable()).getBitmap();
    }

    private static String read(Bitmap b) throws Exception {
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** The camera hands the scanner one NV21 preview frame: white, with the code in its middle when there is one. */
    private static void frame(AppDriver app, Bitmap code) throws Exception {
        Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(app.current());
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        for (int y = 0; code != null && y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                int top = (size.height - code.getHeight()) / 2;
                int left = (size.width - code.getWidth()) / 2;
                nv21[(top + y) * size.width + left + x] = (byte) (code.getPixel(x, y) & 0xff);
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** What the scanner opened within a few seconds, resolved as Android resolves a VIEW intent. */
    private static Intent opened() throws Exception {
        Application a = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 60 && shadowOf(a).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Intent intent = shadowOf(a).getNextStartedActivity();
        if (intent != null && intent.getComponent() == null) {
            ActivityInfo info = a.getPackageManager().resolveActivity(intent, 0).activityInfo;
            intent.setClassName(info.packageName, info.name);
        }
        return intent;
    }

    private static void toMain(AppDriver app) throws Exception {
        while (!(app.current() instanceof MainActivity)) {
            app.act("back");
        }
    }

    /** Opens the scanner from the Messages menu and holds the code before the camera: what opens shows. */
    private static void scan(AppDriver app, Bitmap code) throws Exception {
        toMain(app);
        app.act("tap Messages");
        app.act("tap main_session_add");
        app.act("tap item_qrcode_scan_container");
        assertTrue(app.current() instanceof QrCodeScanActivity);
        frame(app, null);
        assertNull(opened());
        frame(app, code);
        app.current().startActivity(opened());
        app.settle(2);
    }

    @Test
    public void myAndGroupCodesAreMadeAndScanned() throws Exception {
        AppDriver app = ImParty.signedIn("GAOFENG090", "Mo@2024q");
        app.act("tap Me");
        app.act("tap setting_persional_info_container");
        app.act("tap setting_persional_my_qr_code_container");
        Bitmap myCode = shown(app).copy(Bitmap.Config.ARGB_8888, false);
        Uri mine = Uri.parse(read(myCode));
        assertEquals("content://com.garnonia.mo.client.interface/contact/", mine.toString().replaceAll("[^/]*$", ""));
        assertEquals("GAOFENG090", new String(Base64.decode(mine.getLastPathSegment(), Base64.DEFAULT)));

        toMain(app);
        app.act("tap Contacts");
        app.act("tap main_contact_add");
        app.act("tap Create a group");
        app.type("edit", "Photo club");
        app.act("tap Done");
        app.act("back");
        app.act("tap main_contact_group");
        app.act("tap Photo club");
        app.act("tap group_chat_setting_container");
        String group = app.current().getIntent().getStringExtra("arg_user_jid");
        app.act("tap qr_code_container");
        Bitmap groupCode = shown(app).copy(Bitmap.Config.ARGB_8888, false);
        Uri link = Uri.parse(read(groupCode));
        assertEquals("content://com.garnonia.mo.client.interface/group/", link.toString().replaceAll("[^/]*$", ""));
        assertEquals(group, new String(Base64.decode(link.getLastPathSegment(), Base64.DEFAULT)));

        scan(app, groupCode);
        assertTrue(app.current() instanceof GroupDetailActivity);
        assertEquals("Photo club", ((TextView) app.find("name")).getText().toString());
        scan(app, myCode);
        assertTrue(app.current() instanceof MoContactDetailActivity);
        assertEquals("Gao Feng", ((TextView) app.find("contact_name")).getText().toString());
    }
}
