package com.garnonia.mo.client.fragment;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;

import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;

@RunWith(RobolectricTestRunner.class)
public class WsScratchTest {
    @Test
    public void explore() throws Exception {
        AppDriver app = new AppDriver();
        SignIn.signIn(app, "WANGFANG003", "Mo@2024c");
        app.settle(2);
        app.tap("Customize menu");
        app.settle(2);
        System.out.println(app.screen());
        ViewGroup grid = (ViewGroup) app.find("draggable_grid");
        View a = grid.getChildAt(0);
        View d = grid.getChildAt(3);
        System.out.println("grid " + grid.getWidth() + "x" + grid.getHeight() + " a=" + a.getLeft() + "," + a.getTop() + " d=" + d.getLeft() + "," + d.getTop());
        try { a.performLongClick(); } catch (Throwable t) { t.printStackTrace(System.out); }
        grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(a).build());
        grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_LOCATION).setX(d.getLeft() + d.getWidth() / 2).setY(d.getTop() + d.getHeight() / 2).setLocalState(a).build());
        grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setLocalState(a).build());
        app.settle(1);
        System.out.println(app.screen());
        app.tap("Done");
        app.settle(2);
        System.out.println(app.screen());
    }
}
