/*
 * Signs a seeded user in from the app's start and checks that MainActivity opens on the workspace
 * tab, with its grid present.
 */
package com.garnonia.mo.client.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;
import com.garnonia.mo.client.activity.MainActivity;

/** Bind with password and SMS code from the app's start, register the device, log in: the workspace tab. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInLandsOnWorkspaceTab() {
        AppDriver app = new AppDriver();
        SignIn.signIn(app, "ZHANGWEI001", "Mo@2024a");
        assertEquals(MainActivity.class, app.current().getClass());
        assertNotNull(app.find("main_grid_layout"));
        // Selection is read from the label's parent, the tab item, which carries the selected
        // state.
        assertTrue(((View) app.find("Workspace").getParent()).isSelected());
    }
}
