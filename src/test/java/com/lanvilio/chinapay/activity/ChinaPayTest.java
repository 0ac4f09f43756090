/*
 * Each test signs in, opens the Expenses web module, and calls the JavaScript interface registered
 * as "android" directly, the way the page's script would, passing an order as JSON-like text. The
 * tests then check the payment screens' result views and the javascript: URL loaded back into the
 * WebView, which carries the callback name and a result code. InitTask.setAnswer decides the
 * answer the payment flow gets; @After sets it back to the unpaid answer, so a test that does not
 * set its own answer gets that one.
 */
package com.lanvilio.chinapay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;
import com.garnonia.mo.client.activity.SlidingActivity;
import com.garnonia.mo.client.fragment.SlidingActionBarAvailableImpl;
import com.lanvilio.chinapay.other.InitTask;

/** A web module's page pays through the bridge's payTo; the ChinaPay screens hand the result code back to it. */
@RunWith(RobolectricTestRunner.class)
public class ChinaPayTest {
    /**
     * Single-quoted JSON in which %s is where a signature field goes: the format with "" has no
     * signature field, and SIGNED has one. The amount '1234' is expected on screen as "12.34元".
     */
    private static final String ORDER = "{'merchantId':'898000000000001','merchantName':'Staff canteen','orderId':'20240105000001',"
            + "'orderTime':'20240105093000','amount':'1234','goodsName':'Lunch card','featureCode':'F01'%s,'businessType':'2'}";
    private static final String SIGNED = String.format(ORDER, ",'signature':'c2lnbg=='");
    private final AppDriver app = new AppDriver();

    @Before
    public void openExpenses() throws Exception {
        // a new process has no earlier click (the host's clock starts again with each test)
        java.lang.reflect.Field last = com.lanvilio.chinapay.util.Utils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        SignIn.signIn(app, "HEPING093", "Mo@2024q");
        // the workspace tiles may come a little after the main screen
        for (int i = 0; i < 10 && app.find("Expenses") == null; i++) {
            app.settle(0.5);
        }
        app.tap("Expenses");
        app.settle(1);
    }

    @After
    public void unpaidAgain() {
        // Runs even when a test fails, so the answer one test set cannot reach the next.
        InitTask.setAnswer(InitTask.UNPAID_CODE, InitTask.UNPAID_DESC);
    }

    @Test
    public void orderAnsweredUnpaidReachesThePage() {
        pay(SIGNED);
        assertEquals(ResultInfo.class, app.current().getClass());
        assertEquals("支付失败", text("result_text"));
        // The result screen joins the answer's code and description with "|".
        assertEquals("1001|订单未支付", text("result_reason"));
        assertEquals("Staff canteen", text("tv_shanghu_name"));
        assertEquals("12.34元", text("tv_money"));
        assertEquals("2024-01-05 09:30:00", text("tv_time"));

        app.tap("btn_help");
        for (int i = 0; i < 10 && !(app.current() instanceof HelpMain); i++) {
            app.settle(0.5);
        }
        assertEquals(HelpMain.class, app.current().getClass());
        app.settle(1); // taps within 500 ms of the last one are ignored
        app.tap("company_info");
        assertEquals("file:///android_asset/chinapay_company_info.html", shadowOf((WebView) app.find("company_info_web")).getLastLoadedUrl());
        app.back();
        app.settle(1);
        app.tap("support_bank");
        app.settle(1);
        assertTrue(app.current() instanceof SustainBankList);
        app.back();
        app.settle(1);
        app.tap("btn_back");
        app.settle(1);

        app.tap("btn_return");
        app.settle(1);
        assertTrue(app.current() instanceof SlidingActivity);
        // The return button hands the result back by loading javascript: with the callback name
        // given to payTo and the code as its argument.
        assertEquals("javascript:onPaid('1001')", shadowOf(web()).getLastLoadedUrl());
        // the result is handed over once: a page opened later gets no stale code
        bridge().backToHome();
        app.settle(1);
        app.tap("Expenses");
        app.settle(1);
        // The reopened page's last URL must be the module's own http page, not another javascript:
        // callback.
        assertTrue(shadowOf(web()).getLastLoadedUrl().startsWith("http://127.0.0.1:8180/fcs/"));
    }

    @Test
    public void orderWithoutSignatureIsRefused() {
        pay(String.format(ORDER, ""));
        // Without a signature the flow stops at Initialize; confirming its dialog still hands a
        // code back to the page.
        assertEquals(Initialize.class, app.current().getClass());
        // shown from onCreate, so under the activity's own window in the driver's order: reached directly
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("签名为空", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle(1);
        assertEquals("javascript:onPaid('9905')", shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void paidAnswerReachesThePage() {
        // Set before pay, because the answer is used during the flow that pay starts.
        InitTask.setAnswer("0000", "");
        pay(SIGNED);
        assertEquals("支付成功", text("result_success_text"));
        app.tap("btn_return");
        app.settle(1);
        assertEquals("javascript:onPaid('0000')", shadowOf(web()).getLastLoadedUrl());
    }

    /** What the page's script does: window.android.payTo(order, 'onPaid'). */
    private void pay(String order) {
        // Called on the Java object itself; the WebView never runs the page's script.
        bridge().payTo(order, "onPaid");
        app.settle(2);
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    private WebView web() {
        return (WebView) app.find("web_view");
    }

    private SlidingActionBarAvailableImpl bridge() {
        // The cast expects the object registered under "android" to be a
        // SlidingActionBarAvailableImpl; any other type throws ClassCastException.
        return (SlidingActionBarAvailableImpl) shadowOf(web()).getJavascriptInterface("android");
    }
}
