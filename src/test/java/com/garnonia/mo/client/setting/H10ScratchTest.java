package com.garnonia.mo.client.setting;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;

@RunWith(RobolectricTestRunner.class)
public class H10ScratchTest {
    @Test
    public void explore() throws Exception {
        AppDriver app = new AppDriver();
        SignIn.signIn(app, "SUNLI006", "Mo@2024f");
        app.tap("bottom_pane_user_center");
        app.settle(2);
        app.tap("Personal information");
        app.settle(3);
        System.out.println(app.screen());
        app.tap("Busy");
        app.settle(2);
        app.tap("Signature");
        app.settle(2);
        System.out.println(app.screen());
        app.type("edit", "Hello from Sun");
        app.tap("Save");
        app.settle(1);
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        app.settle(2);
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println(app.screen());
        app.tap("Head photo");
        app.settle(1);
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        String[] names = g.getViewRootNames();
        View popup = g.getRootView(names[names.length - 1]);
        Activity a = app.current();
        findText(popup, "Choose from album").performClick();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        System.out.println("PICK " + pick);
        File png = new File(a.getCacheDir(), "gallery.png");
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream o = new FileOutputStream(png)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        System.out.println("CROP " + crop + " " + crop.getExtras());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream o = new FileOutputStream(out.getPath())) { b.compress(Bitmap.CompressFormat.JPEG, 90, o); }
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        for (int i = 0; i < 10; i++) {
            app.settle(1);
            System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        app.back(); app.settle(1);
        System.out.println(app.screen());
    }

    static View findText(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) { View f = findText(g.getChildAt(i), text); if (f != null) return f; }
        }
        return null;
    }
}
