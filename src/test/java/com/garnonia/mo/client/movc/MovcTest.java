/*
 * Runs the video-call screens of a signed-in app against the local servers, with SipParty as the
 * remote side on the same SIP server. Each test first calls start, which starts or waits for the
 * servers, restarts the video-call core, signs in and waits for the SIP registration before
 * opening MettingActivity. From there the tests dial out, receive or reject calls, and read and
 * delete the call history. waitFor and popupText poll the driver and the shadow window manager,
 * and tearDown destroys the remote core and ends the driver after each test.
 */
package com.garnonia.mo.client.movc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;
import com.garnonia.mo.client.movc.activity.ConnActivity;
import com.garnonia.mo.client.movc.activity.DetailCallActivity;
import com.garnonia.mo.client.movc.activity.InConferActivity;
import com.garnonia.mo.client.movc.activity.MettingActivity;
import com.zennevio.nst.movc.app.MovcApplication;

/** Video calls from the app's start: the meeting tile, calls out and in through the SIP server, the call history. */
@RunWith(RobolectricTestRunner.class)
public class MovcTest {

    private AppDriver app;
    private SipParty sun;

    /**
     * Either field can be null: sun exists only in tests with a remote party, and app stays unset
     * if start fails before creating the driver.
     */
    @After
    public void tearDown() {
        if (sun != null) {
            sun.close();
        }
        if (app != null) {
            app.end();
        }
    }

    @Test
    public void meetingTileOpensDialerWithOwnSipNumber() throws Exception {
        start();
        // The dialer shows the signed-in user's own SIP number.
        assertEquals("600001", text("ip_number"));
        assertNotNull(app.find("拨号"));
        assertNotNull(app.find("最近通话"));
        assertNotNull(app.find("dialButton"));
    }

    @Test
    public void outgoingCallShowsInCallScreenAndHangUpUploadsLog() throws Exception {
        start();
        sun = new SipParty("600006", "Sun Li");
        // split("") yields one-character strings, so the six keys 6, 0, 0, 0, 0, 6 are tapped in
        // turn.
        for (String key : "600006".split("")) {
            app.tap(key);
        }
        assertEquals("600006", text("digits"));
        app.tap("呼叫");
        waitFor(ConnActivity.class);
        assertEquals("正在呼叫…", text("connecting_info"));
        // The remote side must receive the incoming call (event type 4) before it can answer,
        // because answer uses the call handle that await stores.
        sun.await(4);
        sun.answer();
        waitFor(InConferActivity.class);
        assertNotNull(app.find("audio_only_pic"));
        app.tap("统计");
        assertEquals("128", popupText(com.garnonia.mo.client.R.id.call_rate));
        app.tap("挂断");
        // Waits for the remote end's event after the hang-up before the history is read; the call
        // just made then shows as a row under the remote display name, with its number beside it.
        sun.await(8);
        waitFor(MettingActivity.class);
        app.tap("最近通话");
        app.settle(2);
        assertEquals("600006", ((TextView) ((View) app.find("Sun Li").getParent())
                .findViewById(com.garnonia.mo.client.R.id.call_number)).getText().toString());
    }

    @Test
    public void historyListsCallsWithDetailsAndDeletesThem() throws Exception {
        start();
        app.tap("最近通话");
        app.settle(2);
        app.tap("12A会议室");
        waitFor(DetailCallActivity.class);
        assertEquals("呼出", text("point_call_status"));
        assertEquals("12分钟", text("point_calling_time"));
        app.back();
        waitFor(MettingActivity.class);
        delete("12A会议室");
        app.tap("Weekly project sync");
        waitFor(DetailCallActivity.class);
        assertEquals("Sun Li", text("caller_id"));
        assertTrue(text("actor_id").contains("Zhang Wei"));
        app.back();
        waitFor(MettingActivity.class);
        delete("Weekly project sync");
    }

