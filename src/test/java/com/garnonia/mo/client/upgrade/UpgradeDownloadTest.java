/*
 * Signs in, registers an observer on the shared UpgradeStatusProxy, and walks Me, About and
 * Version update to the upgrade screen. The first download is made to fail by pointing the system
 * property backend.data at a path with no data; the test then checks the retry offer, clears the
 * property and downloads again. It then checks the highest progress reported, the download
 * statuses, the install toast and that the downloaded file is gone, and finally cancels and checks
 * the proxy's status and the About screen. The finally block clears the property and removes the
 * observer, so later tests in the same process are not affected.
 */
package com.garnonia.mo.client.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;
import com.garnonia.mo.client.setting.SettingAboutActivity;

/** The advised upgrade offered under Me, About: the package is fetched from the URL the backend gives. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDownloadTest {

    private final AppDriver app = new AppDriver();

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    @Test
    public void advisedUpgradeDownloadsThePackage() {
        SignIn.signIn(app, "SUNLI006", "Mo@2024f");
        // Filled from the observer's callbacks; the one-element array lets the anonymous class
        // change a value that Java only lets it capture as final.
        final List<Integer> downStatus = new ArrayList<Integer>();
        // Starts at -1, so a run with no progress callback fails the check for 100; keeping the
        // maximum means a later, lower report cannot lower it.
        final int[] progress = {-1};
        UpgradeStatusProxy proxy = UpgradeStatusProxy.Factory.getInstance();
        UpgradeStatusProxy.Observer observer = new UpgradeStatusProxy.Observer() {
            public void onStatusChange(int status) {
            }

            public void onProgress(int p) {
                progress[0] = Math.max(progress[0], p);
            }

            public void onDownStatusChange(int status) {
                downStatus.add(status);
            }
        };
        proxy.addObserver(observer);
        try {
            app.tap("bottom_pane_user_center");
            app.settle(1);
            app.tap("About");
            app.settle(2);
            app.tap("Version update");
            app.settle(1);
            assertEquals(UpgradeActivity.class, app.current().getClass());
            assertEquals("A new version 2.2.0 is available. Upgrade now?", text("message"));

            // the server has lost the package: the download fails and is offered again
            System.setProperty("backend.data", "stubs/no-such-data");
            app.tap("upgrade");
            app.settle(1);
            app.tap("ok");
            app.settle(3);
            assertEquals("The download failed.", text("message"));
            assertEquals("Download again", text("upgrade"));
            // Cleared here so the retry finds the data; the finally block clears it again in case
            // an assertion failed before this point.
            System.clearProperty("backend.data");

            app.tap("upgrade");
            app.settle(1);
            app.tap("ok");
            app.settle(3);
            assertEquals(100, progress[0]);
            // The collected statuses are the assertion message, so a failure shows every status
            // received.
            assertTrue(downStatus.toString(), downStatus.contains(UpgradeStatusProxy.STATUS_DOWN_SUCCESSFUL));
            // the stand-in package is not signed as this app: it is refused and removed
            assertEquals("The package could not be installed.", ShadowToast.getTextOfLatestToast());
            // The path comes from the proxy's upgrade data; the file must no longer exist after
            // the refusal.
            assertFalse(new File(proxy.getUpgradeData(RuntimeEnvironment.getApplication()).downFilePath).exists());

            // an advised upgrade can be put off
            app.tap("cancel");
            app.settle(1);
            assertEquals(SettingAboutActivity.class, app.current().getClass());
            // The proxy must keep the user-cancel status after the put-off.
            assertEquals(UpgradeStatusProxy.STATUS_CHECK_USER_CANCEL, proxy.getStatus());
            assertEquals("New version 2.2.0", text("update_version"));
        } finally {
            System.clearProperty("backend.data");
            proxy.removeObserver(observer);
        }
    }
}
