/*
 * Shows the settings screen for one chat with a contact and applies the changes made on it. A
 * loader reads the account, the contact and the chat session off the main thread, and reloads when
 * that contact's notify URI reports a change. Its result is bound to the views and kept in uiData,
 * which the pin switch, the add-contact row and the head-image click read later. Clearing history,
 * downloading roamed messages and toggling notifications each start their own background work.
 * Those tasks report back through toasts and progress dialogs.
 */
package com.garnonia.mo.client.im.ui;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.fragment.BaseProgressFragment;
import com.garnonia.mo.client.im.CommonProgressDialog;
import com.garnonia.mo.client.im.DownloadRoamMessageTask;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.im.NotifySwitchContactTask;
import com.garnonia.mo.client.im.TaskCallback;
import com.garnonia.mo.client.im.provider.entity.MoAccount;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.im.provider.entity.MoMessage;
import com.garnonia.mo.client.im.provider.entity.MoSession;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.LoadCacheImageView;
import com.garnonia.mo.client.view.PupDialog;
import com.garnonia.mo.im.common.entity.RoamMessageRequest;

import java.util.ArrayList;

public class ChatSetFragment extends BaseProgressFragment {

	/**
	 * Read from the fragment arguments in onCreate; together with jid it selects the chat that
	 * every action on this screen targets.
	 */
	private long accountId;

	private String jid;

	private View clearRecordView;
	private View root;
	private View downloadRecordView;

	private Switch sessionTopedView;

	private Switch sessionNotifyView;

