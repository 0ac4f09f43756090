/*
 * Settings screen for one group chat: it loads the group record, the caller's session and the
 * member list through two background tasks, then fills switches, names, icons and a two-row member
 * grid. A ContentObserver on the group's notify uri reruns both load tasks, so every change that
 * signals MoGroup.notifyChange redraws the screen. User actions start tasks that change the group
 * on the server and locally: notify, topping and password switches, rename, icon upload via pick,
 * crop, upload and update, add and kick members, clearing or downloading history, and quitting.
 * Uploads report back through a Handler that shares one progress dialog with the later icon-update
 * task.
 */
package com.garnonia.mo.client.im.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.fragment.BaseProgressFragment;
import com.garnonia.mo.client.im.BackgroundHandler;
import com.garnonia.mo.client.im.CommonProgressDialog;
import com.garnonia.mo.client.im.DownloadGroupRoamMessageTask;
import com.garnonia.mo.client.im.DownloadRoamMessageTask;
import com.garnonia.mo.client.im.GroupSetPasswordTask;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.im.NotifySwitchGroupTask;
import com.garnonia.mo.client.im.QuitGroupTask;
import com.garnonia.mo.client.im.QuitGroupTaskCallback;
import com.garnonia.mo.client.im.TaskCallback;
import com.garnonia.mo.client.im.provider.entity.MoAccount;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.im.provider.entity.MoGroup;
import com.garnonia.mo.client.im.provider.entity.MoGroupMemeber;
import com.garnonia.mo.client.im.provider.entity.MoMessage;
import com.garnonia.mo.client.im.provider.entity.MoSession;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.qr.GroupQrCodeActivity;
import com.garnonia.mo.client.util.FileUtils;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoAsyncTask.Tracker;
import com.garnonia.mo.client.util.MoImageFetcher;
import com.garnonia.mo.client.util.PhotoHelper;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.HorizontalGridView;
import com.garnonia.mo.client.view.LoadCacheImageView;
import com.garnonia.mo.client.view.PupDialog;
import com.garnonia.mo.client.view.PupDialog.PupEvent;
import com.garnonia.mo.im.common.entity.RoamMessageRequest;
import com.garnonia.mo.im.common.entity.UploadToken;
import com.garnonia.mo.im.common.http.Action;
import com.garnonia.mo.im.common.http.Event;
import com.garnonia.mo.im.common.http.HttpManagerFactory;
import com.garnonia.mo.im.common.http.HttpRequest;
import com.garnonia.mo.im.common.http.RequestCallback;
import com.garnonia.mo.im.common.http.upload.AlbumUploadRequest;
import com.garnonia.mo.im.common.http.upload.FileUploadRequest;
import com.garnonia.mo.im.common.http.upload.FinishResult;
import com.garnonia.mo.im.common.util.JidManipulator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Owns the shared state the tasks read: accountId and groupJid come from arguments or saved state,
 * uiData and uiMemebers from the load tasks, and kickMembers collects members removed while the
 * grid is in delete mode.
 */
public class ChatSetGroupFragment extends BaseProgressFragment {

	/**
	 * Bundle keys for the camera and crop file paths, which must survive recreation of the
	 * fragment while the camera or crop screen is in front.
	 */
	private static final String BUNDLE_OUTPUT_PATH = "bundle_output_path";
	private static final String BUNDLE_OUTPUT_CROP_PATH = "bundle_output_crop_path";
	/**
	 * Request codes that onActivityResult dispatches on; gallery and camera results both lead to
	 * REQUEST_CODE_CROP, and the crop result starts the upload.
	 */
	protected static final int REQUEST_CODE_UPDATE_NAME = 1;
    protected static final int REQUEST_CODE_GALLERY = 2;
    protected static final int REQUEST_CODE_CAMARE = 3;
    protected static final int REQUEST_CODE_CROP = 4;
    protected static final int REQUEST_CODE_ADD = 5;
	
	/**
	 * Message codes for MyHandler; upload callbacks post these so dialog and toast work runs on
	 * the handler's thread.
	 */
	private static final int MSG_UPLOAD_FAILED = 0;
	private static final int MSG_UPDATE_GROUP_ICON = 1;
	private static final int MSG_UPDATE_PROGRESS = 2;
	
	/**
	 * Registers the MoAsyncTask instances started here so onDestroy can cancel them together.
	 */
	private Tracker tracker;
	
	private long accountId;
	private String groupJid;
	private ContentObserver observer;
	private LoadCacheImageView imageView;
	private TextView nameView;
	private UiData uiData;
	private TextView usernameView;
	private Switch sessionTopedView;
	private View root;
	private LoadCacheImageView groupImageView;
	private TextView groupNameView;
	private ImageView encryptView;
	/**
	 * Full-size camera capture path; deleted once the crop result arrives.
	 */
	protected String outputPath;
	/**
	 * Destination file of the crop; this is the file that gets uploaded as the group icon.
	 */
	private String outputCropPath;
	private TextView membersCountView;
	private View clearRecordView;
	private View downloadRecordView;
	
	private HorizontalGridView gallery;
	private Switch sessionNofityView;
	
	private Switch groupPasswordView;
	
	private TextView groupPasswordTextView;
	
	private TextView quitGroupView;
	/**
	 * Set by LoadGroupTask when the group type is 0; setRoomPasswordState reads it to hide the
	 * password switch.
	 */
	private boolean isTempGroup;
    