    /** Long-presses the history row and deletes it. */
    private void delete(String row) {
        // The row is the label's grandparent, and getTop is relative to the list, so top plus 10
        // points 10 pixels inside that row; the drag at one point stands for the long press.
        View item = (View) app.find(row).getParent().getParent();
        app.drag("history_list 50," + (item.getTop() + 10));
        app.settle(1);
        app.tap("删除");
        app.tap("确定");
        app.settle(1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(app.find(row));
    }

    @Test
    public void incomingCallRingsAndIsAnswered() throws Exception {
        start();
        sun = new SipParty("600006", "Sun Li");
        // The remote party calls this app's own number, so the app shows the ringing ConnActivity.
        sun.call("600001");
        waitFor(ConnActivity.class);
        assertEquals("Sun Li邀请您视频通话", text("connecting_info"));
        app.tap("接听");
        sun.await(13);
        waitFor(InConferActivity.class);
        assertNotNull(app.find("remote_view"));
        app.tap("统计");
        assertEquals("192", popupText(com.garnonia.mo.client.R.id.video_rate));
        sun.hangUp();
        waitFor(MettingActivity.class);
    }

    @Test
    public void incomingCallIsRejected() throws Exception {
        start();
        sun = new SipParty("600006", "Sun Li");
        sun.call("600001");
        waitFor(ConnActivity.class);
        app.tap("拒绝");
        // SIP code 603 is Decline, so the reject button turned the call down at the remote side.
        assertEquals(603, sun.await(8).GetUserCode());
        waitFor(MettingActivity.class);
    }

    @Test
    public void callToUnregisteredNumberFails() throws Exception {
        start();
        app.type("digits", "600040");
        app.tap("呼叫");
        waitFor(ConnActivity.class);
        // settle(6) gives the failed attempt time to end before the toast is read and the app
        // returns to the dialer.
        app.settle(6);
        assertEquals("该用户暂时无法拨通，请稍后再拨！", ShadowToast.getTextOfLatestToast());
        waitFor(MettingActivity.class);
    }

    /** Signs ZHANGWEI001 in, waits for the SIP registration and opens the meeting tile. */
    private void start() throws Exception {
        servers();
        app = new AppDriver();
        // The host ends each test's application with onTerminate, which destroys the video-call core that the
        // app starts once per process: start it again for this test's application
        ((MovcApplication) RuntimeEnvironment.getApplication()).initiallize();
        // a new process starts unregistered: the earlier test's registration is not this one's
        MeetingStausProxy.Factory.getInstance().setRegistedStaus(MeetingStausProxy.STAUS_MOVC_UNREGISTED);
        SignIn.signIn(app, "ZHANGWEI001", "Mo@2024a");
        // Polls up to 80 times, settle(0.25) each, until the registration status reads 1; the loop
        // does not assert, and the tile is tapped either way.
        for (int i = 0; i < 80 && MeetingStausProxy.Factory.getInstance().getRegistedStaus() != 1; i++) {
            app.settle(0.25);
        }
        app.tap("Meeting");
        waitFor(MettingActivity.class);
    }

    /** Starts the servers, waiting while another test run on this machine holds their ports. */
    static void servers() throws Exception {
        // Retries ensureStarted while it throws IllegalStateException: 301 tries with 2 s between
        // them, about ten minutes, before the last exception is rethrown; each server is stopped
        // before the next try so no partial start carries over.
        for (int i = 0;; i++) {
            try {
                servers.Servers.ensureStarted();
                return;
            } catch (IllegalStateException e) {
                backend.Backend.stop();
                xmppserver.XmppServer.stop();
                sip.SipServer.stop();
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(2000);
            }
        }
    }

    private void waitFor(Class<?> screen) {
        // Polls up to 80 settles for an activity of this class; on failure the assertion message
        // is the driver's description of the current screen.
        for (int i = 0; i < 80 && !screen.isInstance(app.current()); i++) {
            app.settle(0.25);
        }
        assertEquals(app.screen(), screen, app.current().getClass());
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** A text of the popup window showing over the screen. */
    private String popupText(int id) {
        // Popups are separate windows held by the shadow window manager, not views under the
        // activity, so the first shown window holding this id is read; null means none is shown
        // and fails the comparison.
        ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v.findViewById(id) != null && v.isShown()) {
                return ((TextView) v.findViewById(id)).getText().toString();
            }
        }
        return null;
    }
}
