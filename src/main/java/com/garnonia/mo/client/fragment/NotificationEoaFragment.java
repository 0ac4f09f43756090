/*
 * When the fragment attaches, a background task loads the current account's stored notifications
 * with the system name "EOA". It sets each record's unread count to 1 and saves it, then updates
 * the account's new-notification state. Any exception is only printed, and the task returns
 * nothing.
 */
package com.garnonia.mo.client.fragment;

import android.app.Activity;

import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.pojo.MoNotification;
import com.garnonia.mo.client.util.MoAsyncTask;

import java.util.List;

/**
 * Fragment for item EOA of Notification.
 */
public class NotificationEoaFragment extends WebCommonFragment {
    
   
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
     // 刷新浏览器界面时候设置消息未读（隐藏红点）。
        new MoAsyncTask<Void, Void, Void>(null) {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The account id is read once on the worker thread and reused for the query
                    // and the final update.
                    long accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
                    List<MoNotification> notifications = MoNotification.getNotificationWithSystemName(getActivity(),
                            accountId, "EOA");
                    for (MoNotification notification : notifications) {
                        // 消息列表种类型去掉红点
                        notification.setUnreadCount(1);
                        notification.save(getActivity());
                    }
                    // EOA 在线主页面去掉红点
                    MoNotification.updateNewNotification(getActivity(), accountId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.executeParallel();
    }
}
