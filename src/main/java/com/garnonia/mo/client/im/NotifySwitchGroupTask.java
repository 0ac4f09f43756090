/*
 * Changes a group's message-notification switch on the server in the background. The local group
 * record is updated only when that call returns true. The result goes to an optional TaskCallback,
 * which must be set before the task runs, because onPreExecute reads it.
 */
package com.garnonia.mo.client.im;

import android.content.Context;

import com.garnonia.mo.client.im.provider.entity.MoGroup;
import com.garnonia.mo.client.util.MoAsyncTask;

/**
 * 修改群消息通知的设置
 */
public class NotifySwitchGroupTask extends MoAsyncTask<Void, Void, Boolean> {

    private TaskCallback callback;
    private Context context;
    private String groupJid;
    private long accountId;
    private boolean enabled;

    public NotifySwitchGroupTask(Context _context, long accountId, String groupJid, boolean enabled) {
        super(null);
        // Keeps the application context, so the task never holds on to an Activity while it runs.
        this.context = _context.getApplicationContext();
        this.accountId = accountId;
        this.groupJid = groupJid;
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
        // A false reply from the server leaves the local MoGroup row unchanged and is passed on as
        // the result.
        if (ImController.getInstance(context).setGroupNotifySwitch(groupJid, enabled)) {
            MoGroup.updateNotify(context, accountId, groupJid, enabled);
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
