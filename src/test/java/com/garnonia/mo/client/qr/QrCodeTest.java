/*
 * Drives the signed-in app to the screen that shows the user's own QR code and then to a new
 * group's QR code. Each shown bitmap is decoded with ZXing, and the test checks the content URI's
 * prefix and its Base64 last segment. The two copied bitmaps are then fed to the scanner screen
 * through the driver's camera, and the test checks which detail screen opens. The helpers shown,
 * read, toMain and scan all work on the one AppDriver the test passes in.
 */
package com.garnonia.mo.client.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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
import com.google.zxing.qrcode.QRCodeReader;

/** My QR code and a group's QR code are made; each held before the scanner's camera opens the group or the contact. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {

    /**
     * Expects the current screen to have a view found by "iv" whose drawable is a BitmapDrawable;
     * any other view or drawable type makes the casts throw ClassCastException.
     */
    private static Bitmap shown(AppDriver app) {
        return ((BitmapDrawable) ((ImageView) app.find("iv")).getDrawable()).getBitmap();
    }

    /**
     * Copies the bitmap's pixels into one row-major array, with a stride equal to the width, and
     * binarizes them. QRCodeReader.decode throws when it finds no code, so an unreadable bitmap
     * fails the test instead of returning a value.
     */
    private static String read(Bitmap b) throws Exception {
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * Presses back until MainActivity is current, with no upper bound, so a screen that never
     * leads back there keeps the loop running.
     */
    private static void toMain(AppDriver app) throws Exception {
        while (!(app.current() instanceof MainActivity)) {
            app.act("back");
        }
    }

    /** Opens the scanner from the Messages menu and holds the code before the camera: what opens shows. */
    private static void scan(AppDriver app, Bitmap code) throws Exception {
        // Every scan starts from the main screen, so the tap path to the scanner is the same
        // whatever detail screen the previous step left open.
        toMain(app);
        app.act("tap Messages");
        app.act("tap main_session_add");
        app.act("tap item_qrcode_scan_container");
        assertTrue(app.current() instanceof QrCodeScanActivity);
        // A white frame of the same size is shown first, and the scanner must still be open two
        // seconds later. This shows that a frame without a code does not leave the scanner, so the
        // later change of screen comes from the code itself.
        Bitmap blank = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xffffffff);
        app.camera(blank);
        app.settle(2);
        assertTrue(app.current() instanceof QrCodeScanActivity);
        app.camera(code);
        // Waits at most ten half-second steps (five seconds) and stops early once the scanner has
        // closed; the last settle lets the opened screen load its views.
        for (int i = 0; i < 10 && app.current() instanceof QrCodeScanActivity; i++) {
            app.settle(0.5);
        }
        app.settle(1);
    }

    @Test
    public void myAndGroupCodesAreMadeAndScanned() throws Exception {
        AppDriver app = ImParty.signedIn("GAOFENG090", "Mo@2024q");
        app.act("tap Me");
        app.act("tap setting_persional_info_container");
        app.act("tap setting_persional_my_qr_code_container");
        // Copied into a bitmap the test holds, so later screens that replace the ImageView's
        // drawable cannot change what is decoded and scanned later.
        Bitmap myCode = shown(app).copy(Bitmap.Config.ARGB_8888, false);
        Uri mine = Uri.parse(read(myCode));
        // The regex drops everything after the last slash, so ".../contact/xyz" becomes
        // ".../contact/". Only the Base64 last segment then carries the id, which must decode to
        // the sign-in id.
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
        // The group id is taken from the intent the app itself used for the settings screen, so
        // the code is checked against the app's own id for the group.
        String group = app.current().getIntent().getStringExtra("arg_user_jid");
        app.act("tap qr_code_container");
        Bitmap groupCode = shown(app).copy(Bitmap.Config.ARGB_8888, false);
        Uri link = Uri.parse(read(groupCode));
        assertEquals("content://com.garnonia.mo.client.interface/group/", link.toString().replaceAll("[^/]*$", ""));
        assertEquals(group, new String(Base64.decode(link.getLastPathSegment(), Base64.DEFAULT)));

        // Group code first, then the contact code; each scan returns to the main screen before it
        // starts, so the order only decides which detail screen is checked first.
        scan(app, groupCode);
        assertTrue(app.current() instanceof GroupDetailActivity);
        assertEquals("Photo club", ((TextView) app.find("name")).getText().toString());
        scan(app, myCode);
        assertTrue(app.current() instanceof MoContactDetailActivity);
        assertEquals("Gao Feng", ((TextView) app.find("contact_name")).getText().toString());
    }
}
