package com.garnonia.mo.client.fragment;

import android.app.Activity;

import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.pojo.MoNotification;
import com.garnonia.mo.client.util.MoAsyncTask;

import java.util.List;

public class NotificationCaikuFragment extends WebCommonFragment {
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Runs on every attach with no tracker, so the task is not cancelled with the fragment.
		new MoAsyncTask<Void,Void,Void>(null){
			@Override
			protected Void doInBackground(Void... params) {
				try {
					long accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
					List<MoNotification> notifications = MoNotification.getNotificationWithSystemName(getActivity(), accountId, "FCS");
					
					for (MoNotification notificaiton : notifications) {
						 //将未读通知数置为1条
						notificaiton.setUnreadCount(1);
						notificaiton.save(getActivity());
					}
					
					//更新新通知
					MoNotification.updateNewNotification(getActivity(), accountId);
				} catch (Exception e) {
					// Any failure is only printed and the remaining steps are skipped.
					e.printStackTrace();
				}
				return null;
			}
		}.executeParallel();
	}
}
