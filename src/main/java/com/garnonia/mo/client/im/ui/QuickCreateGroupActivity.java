/*
 * Creates a group named by the user and invites a list of contacts to it. The starter passes the
 * contacts' JIDs as a serializable extra. The complete button is enabled only while the trimmed
 * name is non-empty. Pressing complete, or the keyboard's done action, runs CreateGroupTask in
 * parallel; it shows a progress dialog, creates the group under the default account and invites
 * each JID. A non-null group closes the screen with a success toast; a null one leaves it open
 * with a failure toast.
 */
package com.garnonia.mo.client.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.im.CommonProgressDialog;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.im.provider.entity.MoAccount;
import com.garnonia.mo.client.im.provider.entity.MoGroup;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.UiUtilities;

import java.util.ArrayList;
import java.util.Arrays;

public class QuickCreateGroupActivity extends BackActivity {

	private EditText groupNameView;
    private ArrayList<String> jids;

    public static void actionStart(Context context,ArrayList<String> jids){
        Intent intent = new Intent(context,QuickCreateGroupActivity.class);
        intent.putExtra("_jid", jids);
        context.startActivity(intent);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightText(R.string.action_complete);
		setRightTextEnabled(false);
        setRightTextVisibility(View.VISIBLE);
		 // The _jid extra is required, because the logging line below calls methods on the list; a
		 // missing extra fails here in onCreate.
		 jids = (ArrayList<String>) getIntent().getSerializableExtra("_jid");
		Logging.i("jids:"+Arrays.toString(jids.toArray(new String[jids.size()])));
		setContentView(R.layout.quick_create_group);
		groupNameView = (EditText) findViewById(R.id.edit);

		groupNameView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				//auto set button status
				if(s!= null && s.toString().trim().length()>0){
					setRightTextEnabled(true);
				}else{
					setRightTextEnabled(false);
				}
			}
		});
		groupNameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done submits the same way as the complete button; returning false leaves the
				// default editor handling in place.
				if (actionId == EditorInfo.IME_ACTION_DONE)
					onClickRight(groupNameView);
				return false;
			}
		});
		TextView tipView = (TextView) findViewById(R.id.tip);
		SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.create_group_tip));
		ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.backgroud_common));
		// The span's fixed offsets require the tip string to be at least 12 characters long, or
		// setSpan throws.
		sb.setSpan(fcs, 7, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tipView.setText(sb);
	}

	@Override
    public void onClickRight(View view) {
        // The name is trimmed here too, matching the check that enables the button.
        CreateGroupTask task = new CreateGroupTask(this, groupNameView.getText().toString().trim());
        AsyncTaskCompat.executeParallel(task);
	}

	private class CreateGroupTask extends AsyncTask<Void, Void, MoGroup> {

		private Context context;
		private String groupName;
		private CommonProgressDialog pd;

		public CreateGroupTask(Context context, String groupName) {
			super();
			this.context = context;
			this.groupName = groupName;
		}

		protected void onPreExecute() {
			pd = new CommonProgressDialog(context);
			pd.setMessage(R.string.create_group);
			pd.show();
		};

		protected MoGroup doInBackground(Void... params) {
			MoGroup group = null;
			try {
				MoAccount self = MoAccount.restoreDefault(context);
				ImController ic = ImController.getInstance(context);
				// The group is assigned before the invitations, so an exception while inviting is
				// logged and the created group is still returned. An exception during creation
				// returns null.
				group = ic.createGroup(self.getId(), self.getJid(), groupName, self.getNickName(),false,null);
                if(group != null){
                    for(String jid:jids){
                        ic.invitePeopleToGroup(group.getMucId(), jid);
                    }
                }
			} catch (Exception e) {
				Logging.w("", e);
			}
			return group;
		};

		@Override
		protected void onPostExecute(MoGroup result) {
			if (isFinishing()) {
				return;
			}
			UiUtilities.dismissDialog(pd);
			// Only a null group counts as failure, and the screen stays open so the user can
			// retry.
			if (result != null) {
				Toast.makeText(context, R.string.create_group_successful, Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(context, R.string.create_group_failed, Toast.LENGTH_LONG).show();
			}
		}
	}
}
