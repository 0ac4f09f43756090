/*
 * A progress dialog that, once created, finds the contact for the uid given through setUid on a
 * background task and then opens the greeting card screen with that contact's jid. The lookup
 * tries the local store first, then the chat server, and adds the user as a friend when needed,
 * showing each stage as the dialog message. setUid must be called before the dialog is shown,
 * because onCreate starts the task at once. Cancelling the dialog also cancels the task.
 */
package com.garnonia.mo.client.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.garnonia.mo.client.greeting.GreetingCardActivity;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.util.Logging;

import java.util.concurrent.TimeUnit;

/**
 * 生日祝福处理器
 */

public class BirthdayWisheDialog extends ProgressDialog {

    private Context context;
    private LoadDataTask task;
    private long accountId;
    private String uid;

    public BirthdayWisheDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logging.i(this+" onCreate");
        context = getContext();
        accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
        task = new LoadDataTask();
        // Runs on the shared thread pool, so the task is not queued behind other AsyncTasks on the
        // default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void cancel() {
        super.cancel();
        Logging.i(this+" cancel");
        if (task != null) {
            // cancel(true) interrupts the worker, so a pending sleep throws; the exception is
            // caught and logged, and onPostExecute is not called for a cancelled task.
            task.cancel(true);
        }
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    private class LoadDataTask extends AsyncTask<Void, String, String> {

        @Override
        protected void onPreExecute() {
            publishProgress("正在查询用户信息");
        }

        @Override
        protected String doInBackground(Void... params) {
            String jid = null;
            try {
                // The one-second sleeps give each status message time to be read before the next
                // step or the dismissal.
                TimeUnit.SECONDS.sleep(1);
                MoContact c = MoContact.restoreWithUid(context, accountId,uid);
                if (c == null) {
                    // Falls back to the server lookup keyed on customid. A null result, or a
                    // contact without a jid, ends with a null jid, so no card screen opens.
                    c = ImController.getInstance(context).fetchUserDetail("customid", uid);
                    if (c == null) {
                        publishProgress("未连接聊天服务器，获取用户信息失败");
                        TimeUnit.SECONDS.sleep(1);
                        return jid;
                    } else if (c.getJid() == null) {
                        publishProgress("该用户未在聊天服务器注册，无法发送贺卡");
                        TimeUnit.SECONDS.sleep(1);
                        return jid;
                    }
                }
                if (MoContact.isFriend(c)) {
                    jid = c.getJid();
                } else {
                    publishProgress("正在添加联系人");
                    // On a successful add, the contact is saved locally as a two-way friend in the
                    // friends group before its jid is returned. A failed add leaves jid null.
                    boolean r = ImController.getInstance(context).addFirend(c.getJid(), "");
                    if (r) {
                        c.setAccountId(accountId);
                        c.setTeamName("friends");
                        c.setSubscription("both");
                        c.setNotifySwitchOn(true);
                        c.save(context);
                        jid = c.getJid();
                    } else {
                        publishProgress("添加联系人失败，无法发送贺卡");
                        TimeUnit.SECONDS.sleep(1);
                    }
                }
            } catch (Exception e) {
                Logging.w("", e);
            }
            return jid;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            BirthdayWisheDialog.this.setMessage(values[0]);
        }

        @Override
        protected void onPostExecute(String jid) {
            // The dialog is dismissed in every outcome; the card screen opens only when a jid was
            // resolved.
            BirthdayWisheDialog.this.dismiss();
            if (jid != null) {
                GreetingCardActivity.actionStart(context, jid);
            }
        }
    }
}
