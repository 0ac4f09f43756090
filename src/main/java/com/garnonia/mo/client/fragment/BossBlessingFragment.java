/*
 * A web fragment that, on each attach, runs a parallel background task. The task sets the unread
 * count of every HR_BOSS notification for the current account to one and saves each, then
 * refreshes the new-notification state. Any exception is printed and dropped, so a failed update
 * leaves the fragment running.
 */
package com.garnonia.mo.client.fragment;

import android.app.Activity;

import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.pojo.MoNotification;
import com.garnonia.mo.client.util.MoAsyncTask;

import java.util.List;

public class BossBlessingFragment extends WebCommonFragment {

    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 将 HR_BOSS 通知的未读数置为1并刷新通知
        new MoAsyncTask<Void, Void, Void>(null) {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    long accountId = LoginStatusProxy.Factory.getInstance()
                            .getAccountId();
                    List<MoNotification> notifications = MoNotification
                            .getNotificationWithSystemName(getActivity(), accountId, "HR_BOSS");
                    for (MoNotification notification : notifications) {
                        notification.setUnreadCount(1);
                        notification.save(getActivity());
                    }
                    // Runs after the loop, so the refresh sees every saved count.
                    MoNotification.updateNewNotification(getActivity(), accountId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.executeParallel();
    }
}
