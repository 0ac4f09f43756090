/*
 * Adds the connection lifecycle to the receive-side handler. Codes 0, 1, 4, 5 and 6 drive status
 * checks, disconnects, reconnects and listener changes on the handler's looper, and any other code
 * goes to the parent. performStatusChange walks its steps in order (default account, connectivity,
 * connect, login), publishing each stage through ImStatusProxy and rescheduling itself after
 * DELAY_MILLIS when connect or login fails. onKicked marks the account inactive, so the next
 * status check stops the service.
 */
package com.garnonia.mo.client.im;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.text.TextUtils;

import com.garnonia.mo.client.NotificationController;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.im.provider.entity.MoAccount;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.login.MoLoginService;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.im.common.CommonListener;
import com.garnonia.smack.packet.PAIQ;

import org.jivesoftware.smack.packet.IQ;

public class ServiceHandler extends ReceiveHandler {
	/**
	 * Retry delay of 5000 ms for failed connect or login.
	 */
	private static final int DELAY_MILLIS = 5 * 1000;
	private ImService service;
	private ImStatusProxy statusProxy;

	public ServiceHandler(ImService service) {
		super(service.getApplicationContext());

		this.service = service;
		this.statusProxy = ImStatusProxy.Factory.getInstance();
	}

	@Override
	public String toString() {
		return "Handler (" + getClass().getSimpleName() + ") {" + Integer.toHexString(System.identityHashCode(this)) + "}";
	}

	@Override
	protected void performHandlerMessage(Message msg) {
		switch (msg.what) {
		case 0: {
			removeMessages(0);
			performStatusChange();
			break;
		}

		case 1: {
			removeMessages(1);
			// Code 1 only disconnects. Code 4 below does the same and then reruns the status
			// check.
			im.disconnect();
			statusProxy.setStatus(0);
			break;
		}

		case 4: {
			removeMessages(4);
			im.disconnect();
			statusProxy.setStatus(0);
			performStatusChange();
			break;
		}

		case 5: {
			im.addListener((CommonListener) msg.obj);
			break;
		}

		case 6: {
			im.removeListener((CommonListener) msg.obj);
			break;
		}

		default:
			super.performHandlerMessage(msg);
			break;
		}
	}

	/**
	 * Publishes status 1 before connecting, 3 on success and 2 on failure.
	 */
	protected boolean connect() {
		try {
			statusProxy.setStatus(1);

			im.createConnection();

			statusProxy.setStatus(3);

			return true;
		} catch (Exception e) {
			statusProxy.setStatus(2);

			Logging.e("Failed to create connection.", e);
		}

		return false;
	}

	/**
	 * Publishes status 4 before login, 6 on success and 5 on any failure. Success needs a RESULT
	 * packet whose code is the string "200".
	 */
	protected boolean login(MoAccount account) {
		try {
			statusProxy.setStatus(4);

			PAIQ paiq = im.moLogin(
					account.getUid(), 
					account.getToken(),
					account.getRn(), 
					account.getCurrentTimemillis(), 
					account.getNickName());
			String code = paiq.getValue("code");

			if (IQ.Type.RESULT.equals(paiq.getType()) && String.valueOf(200).equals(code)) {
				// The JID is stored on the account only the first time it is learned.
				if (TextUtils.isEmpty(account.getJid())) {
					statusProxy.setJid(im.getJid());
					account.setJid(im.getJid());
					account.save(context);
				}
				
				statusProxy.setStatus(6);
				
				// Sets presence from the saved preference.
				im.setUserOnline(Preferences.Factory.getInstance(context).getPersionStatus());
				return true;
			} else {
				if (paiq.getError() != null) {
					String failCode = "fail code:" + paiq.getError().getCode();
					statusProxy.setFailReason(failCode);
				}
			}
		} catch (Exception e) {
			statusProxy.setFailReason(e.getMessage());
			Logging.e("Failed to mo login xmpp.", e);
		}

		statusProxy.setStatus(5);
		return false;
	}

	protected boolean hasConnectivity() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info;

		/*
		 * If we don't have a connectivity, try and wait for a bit.
		 */
		int tries = 0;
		// At most two checks, 10 s apart. With no network, tries is 1 after the first check, so
		// the thread sleeps; the second check leaves tries at 2, and the loop then ends. This
		// blocks the looper thread for up to 10 s.
		while (tries++ <= 1) {
			info = cm.getActiveNetworkInfo();

			if (info != null) {
				return true;
			} else if (tries == 1) {
				try {
					Thread.sleep(1000 * 10);
				} catch (InterruptedException ignore) {
				}
			}
		}

		return false;
	}

	protected boolean performStatusChange() {
		MoAccount account = MoAccount.restoreDefault(context);

		// A missing account or an account status other than 1 stops the service.
		if (account == null || account.getStatus() != 1) {
			statusProxy.setStatus(0);
			service.stopSelf();
			return false;
		}
		
		// A session left over from another account is closed before the new id is set.
		if (im.isAuthenticated() && accountId != account.getId()) {
			im.disconnect();
			
			statusProxy.setStatus(0);
		}

		setAccountId(account.getId());

		if (!hasConnectivity()) {
			statusProxy.setStatus(0);
			return false;
		} else if (!im.isConnected() && !connect()) {
			onStatusChange(DELAY_MILLIS);
			return false;
		} else if (!im.isAuthenticated() && !login(account)) {
			onReconnect(DELAY_MILLIS);
			return false;
		}

		// On success, any pending reconnect is cancelled.
		removeMessages(4);
		return true;
	}

	public void onStatusChange(long delayMillis) {
		sendEmptyMessageDelayed(0, delayMillis);
	}

	public void onStatusChange() {
		onStatusChange(0);
	}

	public void onDisconnect() {
		sendEmptyMessage(1);
	}

	public void onReconnectDelay() {
		onReconnect(DELAY_MILLIS);
	}

	public void onReconnect(long delayMillis) {
		sendEmptyMessageDelayed(4, delayMillis);
	}

	public void onAddListener(CommonListener listener) {
		sendMessage(obtainMessage(5, listener));
	}

	public void onRemoveListener(CommonListener listener) {
		sendMessage(obtainMessage(6, listener));
	}

	public void onHeart() {
		// Code 2 has no case here, so it reaches the parent's performHandlerMessage.
		sendEmptyMessage(2);
	}

	public void onKicked() {
		// Runs on the caller's thread. Account status 0 makes the next performStatusChange stop
		// the service.
		MoAccount account = MoAccount.restoreWithId(context, accountId);
		if (account != null) {
			account.setStatus(0);
			account.save(context);
		}

		statusProxy.setStatus(7);

		if (LoginStatusProxy.Factory.getInstance().getStatus() == 3) {
			MoLoginService.actionHeart(context);
		}
	}

	public void cacelKickedNofication() {
		NotificationController.getInstance(context).cancelKickedNotification();
	}
}
