/*
 * Text banner that mirrors the shared ImStatusProxy status. While the view is attached, an
 * observer posts each status change to a static Handler with this view as msg.obj. The handler
 * then calls updateStatus, which shows the banner with the status text for codes 2, 5, 7 and 8 and
 * dismisses it for any other code.
 */
package com.garnonia.mo.client.im.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.im.ImStatusProxy;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.BannerController;

public class ImBannerView extends TextView {

	private static final int MSG_BANNER_DISMISS = 0;
	private static final int MSG_BANNER_UPDATE = 1;

	private BannerController banner;
	private ImStatusProxy proxy;

	/**
	 * Shared by all instances; each message's obj picks the view to act on, so the handler itself
	 * holds no view.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BANNER_DISMISS:
				((ImBannerView) msg.obj).banner.dismiss();
				break;
			case MSG_BANNER_UPDATE:
				((ImBannerView) msg.obj).updateStatus();
				break;
			default:
				break;
			}
		}
	};

	private ImStatusProxy.Observer statusObserver = new ImStatusProxy.Observer() {
		@Override
		public void onStatusChange(int status) {
			// The update is posted rather than applied directly, so the view is changed on the
			// handler's thread and not on the observer's.
			handler.sendMessage(handler.obtainMessage(MSG_BANNER_UPDATE, ImBannerView.this));
		}

		@Override
		public void onJidChange(String jid) {
		}

		@Override
		public void onDownTokenChange() {
		}
	};

	public ImBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		proxy = ImStatusProxy.Factory.getInstance();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// banner is rebuilt on each attach and updateStatus relies on it, so updates must come
		// after this point.
		banner = new BannerController(getContext(), this, getResources().getDimensionPixelSize(R.dimen.im_banner_height));
		proxy.addObserver(statusObserver);
		if (isNeedShow()) {
			handler.sendMessage(handler.obtainMessage(MSG_BANNER_UPDATE, this));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removing the observer here stops further updates for this view once it is off the
		// window.
		proxy.removeObserver(statusObserver);
	}

	private boolean isNeedShow() {
		int status = proxy.getStatus();
		return status == 2 || status == 5 || status == 8 || status == 7;
	}

	private void updateStatus() {
		if (isNeedShow()) {
			setText(proxy.convertStatus2String(getContext()));
			banner.show();
			UiUtilities.setVisibilitySafe(ImBannerView.this, VISIBLE);
		} else {
			banner.dismiss();
		}
	}
}
