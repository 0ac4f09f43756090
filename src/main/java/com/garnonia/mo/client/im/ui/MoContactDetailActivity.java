/*
 * Shows a contact's detail screen and adds or removes that contact as a friend. The activity takes
 * the account, jid and uid from intent extras or, for a VIEW intent, decodes the uid from the URI.
 * It hands these to MoContactDetailFragment and acts as the fragment's callback. The fragment
 * reports its two loads through onLoadMoSuccess and the onLoadIm methods; friendMode collects
 * friend and self flags from both. The right header image and the fragment's view state are set
 * only after both loads finish. The header image opens a menu that adds or deletes the friend
 * through background tasks, which then update friendMode and the UI.
 */
package com.garnonia.mo.client.im.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.garnonia.mo.client.CommonDialog;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.activity.MainActivity;
import com.garnonia.mo.client.im.AddMoFriendTask;
import com.garnonia.mo.client.im.DeleteMoFriendTask;
import com.garnonia.mo.client.im.ImStatusProxy;
import com.garnonia.mo.client.im.TaskCallback;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.view.PupDialog;

/**
 * MO，im好友详情
 */
public class MoContactDetailActivity extends BackActivity implements
		MoContactDetailFragment.Callback {
	private static final String PARAM_DELETED_GOTO_SESSION = "param_deleted_goto_session";
	private long accountId;
	private String jid;
	private String uid;
	private String borrowOrg;
	private String name;
	/**
	 * When set, a successful delete opens MainActivity instead of just finishing.
	 */
	private boolean deletedGotoSession;
	private ProgressDialog pd;
	/**
	 * Bit set of the FRIEND_MODE_* flags below. It starts at 0 and is combined from both loads;
	 * for example, an MO friend who is also the user gives 1|4 = 5.
	 */
	private int friendMode;
	private MoContactDetailFragment fragment;
	/**
	 * Both flags must be true before setFriendViewStatus does anything.
	 */
	private boolean loadMoFinished;
	private boolean loadImFinished;
	/**
	 * True when the MO load reports imFlag 0.
	 */
	private boolean notLoginedIm;

	private static final int FRIEND_MODE_MO = 1;
	private static final int FRIEND_MODE_IM = 2;
	private static final int FRIEND_MODE_MY_SELF = 4;

	/**
	 * Defaults to deletedGotoSession false and clearTop true.
	 */
	public static void actionStart(Context context, long accountId, String jid,
			String umid) {
		actionStart(context, accountId, jid, umid, false);
	}

	public static void actionStart(Context context, long accountId, String jid,
			String umid, boolean deletedGotoSession) {
		actionStart(context, accountId, jid, umid, deletedGotoSession, true);
	}

	public static void actionStart(Context context, long accountId, String jid,
			String umid, boolean deletedGotoSession, boolean clearTop) {
		Intent intent = new Intent(context, MoContactDetailActivity.class);
		intent.putExtra("accountId", accountId);
		intent.putExtra("jid", jid);
		intent.putExtra("umid", umid);
		intent.putExtra(PARAM_DELETED_GOTO_SESSION, deletedGotoSession);
		// With FLAG_ACTIVITY_CLEAR_TOP, if an instance of this activity already exists in the
		// task, the activities above it are closed instead of stacking another copy.
		if (clearTop) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent == null) {
			Logging.w("contact detail intent is empty");
			finish();
		} else {
			// A VIEW intent carries only a URI. The account comes from the current login, and the
			// uid is the Base64-decoded last path segment (flag 0 is Base64.DEFAULT). jid stays
			// null until onLoadImSuccess sets it.
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				accountId = LoginStatusProxy.Factory.getInstance()
						.getAccountId();
				Uri uri = intent.getData();

				uid = new String(Base64.decode(uri.getLastPathSegment(), 0));
			} else {
				accountId = intent.getLongExtra("accountId", 0);
				jid = intent.getStringExtra("jid");
				uid = intent.getStringExtra("umid");
				deletedGotoSession = intent.getBooleanExtra(
						PARAM_DELETED_GOTO_SESSION, false);
			}
			// A fragment restored after recreation is reused, but its callback is set again so
			// that this new activity instance receives the events.
			fragment = (MoContactDetailFragment) getFragmentManager()
					.findFragmentById(android.R.id.content);
			if (fragment == null) {
				fragment = MoContactDetailFragment.newInstance(accountId, jid,
						uid);
			}
			fragment.setCallback(this);
			showFragment(android.R.id.content, fragment);
		}
	}

	@Override
	public void onBackPressed() {
		// The fragment gets the first chance to handle back; the activity closes only when the
		// fragment declines or is missing.
		if (fragment == null || !fragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onLoadImFailed() {
		// A failed IM load still counts as finished, so the view does not wait forever; friendMode
		// keeps its IM bit unchanged.
		loadImFinished = true;
		setFriendViewStatus();
	}

	@Override
	public void onLoadImSuccess(String jid, boolean friendFlag) {
		loadImFinished = true;
		this.jid = jid;
		// The IM bit is set or cleared independently of the MO bit. For example, mode 1 with
		// friendFlag false stays 1 (1 & ~2), so the contact is still a friend.
		if (friendFlag) {
			friendMode |= FRIEND_MODE_IM;
		} else {
			friendMode &= ~FRIEND_MODE_IM;
		}
		String selfJid = ImStatusProxy.Factory.getInstance().getJid();
		// A jid matching the user's own, ignoring case, adds the self bit; nothing in this class
		// clears it again.
		if (jid != null && jid.equalsIgnoreCase(selfJid)) {
			friendMode |= FRIEND_MODE_MY_SELF;
		}
		setFriendViewStatus();
	}

	@Override
	public void onLoadMoSuccess(String uid, boolean friendFlag, String name,
			String borrowOrg, int imFlag) {
		loadMoFinished = true;
		this.uid = uid;
		this.name = name;
		this.borrowOrg = borrowOrg;
		if (friendFlag) {
			friendMode |= FRIEND_MODE_MO;
		} else {
			friendMode &= ~FRIEND_MODE_MO;
		}
		String selfUid = LoginStatusProxy.Factory.getInstance().getUid();
		if (uid != null && uid.equalsIgnoreCase(selfUid)) {
			friendMode |= FRIEND_MODE_MY_SELF;
		}
		setFriendViewStatus();
		// When the contact has no IM login, the fragment is updated at once instead of waiting for
		// the IM load.
		notLoginedIm = imFlag == 0 ? true : false;
		if (notLoginedIm) {
			fragment.setViewStatus(isMySelf(), notLoginedIm);
		}
	}

	private void setFriendViewStatus() {
		// Called after each load callback, but acts only on the later of the two.
		if (loadMoFinished && loadImFinished) {
			boolean mySelf = isMySelf();
			fragment.setViewStatus(mySelf, notLoginedIm);
			if (mySelf) {
				setRightImageVisibility(View.GONE);
			} else {
				if (isFriend()) {
					setRightImageVisibility(View.VISIBLE);
					setRightImage(R.drawable.icon_more_bg);
				} else {
					setRightImageVisibility(View.VISIBLE);
					setRightImage(R.drawable.icon_more_bg);
				}
			}
		}
	}

	/**
	 * Being a friend through either channel counts.
	 */
	private boolean isFriend() {
		return (friendMode & FRIEND_MODE_MO) != 0
				|| (friendMode & FRIEND_MODE_IM) != 0;
	}

	private boolean isMySelf() {
		return (friendMode & FRIEND_MODE_MY_SELF) != 0;
	}

	@Override
	public void onClickRightImage(View v) {
		// The menu passed to setPup depends on friend state. For friends the first item deletes;
		// for others it adds. In both menus the second item saves the contact to the phone.
		if (isFriend()) {
			PupDialog pup = new PupDialog(this);
			pup.setPup(6,
					new PupDialog.PupEvent() {
						@Override
						public void onEventItemClick(PupDialog pupid,
								View contentView, int position) {
							if (position == 0) {
								showDeleteFriendPop();
							} else if (position == 1) {
								fragment.addContact2phone();
							}
						}
					});
			pup.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
					0, 0);
		} else {
			PupDialog pup = new PupDialog(this);
			pup.setPup(5, new PupDialog.PupEvent() {
				@Override
				public void onEventItemClick(PupDialog pupid, View contentView,
						int position) {
					if (position == 0) {
						addFriend(false);
					} else if (position == 1) {
						fragment.addContact2phone();
					}
				}
			});
			pup.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
					0, 0);
		}
	}

	/**
	 * A confirmation menu; only its first item goes on to delete.
	 */
	private void showDeleteFriendPop() {
		PupDialog pup = new PupDialog(this);
		pup.setPup(3, new PupDialog.PupEvent() {
			@Override
			public void onEventItemClick(PupDialog pupid, View contentView,
					int position) {
				if (position == 0) {
					deleteFriend();
				}
			}
		});
		pup.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				0);
	}

	/**
	 * The progress dialog is created in the task's onPreExecute and dismissed in onSuccess. On
	 * success the screen either opens MainActivity or finishes; on failure it stays open and shows
	 * a toast.
	 */
	private void deleteFriend() {
		DeleteMoFriendTask task = new DeleteMoFriendTask(null, this, accountId,
				jid, uid, new TaskCallback() {

					@Override
					public void onPreExecute() {
						pd = new ProgressDialog(MoContactDetailActivity.this);
						pd.setMessage(getString(R.string.im_friend_deletting));
						pd.setCancelable(false);
						pd.show();
					}

					@Override
					public void onSuccess(boolean result) {
						pd.dismiss();
						if (result) {
							Toast.makeText(MoContactDetailActivity.this,
									R.string.im_friend_delete_successful,
									Toast.LENGTH_LONG).show();
							if (deletedGotoSession) {
								MainActivity
										.actionStart(
												MoContactDetailActivity.this,
												1);
							} else {
								finish();
							}
						} else {
							Toast.makeText(MoContactDetailActivity.this,
									R.string.im_friend_delete_failed,
									Toast.LENGTH_LONG).show();
						}
					}
				});
		task.executeParallel();
	}

	private void addFriend(final boolean isChat) {
		AddMoFriendTask task = new AddMoFriendTask(null, this, accountId, uid,
				name, borrowOrg, new AddMoFriendTask.AddMoFriendTaskCallback() {
					@Override
					public void onPreExecute() {
						pd = new ProgressDialog(MoContactDetailActivity.this);
						pd.setMessage(getString(R.string.im_friend_adding));
						pd.setCancelable(false);
						pd.show();
					}

					// Only the two-argument onSuccess below is handled; this single-argument form
					// is left empty.
					@Override
					public void onSuccess(boolean result) {
						// do nothing
					}

					@Override
					public void onSuccess(boolean result, boolean imFriend) {
						// Returns early when the activity no longer has a window, so no dialog or
						// toast is touched.
						if (getWindow() == null) {
							return;
						}
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						if (result) {
							// A successful add sets one of the IM or MO bits and clears the other,
							// depending on which kind of friend was made. For example, with
							// imFriend true, mode 1 becomes 2.
							if(imFriend) {
								friendMode |= FRIEND_MODE_IM;
								friendMode &= ~FRIEND_MODE_MO;
							} else {
								friendMode |= FRIEND_MODE_MO;
								friendMode &= ~FRIEND_MODE_IM;
							}
							Toast.makeText(MoContactDetailActivity.this,
									R.string.im_friend_add_successful,
									Toast.LENGTH_SHORT).show();
							// The header image stays visible so the friend menu can be opened
							// next.
							setRightImageVisibility(View.VISIBLE);
							setRightImage(R.drawable.icon_more_bg);
							// isChat is true only when the add came from onAddFriend's
							// confirmation dialog; in that case the chat opens right after.
							if (isChat) {
								fragment.goToChat(null);
							}
						} else {
							Toast.makeText(MoContactDetailActivity.this,
									R.string.im_friend_add_failed,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		task.executeParallel();
	}

	@Override
	public boolean onAddFriend(long accountId, String jid) {
		if (isFriend()) {
			return false;
		} else {
			final CommonDialog dialog = new CommonDialog(this);
			dialog.setTitle(R.string.contact_add_title);
			dialog.setMessage(R.string.contact_add_tip);
			dialog.setCanceledOnTouchOutside(true);
			dialog.showNegativeButton(true);
			dialog.setOnClickListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						addFriend(true);
						break;
					default:
						break;
					}

				}
			});
			dialog.show();
			return true;
		}
	}
}
