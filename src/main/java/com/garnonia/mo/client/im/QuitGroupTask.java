/*
 * Leaves a group in the background. ImController first performs the server-side quit, and only if
 * that returns true is the local group row deleted. The boolean outcome is passed to the optional
 * callback.
 */
package com.garnonia.mo.client.im;

import android.content.Context;

import com.garnonia.mo.client.im.provider.entity.MoGroup;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;

/**
 * 退群处理
 * 
 */
public class QuitGroupTask extends MoAsyncTask<Void, Void, Boolean> {

    private TaskCallback callback;
    private Context context;
    private long accountId;
    private String groupJid;

    public QuitGroupTask(Tracker tracker, Context context, long accountId, String roomJid, TaskCallback cb) {
        super(tracker);
        this.context = context;
        this.accountId = accountId;
        this.groupJid = roomJid;
        this.callback = cb;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        // A throw from quitGroup leaves result false. A throw from the local delete leaves it
        // true, since result was assigned before the delete ran.
        try {
            result = ImController.getInstance(context).quitGroup(groupJid);
            if (result) {
                MoGroup.deleteByJid(context, accountId, groupJid);
            }
        } catch (Exception e) {
            Logging.w("", e);
        }
        return result;
    }

    @Override
    protected void onSuccess(Boolean result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

}
