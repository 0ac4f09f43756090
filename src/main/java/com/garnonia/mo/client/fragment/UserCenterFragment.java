/*
 * Builds the personal center screen: the current user's head image and signature, a virtual-dou
 * count, an online or busy icon, and rows that each open a settings or feature activity, most also
 * recording a MoTCAgent event keyed by the user's uid. Contact data comes from a loader that
 * re-queries when the self-contact URI changes, and the count comes from a background task started
 * each time the view is built. Views bound in onCreateView are written later by both async paths
 * and by onResume, so they must exist before those callbacks run.
 */
package com.garnonia.mo.client.fragment;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.mo.client.MoEnvironment;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.SlidingActivity;
import com.garnonia.mo.client.im.BackgroundHandler;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.im.ImStatusProxy;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.im.ui.HeadIconLookActivity;
import com.garnonia.mo.client.im.vote.MyVoteListActivity;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.MessagingController;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.pojo.PersonDetail;
import com.garnonia.mo.client.net.pojo.VirtualDouBean;
import com.garnonia.mo.client.setting.FeedbackActivity;
import com.garnonia.mo.client.setting.SettingAboutActivity;
import com.garnonia.mo.client.setting.SettingAudioActivity;
import com.garnonia.mo.client.setting.SettingCaikuBindActivity;
import com.garnonia.mo.client.setting.SettingFunctionActivity;
import com.garnonia.mo.client.setting.SettingPersionalActivity;
import com.garnonia.mo.client.setting.SettingSafeActivity;
import com.garnonia.mo.client.setting.UserInstructionActivity;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.LoadCacheImageView;

import java.util.HashMap;

/**
 * 设置
 */
public class UserCenterFragment extends ImBaseFragment {
	/**
	 * Latest non-null contact from the loader; null until the first load delivers one, and the
	 * head-icon click does nothing until then.
	 */
	private MoContact contact;
	private LoadCacheImageView headImag;
	private TextView signatureTv;
	private Preferences preferences;
	private ImageView statusView;
	private TextView virtualdouCount;
	/**
	 * Loader id; initLoader with this id reuses an existing loader instead of creating a second
	 * one.
	 */
	private int LOADER_CONTACT = 0;
	/**
	 * Shared by every LoadVirtualDataTask; loadVirtualData calls cancellAllInterrupt on it before
	 * starting a new task.
	 */
	private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
	/**
	 * Last fetched virtual-dou count, kept in the fragment so a rebuilt view shows it at once
	 * instead of starting from 0.
	 */
	private int count = 0;

	public UserCenterFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed later by onResume for the status icon and by onClickAuthoritySafe.
		preferences = Preferences.Factory.getInstance(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView has already bound headImag and signatureTv here, and onLoadFinished writes
		// to both.
		loadData();
	}

	private void loadData() {
		getLoaderManager().initLoader(LOADER_CONTACT, null,
				new ContactLoaderCallback());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_setting, container,
				false);
		headImag = (LoadCacheImageView) root
				.findViewById(R.id.contact_head_view);
		signatureTv = (TextView) root.findViewById(R.id.signature);

		statusView = (ImageView) root
				.findViewById(R.id.icon_busy_or_online_view);
		virtualdouCount = (TextView) root.findViewById(R.id.virtualdou_count);
		virtualdouCount.setText(String.valueOf(count));