	/**
	 * Writes the topped flag straight to the loaded session; before LoadGroupTask finishes there
	 * is no session and the change is ignored.
	 */
	private OnCheckedChangeListener toppedCheckedChangeListener = new OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(uiData != null && uiData.session != null){
				MoSession session = uiData.session;
				session.setTopped(isChecked);
				session.save(activity);
			}
		}
	};
	/**
	 * Handles the icon-source popup: position 0 opens the gallery, position 1 opens the camera and
	 * keeps the returned file path in outputPath for the later crop.
	 */
	protected PupEvent pupEvent = new PupEvent() {
		public void onEventItemClick(PupDialog pupid, View item, int position) {
			switch (position) {
			case 0:
				PhotoHelper.startPickImage(ChatSetGroupFragment.this, REQUEST_CODE_GALLERY);
				break;
			case 1:
				outputPath = PhotoHelper.startCaptureImage(ChatSetGroupFragment.this,accountId, REQUEST_CODE_CAMARE);
				break;
			}
		}
	};
	/**
	 * Members tapped for removal in delete mode, keyed by jid so tapping the same member twice
	 * keeps one entry; onClickRight hands the values to KickMemberTask.
	 */
	private Map<String, MoGroupMemeber> kickMembers = new HashMap<String, MoGroupMemeber>();
	
	/**
	 * Each user toggle of the notify switch sends the new state to the server in a parallel task;
	 * LoadGroupTask detaches this listener while it sets the switch, so loading does not start a
	 * task.
	 */
	private OnCheckedChangeListener nofityCheckedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			NotifySwitchGroupTask task = new NotifySwitchGroupTask(activity,accountId, groupJid, isChecked);
			task.setCallback(nofityTaskCallback);
			task.executeParallel();
		}
		
	};
	
	/**
	 * Shows a blocking dialog while the notify task runs; on completion, if still attached,
	 * dismisses it, signals a group change so the screen reloads and reports success or failure in
	 * a toast.
	 */
	private TaskCallback nofityTaskCallback = new TaskCallback() {
		CommonProgressDialog pd;
		@Override
		public void onSuccess(boolean result) {
		    if (ChatSetGroupFragment.this.getActivity() == null) {
                return;
            }
            UiUtilities.dismissDialog(pd);
			MoGroup.notifyChange(activity, groupJid);
			if(result){
				Toast.makeText(activity, "设置成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(activity, "设置失败", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onPreExecute() {
		    pd = new CommonProgressDialog(activity);
			pd.setMessage("正在设置，请稍候");
			pd.show();
		}
	};
	
	/**
	 * Turning the switch on opens the screen to enter a new password; turning it off clears the
	 * password through clearRoomPassword.
	 */
	private OnCheckedChangeListener passwordCheckedChangeListener = new OnCheckedChangeListener(){
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				PasswordNewInputActivity.actionStart(activity, groupJid);
			}else{
				clearRoomPassword();
			}
		}
	};
	
	/**
	 * Same dialog-then-toast pattern as the notify callback, used when clearing the room password;
	 * nothing happens after the fragment is detached.
	 */
	private TaskCallback clearPasswordTaskCallback = new TaskCallback() {
		CommonProgressDialog pd;

		@Override
		public void onSuccess(boolean result) {
		    if (ChatSetGroupFragment.this.getActivity() == null) {
                return;
            }
            UiUtilities.dismissDialog(pd);
			if(result){
				Toast.makeText(activity, R.string.group_pw_clear_successful,Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(activity, R.string.group_pw_clear_failed,Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onPreExecute() {
			pd = new CommonProgressDialog(activity);
			pd.setMessage(getString(R.string.group_pw_clear_doing));
			pd.show();
		}
	};
	/**
	 * Created in a field initializer, so it posts to the looper of the thread that builds the
	 * fragment.
	 */
	private Handler handler = new MyHandler();
	/**
	 * True until the first successful group load; passed to setContentShown so only that first
	 * reveal differs.
	 */
	public boolean firstLoad = true;
	
	/**
	 * Upload progress dialog shared by UploadPhotoTask, MyHandler and UpdateGroupHeadIconTask; it
	 * is shown at upload start and dismissed on failure or after the icon update.
	 */
	private ProgressDialog pd;
	
	public UiMemebers uiMemebers;
	private GroupMemberAdapter adapter;
	
	/**
	 * Stores the account and group jid under the same keys that onSaveInstanceState writes, so
	 * onCreate and restoreInstanceState read one set of names.
	 */
	public static Fragment newInstance(long accountId, String jid) {
		Fragment fragment = new ChatSetGroupFragment();
		Bundle b = new Bundle();
		b.putLong("arg_account_id", accountId);
		b.putString("arg_user_jid", jid);
		fragment.setArguments(b);
		return fragment;
	}
	
	/**
	 * Sending a null password to GroupSetPasswordTask is how the room password is removed.
	 */
	private void clearRoomPassword(){
		GroupSetPasswordTask task = new GroupSetPasswordTask(activity, accountId,groupJid, null);
		task.setCallback(clearPasswordTaskCallback);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Saved state wins over arguments, because it also carries the camera and crop paths of a pick
	 * in progress.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = new MoAsyncTask.Tracker();
		
		if (savedInstanceState != null) {
			restoreInstanceState(savedInstanceState);
		} else {
			Bundle b = getArguments();
			if (b != null) {
		        accountId = b.getLong("arg_account_id");
		        groupJid = b.getString("arg_user_jid");
		    }
		}
	}
	
	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_chat_group_set, container, false);
		
		imageView = (LoadCacheImageView) root.findViewById(R.id.image);
		encryptView = (ImageView) root.findViewById(R.id.encrypt);
		nameView = (TextView) root.findViewById(R.id.name);
		usernameView = (TextView) root.findViewById(R.id.username);
		membersCountView = (TextView) root.findViewById(R.id.members_count);
		clearRecordView = root.findViewById(R.id.clear_record);
		clearRecordView.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				PupDialog pup = new PupDialog(activity);
				// Only popup position 0 confirms: it deletes all messages of this group off the
				// main thread and then shows a toast through ImController.
				pup.setPup(2, new PupEvent(){
					public void onEventItemClick(PupDialog pupid, View item, int position) {
						switch (position) {
						case 0:
							MoAsyncTask.runAsyncParallel(new Runnable(){
								public void run() {
									MoMessage.deleteAll(activity,accountId, groupJid);
									ImController.getInstance(activity).showToast(R.string.im_clear_record, Toast.LENGTH_SHORT);
								}
							});
							break;
						}
					}
				});
				pup.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		downloadRecordView = root.findViewById(R.id.download_roam_record);
		downloadRecordView.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				ImController c = ImController.getInstance(activity);
				// ImController builds the roam-history request; the task downloads it with a
				// cancellable dialog whose cancel also cancels the task.
				RoamMessageRequest request = c.downloadRoamGroupChatMessage(accountId, groupJid);
				DownloadGroupRoamMessageTask task = new DownloadGroupRoamMessageTask(activity, request);
				
				task.setCallback( new DownloadRoamMessageTask.RoamMessageTaskCallback(){
				private CommonProgressDialog pd;

					@Override
					public void onCancelled() {
						Toast.makeText(activity,R.string.im_download_roam_message_canceled,Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(boolean result) {
                        // The dialog is dismissed only while the fragment is attached and the
                        // dialog is showing; the toast is shown either way.
                        if (ChatSetGroupFragment.this.getActivity() != null && pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        final int i;
                        if(result){
                            i = R.string.im_download_roam_message_successful;
                        }else{
                            i = R.string.im_download_roam_message_failed;
                        }
                        Toast.makeText(activity,i,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPreExecute() {
                        pd = new CommonProgressDialog(activity);
                        pd.setCancelable(true);
                        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                task.cancel(true);
                            }
                        });
                        pd.setMessage(activity.getString(R.string.im_downloading_roam_message));
                        pd.show();
                    }
                });
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}});
		sessionTopedView = (Switch) root.findViewById(R.id.session_toped);
		sessionNofityView = (Switch) root.findViewById(R.id.session_nofity);
		groupPasswordView = (Switch) root.findViewById(R.id.group_password_switch);
		groupPasswordTextView = (TextView) root.findViewById(R.id.group_password_text);
		root.findViewById(R.id.group_password_modify_container).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				PasswordNewInputActivity.actionStart(activity, groupJid);
			}});
		quitGroupView  = (TextView) root.findViewById(R.id.quit_group_tv);
		groupImageView = (LoadCacheImageView) root.findViewById(R.id.group_image);
		groupNameView = (TextView) root.findViewById(R.id.group_name);
		
		root.findViewById(R.id.qr_code_container).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				GroupQrCodeActivity.actionStart(getActivity(), groupJid);
			}
		});
		root.findViewById(R.id.update_group_name).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current name so the rename screen can prefill it; the result comes
				// back under REQUEST_CODE_UPDATE_NAME.
				UpdateGroupNameActivity.actionStart(ChatSetGroupFragment.this, REQUEST_CODE_UPDATE_NAME, accountId, groupJid,uiData.groupName);
			}
		});
		
		root.findViewById(R.id.update_group_image).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    PupDialog pup = new PupDialog(activity);
                pup.setPup(1, pupEvent);
                pup.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		root.findViewById(R.id.quit_group_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                PupDialog pup = new PupDialog(activity);
                // Position 0 of the confirm popup starts QuitGroupTask; any other position does
                // nothing.
                pup.setPup(4, new PupEvent(){
                    public void onEventItemClick(PupDialog pupid, View item, int position) {
                        switch (position) {
                        case 0:
                            new QuitGroupTask(null, activity, accountId, groupJid,new QuitGroupTaskCallback(activity)).executeParallel();
                            break;
                        }
                    }
                });
                pup.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		root.findViewById(R.id.chat_set_add_contact).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Turns the members currently shown in the grid into MoContact entries for this
			    // account and passes them to the picker; the picked list returns under
			    // REQUEST_CODE_ADD.
			    final ArrayList<MoContact> lists = new ArrayList<MoContact>();
			    if (adapter.members != null) {
			        for (MoGroupMemeber m : adapter.members) {
			            final MoContact c = new MoContact();
			            c.setAccountId(accountId);
			            c.setJid(m.getJid());
			            c.setNickName(m.getNickName());
			            lists.add(c);
			        }
			    }
				SelectContact2GroupActivity.actionStartForResult(ChatSetGroupFragment.this,REQUEST_CODE_ADD, lists, accountId);
			}
		});
		
		root.findViewById(R.id.chat_set_del_contact).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    // A tap while already in delete mode does nothing; otherwise delete mode starts
			    // with an empty kickMembers so earlier taps are not resent.
			    if (adapter.isDeleteMode()) {
                } else {
                    kickMembers.clear();
                    // 删除模式，禁用其他功能按钮
                    UiUtilities.setEnabledSafe(root, R.id.chat_set_add_contact, false);
                    UiUtilities.setEnabledSafe(root, R.id.chat_set_add_contact_tv, false);
                    UiUtilities.setEnabledSafe(root, R.id.chat_set_del_contact, false);
                    UiUtilities.setEnabledSafe(root, R.id.chat_set_del_contact_tv, false);
                    adapter.chang2DeleteMode();
                    // Assumes the host is a BackActivity; its right-hand text shows the complete
                    // action while delete mode lasts.
                    BackActivity activity = (BackActivity) getActivity();
                    activity.setRightTextVisibility(View.VISIBLE);
                    activity.setRightText(R.string.action_complete);
                }
			}
		});
		
		root.findViewById(R.id.upgrade_to_group).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                Upgrade2GroupActivity.actionStart(activity, accountId, groupJid);
            }});
		
		gallery = (HorizontalGridView)root.findViewById(R.id.group_members);
		adapter = new GroupMemberAdapter(activity);
		gallery.setAdapter(adapter);
		return root;
	}
	
	
	/**
	 * Leaves delete mode, then sends any collected kicks. For a type 0 group the name is rebuilt
	 * from the members still in the adapter, which no longer hold the kicked ones; if that name
	 * equals the current one it is set to null so KickMemberTask skips the rename. Example:
	 * members A, B, C with C kicked give a name built from A and B.
	 */
	public void onClickRight() {
	    change2normalMode();
	    if (kickMembers.isEmpty()) {
        } else {
            String newGroupName = null;
            ArrayList<MoGroupMemeber> kicks = new ArrayList<MoGroupMemeber>(kickMembers.values());
            if (uiData.groupType == 0) {
                ArrayList<MoGroupMemeber> cs = new ArrayList<MoGroupMemeber>(adapter.members);
                newGroupName = CreateTalkActivity.createTalkName(activity, cs);
                if (newGroupName.equals(uiData.groupName)) {
                    newGroupName = null;
                }
            }
            new KickMemberTask(activity,kicks, newGroupName).executeOnExecutor(BackgroundHandler.getExecutor());
        }
    }
	
	/**
	 * Returns true only when it consumed the back press by leaving delete mode; taps in delete
	 * mode removed members from the adapter's list in place, so it reloads through the observer to
	 * bring them back.
	 */
	public boolean onBackPressed() {
	    boolean result = false;
	    if (adapter.isDeleteMode()) {
	        change2normalMode();
	        result = true;
	        observer.onChange(true);
	    }
	    return result;
	}
	
    /**
     * Reverses what the delete button set up: hides the right text, redraws the grid without
     * delete marks and enables the add and delete buttons again.
     */
    private void change2normalMode() {
        BackActivity activity = (BackActivity) getActivity();
	    activity.setRightTextVisibility(View.GONE);
	    adapter.change2NormalMode();
	    // 恢复禁用的控件
        UiUtilities.setEnabledSafe(root, R.id.chat_set_add_contact, true);
	    UiUtilities.setEnabledSafe(root, R.id.chat_set_add_contact_tv, true);
	    UiUtilities.setEnabledSafe(root, R.id.chat_set_del_contact, true);
	    UiUtilities.setEnabledSafe(root, R.id.chat_set_del_contact_tv, true);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each change notification starts fresh group and member loads; the direct onChange call
		// right after registering performs the first load.
		observer = new ContentObserver(handler) {
			public void onChange(boolean selfChange) {
				new LoadGroupTask(tracker, activity).executeParallel();
				new LoadGroupMemberTask(tracker, activity).executeParallel();
			}
		};
		// Registered with descendants set to true, so changes under the group's notify uri also
		// trigger a reload; onDestroy unregisters it.
		this.activity.getContentResolver().registerContentObserver(MoGroup.getNotifyUri(groupJid), true,observer);
		observer.onChange(true);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logging.i(this + " onSaveInstanceState");
		outState.putString(BUNDLE_OUTPUT_PATH, outputPath);
		outState.putString(BUNDLE_OUTPUT_CROP_PATH, outputCropPath);
		outState.putLong("arg_account_id", accountId);
		outState.putString("arg_user_jid", groupJid);
	}
	
	protected void restoreInstanceState(Bundle savedState) {
		Logging.i(this + " restoreInstanceState");
		outputPath = savedState.getString(BUNDLE_OUTPUT_PATH);
		outputCropPath = savedState.getString(BUNDLE_OUTPUT_CROP_PATH);
		accountId = savedState.getLong("arg_account_id");
		groupJid = savedState.getString("arg_user_jid");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if(requestCode == REQUEST_CODE_UPDATE_NAME){
				// Updates both name views and uiData directly with the new name rather than
				// waiting for a reload.
				String name = data.getStringExtra("arg_group_name");
				groupNameView.setText(name);
				nameView.setText(name);
				uiData.groupName = name;
			}else if (requestCode == REQUEST_CODE_GALLERY) {
				Uri uri = data.getData();
				// Gallery and camera both crop into a new user image file whose path is kept in
				// outputCropPath for the crop result.
				File file = FileUtils.getUserImageFile(activity, accountId);
				outputCropPath = file.getAbsolutePath();
				PhotoHelper.startPhotoCrop(this, uri, Uri.fromFile(file), 1, 1, 250,250, REQUEST_CODE_CROP);
			}else if(requestCode == REQUEST_CODE_CAMARE){
                Uri uri = Uri.fromFile(new File(outputPath));
				File file = FileUtils.getUserImageFile(activity, accountId);
				outputCropPath = file.getAbsolutePath();
				PhotoHelper.startPhotoCrop(this, uri, Uri.fromFile(file), 1, 1, 250,250, REQUEST_CODE_CROP);
			}else if(requestCode == REQUEST_CODE_CROP){
				// Only the camera path sets outputPath, and the full photo is removed once the
				// crop exists; the cropped file is then uploaded with the caller's jid.
				if(outputPath != null){
					new File(outputPath).delete();//删除摄像头拍摄的照片
				}
				new UploadPhotoTask(tracker, activity,uiData.myJid, outputCropPath).executeParallel();
			}else if(requestCode == REQUEST_CODE_ADD){
			    Activity activity = getActivity();
			    if (activity == null) {
                    return;
                }
                // Drops picked contacts whose jid is already in the member map, keeping allLists
                // as the full selection for naming. Example: picking A and B where A is already a
                // member invites only B, while a type 0 group name is built from A and B; if
                // nothing new is left, no task starts.
                ArrayList<MoContact> selectLists = (ArrayList<MoContact>) data.getSerializableExtra("selectFriends");
			    if (selectLists == null || selectLists.isEmpty()) {
                    return;
                }
                final ArrayList<MoContact> allLists = new ArrayList<MoContact>(selectLists);
			    if (uiMemebers.maps != null) {
			        Iterator<MoContact> it = selectLists.iterator();
			        while (it.hasNext()) {
			            final MoContact c = it.next();
			            if (uiMemebers.maps.containsKey(c.getJid())) {
			                it.remove();
			            }
			        }
			    }
			    if (selectLists.isEmpty()) {
                    return;
                }
			    String newGroupName = null;
			    if (uiData.groupType == 0) {
			        newGroupName = CreateTalkActivity.createTalkName(activity, allLists, null);
			        if (newGroupName.equals(uiData.groupName)) {
			            newGroupName = null;
			        }
			    }
			    new AddMember2GroupTask(tracker, activity, selectLists, newGroupName).executeParallel();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.getContentResolver().unregisterContentObserver(observer);
		tracker.cancellAllInterrupt();
	}
	
	/**
	 * Snapshot of the group row, the caller's jid and the session, built off the main thread by
	 * LoadGroupTask and read by the switches, adapter and name update.
	 */
	private static class UiData {
		MoSession session;
		String myJid;
		String groupImageUrl;
		int groupType;
		String groupName;
		boolean nofityEnabled;
		String roomPassword;
	}
	
	private class LoadGroupTask extends MoAsyncTask<Void, Void, UiData> {
		private Context context;
		
		public LoadGroupTask(Tracker tracker, Context context) {
			super(tracker);
			this.context = context;
		}
		
		/**
		 * Returns null when the account, its jid or the group row is missing, which makes
		 * onSuccess close the screen. A missing session is created and saved here so the topped
		 * switch always has a row to write to.
		 */
		protected UiData doInBackground(Void... params) {
			UiData data = new UiData();
			MoAccount account = MoAccount.restoreWithId(context, accountId);
			if(account == null || account.getJid() == null){
				data = null;
			}else{
				data.myJid = account.getJid();
				MoGroup group = MoGroup.restoreWithJid(context, accountId, groupJid);
				if(group == null){
					data = null;
				}else{
					data.groupType = group.getGroupType();
					data.groupName = group.getMucName();
					data.groupImageUrl = group.getMucAlbumUrl();
					data.roomPassword = group.getRoomPassword();
					data.nofityEnabled = group.isNotifySwitchOn();
					
					MoSession session = MoSession.restoreWithJid(context, accountId, groupJid);
					if (session == null) {
						session = new MoSession();
						session.setAccountId(accountId);
						session.setJid(groupJid);
						session.setLastUpdate(System.currentTimeMillis());
						session.save(context);
					}
					data.session = session;
				}
			}
			return data;
		}
		
		/**
		 * Skipped after detach. Each switch has its listener removed before setChecked and
		 * restored after, so setting the loaded state does not start the notify or password tasks
		 * or rewrite the session.
		 */
		protected void onSuccess(UiData result) {
		    if (ChatSetGroupFragment.this.getActivity() == null) {
                return;
            }
            if (result == null) {
				Toast.makeText(context, R.string.im_chat_set_error_load, Toast.LENGTH_LONG).show();
				getActivity().finish();
			}else{
				setContentShown(true, firstLoad);
				firstLoad = false;
				
				sessionTopedView.setOnCheckedChangeListener(null);
				sessionTopedView.setChecked(result.session.isTopped());
				sessionTopedView.setOnCheckedChangeListener(toppedCheckedChangeListener);
				
				sessionNofityView.setOnCheckedChangeListener(null);
				sessionNofityView.setChecked(result.nofityEnabled);
				sessionNofityView.setOnCheckedChangeListener(nofityCheckedChangeListener);
				
				groupPasswordView.setOnCheckedChangeListener(null);
				groupPasswordView.setChecked(!TextUtils.isEmpty(result.roomPassword));
				groupPasswordView.setOnCheckedChangeListener(passwordCheckedChangeListener);
				groupPasswordTextView.setText(result.roomPassword);
				
				groupImageView.loadImage(result.groupImageUrl, R.drawable.ic_group_head_default);
				imageView.loadImage(result.groupImageUrl, R.drawable.ic_group_head_default);
				groupNameView.setText(result.groupName);
				nameView.setText(result.groupName);
				// Shows the username part of the group jid as parsed by JidManipulator.
				usernameView.setText(JidManipulator.Factory.create().getUsername(groupJid));
				
				// Type 4 hides renaming, quitting, upgrading and the add and delete buttons; type
				// 0 is marked as the temp group, hides the info editor and shows the upgrade
				// entry; every other type shows the info editor and hides the upgrade entry.
				if(result.groupType == 4){
				    quitGroupView.setText(R.string.im_chat_set_quit_group);
				    UiUtilities.setVisibilitySafe(root, R.id.update_group_name, View.GONE);
				    UiUtilities.setBackgroundResourceSafe(root,R.id.update_group_image, R.drawable.item_line_background);
				    UiUtilities.setVisibilitySafe(root,R.id.quit_group_tv, View.GONE);
				    UiUtilities.setVisibilitySafe(root,R.id.chat_set_add_contact, View.INVISIBLE);
				    UiUtilities.setVisibilitySafe(root,R.id.chat_set_del_contact, View.INVISIBLE);
				    UiUtilities.setVisibilitySafe(root,R.id.upgrade_to_group, View.GONE);
				    UiUtilities.setVisibilitySafe(root,R.id.group_info_container, View.VISIBLE);
                } else if(result.groupType == 0){
                    isTempGroup = true;
                    quitGroupView.setText(R.string.im_chat_set_quit_talkgroup);
                    UiUtilities.setVisibilitySafe(root,R.id.update_group_info_container, View.GONE);
                    UiUtilities.setVisibilitySafe(root,R.id.upgrade_to_group, View.VISIBLE);
                    UiUtilities.setVisibilitySafe(root,R.id.group_info_container, View.GONE);
                } else {
                    isTempGroup = false;
                    quitGroupView.setText(R.string.im_chat_set_quit_group);
                    UiUtilities.setVisibilitySafe(root,R.id.update_group_info_container, View.VISIBLE);
                    UiUtilities.setVisibilitySafe(root,R.id.upgrade_to_group, View.GONE);
                    UiUtilities.setVisibilitySafe(root,R.id.group_info_container, View.VISIBLE);
                }

				
				// uiData is assigned before setRoomPasswordState, which returns early while uiData
				// is null.
				uiData = result;
				setRoomPasswordState();
				
				// The lock icon appears exactly when the room has a non-empty password.
				UiUtilities.setVisibilitySafe(encryptView,TextUtils.isEmpty(uiData.roomPassword) ? View.GONE: View.VISIBLE);
			}
		}
	}
	
	/**
	 * Called after both loads because either may finish last; it acts only when the room password
	 * feature is on and both uiData and the member map exist. Only the owner sees password
	 * controls: for the temp group the switch is hidden, and the modify row shows only when a
	 * password is set.
	 */
	private void setRoomPasswordState(){
		if (LoginStatusProxy.Factory.getInstance().isRoomPasswordOn() && uiData != null && uiMemebers != null && uiMemebers.maps != null) {
			UiMemebers members = uiMemebers;
			MoGroupMemeber m = members.maps.get(uiData.myJid);
			if (m == null || !"owner".equals(m.getMemberRole())) {
				UiUtilities.setVisibilitySafe(root, R.id.group_password_container, View.GONE);
			} else {
			    if (isTempGroup) {
			        UiUtilities.setVisibilitySafe(root, R.id.group_password_container, View.GONE);
			        UiUtilities.setVisibilitySafe(root, R.id.group_password_modify_container, TextUtils.isEmpty(uiData.roomPassword) ? View.GONE : View.VISIBLE);
                } else {
                    UiUtilities.setVisibilitySafe(root, R.id.group_password_container, View.VISIBLE);
                    UiUtilities.setVisibilitySafe(root, R.id.group_password_modify_container, TextUtils.isEmpty(uiData.roomPassword) ? View.GONE : View.VISIBLE);
                }
			}
		}
	}
	
	/**
	 * Members in query order for the grid, plus the same members in a map that is looked up by
	 * jid.
	 */
	private static class UiMemebers {
		List<MoGroupMemeber> ms;
		Map<String, MoGroupMemeber> maps;
	}
	
	private class LoadGroupMemberTask extends MoAsyncTask<Void, Void, UiMemebers> {
		private Context context;
		
		public LoadGroupMemberTask(Tracker tracker, Context context) {
			super(tracker);
			this.context = context;
		}
		
		/**
		 * queryMemebers fills the list and the map in one pass.
		 */
		protected UiMemebers doInBackground(Void... params) {
			UiMemebers uiMemebers = new UiMemebers();
			Map<String, MoGroupMemeber> maps = new HashMap<String, MoGroupMemeber>();
            List<MoGroupMemeber> ms = new LinkedList<MoGroupMemeber>();
            MoGroupMemeber.queryMemebers(context, accountId, groupJid, ms,maps);
			uiMemebers.ms = ms;
			uiMemebers.maps = maps;
			return uiMemebers;
		}
		
		/**
		 * The adapter gets the same list object stored in uiMemebers, so kick taps that remove
		 * from the adapter also remove from uiMemebers.ms. Example: 5 members show the plural
		 * string for 5.
		 */
		protected void onSuccess(UiMemebers result) {
			uiMemebers = result;
			adapter.setData(result.ms);
			membersCountView.setText(getResources().getQuantityString(R.plurals.im_group_set_members_count, result.ms.size(), result.ms.size()));
			
			setRoomPasswordState();

		}
	}
	
	private class UploadPhotoTask extends MoAsyncTask<Void, Void, Boolean>{
		private Context context;
	    private String myJid;
	    private File file;
	    
		public UploadPhotoTask(Tracker tracker, Context context,String jid,  String filePath) {
			super(tracker);
			this.context = context;
			this.myJid = jid;
			this.file = new File(filePath);
		}
		
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(context);
            pd.setMessage("正在上传头像");
            pd.setCancelable(false);
            pd.show();
		}
		
		/**
		 * Returns true as soon as the request is handed to the HTTP manager; the upload's actual
		 * result arrives later through rcb. A token that fails UploadToken.check returns false
		 * without sending.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			final boolean b;
			final UploadToken ut = ImController.getInstance(context).fetchUploadToken(myJid);
			if(!UploadToken.check(ut)){
				b = false;
			}else{
				String serverUrl = ut.getServerUrl();
				String token = ut.getToken();
				String randomNum = ut.getRandomNum();
				String timestamp = ut.getTimeStamp();
				
				String filepath = file.getAbsolutePath();
				String filename = file.getName();
				final FileUploadRequest request = new AlbumUploadRequest(serverUrl, 
						myJid, token, timestamp, randomNum, filepath, filename, rcb);
				HttpManagerFactory.getHttpManager().send(request);
				b = true;
			}
			return b;
		}
		
		@Override
		protected void onSuccess(Boolean result) {
			if(!result){
				file.delete();
				handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
			}
		}
		
		private RequestCallback rcb = new MyRequestCallback();
		
		private class MyRequestCallback implements RequestCallback {
			@Override
			public Action onHandleEvent(Event event) {
				return null;
			}
			
			/**
			 * Parses the server reply with Gson; a parse failure leaves fr null. A reply counts as
			 * success only with result code 1000 and a non-empty download url, in which case the
			 * local file is cached under that url so the new icon can load without downloading it
			 * again.
			 */
			public void onFinish(HttpRequest req, String result) {
				Logging.i("onFinish:" + result);
				FinishResult fr = null;
				try{
					Gson gson = new Gson();
					fr = gson.fromJson(result, FinishResult.class);
				}catch(Exception e){
					Logging.w("", e);
				}
				
				if (fr == null || 1000 != fr.getResultcode() || TextUtils.isEmpty(fr.getDownurl())) {
					file.delete();
					handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
				}else{
					MoImageFetcher.getInstance(context).addBitmapToHttpDiskCache(fr.getDownurl(), file.getAbsolutePath());
					handler.sendMessage(handler.obtainMessage(MSG_UPDATE_GROUP_ICON,fr.getDownurl()));
				}
			}
			
			/**
			 * Transport errors take the same failure path as a rejected reply: delete the file and
			 * post MSG_UPLOAD_FAILED.
			 */
			public void onError(HttpRequest request, Event event) {
				file.delete();
				handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
			}
			
			public void onProgress(long finish, long size) {
			}
		}
	}
	
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPLOAD_FAILED:
				pd.dismiss();
				Toast.makeText(activity, "上传失败", Toast.LENGTH_LONG).show();
				break;
			case MSG_UPDATE_PROGRESS:
				// arg1 is shown as a percentage in the dialog text.
				pd.setMessage("正在上传头像"+msg.arg1 +"%");
				break;
			case MSG_UPDATE_GROUP_ICON:
				pd.setMessage("上传成功，正在修改群头像");
				new UpdateGroupHeadIconTask(tracker, activity, groupJid, msg.obj.toString()).executeParallel();
				break;
			}
		}
	}

	private class UpdateGroupHeadIconTask extends MoAsyncTask<Void, Void, String>{
		private Context context;
		private String url;
		private String groupJid;
		
		public UpdateGroupHeadIconTask(Tracker tracker, Context context, String groupJid, String url) {
			super(tracker);
			this.context = context;
			this.groupJid = groupJid;
			this.url = url;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String u = null;
			try{
				ImController c = ImController.getInstance(context);
				if(c.updateGroupHeadIcon(groupJid, url)){
					MoGroup.updateHeadIcon(context, accountId, groupJid, url);
					u = url;
				}
			}catch(Exception e){
				Logging.w("", e);
			}
			return u;
		}
		
		@Override
		protected void onSuccess(String result) {
			pd.dismiss();
			if(result != null){
				uiData.groupImageUrl = result;
				groupImageView.loadImage(result, R.drawable.ic_group_head_default);
				imageView.loadImage(result, R.drawable.ic_group_head_default);
				Toast.makeText(context, "修改群头像成功", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(context, "修改群头像失败", Toast.LENGTH_LONG).show();
			}
		}
		
	}

	
	 /**
	  * Shows two members per grid cell and, in delete mode, lets taps move members from the list
	  * into kickMembers.
	  */
	 public class GroupMemberAdapter extends BaseAdapter implements OnClickListener {
	        
	        private List<MoGroupMemeber> members;
	        private boolean deleteMode;
	        private Context context;
	        
	        public GroupMemberAdapter(Context c) {
	            context = c;
	        }
	        
	        public void setData(List<MoGroupMemeber> members) {
	            this.members = members;
	            notifyDataSetChanged();
	        }
	        
	        public boolean isDeleteMode() {
                return deleteMode;
            }
	        
	        public void change2NormalMode() {
	            this.deleteMode = false;
	            notifyDataSetChanged();
	        }
	        
	        public void chang2DeleteMode() {
	            this.deleteMode = true;
	            notifyDataSetChanged();
	        }

	        @Override
	        public int getCount() {
	            // Two members per cell, rounded up: 5 members give (5 + 1) / 2 = 3 cells, 4 give
	            // 2.
	            return members == null ? 0 : (members.size() + 1) / 2;
	        }

	        @Override
	        public Object getItem(int position) {
	            return position;
	        }

	        @Override
	        public long getItemId(int position) {
	            return position;
	        }

	        @Override
	        public View getView(int position, View view, ViewGroup parent) {
	            Holder holder;
	            if (view == null) {
	                view = LayoutInflater.from(context).inflate(R.layout.chat_set_group_member_item, parent, false);
	                holder = new Holder();
	                view.setTag(holder);
	                holder.item1View = view.findViewById(R.id.item1);
	                holder.image1View = (LoadCacheImageView) view.findViewById(R.id.image1);
	                holder.name1View = (TextView) view.findViewById(R.id.name1);
	                holder.delete1View = view.findViewById(R.id.delete1);
	                holder.delete1View.setOnClickListener(this);
	                holder.item2View = view.findViewById(R.id.item2);
	                holder.image2View = (LoadCacheImageView) view.findViewById(R.id.image2);
	                holder.name2View = (TextView) view.findViewById(R.id.name2);
	                holder.delete2View = view.findViewById(R.id.delete2);
	                holder.delete2View.setOnClickListener(this);
	            } else {
	                holder = (Holder) view.getTag();
	            }	    
	            
	            final int index = position * 2;
	            final MoGroupMemeber m = members.get(index);
	            holder.item1View.setTag(m);
	            holder.image1View.loadImage(m.getAlbumUrl(), R.drawable.ic_contact_head_default, false);
	            holder.name1View.setText(m.getNickName());
	            holder.delete1View.setTag(m);
	            if (deleteMode) {
	                if (uiData.myJid.equals(m.getJid()) || "owner".equals(m.getMemberRole())) {
	                    holder.item1View.setOnClickListener(null);
	                    UiUtilities.setVisibilitySafe(holder.delete1View, View.GONE);
                    } else {
                        holder.item1View.setOnClickListener(this);
                        UiUtilities.setVisibilitySafe(holder.delete1View, View.VISIBLE);
                    }
	            } else {
	                holder.item1View.setOnClickListener(lookListener);
	                UiUtilities.setVisibilitySafe(holder.delete1View, View.GONE);
	            }
	            // Only the last cell of an odd-sized list lacks a second member: with 5 members,
	            // cell 2 starts at index 4 and 4 + 1 is not below 5, so the second slot is hidden.
	            if (index + 1 < members.size()) {
	                final MoGroupMemeber m2 = members.get(index + 1);
	                holder.delete2View.setTag(m2);
	                holder.image2View.loadImage(m2.getAlbumUrl(), R.drawable.ic_contact_head_default, false);
	                holder.name2View.setText(m2.getNickName());
	                holder.item2View.setTag(m2);
	                UiUtilities.setVisibilitySafe(holder.item2View, View.VISIBLE);
	                if (deleteMode) {
	                    if (uiData.myJid.equals(m2.getJid()) || "owner".equals(m2.getMemberRole())) {
	                        holder.item2View.setOnClickListener(null);
	                        UiUtilities.setVisibilitySafe(holder.delete2View, View.GONE);
                        } else {
                            holder.item2View.setOnClickListener(this);
                            UiUtilities.setVisibilitySafe(holder.delete2View, View.VISIBLE);
                        }
	                } else {
	                    holder.item2View.setOnClickListener(lookListener);
	                    UiUtilities.setVisibilitySafe(holder.delete2View, View.GONE);
	                }
	            } else {
	                UiUtilities.setVisibilitySafe(holder.item2View, View.GONE);
	                UiUtilities.setVisibilitySafe(holder.delete2View, View.GONE);
                }
	            return view;
	        }
	        
	        /**
	         * Normal-mode click: opens the tapped member's contact details; views without a member
	         * tag are ignored.
	         */
	        private OnClickListener lookListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MoGroupMemeber m = (MoGroupMemeber) v.getTag();
                    if (m != null) {
                        MoContactDetailActivity.actionStart(activity, accountId, m.getJid(), null);
                    }
                }
            };
	        
	        private class Holder {
                private View item1View;
                private View item2View;
                private LoadCacheImageView image1View;
                private LoadCacheImageView image2View;
                private TextView name1View;
                private TextView name2View;
                private View delete1View;
                private View delete2View;
            }

            @Override
            public void onClick(View v) {
                MoGroupMemeber m = (MoGroupMemeber) v.getTag();
                if (m != null) {
                    kickMembers.put(m.getJid(), m);
                    members.remove(m);
                    notifyDataSetChanged();
                }
            }
        }
	 
	 /**
	  * Takes no Tracker and runs on BackgroundHandler's executor. A rename that fails aborts
	  * before any kick; each kick is sent by nickname, and only successful ones delete the local
	  * member row. Each outcome is toasted as it happens.
	  */
	 private class KickMemberTask extends AsyncTask<Void, String, Boolean> {

	        private Context context;
	        private List<MoGroupMemeber> kickMembers;
	        private String newGroupName;
	        
	        public KickMemberTask(Context context, List<MoGroupMemeber> kickMembers, String newGroupName) {
	            this.context = context;
	            this.kickMembers = kickMembers;
	            this.newGroupName = newGroupName;
	        }
	        
	        @Override
	        protected Boolean doInBackground(Void... params) {
	            boolean result = false;
	            try {
	                ImController c = ImController.getInstance(context);
	                if (newGroupName != null) {
	                    if (!c.updateGroupName(groupJid, newGroupName)) {
	                        return false;
	                    }
	                    MoGroup.updateName(context, accountId, groupJid, newGroupName);
	                }
	                for(MoGroupMemeber m: kickMembers) {
	                    if(c.kickPeopleToGroup(groupJid, m.getNickName())){
	                        m.delete(context);
	                        publishProgress(context.getString(R.string.im_kicked_member_from_group, m.getNickName()));
	                    }else{
	                        publishProgress(context.getString(R.string.im_kicked_member_from_group_failed, m.getNickName()));
	                    }
	                }
	                // Signals a group change once all kicks are tried, whatever their outcomes.
	                MoGroup.notifyChange(context, groupJid);
	                result = true;
	            } catch(Exception e) {
	                Logging.w("", e);
	            }
	            return result;
	        }
	        
	        @Override
	        protected void onProgressUpdate(String... value) {
	            if (ChatSetGroupFragment.this.getActivity() == null) {
                    return;
                }
                Toast.makeText(context, value[0], Toast.LENGTH_SHORT).show();
	        }
	        
	        @Override
	        protected void onPostExecute(Boolean result) {
	            if (ChatSetGroupFragment.this.getActivity() == null) {
                    return;
                }
                observer.onChange(true);
	        }
	    }
	 
	 private class AddMember2GroupTask extends MoAsyncTask<Void, Void, Boolean> {

	        private Context context;
	        private List<MoContact> cs;
	        private String newGroupName;
	        
	        public AddMember2GroupTask(Tracker tracker, Context context,List<MoContact> cs, String newGroupName) {
	            super(tracker);
	            this.context = context;
	            this.cs = cs;
	            this.newGroupName = newGroupName;
	        }
	        
	        @Override
	        protected Boolean doInBackground(Void... params) {
	            boolean result = false;
	            try {
	                ImController c = ImController.getInstance(context);
	                if (newGroupName != null) {
	                    if (!c.updateGroupName(groupJid, newGroupName)) {
	                        return false;
	                    }
	                    MoGroup.updateName(context, accountId, groupJid, newGroupName);
	                }
	                for (MoContact in : cs) {
	                    c.invitePeopleToGroup(groupJid, in.getJid());
                    }
	                MoGroup.notifyChange(context, groupJid);
	                result = true;
	            } catch(Exception e) {
	                Logging.w("", e);
	            }
	            return result;
	        }
	        
	        @Override
	        protected void onSuccess(Boolean result) {
	            if(result) {
	                Toast.makeText(context, "已发送请求到服务器", Toast.LENGTH_LONG).show();
	            } else {
                    Toast.makeText(context, "发送请求失败", Toast.LENGTH_LONG).show();
	            }
	        }
	    }
}
