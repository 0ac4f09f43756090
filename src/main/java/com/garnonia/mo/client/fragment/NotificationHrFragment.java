/*
 * When the fragment attaches, a background task loads the current account's "HR" notifications and
 * saves each one with an unread count of 1. It then updates the account's new-notification state,
 * and any exception is only printed.
 */
package com.garnonia.mo.client.fragment;

import android.app.Activity;

import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.pojo.MoNotification;
import com.garnonia.mo.client.util.MoAsyncTask;

import java.util.List;

/**
 * Fragment for item HR of Notification.
 */
public class NotificationHrFragment extends WebCommonFragment {


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
     // 刷新浏览器界面时候设置消息未读（隐藏红点）。
        new MoAsyncTask<Void, Void, Void>(null) {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    long accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
                    List<MoNotification> notifications = MoNotification.getNotificationWithSystemName(getActivity(), accountId, "HR");
                    for (MoNotification notification : notifications) {
                        //消息列表种类型去掉红点
                        notification.setUnreadCount(1);
                        notification.save(getActivity());
                    }
                    //HR 在线主页面去掉红点
                    MoNotification.updateNewNotification(getActivity(), accountId);
                } catch (Exception e) {
                    // If a step throws, for example once getActivity() has become null after
                    // detaching, the loop stops, but records saved before that point stay saved.
                    e.printStackTrace();
                }
                return null;
            }
        }.executeParallel();
    }
}
