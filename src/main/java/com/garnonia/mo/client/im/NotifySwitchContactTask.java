/*
 * Changes a contact's notification switch on the server in the background. Only if the server call
 * returns true does it write the same setting to the local contact record. The outcome goes to an
 * optional TaskCallback, which must be set before the task runs, because onPreExecute reads it.
 */
package com.garnonia.mo.client.im;

import android.content.Context;

import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.util.MoAsyncTask;

/**
 * 修改联系人的免打扰设置。
 */
public class NotifySwitchContactTask extends MoAsyncTask<Void, Void, Boolean> {

    private TaskCallback callback;
    private Context context;
    private long accountId;
    private String jid;
    private boolean enabled;

    public NotifySwitchContactTask(Context _context, long accountId, String jid, boolean enabled) {
        super(null);
        // Keeps the application context, so the task never holds on to an Activity while it runs.
        this.context = _context.getApplicationContext();
        this.accountId = accountId;
        this.jid = jid;
        this.enabled = enabled;
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (this.callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        if (ImController.getInstance(context).setContactNotifySwitch(jid, enabled)) {// 发送服务器通知
            // The local write happens only after the server reports success; on false nothing is
            // changed locally and false is reported.
            MoContact.updateNotify(context, accountId, jid, enabled);
            result = true;
        }
        return result;
    }

    @Override
    protected void onSuccess(Boolean result) {
        if (this.callback != null) {
            callback.onSuccess(result);
        }
    }
}
