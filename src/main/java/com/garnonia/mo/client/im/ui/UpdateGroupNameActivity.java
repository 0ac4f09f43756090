/*
 * Edits a group's name and returns the new name to the calling fragment. The starting name comes
 * from the intent. A text watcher shows the clear button only while the field has text. The
 * "complete" action or the keyboard's Done key validates the input. A changed, non-blank name is
 * sent to the server by a background task under a non-cancelable progress dialog. Only after the
 * server confirms is the local group record updated and RESULT_OK returned with the new name.
 */
package com.garnonia.mo.client.im.ui;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.garnonia.mo.client.util.UiUtilities;

public class UpdateGroupNameActivity extends BackActivity {

    private EditText editView;
    private View deleteView;

    private long accountId;
    private String groupJid;
    private String groupName;
    
    public static void actionStart(Fragment fragment, int requestCode, long accountId, String groupJid, String groupName) {
        Intent intent = new Intent(fragment.getActivity(), UpdateGroupNameActivity.class);
        intent.putExtra("arg_account_id", accountId);
        intent.putExtra("arg_user_jid", groupJid);
        intent.putExtra("arg_group_name", groupName);
        fragment.startActivityForResult(intent, requestCode);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setRightText(R.string.action_complete);
        setRightTextVisibility(View.VISIBLE);
        
        // The extras are read under the same keys that actionStart writes. The account id falls
        // back to 0 when absent.
        accountId = getIntent().getLongExtra("arg_account_id", 0);
        groupJid = getIntent().getStringExtra("arg_user_jid");
        groupName = getIntent().getStringExtra("arg_group_name");
        
        setContentView(R.layout.activity_update_group_name);
        editView = (EditText) findViewById(R.id.edit);
        editView.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    UiUtilities.setVisibilitySafe(deleteView, View.VISIBLE);
                    // Typing clears any error left by an earlier empty submit.
                    editView.setError(null);
                } else {
                    UiUtilities.setVisibilitySafe(deleteView, View.GONE);
                }
            }
        });
        
        editView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClickRight(null);
                }
                // Returning false lets the default Done handling continue after the save attempt.
                return false;
            }
        });
        
        // The delete view is looked up before setText below, because setText triggers the watcher,
        // which changes this view's visibility.
        deleteView = findViewById(R.id.delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                editView.setText(null);
            }
        });
        
        editView.setText(groupName);
        // Places the cursor at the end of the prefilled name.
        editView.setSelection(editView.getText().length());
    }
    
    @Override
    public void onClickRight(View view) {
        // The name is trimmed, so a name that is only spaces counts as empty, and surrounding
        // spaces alone don't count as a change.
        String name = editView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            editView.setError("请输入群名称");
        } else if (name.equals(groupName)) {
            // An unchanged name finishes without setting a result.
            finish();
        } else {
            new UpdateGroupNameTask(this, groupJid, name).executeParallel(new Void[0]);
        }
    }
    
    private class UpdateGroupNameTask extends MoAsyncTask<Void, Void, Boolean> {
        
        private Context context;
        private ProgressDialog pd;
        
        private String groupJid;
        private String name;
        
        public UpdateGroupNameTask(Context context, String groupJid, String name) {
            super(null);
            this.context = context;
            this.groupJid = groupJid;
            this.name = name;
        }
        
        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user waits for the request to finish.
            pd = new ProgressDialog(context);
            pd.setMessage("正在修改群名称");
            pd.setCancelable(false);
            pd.show();
        }
        
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            try {
                ImController controller = ImController.getInstance(context);
                result = controller.updateGroupName(groupJid, name);
                // The local group name is updated only after the server reports success, so the
                // local record never shows a name the server rejected.
                if (result) {
                    MoGroup.updateName(context, accountId, groupJid, name);
                }
            } catch (Exception e) {
                // Any exception leaves the result false, which shows the failure toast.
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
                Toast.makeText(context, "修改群名称成功", Toast.LENGTH_LONG).show();
                Intent data = new Intent();
                // The new name goes back under the same key used to pass the old name in.
                data.putExtra("arg_group_name", name);
                setResult(RESULT_OK, data);
                UpdateGroupNameActivity.this.finish();
            } else {
                Toast.makeText(context, "修改群名称失败", Toast.LENGTH_LONG).show();
            }
        }
        
    }

}
