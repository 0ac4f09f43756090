/*
 * Four Robolectric tests walk the Me tab with an AppDriver: personal information, settings,
 * feedback and praise, and the about, manual and wallet pages. Each step taps a view by text or id
 * and then settles the driver for some seconds, so asynchronous work and screen changes finish
 * before the assertions run. Results are checked in three places: the app's preferences and
 * utilities, the backend through backend.SettingsApi, and the IM server through ImController.
 * popupView, findText and floatView reach windows the current activity does not own by walking
 * WindowManagerGlobal's root views.
 */
package com.garnonia.mo.client.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.TextView;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.SignIn;
import com.garnonia.mo.client.im.ImParty;
import com.garnonia.mo.client.bind.BindActivity;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.util.MoUtilites;
import com.garnonia.mo.client.view.FloatView;

/** The Me tab: each row opens its screen, which does its work against the backend and the IM server. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    /**
     * Every test signs in as this user, and the backend lookups (pushOff, praises, suggestions)
     * are made for this id.
     */
    private static final String UM = "SUNLI006";

    /**
     * Not final because personalInformationReachesTheImServer replaces it with the driver that
     * ImParty.signedIn returns.
     */
    private AppDriver app = new AppDriver();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Used by every test except the first, which signs in through ImParty instead.
     */
    private void openMe() {
        SignIn.signIn(app, UM, "Mo@2024f");
        app.tap("bottom_pane_user_center");
        app.settle(1);
    }

    /**
     * Throws ClassCastException if the view found under the id is not a TextView.
     */
    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** Busy, a new signature and a new head photo (album, crop, IM file service) reach the IM server. */
    @Test
    public void personalInformationReachesTheImServer() throws Exception {
        // the own contact comes over IM: a new process's IM, not an earlier test's
        ImParty.freshProcess();
        app = ImParty.signedIn(UM, "Mo@2024f");
        app.tap("bottom_pane_user_center");
        app.settle(1);
        app.tap("Personal information");
        app.settle(2);
        app.tap("Busy");
        app.settle(1);
        // Busy is checked through the stored status rather than on the screen.
        assertEquals("busy", Preferences.Factory.getInstance(context).getPersionStatus());

        // nanoTime % 1000 appends a number from 0 to 999, so a signature left on the server by an
        // earlier run is most likely different, and the equality checks that follow prove this
        // run's save.
        String signature = "Back on Monday " + System.nanoTime() % 1000;
        // the signature opens once the own contact is loaded
        for (int i = 0; i < 10 && app.find("edit") == null; i++) {
            app.tap("Signature");
            app.settle(1);
        }
        app.type("edit", signature);
        app.tap("Save");
        app.settle(3);
        assertEquals(signature, text("setting_persion_sign_text"));

        app.tap("Head photo");
        app.settle(1);
        // The album choice sits in a popup window, not in the activity's view tree, so it is
        // reached through popupView rather than app.tap.
        popupView("Choose from album").performClick();
        app.settle(1);
        // the gallery hands back a picture, the cropper takes its frame
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(30, 120, 200));
        // Written to the activity's cache directory, so the path handed to pick is one the app can
        // read.
        java.io.File chosen = new java.io.File(app.current().getCacheDir(), "chosen.png");
        try (FileOutputStream out = new FileOutputStream(chosen)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Two answers in this order: the file path for the first request, then null for the next
        // one.
        app.pick(chosen.getPath());
        app.settle(1);
        app.pick(null);
        // Polls for up to fifteen seconds, because the upload and the profile update finish
        // asynchronously; the assertion after the loop reports the last toast if the expected one
        // never comes.
        for (int i = 0; i < 15 && !"修改个人头像成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            app.settle(1);
        }
        assertEquals("修改个人头像成功", ShadowToast.getTextOfLatestToast());

        // what any client asking the IM server about this user now gets
        MoContact c = ImController.getInstance(context).fetchUserDetail("customid", UM);
        assertEquals(signature, c.getSignature());
        // The URL is passed as the assertion message, so a failing run shows what the server
        // returned.
        assertTrue(c.getImageUrl(), c.getImageUrl().contains("/downloadFileServlet?id="));

        // Going back must show the new signature on the Me page as well.
        app.back();
        app.settle(2);
        assertEquals(signature, text("signature"));
    }

    /** Settings: voice helper switch, meeting audio, push switches (kept by the backend), clearing, sign-out. */
    @Test
    public void settingsTakeEffect() throws Exception {
        openMe();
        app.tap("Settings");
        app.settle(1);
        // One tap must leave the switch off, so the test expects it to start on.
        app.tap("xiaozhushou_switch");
        app.settle(1);
        assertFalse(Preferences.Factory.getInstance(context).isVoiceSwichChecked());

        app.tap("Meeting audio");
        app.settle(1);
        assertEquals("600006", text("setting_sip_text"));
        app.tap("On mobile networks");
        app.settle(1);
        app.tap("Data saving (64 kbps)");
        app.tap("OK");
        app.settle(1);
        assertEquals("Data saving (64 kbps)", text("metting_3g_tip"));
        // The chosen rate must also be what MoUtilites.getRate4Call returns, not only what the
        // screen shows.
        assertEquals("64", MoUtilites.getRate4Call(context));
        app.back();
        app.settle(1);

        app.tap("New message notifications");
        app.settle(1);
        // Each push switch is tapped twice, with a backend check after each tap, so the HR push
        // ends on again for the next run.
        app.tap("notify_hr");
        app.settle(2);
        assertTrue(backend.SettingsApi.pushOff(UM).contains("HR"));
        app.back();
        app.settle(1);
        app.tap("New message notifications");
        app.settle(1);
        // After reopening, the screen must show the switch as off.
        assertFalse(((Checkable) app.find("notify_hr")).isChecked());
        app.tap("notify_hr");
        app.settle(2);
        assertFalse(backend.SettingsApi.pushOff(UM).contains("HR"));
        app.back();
        app.settle(1);

        app.tap("Clear chat records");
        app.settle(1);
        // The confirm button has the same text as the row that opened it, so it is searched for
        // only in the popup window.
        popupView("Clear chat records").performClick();
        app.settle(1);
        assertEquals("Chat records cleared.", ShadowToast.getTextOfLatestToast());
        app.tap("Clear cache");
        // Checked without a settle, so the toast must appear during the tap itself.
        assertEquals("Cache cleared.", ShadowToast.getTextOfLatestToast());

        app.back();
        app.settle(1);
        // The floating view must be hidden after leaving Settings; floatView returns null when no
        // such window exists, and the call then throws NullPointerException.
        assertEquals(View.GONE, floatView().getVisibility());

        app.tap("Settings");
        app.settle(1);
        app.tap("Sign out");
        app.settle(1);
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.title);
        // The dialog's title view must actually be shown, not only hold the text.
        assertTrue(title.isShown());
        assertEquals("Sign out", title.getText().toString());
        app.tap("ok");
        app.settle(3);
        assertEquals(BindActivity.class, app.current().getClass());
    }

    /** Feedback keeps a draft, is sent to the backend, and the praise is stored there once. */
    @Test
    public void feedbackAndPraiseAreStored() throws Exception {
        openMe();
        // Read before the test, so the check is praises + 1 whatever earlier runs stored.
        int praises = backend.SettingsApi.praises(UM);
        app.tap("Feedback");
        app.settle(1);
        // The trailing space is part of the text that must come back, so the draft is checked
        // exactly as typed.
        app.type("edit", "Draft about the ");
        app.back();
        app.settle(1);
        app.tap("Feedback");
        app.settle(1);
        assertEquals("Draft about the ", text("edit"));

        String suggestion = "Please add a dark theme " + System.nanoTime() % 1000;
        app.type("edit", suggestion);
        app.tap("praise_icon");
        app.settle(1);
        app.tap("Send");
        app.settle(2);
        assertEquals("Feedback sent. Thank you!", ShadowToast.getTextOfLatestToast());
        List<backend.SettingsApi.Suggestion> sent = backend.SettingsApi.suggestions(UM);
        // Only the newest suggestion is checked, because suggestions from earlier runs stay on the
        // backend.
        assertEquals(suggestion, sent.get(sent.size() - 1).suggest);
        assertEquals("1.0", sent.get(sent.size() - 1).clientVersion);
        assertEquals(praises + 1, backend.SettingsApi.praises(UM));

        // Reopening must show an empty draft after the send, and the praise as given with its icon
        // no longer clickable.
        app.tap("Feedback");
        app.settle(1);
        assertEquals("", text("edit"));
        assertEquals("You like this version", text("praise_text"));
        assertFalse(app.find("praise_icon").isClickable());
    }

    /** About (version, release notes from the backend, app QR code), the user manual and the wallet page. */
    @Test
    public void aboutManualAndWallet() throws Exception {
        openMe();
        app.tap("About");
        app.settle(2);
        assertEquals("Version 1.0stg(1)", text("current_version"));
        assertEquals("New version 2.2.0", text("update_version"));
        app.tap("Release notes");
        app.settle(2);
        assertEquals("What is new in 2.2.0", text("text1"));
        assertTrue(text("text2").contains("Faster sign-in."));
        app.back();
        app.settle(1);
        app.tap("App QR code");
        app.settle(1);
        assertNotNull(((android.widget.ImageView) app.find("qrcode")).getDrawable());
        app.back();
        app.settle(1);
        app.back();
        app.settle(1);

        app.tap("User manual");
        app.settle(1);
        // Each manual page must open UserDetailActivity titled with the page name; back returns to
        // the list for the next page.
        for (String page : new String[] {"Using the app", "Video meetings", "Phone meetings"}) {
            app.tap(page);
            app.settle(1);
            assertEquals(UserDetailActivity.class, app.current().getClass());
            assertEquals(page, text("back_title"));
            app.back();
            app.settle(1);
        }
        app.back();
        app.settle(1);

        app.tap("Yiqianbao wallet");
        app.settle(2);
        // The WebView only records the URL it is asked to load, so the test fetches the same URL
        // itself and checks the page that is served.
        String url = shadowOf((WebView) app.find("web_view")).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:8180/fcs/pamo/epay.html?phoneNumber=13800000006", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("Bind your Yiqianbao wallet"));
        }
    }

    /**
     * Searches only the window whose name comes last in getViewRootNames, so the popup asked for
     * must be that window. When no text matches it returns null, and the caller's performClick
     * then throws.
     */
    private static View popupView(String text) {
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        String[] names = g.getViewRootNames();
        return findText(g.getRootView(names[names.length - 1]), text);
    }

    /**
     * Depth-first, with children in index order, so the first exact, case-sensitive match wins,
     * and a view is checked before its children.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first window whose root view is a FloatView, or null when there is none.
     */
    private static View floatView() {
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        for (String name : g.getViewRootNames()) {
            if (g.getRootView(name) instanceof FloatView) {
                return g.getRootView(name);
            }
        }
        return null;
    }
}
