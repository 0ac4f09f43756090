/*
 * Lets the user name an existing chat, given by an account id and a group JID, and turn it into a
 * group. onCreate reads both ids from the intent and enables the right-hand complete action only
 * while the text box has text. Both that action and the keyboard's done key go through
 * onClickRight, which starts Upgrade2GroupTask. While the screen is started, a ContentObserver on
 * the group's notify URI runs LoadGroupTask on every change, and that task closes the screen once
 * the group is missing or its type is no longer 0.
 */
package com.garnonia.mo.client.im.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.im.provider.entity.MoGroup;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;

/**
 * 升级为群
 */
public class Upgrade2GroupActivity extends BackActivity {

    /**
     * The extra keys written here must match the ones onCreate reads back.
     */
    public static void actionStart(Context context, long accountId, String mucJid) {
        Intent intent = new Intent(context, Upgrade2GroupActivity.class);
        intent.putExtra("_account_id", accountId);
        intent.putExtra("_muc_id", mucJid);
        context.startActivity(intent);
    }

    private EditText editView;
    private long accountId;
    private String groupJid;
    /**
     * Each LoadGroupTask is registered with this tracker so that onDestroy can cancel it;
     * Upgrade2GroupTask is built with no tracker.
     */
    private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
    private ContentObserver observer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightTextVisibility(View.VISIBLE);
        setRightText(R.string.action_complete);
        // The action starts disabled, and afterTextChanged turns it on once the box holds at least
        // one character.
        setRightTextEnabled(false);
        setContentView(R.layout.activity_upgrade_group);
        // If the extra is missing, the account id falls back to 0.
        accountId = getIntent().getLongExtra("_account_id", 0);
        groupJid = getIntent().getStringExtra("_muc_id");
        editView = (EditText) findViewById(R.id.edit);
        editView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    // Typing clears the error that onClickRight shows for an empty name.
                    editView.setError(null);
                    setRightTextEnabled(true);
                } else {
                    setRightTextEnabled(false);
                }
            }
        });
        editView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Returning false afterwards lets the editor still run its own handling of the
                    // action.
                    onClickRight(null);
                }
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new observer is made on each start; the Handler is created on the main thread here, so
        // onChange runs there. Registering with notifyForDescendants set to true also reacts to
        // changes under the group's URI.
        observer = new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange) {
                new LoadGroupTask(tracker, getApplicationContext()).executeParallel();
            }
        };
        getContentResolver().registerContentObserver(MoGroup.getNotifyUri(groupJid), true,
                observer);
        // Calling onChange directly runs one load at once, so the screen closes right away if the
        // group is already upgraded or gone.
        observer.onChange(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This pairs with the registration in onStart; a load that is already running can still
        // finish and call finish.
        getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tracker.cancellAllInterrupt();
    }

    @Override
    public void onClickRight(View view) {
        // The name is trimmed, so an all-space name is rejected here even though afterTextChanged
        // enabled the button for it.
        String name = editView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            editView.setError(getString(R.string.upgrade_to_group_error_empty));
        } else {
            // 提交群名称
            new Upgrade2GroupTask(this, groupJid, name).executeParallel();
        }
    }

    /**
     * Asks the server to upgrade the chat; only if that succeeds does it update the local group
     * and send a change notice.
     */
    private class Upgrade2GroupTask extends MoAsyncTask<Void, Void, Boolean> {

        private Context context;
        private String groupJid;
        private String name;
        private ProgressDialog pd;

        public Upgrade2GroupTask(Context context, String groupJid, String name) {
            super(null);
            this.context = context;
            this.groupJid = groupJid;
            this.name = name;
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, which blocks further taps until onSuccess dismisses
            // it.
            pd = new ProgressDialog(context);
            pd.setMessage("正在升级为群");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            try {
                ImController controller = ImController.getInstance(context);
                // A false result or any exception leaves result false, and the local record is
                // then left untouched.
                result = controller.upgrade2group(groupJid, name);
                if (result) {
                    MoGroup.upgrade2group(context, accountId, groupJid, name);
                    // This notice reaches this screen's observer, so a LoadGroupTask also runs
                    // after a successful upgrade.
                    MoGroup.notifyChange(context, groupJid);
                }
            } catch (Exception e) {
                Logging.w("", e);
            }
            return result;
        }

        @Override
        protected void onSuccess(Boolean result) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (result) {
                Toast.makeText(context, "升级为群成功", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(context, "升级为群失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reloads the group for this account and JID, and closes the screen unless it is still a
     * type-0 group.
     */
    private class LoadGroupTask extends MoAsyncTask<Void, Void, MoGroup> {

        private Context context;

        public LoadGroupTask(Tracker tracker, Context context) {
            super(tracker);
            this.context = context;
        }

        @Override
        protected MoGroup doInBackground(Void... params) {
            return MoGroup.restoreWithJid(context, accountId, groupJid);
        }

        @Override
        protected void onSuccess(MoGroup result) {
            // Skips the work when the screen is already closing, for example after the upgrade
            // task called finish.
            if (isFinishing()) {
                return;
            }

            // Stay open only while the group still exists with type 0
            if (result != null && result.getGroupType() == 0) {
                return;
            }
            finish();
        }
    }
}
