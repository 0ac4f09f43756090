package com.garnonia.mo.client.fragment;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;
import com.garnonia.mo.client.view.FloatView;
import com.iflytek.cloud.SpeechUtility;

@RunWith(RobolectricTestRunner.class)
public class WsScratchTest {
    @Test
    public void explore() throws Exception {
        AppDriver app = new AppDriver();
        SignIn.signIn(app, "WANGFANG003", "Mo@2024c");
        app.settle(2);
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl swm = Shadow.extract(wm);
        FloatView fv = null;
        for (View v : swm.getViews()) if (v instanceof FloatView) fv = (FloatView) v;
        System.out.println("fv " + fv);
        long t = SystemClock.uptimeMillis();
        fv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        fv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        app.settle(2);
        System.out.println(app.screen());
        app.tap("dialog_edit");
        app.settle(2);
        System.out.println(app.screen());
        app.tap("Interaction area");
        app.tap("Address book");
        app.tap("Done");
        app.settle(2);
        System.out.println(app.screen());
        app.tap("function_icon");
        app.settle(2);
        System.out.println(app.screen());
        SpeechUtility.setNextResult("{\"root\":{\"result\":\"<result><rawtext>\u627e\u738b\u82b3</rawtext><name>\u738b\u82b3</name><opera_find>\u627e</opera_find></result>\"}}");
        app.tap("btn_voice_input_id");
        app.settle(4);
        System.out.println(app.screen());
        app.tap("Wang Fang");
        app.settle(4);
        System.out.println(app.screen());
    }
}
