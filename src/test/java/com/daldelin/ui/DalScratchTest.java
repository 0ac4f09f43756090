package com.daldelin.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.AdapterView;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;

@RunWith(RobolectricTestRunner.class)
public class DalScratchTest {
    AppDriver app = new AppDriver();

    void click(String what) {
        View v = app.find(what);
        if (v == null) throw new IllegalArgumentException("no view " + what + "\n" + app.screen());
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        app.settle(1);
    }
    void hold(String what) {
        View v = app.find(what);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        v.performLongClick();
        app.settle(1);
    }
    void tap(String what) {
        try { app.tap(what); } catch (IllegalArgumentException e) { throw new IllegalArgumentException(e.getMessage() + "\n" + app.screen()); }
        app.settle(1);
    }
    void step(String title) { System.out.println("##### " + title + "\n" + app.screen()); }

    @Test
    public void explore() throws Exception {
        SignIn.signIn(app, "ZHAOLEI005", "Mo@2024e");
        tap("Meeting rooms");
        app.settle(1);
        tap("下一步");
        tap("添加城市");
        android.widget.NumberPicker np = (android.widget.NumberPicker) app.find("wheelcity_country");
        System.out.println("NP value=" + np.getValue() + " max=" + np.getMaxValue() + " shown=" + java.util.Arrays.toString(np.getDisplayedValues()) + " child=" + ((android.widget.TextView) ((android.view.ViewGroup) np).getChildAt(0)).getText());
        step("city dialog");
    }
}
