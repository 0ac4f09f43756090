/*
 * Drives the signed-in app through Robolectric, checking the workspace tab from its tiles through
 * to the screens they open. Each test gets a new sign-in from the @Before method through the
 * shared AppDriver, then taps by visible label or view id. Web screens are checked through the
 * WebView's shadow: the last URL it loaded, and the JavaScript interface registered under
 * "android", which the test calls as the page's script would. The helpers text, web and bridge
 * look views up on whatever screen is in front when called. So a test must return to MainActivity,
 * through the bridge's backToHome or app.back, before it taps the next tile.
 */
package com.garnonia.mo.client.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.SignIn;
import com.garnonia.mo.client.VerifyDialog;
import com.garnonia.mo.client.activity.MainActivity;
import com.garnonia.mo.client.activity.SlidingActivity;
import com.garnonia.mo.client.contact.ContactActivity;
import com.garnonia.mo.client.im.ui.InteractionAreaActivity;
import com.garnonia.mo.client.view.NavigationItemView;

/** The workspace tab: its tiles, the ad banner, the wage password, the interaction area and a page's photo. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    /**
     * Expected URLs are built by appending a path straight onto HOST, so it carries no trailing
     * slash; ASSET does end in one, so substring(ASSET.length()) leaves a bare asset path such as
     * "oas_meoa/indexformeoa.html".
     */
    private static final String HOST = "http://127.0.0.1:8180";
    private static final String ASSET = "file:///android_asset/";
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own driver and
     * its own sign-in.
     */
    private final AppDriver app = new AppDriver();

    @Before
    public void signIn() throws Exception {
        SignIn.signIn(app, "WANGFANG003", "Mo@2024c");
    }

    @Test
    public void tilesShowAndOpenTheirScreens() throws Exception {
        // Each pair is a tile's label, which is also the title the sliding screen must show, and
        // the exact URL that screen must load; the Expenses URL carries the signed-in user's phone
        // number as a query parameter.
        String[][] modules = {
            { "Signed reports", ASSET + "oas_meoa/indexformeoa.html" },
            { "Attendance", ASSET + "mobile/pamo/mobile/kaoqin/kaoqin.html" },
            { "Performance", ASSET + "mobile/pamo/mobile/kpi/kpi-index.html" },
            { "Staff shares", ASSET + "mobile/pamo/mobile/myfund/fund-index.html" },
            { "EAP", ASSET + "mobile/pamo/mobile/hotline/hotline-list.html" },
            { "Announcements", HOST + "/mpws/" },
            { "Phone meeting", HOST + "/acm/pub/entry.jsp" },
            { "Group E", HOST + "/passoAgent.do?url=/mobile/moCoreIndexPage.mdo" },
            { "Expenses", HOST + "/fcs/do/common/PamoInfo/getIndex?phoneNumber=13800000003" } };
        // Every pass must end back on MainActivity, since the next tile is tapped by label on the
        // workspace.
        for (String[] m : modules) {
            app.act("tap " + m[0]);
            assertTrue(m[0], app.current() instanceof SlidingActivity);
            assertEquals(m[0], text("sliding_title"));
            String url = shadowOf(web()).getLastLoadedUrl();
            assertEquals(m[1], url);
            // For a local page, opening and closing the asset proves the file is packaged;
            // AssetManager.open throws IOException on a missing path, which fails the test.
            if (url.startsWith(ASSET)) {
                app.current().getAssets().open(url.substring(ASSET.length())).close();
            }
            // what the page's script does through the bridge: its title, a menu button, then its back()
            bridge().changeTitle("From the page");
            bridge().showMenu("Filter", "onFilter");
            app.settle(0.5);
            assertEquals("From the page", text("sliding_title"));
            app.act("tap Filter");
            assertEquals("javascript:onFilter('')", shadowOf(web()).getLastLoadedUrl());
            bridge().backToHome();
            app.settle(1);
            assertTrue(app.current() instanceof MainActivity);
        }

        // Group E shows once getPermission.do has answered: by now the workspace has reloaded
        ViewGroup grid = (ViewGroup) app.find("main_grid_layout");
        // Each tile's title is followed by a comma, so the expected string below ends with one;
        // the assertion fixes the tiles' order as well as which ones show.
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.append(((NavigationItemView) grid.getChildAt(i)).data.titleText).append(',');
        }
        assertEquals("Signed reports,Phone meeting,Meeting rooms,Wage,Attendance,Expenses,Performance,Announcements,"
                + "Address book,Staff shares,EAP,Group E,Interaction area,Test page,", titles.toString());

        // the workspace may reload under the tap (a tile then taken away): tapped again as a user would
        for (int i = 0; i < 5 && !(app.current() instanceof SlidingActivity); i++) {
            // Up to five taps; if the workspace still has not opened the test page, the class
            // check below fails.
            app.act("tap Test page");
        }
        assertEquals(SlidingActivity.class, app.current().getClass());
        assertEquals("Test page", text("sliding_title"));
        app.back();
        app.settle(1);
        // The first back only closes the address book's guide, which is why ContactActivity is
        // still in front after it.
        app.act("tap Address book");
        // the address book's first-run guide comes first
        app.back();
        app.settle(1);
        assertEquals(ContactActivity.class, app.current().getClass());
        app.back();
        app.settle(1);
        app.act("tap Meeting rooms");
        app.settle(2);
        // Meeting rooms opens an activity from another package, also named MainActivity, so the
        // class is written out in full.
        assertEquals(com.daldelin.ui.MainActivity.class, app.current().getClass());
    }

    @Test
    public void bannerShowsItsImagesAndOpensTheAdPage() throws Exception {
        app.act("tap Me");
        int beans = Integer.parseInt(text("virtualdou_count"));
        app.act("tap Workspace");
        app.settle(2);
        ViewPager pager = (ViewPager) app.find("viewpager");
        View shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            // the 720x300 banners of getFileStream.do (scaled), not the 32x32 default picture
            Bitmap image = ((BitmapDrawable) page.getDrawable()).getBitmap();
            // Width above 32 rules out the default picture, and width*5 == height*12 asks for a
            // 12:5 ratio, e.g. 720*5 = 3600 = 300*12, which survives scaling only if both sides
            // shrink alike.
            assertTrue(image.getWidth() > 32 && image.getWidth() * 5 == image.getHeight() * 12);
            // The page whose left edge equals the pager's scroll offset is the one on screen; if
            // none matches, shown stays null and performClick throws.
            if (page.getLeft() == pager.getScrollX()) {
                shown = page;
            }
        }
        // The test expects two children here, matching the banners served.
        assertEquals(2, ((ViewGroup) app.find("pager_identity")).getChildCount());
        shown.performClick();
        app.settle(2);
        assertEquals("News", text("sliding_title"));
        assertEquals(HOST + "/mo/playbill/welcome.html", shadowOf(web()).getLastLoadedUrl());
        bridge().backToHome();
        app.settle(1);
        // the tap earned a bean (happycoin/prizeForOperation.do), shown on the Me tab
        app.act("tap Me");
        app.settle(1);
        assertEquals(String.valueOf(beans + 1), text("virtualdou_count"));
    }

    @Test
    public void wageAsksForThePassword() throws Exception {
        app.act("tap Wage");
        VerifyDialog dialog = verifyDialog();
        assertNotNull(dialog);
        // With the field empty, OK only sets an error on the field: no toast and no new screen.
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("Enter your password", String.valueOf(((EditText) dialog.findViewById(R.id.verify_psw_edit)).getError()));

        ((EditText) dialog.findViewById(R.id.verify_psw_edit)).setText("Mo@2024x");
        // A wrong password leaves the dialog open on MainActivity with its hint shown, so the same
        // dialog object is reused for the next try.
        dialog.findViewById(R.id.ok).performClick();
        app.settle(2);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.message_hint).getVisibility());
        assertTrue(app.current() instanceof MainActivity);

        ((EditText) dialog.findViewById(R.id.verify_psw_edit)).setText("Mo@2024c");
        // The right password closes the flow into the wage sheet, a local asset page.
        dialog.findViewById(R.id.ok).performClick();
        app.settle(2);
        assertEquals("Verified", ShadowToast.getTextOfLatestToast());
        assertEquals("Wage sheet", text("sliding_title"));
        assertEquals(ASSET + "mobile/pamo/mobile/mysalary/gzd-chaxun.html", shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void interactionAreaListsTheBackendRows() throws Exception {
        app.act("tap Interaction area");
        app.settle(2);
        assertTrue(app.current() instanceof InteractionAreaActivity);
        assertNotNull(app.find("Happy world"));
        assertNotNull(app.find("Tell us what you want for lunch"));
        // withdrawn rows are not sent
        assertNull(app.find("Old survey"));
        app.act("tap Canteen survey");
        app.settle(1);
        assertEquals("Canteen survey", text("sliding_title"));
        assertEquals(HOST + "/mo/interaction/canteen-survey.html", shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void pageGetsAPhotoFromTheAlbumAndTheCamera() throws Exception {
        // A 64x48 PNG in the cache dir is what app.pick hands back to both the album and the
        // camera path.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        File file = new File(app.current().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.act("tap Expenses");
        for (String way : new String[] { "Choose from album", "Take a photo" }) {
            app.act("call getPhoto onPhoto");
            app.act("tap " + way);
            app.pick(file.getPath());
            app.settle(1);
            // the page's callback gets the picture as a base64 JPEG
            Matcher m = Pattern.compile("^javascript:onPhoto\\(.*\"base64data\":\"([^\"]+)\"").matcher(shadowOf(web()).getLastLoadedUrl());
            // The regex takes the base64data value out of the javascript: URL; decoding it must
            // give a picture of the source's 64x48 size, so the app neither crops nor scales it
            // here.
            assertTrue(way, m.find());
            byte[] jpeg = Base64.decode(m.group(1), Base64.DEFAULT);
            Bitmap got = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            assertEquals(way, 64, got.getWidth());
            assertEquals(way, 48, got.getHeight());
        }
        // Back in the gallery or the camera: the page gets no picture, and stays
        String last = shadowOf(web()).getLastLoadedUrl();
        // last is taken after both picks, so backing out of either chooser must leave that URL
        // unchanged and the Expenses screen in front.
        for (String way : new String[] { "Choose from album", "Take a photo" }) {
            app.act("call getPhoto onPhoto");
            app.act("tap " + way);
            app.act("back");
            assertEquals(way, last, shadowOf(web()).getLastLoadedUrl());
            assertEquals(way, "Expenses", text("sliding_title"));
        }
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** A page's link to its own host loads in the page; one to another site opens outside, away from the bridge. */
    @Test
    public void linkToAnotherSiteOpensOutside() throws Exception {
        // The link check calls the WebViewClient directly, as the WebView would when the page
        // follows a link.
        app.act("tap Announcements");
        WebViewClient client = shadowOf(web()).getWebViewClient();
        client.shouldOverrideUrlLoading(web(), HOST + "/mpws/list");
        assertEquals(HOST + "/mpws/list", shadowOf(web()).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web(), "http://example.org/");
        assertEquals(HOST + "/mpws/list", shadowOf(web()).getLastLoadedUrl());
        Intent outside = shadowOf(app.current()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://example.org/", outside.getDataString());
    }

    private WebView web() {
        return (WebView) app.find("web_view");
    }

    /** The object the pages reach as window.android. */
    private SlidingActionBarAvailableImpl bridge() {
        // Reads the interface registered under "android" on the current WebView, so it only works
        // while a sliding screen is in front.
        return (SlidingActionBarAvailableImpl) shadowOf(web()).getJavascriptInterface("android");
    }

    /**
     * Picks the first VerifyDialog still showing among all the dialogs Robolectric recorded;
     * dismissed ones from earlier steps are skipped, and null means none is up.
     */
    private static VerifyDialog verifyDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof VerifyDialog && d.isShowing()) {
                return (VerifyDialog) d;
            }
        }
        return null;
    }
}
