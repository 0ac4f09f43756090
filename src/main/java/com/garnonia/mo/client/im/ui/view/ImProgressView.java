/*
 * Strip that shows a progress bar or a text line depending on the shared ImStatusProxy status.
 * Observer callbacks post a message to a static Handler, which calls updateStatus on the view sent
 * as msg.obj. The observer is registered only between attach and detach. Status 1, 3 or 4 shows
 * the progress bar, status 0 shows the text, and any other status makes the whole view GONE.
 */
package com.garnonia.mo.client.im.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.im.ImStatusProxy;
import com.garnonia.mo.client.util.UiUtilities;

public class ImProgressView extends FrameLayout {

    private static final int MSG_BANNER_UPDATE = 1;

    private ProgressBar pb;
    private TextView tv;
    private ImStatusProxy proxy;

    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_BANNER_UPDATE:
                ((ImProgressView)msg.obj).updateStatus();
                break;
            default:
                break;
            }
        }
    };

    private ImStatusProxy.Observer statusObserver = new ImStatusProxy.Observer() {
        @Override
        public void onStatusChange(int status) {
            handler.sendMessage(handler.obtainMessage(MSG_BANNER_UPDATE, ImProgressView.this));
        }

        @Override
        public void onJidChange(String jid) {
        }

        @Override
        public void onDownTokenChange() {
        }
    };

    public ImProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        proxy = ImStatusProxy.Factory.getInstance();
    }

    @Override
    protected void onFinishInflate() {
        // Both children are looked up after inflation and updateStatus sets their visibility, so
        // the layout must contain these ids.
        tv = (TextView)findViewById(R.id.banner_text);
        pb = (ProgressBar)findViewById(R.id.banner_progress);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        proxy.addObserver(statusObserver);
        if (isNeedShow()) {
            // On attach an update is posted only when something should show; otherwise the view
            // keeps its inflated visibility until the next status change.
            handler.sendMessage(handler.obtainMessage(MSG_BANNER_UPDATE, this));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        proxy.removeObserver(statusObserver);
    }

    private boolean isNeedShowProgressBar() {
        int status = proxy.getStatus();
        return status == 1 || status == 3 || status == 4;
    }

    private boolean isNeedShowText() {
        int status = proxy.getStatus();
        return status == 0;
    }

    private boolean isNeedShow() {
        return isNeedShowProgressBar() || isNeedShowText();
    }

    private void updateStatus() {
        // Example: status 3 makes the view VISIBLE, pb VISIBLE and tv GONE; status 6 hides the
        // whole view.
        UiUtilities.setVisibilitySafe(this, isNeedShow() ? VISIBLE : GONE);
        UiUtilities.setVisibilitySafe(pb, isNeedShowProgressBar() ? VISIBLE : GONE);
        UiUtilities.setVisibilitySafe(tv, isNeedShowText() ? VISIBLE : GONE);
    }

}
