/*
 * Customizes the workspace tiles on a phone configuration, then restarts the app on the same
 * driver to check the order read back. The sort screen's grid tags each child with its Navigation
 * entry, and the main grid holds NavigationItemView children with their data, so both are read by
 * position. Drag-and-drop is given to the driver as "drop source|target".
 */
package com.garnonia.mo.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.view.ViewGroup;
import android.widget.TextView;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;
import com.garnonia.mo.client.activity.MainActivity;
import com.garnonia.mo.client.view.NavigationItemView;

/** Sorting and hiding workspace tiles; the order is kept in MoAccountSetting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.PHONE)
public class NavigationSortActivityTest {

    @Test
    public void sortSurvivesRestart() throws Exception {
        AppDriver app = new AppDriver();
        SignIn.signIn(app, "WANGFANG003", "Mo@2024c");
        app.act("tap Customize menu");
        assertTrue(app.current() instanceof NavigationSortActivity);
        ViewGroup grid = (ViewGroup) app.find("draggable_grid");
        assertEquals("Signed reports", ((Navigation) grid.getChildAt(0).getTag()).titleText);
        assertEquals("Wage", ((Navigation) grid.getChildAt(3).getTag()).titleText);
        assertEquals("EAP", ((Navigation) grid.getChildAt(10).getTag()).titleText);
        // let go off the tiles: "Wage" stays where it was
        app.act("drop Wage|Done");
        assertEquals("Wage", ((Navigation) grid.getChildAt(3).getTag()).titleText);
        // "Signed reports" dropped on the fourth tile; "EAP" dropped on the list below: hidden
        app.act("drop Signed reports|Wage");
        app.act("drop EAP|more_container");
        app.settle(1);
        // Hiding a tile shows the add control in the list below.
        assertTrue(app.find("add") != null);
        app.act("tap Done");
        app.settle(1);

        // the app starts again, its tiles read back from the account settings
        app.act("restart");
        AppDriver again = app;
        assertTrue(again.current() instanceof MainActivity);
        ViewGroup tiles = (ViewGroup) again.find("main_grid_layout");
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            titles.append(((NavigationItemView) tiles.getChildAt(i)).data.titleText).append(',');
        }
        // Of the 14 main tiles, Signed reports now follows Wage, and EAP is absent because it was
        // hidden.
        assertEquals("Phone meeting,Meeting rooms,Wage,Signed reports,Attendance,Expenses,Performance,Announcements,"
                + "Address book,Staff shares,Group E,Interaction area,Test page,More to come,", titles.toString());
        again.act("tap Customize menu");
        // Adding puts EAP back; the tiles view from before is read again, so the main grid is
        // refreshed in place: EAP is inserted at index 12, before Test page, and Staff shares
        // keeps index 9.
        again.act("tap add");
        again.settle(1);
        again.act("tap Done");
        again.settle(1);
        assertEquals("EAP", ((NavigationItemView) tiles.getChildAt(12)).data.titleText);
        // Besides the data, the tile's own title view shows the same label.
        assertEquals("Staff shares", ((TextView) ((NavigationItemView) tiles.getChildAt(9))
                .findViewById(com.garnonia.mo.client.R.id.main_item_title)).getText().toString());
    }
}
