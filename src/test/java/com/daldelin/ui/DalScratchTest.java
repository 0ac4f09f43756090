package com.daldelin.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;

@RunWith(RobolectricTestRunner.class)
public class DalScratchTest {
    AppDriver app = new AppDriver();

    void click(String what) {
        View v = app.find(what);
        if (v == null) throw new IllegalArgumentException("no view " + what + "\n" + app.screen());
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        v.performClick();
        app.settle(1);
    }

    void tap(String what) {
        try {
            app.tap(what);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(e.getMessage() + "\n" + app.screen());
        }
        app.settle(1);
    }

    void step(String title) {
        System.out.println("##### " + title + "\n" + app.screen());
    }

    @Test
    public void explore() throws Exception {
        SignIn.signIn(app, "ZHAOLEI005", "Mo@2024e");
        app.settle(2);
        tap("Meeting rooms");
        app.settle(2);
        app.type("meetingName", "产品评审会");
        tap("下一步");
        step("time city");
        tap("添加城市");
        app.settle(1);
        step("city dialog");
        tap("确定");
        step("after city");
        tap("下一步");
        step("city room");
        click("上海市");
        app.settle(1);
        step("unfolded");
        click("陆家嘴1201会议室");
        step("selected");
        tap("下一步");
        step("ip mobile");
        tap("下一步");
        step("submit");
        tap("确定");
        app.settle(1);
        step("result");
    }
}
