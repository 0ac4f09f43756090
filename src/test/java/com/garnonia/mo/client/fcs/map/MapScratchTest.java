package com.garnonia.mo.client.fcs.map;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.webkit.WebView;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;
import com.garnonia.mo.client.fragment.SlidingActionBarAvailableImpl;

@RunWith(RobolectricTestRunner.class)
public class MapScratchTest {
    @Test
    public void explore() throws Exception {
        AppDriver app = new AppDriver();
        SignIn.signIn(app, "SUNYAN081", "Mo@2024l");
        app.tap("Expenses");
        app.settle(2);
        SlidingActionBarAvailableImpl page = (SlidingActionBarAvailableImpl) shadowOf((WebView) app.find("web_view")).getJavascriptInterface("android");
        page.openFCSMap(null);
        app.settle(3);
        System.out.println(app.screen());
        app.tap("找平安");
        app.settle(3);
        System.out.println(app.screen());
        app.tap("范围");
        app.settle(1);
        System.out.println(app.screen());
        app.tap("500米以内");
        app.settle(1);
        System.out.println(app.screen());
        app.tap("协议酒店");
        app.settle(2);
        System.out.println(app.screen());
        app.tap("壹卡会");
        app.settle(2);
        System.out.println(app.screen());
        app.tap("地图");
        app.settle(2);
        System.out.println(app.screen());
    }
}