		root.findViewById(R.id.head_icon).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 进入头像查看页面
						if (contact != null) {
							HeadIconLookActivity.actionStart(activity,
									contact.getImageUrl());
						}
					}
				});
		root.findViewById(R.id.setting_persional_info_container)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickPersional(v);
					}
				});
		root.findViewById(R.id.setting_yiqianbao_container)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickCaikuBind(v);
						// Each tracked row runs its handler first, then records an event whose map
						// holds the current uid under the row's label.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("壹钱包账号",
								LoginStatusProxy.Factory.getInstance().getUid());
						MoTCAgent.onEvent(getActivity(), "个人中心", "壹钱包账号",
								map);

					}
				});
		root.findViewById(R.id.authority_safe_container).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickAuthoritySafe(v);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("权限与安全",
								LoginStatusProxy.Factory.getInstance().getUid());
						MoTCAgent.onEvent(getActivity(), "个人中心", "权限与安全", map);
					}
				});
		root.findViewById(R.id.setting_feedback_container).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickFeedback(v);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("意见反馈",
								LoginStatusProxy.Factory.getInstance().getUid());
						MoTCAgent.onEvent(getActivity(), "个人中心", "意见反馈", map);
					}
				});
		root.findViewById(R.id.setting_question_container).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickQuestion(v);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("小安机器人",
								LoginStatusProxy.Factory.getInstance().getUid());
						MoTCAgent.onEvent(getActivity(), "个人中心", "小安机器人", map);
					}
				});
		root.findViewById(R.id.setting_container).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickFunction(v);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("退出",
								LoginStatusProxy.Factory.getInstance().getUid());
						MoTCAgent.onEvent(getActivity(), "个人中心>设置", "退出", map);
					}
				});
		root.findViewById(R.id.setting_unlock_flow_container)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 进入使用手册介绍页面
						UserInstructionActivity.actionStart(activity);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("使用手册",
								LoginStatusProxy.Factory.getInstance().getUid());
						MoTCAgent.onEvent(getActivity(), "个人中心", "使用手册", map);
					}
				});
		root.findViewById(R.id.setting_about_container).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SettingAboutActivity.actionStart(activity);
					}
				});
		root.findViewById(R.id.happy_world).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The URL is the environment's host plus a fixed path, so it follows
						// whichever host MoEnvironment returns.
						SlidingActivity.actionStart(
								getActivity(),
								14,
								"",
								MoEnvironment.getInstance().getMoHost()
										+ "/pamoweb/staffpark/index.html",
								getString(R.string.app_happy_world));
					}
				});
		root.findViewById(R.id.setting_my_vote).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Unlike the other tracked rows, this event is recorded before the launch
						// and carries no uid map.
						MoTCAgent.onEvent2(activity, "个人中心>我的群投票", "我的群投票");
						MyVoteListActivity.actionStart(activity);
					}
				});
		// Runs on every view creation, so coming back to this screen fetches the count again.
		loadVirtualData();
		return root;
	}

	public void loadVirtualData() {
		// The new task runs through executeParallel and reports back through onSuccess.
		tracker.cancellAllInterrupt();
		new LoadVirtualDataTask(tracker, getActivity())
				.executeParallel(new Void[] {});
	}

	/**
	 * 权限与安全
	 * 
	 * @param v
	 */
	protected void onClickAuthoritySafe(View v) {
		// Hides the badge inside the clicked row and stores false in preferences, so the hidden
		// state is kept after this screen is left.
		UiUtilities.setVisibilitySafe(v.findViewById(R.id.unread_sign_view),
				View.GONE);
		preferences.setSafeUnreadSignVisible(false);
		SettingSafeActivity.actionStart(getActivity());
	}

	/**
	 * 绑定壹钱包
	 * 
	 * @param v
	 */
	protected void onClickCaikuBind(View v) {
		// Stays an empty string when PersonDetail is null; otherwise whatever getMobileNo returns
		// is passed on.
		String mobileNo = "";
		PersonDetail pd = LoginStatusProxy.Factory.getInstance()
				.getPersonDetail();
		if (pd != null) {
			mobileNo = pd.getMobileNo();
		}
		SettingCaikuBindActivity.actionStart(getActivity(), mobileNo);
	}

	/**
	 * 小安机器人
	 * 
	 * @param v
	 */
	protected void onClickQuestion(View v) {
		// Only a numeric id is passed here, with no URL or title, unlike the happy_world row.
		SlidingActivity.actionStart(getActivity(),
				99997);
	}

	public void onClickAudioSetting(View v) {

		SettingAudioActivity.actionStart(getActivity());
	}

	/**
	 * 个人信息
	 * 
	 * @param v
	 */
	protected void onClickPersional(View v) {
		SettingPersionalActivity.actionStart(getActivity(), getAccountId(),
				getJid());
	}

	/**
	 * 功能设置
	 * 
	 * @param view
	 */
	public void onClickFunction(View view) {
		SettingFunctionActivity.actionStart(getActivity());
	}

	/**
	 * 意见反馈
	 * 
	 * @param view
	 */
	public void onClickFeedback(View view) {
		FeedbackActivity.actionStart(getActivity(), getAccountId());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read again on each resume, so a status changed on another screen shows on return.
		setPersionalStatus(preferences.getPersionStatus());
	}

	private void setPersionalStatus(String online) {
		// Only the exact string busy selects the busy icon; null or any other value, for example
		// online, shows the online icon.
		if ("busy".equals(online)) {
			statusView.setImageDrawable(getActivity().getResources()
					.getDrawable(R.drawable.icon_head_busy));
		} else {
			statusView.setImageDrawable(getActivity().getResources()
					.getDrawable(R.drawable.icon_head_online));
		}
	}

	/**
	 * Loads the current user's own contact from local storage for the given account. The observer
	 * calls forceLoad on changes to NOTIFY_MY_SELF_URI or its descendants, so the screen refreshes
	 * when the self-contact is updated. Being static, it holds no reference to the fragment.
	 */
	static class ContactLoader extends AsyncTaskLoader<MoContact> {

		private long accountId;
		private Loader<MoContact>.ForceLoadContentObserver observer = new ForceLoadContentObserver();

		public ContactLoader(Context context, long accountId) {
			super(context);
			this.accountId = accountId;
		}

		@Override
		protected void onStartLoading() {
			// Every start forces a fresh load; no earlier result is kept and delivered again.
			getContext().getContentResolver().registerContentObserver(
					MoContact.NOTIFY_MY_SELF_URI, true, observer);
			forceLoad();
		}

		@Override
		protected void onStopLoading() {
			// While stopped, changes to the URI are not observed.
			getContext().getContentResolver().unregisterContentObserver(
					observer);
		}

		@Override
		public MoContact loadInBackground() {
			MoContact c = null;
			try {
				final Context context = getContext();
				String jid = ImStatusProxy.Factory.getInstance().getJid();
				c = MoContact.restoreWithJid(context, accountId, jid);
				// When there is no local self-contact, the load returns null at once and the fetch
				// runs separately on BackgroundHandler, so this load never waits for the network.
				if (c == null) {
					// 本地没有自己的联系人信息时从服务端拉取
					BackgroundHandler.execute(new Runnable() {

						@Override
						public void run() {
							ImController.getInstance(context)
									.fetchMyDetailAsync();
						}
					});
				}
			} catch (Exception e) {
				// Any failure is logged and null is returned, which onLoadFinished ignores.
				Logging.w("", e);
			}
			return c;
		}
	}

	private class ContactLoaderCallback implements
			LoaderManager.LoaderCallbacks<MoContact> {

		@Override
		public Loader<MoContact> onCreateLoader(int id, Bundle args) {
			return new ContactLoader(getActivity(), getAccountId());
		}

		@Override
		public void onLoadFinished(Loader<MoContact> loader, MoContact data) {
			// Skips delivery when the fragment is detached or nothing was loaded, so the previous
			// head image and signature stay on screen.
			if (getActivity() == null || data == null) {
				return;
			}
			contact = data;
			headImag.loadImage(data.getImageUrl(), R.drawable.man);
			signatureTv.setText(data.getSignature());

		}

		@Override
		public void onLoaderReset(Loader<MoContact> loader) {

		}
	}

	/**
	 * Inner class because onSuccess writes the fragment's count and virtualdouCount.
	 */
	private class LoadVirtualDataTask extends
			MoAsyncTask<Void, Void, VirtualDouBean> {
		private Context context;

		public LoadVirtualDataTask(Tracker tracker, Context context) {
			super(tracker);
			// Keeps the application context so the running task holds no reference to the
			// activity.
			this.context = context.getApplicationContext();
		}

		@Override
		protected VirtualDouBean doInBackground(Void... params) {
			try {
				MessagingController controller = MessagingControllerImpl
						.getInstance(context);
				return controller.getVirtualDou();
			} catch (Exception e) {
				// A failed fetch returns null, which onSuccess treats as no result.
				Logging.e("", e);
				return null;
			}
		}

		@Override
		protected void onSuccess(VirtualDouBean result) {
			// A null result, value or virtualAccount leaves the shown count unchanged.
			if (result == null || result.getValue() == null
					|| result.getValue().getVirtualAccount() == null) {
				return;
			}

			// Stored in count so a view rebuilt later starts from this number.
			count = result.getValue().getVirtualAccount().getVirtualDou();
			virtualdouCount.setText(String.valueOf(count));

		}

	}
}
