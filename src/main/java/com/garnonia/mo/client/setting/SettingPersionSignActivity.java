/*
 * Lets the user edit a personal signature and save it to the IM server. A caller passes the
 * current signature and the contact in the intent. initView fills the edit box, and a text watcher
 * keeps the save button enabled only while the trimmed text is non-empty, updating a length tip as
 * it goes. Pressing save runs EditUserSignedTask, which sends the text to the server. On success
 * it stores the text locally, sends a roster notification, returns the new text to the caller in
 * the "data" result extra and finishes.
 */
package com.garnonia.mo.client.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;

public class SettingPersionSignActivity extends BackActivity{
	
	private EditText signEdit;
	private TextView restTipView;
	private ProgressDialog pd;
	private MoContact contact;
	
	/**
	 * Starts the editor with no "data" or "contact" extras, so the box starts empty and contact
	 * stays null.
	 */
	public static void actionStart(Activity context){
		Intent intent=new Intent(context,SettingPersionSignActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * The caller gets the saved text back in the "data" extra of the result intent; the contact is
	 * read back in initView with getSerializableExtra.
	 */
	public static void actionStartForResult(Activity context,int requestCode,MoContact contact,CharSequence strText){
		Intent intent=new Intent(context,SettingPersionSignActivity.class);
		intent.putExtra("data", strText);
		intent.putExtra("contact", contact);
		context.startActivityForResult(intent,requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signed);
		initView();
	}

	private void initView() {
		setRightTextVisibility(View.VISIBLE);
		setRightText(getString(R.string.setting_persional_save));
		
		String initialText = getIntent().getStringExtra("data");
		contact = (MoContact) getIntent().getSerializableExtra("contact");
		
		restTipView=(TextView) findViewById(R.id.rest);

		signEdit = (EditText)findViewById(R.id.edit);
		// The watcher is attached before setText on purpose, so the initial text also drives the
		// button state and the tip.
		signEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input counts as empty: "   " trims to length 0, so save stays
				// disabled.
				setRightTextEnabled(s != null && s.toString().trim().length()>0);
				
				setRestTip(s);
			}
		});
		// Setting the text fires afterTextChanged once; the cursor is then moved to the end so
		// typing appends.
		signEdit.setText(initialText);
		signEdit.setSelection(signEdit.length());
		
	}

	private void setRestTip(Editable s) {
		// The tip shows the trimmed length, so "  hi " reports 2, matching what onClickRight will
		// save.
		restTipView.setText(getString(R.string.setting_signature_rest_tip, s.toString().trim().length()));
	}
	
	@Override
	public void onClickRight(View view){
		String signText = signEdit.getText().toString().trim();
		// The task gets a null tracker, so it is not tied to any tracker-based cancellation.
		new EditUserSignedTask(null,this,signText).executeParallel();
	}
	
	private class EditUserSignedTask extends MoAsyncTask<Void, Void, Boolean>{

		private Context context;
		private String signText;

		public EditUserSignedTask(Tracker tracker,Context context,String signText) {
			super(tracker);
			this.context = context;
			this.signText = signText;
		}
		
		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, which blocks further input until onSuccess dismisses
			// it.
			pd = new ProgressDialog(context);
			pd.setMessage(context.getString(R.string.im_signature_updatting));
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result=false;
			try {
				// The local contact row and the roster notification are updated only after the
				// server accepts the text; any exception is logged and the method returns whatever
				// was last assigned to result.
				result = ImController.getInstance(context).updatePersionalSigned(signText);
				if(result){
					MoContact.updateSignature(context, contact.getAccountId(), contact.getJid(), signText);
					ImController.getInstance(context).sendRosterNotify();
				}
			} catch (Exception e) {
				Logging.w("", e);
			}
			return result;
		}

		@Override
		protected void onSuccess(Boolean result) {
			pd.dismiss();
			if(result){
				Toast.makeText(context, R.string.im_signature_update_successful, Toast.LENGTH_LONG).show();
				// The trimmed text goes back to the caller, which reads it under the same "data"
				// key.
				setResult(Activity.RESULT_OK, new Intent().putExtra("data", signText));
				finish();
			}else{
				Toast.makeText(context, R.string.im_signature_update_failed, Toast.LENGTH_LONG).show();
			}
		}

	}
}
