/*
 * Shows notification switches for the signed-in account and keeps them in step with the server.
 * loadSettingData reads each switch's state from LoginStatusProxy and attaches a listener that
 * starts a PushMessageSwitchTask for one system name. The task updates the server and
 * MoAccountSetting in the background and stores the new value in the proxy only on success. It
 * then calls loadSettingData again, so after a failed change the switch shows the proxy's old
 * value once the task ends.
 */
package com.garnonia.mo.client.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.im.CommonProgressDialog;
import com.garnonia.mo.client.im.provider.entity.MoAccountSetting;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.MessagingExceptionParser;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.UiUtilities;

public class NotifyCenterActivity extends BackActivity {

	private Switch notifyQianbao;
	private Switch notifyCaiku;
	private Switch notifyHr;
	private Switch notifyReceive;
	private Switch notifyShowContent;
	private View moduleContainer;
	private View notifyShowContainer;

	/**
	 * The account id goes into the _account_id extra, but the switch task takes its account id
	 * from LoginStatusProxy instead.
	 */
	public static void actionStart(Context context, long accountID) {
		Intent intent = new Intent(context, NotifyCenterActivity.class);
		intent.putExtra("_account_id", accountID);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_notify);
		initViews();
		loadSettingData();
	}

	/**
	 * Each switch's listener is removed before setChecked and restored after it, so restoring
	 * state here does not start a server task. This matters because the method runs again after
	 * every task.
	 */
	private void loadSettingData() {
		LoginStatusProxy proxy = LoginStatusProxy.Factory.getInstance();
		
		this.notifyQianbao.setOnCheckedChangeListener(null);
		this.notifyQianbao.setChecked(proxy.isNotifyEoaOn(this));
		this.notifyQianbao.setOnCheckedChangeListener(eoaCheckedChangeListener);

		this.notifyCaiku.setOnCheckedChangeListener(null);
		this.notifyCaiku.setChecked(proxy.isNotifyCkOn(this));
		this.notifyCaiku.setOnCheckedChangeListener(ckCheckedChangeListener);

		this.notifyHr.setOnCheckedChangeListener(null);
		this.notifyHr.setChecked(proxy.isNotifyHrOn(this));
		this.notifyHr.setOnCheckedChangeListener(hrCheckedChangeListener); 
		
		this.notifyReceive.setOnCheckedChangeListener(null);
		this.notifyReceive.setChecked(proxy.isNotifyShow(this));
		this.notifyReceive.setOnCheckedChangeListener(nofityReceiveCheckedChangeListener);
		
		// Both containers follow the stored value of the receive switch. Turning notifications off
		// therefore hides the per-module and show-content switches once the task completes and
		// this method reruns.
		UiUtilities.setVisibilitySafe(moduleContainer, proxy.isNotifyShow(NotifyCenterActivity.this) ? View.VISIBLE : View.GONE);
		
		this.notifyShowContent.setOnCheckedChangeListener(null);
		this.notifyShowContent.setChecked(proxy.isNotifyShowContent(this));
		this.notifyShowContent.setOnCheckedChangeListener(notifiShowContentCheckedChangeListener);
		
		UiUtilities.setVisibilitySafe(notifyShowContainer, proxy.isNotifyShow(NotifyCenterActivity.this) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Each listener maps its switch to a fixed system name passed to the task, and every change
	 * starts a task immediately.
	 */
	private CompoundButton.OnCheckedChangeListener eoaCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			new PushMessageSwitchTask(NotifyCenterActivity.this, "EOA", isChecked).executeParallel();

		}
	};
	private CompoundButton.OnCheckedChangeListener ckCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			new PushMessageSwitchTask(NotifyCenterActivity.this, "FCS", isChecked).executeParallel();
		}
	};
	private CompoundButton.OnCheckedChangeListener hrCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			new PushMessageSwitchTask(NotifyCenterActivity.this, "HR", isChecked).executeParallel();
		}
	};
	
	private CompoundButton.OnCheckedChangeListener nofityReceiveCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			new PushMessageSwitchTask(NotifyCenterActivity.this, "NOFITY_SHOW", isChecked).executeParallel();
		}
	};
	private CompoundButton.OnCheckedChangeListener notifiShowContentCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			new PushMessageSwitchTask(NotifyCenterActivity.this, "NOFITY_SHOW_CONTENT", isChecked).executeParallel();
		}
	};
	
	private void initViews() {
		this.moduleContainer = findViewById(R.id.each_module_switch_container);
		this.notifyShowContainer = findViewById(R.id.setting_notify_show_container);
		
		this.notifyReceive = (Switch) findViewById(R.id.notify_receive);
		this.notifyShowContent = (Switch) findViewById(R.id.notify_show);
		this.notifyQianbao = (Switch) findViewById(R.id.notify_qianbao);
		this.notifyCaiku = (Switch) findViewById(R.id.notify_caiku);
		this.notifyHr = (Switch) findViewById(R.id.notify_hr);
	}

	/**
	 * Sends one switch change for one system name while a progress dialog is shown, and returns
	 * null on success or a parsed error message on failure.
	 */
	private class PushMessageSwitchTask extends MoAsyncTask<Void, Void, String> {
		private String sysName;
		private boolean checked;
		private Context context;
		private CommonProgressDialog pd;

		public PushMessageSwitchTask(Context context, String sysName, boolean checked) {
			// Passes a null tracker rather than one held by the activity.
			super(null);
			this.context = context;
			this.sysName = sysName;
			this.checked = checked;
		}

		@Override
		protected void onPreExecute() {
			pd = new CommonProgressDialog(context);
			pd.setMessage(context.getString(R.string.setting_notify_synchro_doing));
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// A checked switch removes the system name on the server and an unchecked one adds
				// it. For example, turning HR on calls pushMessageSwitchRemove("HR").
				if (checked) {
					MessagingControllerImpl.getInstance(context).pushMessageSwitchRemove(sysName);
				} else {
					MessagingControllerImpl.getInstance(context).pushMessageSwitchAdd(sysName);
				}
				long accountID = LoginStatusProxy.Factory.getInstance().getAccountId();
				// The local account setting stores 1 for checked and 0 for unchecked, and is
				// written only after the server call returns without throwing.
				MoAccountSetting.updateNotifiy(context, accountID, sysName, checked ? 1 : 0);
				return null;
			} catch (MessagingException e) {
				return new MessagingExceptionParser(e).getErrorMessage(context);
			}

		}

		@Override
		protected void onSuccess(String t) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			// A null result means both the server call and the local write succeeded.
			if (t == null) {
				LoginStatusProxy proxy = LoginStatusProxy.Factory.getInstance();
				// 成功后再持久化
				proxy.setSwitchValue(sysName, checked);
				Toast.makeText(context, R.string.setting_notify_synchro_successful, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, t, Toast.LENGTH_LONG).show();
			}
			// Runs in both branches to redraw every switch from the proxy, which reverts the
			// touched switch on failure and refreshes container visibility.
			loadSettingData();
		}
	}

}