	/**
	 * Persists the pinned flag on the loaded session; it does nothing until the first load has
	 * filled uiData, so a toggle made before that is not saved.
	 */
	private CompoundButton.OnCheckedChangeListener topedCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (uiData!=null&&uiData.session!=null) {
				MoSession session = uiData.session;
				session.setTopped(isChecked);
				session.save(activity);
			}
		};
	};

	/**
	 * Snapshot built by ContactLoader on a background thread and handed to onLoadFinished; a null
	 * snapshot means the account or contact could not be found.
	 */
	private static class UiData {
		String myJid;
		MoSession session;
		String toName;
		String toImageUrl;
		boolean notifyEnabled;
		MoContact toContact;
	}

	private LoadCacheImageView userHeadImageView;

	private TextView userNameView;

	private UiData uiData;

	private View addContactView;

	/**
	 * True until the first non-null load result arrives, so only that first delivery passes true
	 * to setContentShown.
	 */
	private boolean firstLoad = true;

	public static Fragment newInstance(long accountId, String jid) {
		Fragment fragment = new ChatSetFragment();
		Bundle args = new Bundle();
		args.putLong("arg_account_id", accountId);
		args.putString("arg_user_jid", jid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			accountId = getArguments().getLong("arg_account_id");
			jid = getArguments().getString("arg_user_jid");
		}
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_chat_set, container, false);
		clearRecordView = root.findViewById(R.id.clear_record);
		clearRecordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the item at position 0 clears the history; any other position just closes
				// the popup.
				PupDialog pup = new PupDialog(activity);
				pup.setPup(2,new PupDialog.PupEvent() {
					@Override
					public void onEventItemClick(PupDialog pupid, View item, int position) {
						if (position==0) {
							// The delete runs off the main thread, and the toast is requested from
							// that same background runnable through ImController.
							MoAsyncTask.runAsyncParallel(new Runnable() {
								@Override
								public void run() {
									MoMessage.deleteAll(activity, accountId, jid);
									ImController.getInstance(activity).showToast(R.string.im_clear_record, Toast.LENGTH_SHORT);
								}
							});
						}
					}
				});
				pup.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		downloadRecordView = root.findViewById(R.id.download_roam_record);
		downloadRecordView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImController c = ImController.getInstance(activity);
				final DownloadRoamMessageTask task;
				// The controller builds the roam request for this account and contact, and the
				// task then executes it.
				final RoamMessageRequest request = c
						.downloadRoamChatMessage(accountId, jid);
				task = new DownloadRoamMessageTask(activity, request);
				task.setCallback(new DownloadRoamMessageTask.RoamMessageTaskCallback() {
					// Created in onPreExecute and read in onSuccess, so it stays null if onSuccess
					// arrives without onPreExecute having run.
					CommonProgressDialog pd;

					@Override
					public void onSuccess(boolean result) {
						// Dismisses only while the fragment is still attached and the dialog is
						// showing.
						if (getActivity() != null && pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						int i;
						if (result)
							i = R.string.im_download_roam_message_successful;
						else
							i = R.string.im_download_roam_message_failed;
						Toast.makeText(activity, i, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onPreExecute() {
						pd = new CommonProgressDialog(activity);
						pd.setCancelable(true);
						pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling the dialog cancels the task and allows its thread to
								// be interrupted; the callback then reports it through onCancelled
								// instead of onSuccess.
								task.cancel(true);
							}
						});
						pd.setMessage(activity
								.getString(R.string.im_downloading_roam_message));
						pd.show();
					}

					@Override
					public void onCancelled() {
						Toast.makeText(activity,
								R.string.im_download_roam_message_canceled,
								Toast.LENGTH_SHORT).show();
					}
				});
				// Uses the shared thread pool, so this download does not queue behind other
				// AsyncTasks on the default serial executor.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		sessionTopedView = (Switch) root.findViewById(R.id.session_toped);
		sessionNotifyView = (Switch) root.findViewById(R.id.session_nofity);
		userHeadImageView = (LoadCacheImageView) root
				.findViewById(R.id.user_head_image);
		userNameView = (TextView) root.findViewById(R.id.user_name);
		addContactView=root.findViewById(R.id.chat_set_add_contact);
		addContactView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<MoContact> lists=new ArrayList<>();
				// Passes the loaded contact as the only starting member of the new talk; this
				// reads uiData, which is set by onLoadFinished.
				lists.add(uiData.toContact);
				CreateTalkActivity.actionStart(activity, lists, accountId, uiData.myJid);
			}
		});
		root.findViewById(R.id.user_head_image_container).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MoContactDetailActivity.actionStart(activity, accountId, uiData.toContact.getJid(), null, true);
					}
				});
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader id 1 keeps one ContactLoader per fragment; initLoader reuses an existing loader
		// and its last result after a configuration change.
		getLoaderManager().initLoader(1, null, new ContactLoaderCallback());
	}

	/**
	 * Static, so it holds no reference to the fragment; it gets everything it needs through its
	 * constructor.
	 */
	private static class ContactLoader extends AsyncTaskLoader<UiData> {

		private String toJid;

		private ForceLoadContentObserver observer = new ForceLoadContentObserver();

		private long accountId;

		public ContactLoader(Context context, long accountId, String toJid) {
			super(context);
			this.accountId = accountId;
			this.toJid = toJid;
		}

		@Override
		protected void onStartLoading() {
			// The observer is registered again on every start, and loading is forced so that
			// returning to the screen always re-reads the data. Any change under this contact's
			// notify URI then triggers a new load.
			getContext().getContentResolver().registerContentObserver(MoContact.getNotifyUri(toJid), true, observer);
			forceLoad();
		}

		@Override
		protected void onStopLoading() {
			// Unregistering on stop means no reloads happen while the screen is stopped;
			// onStartLoading reloads when it starts again.
			getContext().getContentResolver().unregisterContentObserver(observer);
		}

		@Override
		public UiData loadInBackground() {
			Context context = getContext();
			UiData data = new UiData();
			MoAccount account = MoAccount.restoreWithId(context, accountId);
			// A missing account or one without a jid yields null, and onLoadFinished then closes
			// the activity.
			if (account == null || account.getJid() == null) {
				data = null;
			} else {
				data.myJid = account.getJid();
				// Only a friend contact is accepted; if none is found, the result is null as well.
				MoContact contact = MoContact.restoreFriendWithJid(context,
						accountId, toJid);
				if (contact == null) {
					data = null;
				} else {
					data.toContact=contact;
					data.toName = contact.getDisplayName();
					data.toImageUrl = contact.getImageUrl();
					data.notifyEnabled = contact.isNotifySwitchOn();
					MoSession session = MoSession.restoreWithJid(context,
							accountId, toJid);
					// If no session exists yet, one is created and saved with the current time as
					// its last update. This gives the pin switch a stored session to update.
					if (session == null) {
						session = new MoSession();
						session.setAccountId(accountId);
						session.setJid(toJid);
						session.setLastUpdate(System.currentTimeMillis());
						session.save(context);
					}
					data.session = session;
				}
			}
			return data;
		}

	}

	private class ContactLoaderCallback implements
			LoaderManager.LoaderCallbacks<UiData> {

		@Override
		public Loader<UiData> onCreateLoader(int id, Bundle args) {
			return new ContactLoader(getActivity(), accountId, jid);
		}

		@Override
		public void onLoadFinished(Loader<UiData> loader, UiData data) {
			if (getActivity() != null) {
				if (data == null) {
					Toast.makeText(activity,R.string.im_chat_set_error_load,Toast.LENGTH_LONG).show();
					// The whole screen closes when the data cannot be loaded, after a long toast
					// explains why.
					getActivity().finish();
				} else {
					setContentShown(true, firstLoad);
					firstLoad = false;
					// Each listener is detached while its switch is set from the loaded data and
					// reattached afterwards. Otherwise the programmatic setChecked would save the
					// session again or start a notification task on every reload.
					sessionTopedView.setOnCheckedChangeListener(null);
					sessionTopedView.setChecked(data.session.isTopped());
					sessionTopedView.setOnCheckedChangeListener(topedCheckedChangeListener);
					sessionNotifyView.setOnCheckedChangeListener(null);
					sessionNotifyView.setChecked(data.notifyEnabled);
					sessionNotifyView.setOnCheckedChangeListener(notifyCheckedChangeListener);
					userNameView.setText(data.toName);
					userHeadImageView.loadImage(data.toImageUrl,R.drawable.ic_contact_head_default);
					// Assigned only after the views are bound; the click listeners and the pin
					// listener rely on this field.
					uiData=data;
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<UiData> loader) {
		}
	}
	
	private CompoundButton.OnCheckedChangeListener notifyCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Each toggle starts its own task for this account and jid, using the switch's new
			// state.
			NotifySwitchContactTask task = new NotifySwitchContactTask(activity, accountId, jid, isChecked);
			task.setCallback(notifyTaskCallback);
			task.executeParallel();
		}
	};
	
	private TaskCallback notifyTaskCallback=new TaskCallback() {
		
		private CommonProgressDialog pd;
		
		@Override
		public void onSuccess(boolean result) {
			if (getActivity()!=null) {
				UiUtilities.dismissDialog(pd);
				// Runs after both success and failure, once the progress dialog has been
				// dismissed.
				MoContact.notifyChange(activity, jid);
				if(result){
					Toast.makeText(activity, "设置成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(activity, "设置失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		public void onPreExecute() {
			// A new dialog is created for each task run; onSuccess dismisses it through
			// UiUtilities.
			pd = new CommonProgressDialog(activity);
			pd.setMessage("正在设置，请稍候");
			pd.show();
		}
	};

}
