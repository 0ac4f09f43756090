/*
 * Shows the signed-in user's name when the login status is 3, and otherwise the proxy's text for
 * the current status. The view observes LoginStatusProxy while attached. Every status or info
 * change, and every attach, queues an update message on a shared static handler instead of
 * updating inline.
 */
package com.garnonia.mo.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.pojo.RpadInfo;

/**
 * The name of me
 * 
 * 
 */
public class LoginNameView extends TextView {
	private static final int MSG_UPDATE = 1;
	/**
	 * A single handler serves all instances; each message carries the target view in msg.obj.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE:
				((LoginNameView) msg.obj).updateStatus();
				break;
			default:
				break;
			}
		};
	};
	private LoginStatusProxy.Observer statusObserver = new LoginStatusProxy.Observer() {
		@Override
		public void onStatusChange(int status) {
			// A zero delay still queues the update, so the text is read after the callback returns
			// rather than inside it.
			handler.sendMessageDelayed(handler.obtainMessage(MSG_UPDATE,
					LoginNameView.this), 0L);
		}

		@Override
		public void onRpadInfoChange(RpadInfo info) {
			handler.sendMessageDelayed(handler.obtainMessage(MSG_UPDATE,
					LoginNameView.this), 0L);
		}
	};

	protected LoginStatusProxy proxy = LoginStatusProxy.Factory.getInstance();

	public LoginNameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		proxy.addObserver(statusObserver);
		// Refreshes on attach, because changes made while detached were not observed.
		handler
				.sendMessageDelayed(handler.obtainMessage(MSG_UPDATE, this), 0L);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		proxy.removeObserver(statusObserver);
	}

	protected void updateStatus() {
		int status = proxy.getStatus();
		// A missing person detail shows an empty name rather than failing.
		if (status == 3) {
			setText((proxy.getPersonDetail() == null) ? "" : proxy
					.getPersonDetail().getUmName());
		} else {
			setText(proxy.convertStatus2String(getContext(), status));
		}
	}
}
