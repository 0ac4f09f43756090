package com.garnonia.mo.client.pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.garnonia.mo.client.setting.SettingSafeActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class P4ScratchTest {
    @Test
    public void explore() throws Exception {
        P4ScratchDriver app = new P4ScratchDriver();
        try {
            P4ScratchSignIn.signIn(app, "ZHOUQIANG040", "Mo@2024p");
        } catch (Throwable e) {
            System.out.println("SIGNIN " + e);
        }
        if (org.robolectric.shadows.ShadowDialog.getLatestDialog() != null) org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        System.out.println(app.screen());
        SettingSafeActivity.actionStart(app.current());
        app.settle(1);
        System.out.println(app.screen());
        app.tap("lock");
        app.settle(1);
        System.out.println(app.screen());
        android.view.View v = app.find("lockPattern");
        System.out.println("SIZE " + v.getWidth() + "x" + v.getHeight());
        app.drag("lockPattern 40,40 120,40 200,40 200,120");
        app.settle(1);
        System.out.println(app.screen());
        app.drag("lockPattern 40,40 120,40 200,40 200,120");
        app.settle(2);
        System.out.println(app.screen());
        System.out.println("CHECKED " + ((android.widget.Switch) app.find("lock")).isChecked() + " enabled=" + new LockPatternUtils(app.current()).isLockPatternEnabled()+ " token=" + com.garnonia.mo.client.Preferences.Factory.getInstance(app.current()).getToken());
        System.out.println(app.screen());
        System.out.println("VIS " + app.current().findViewById(com.garnonia.mo.client.R.id.lock_modify_container).getVisibility() + " " + app.current());
    }
}
