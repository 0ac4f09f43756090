/*
 * Starts a login from an activity. It sets up the shared context and server address and logs in
 * with user type 1. Depending on the result, it either opens the main screen or shows the error in
 * a dialog.
 */
package com.daldelin.util;

import android.app.Activity;
import android.content.Intent;

import com.daldelin.context.CoreContext;
import com.daldelin.net.NetControl;
import com.daldelin.net.fetch.OnFetchListener;
import com.daldelin.ui.ClientActivity;
import com.daldelin.ui.MainActivity;
import com.daldelin.ui.view.dlg.DialogTool;
import com.daldelin.user.UserManager;

/**
 * 登陆工具
 */
public class LoginUtil {
    public static void login(final Activity activity, String userName, String address) {
        CoreContext.getInstance().init(activity, ClientActivity.class);
        CoreContext.getInstance().setActivity(activity);
        NetControl.getInstance().setAddress(address);
        String userType = "1";
        UserManager.getInstance().login(userName, userType, new OnFetchListener() {
            @Override
            public void onFetchFinish(boolean isSuccess, final String errorMsg) {
                // Success opens MainActivity; a failure shows its message.
                if(isSuccess){
                    Intent i = new Intent(activity, MainActivity.class);
                    activity.startActivity(i);
                } else {
                    // The dialog is posted through the shared handler rather than shown directly,
                    // so it runs on that handler's thread whichever thread delivers the failure.
                    CoreContext.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            DialogTool.instance.show(errorMsg, null, null, false, null, null);
                        }
                    });
                }
            }
        });
    }
}
