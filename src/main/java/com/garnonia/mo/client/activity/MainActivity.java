/*
 * Serves as the app's main hub and as a router for which login screen to show. onCreate checks
 * flags in a fixed order: finish request, new version, rebind, a passed login check, pattern
 * login, face login, and finally password binding. Only the passed-check branch stays open. It
 * builds four bottom tabs that host fragments in one container and picks the starting tab from
 * saved state or the intent. The static helpers build intents carrying a tab index, which
 * onNewIntent applies to a running instance. A floating voice-helper button is added as a window
 * overlay. Each resume shows or creates it according to a stored switch, each pause hides it, and
 * destroy removes it.
 */
package com.garnonia.mo.client.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.bind.BindActivity;
import com.garnonia.mo.client.fragment.FriendsFragment;
import com.garnonia.mo.client.fragment.MainFragment;
import com.garnonia.mo.client.fragment.SessionFragment;
import com.garnonia.mo.client.fragment.UserCenterFragment;
import com.garnonia.mo.client.helper.HelperActivity;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.pattern.LoginConfirmLockPattern;
import com.garnonia.mo.client.upgrade.UpgradeService;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MessageToast;
import com.garnonia.mo.client.util.MoImageFetcher;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.FloatView;
import com.garnonia.mo.client.view.MainBottomLayout;

public class MainActivity extends BaseActivity implements MainBottomLayout.TabListener {
	/**
	 * Used both as the intent extra and as the saved-state key, so setDefaultTab reads one name
	 * from either source.
	 */
	private static final String BUNDLE_TAB_INDEX = "bundle_tab_index";
	private static final int DEFAULT_TAB_INDEX = 0;
	/**
	 * When true, onCreate finishes at once, before any upgrade or login routing.
	 */
	public static final String EXTRA_FINISH_APP = "extra_finish_app";
	/**
	 * 底部主按钮Tab
	 */
	private MainBottomLayout.Tab<MainFragment> mainTab;
	/**
	 * 底部消息Tab
	 */
	private MainBottomLayout.Tab<SessionFragment> sessionTab;
	/**
	 * 底部联系人Tab
	 */
	private MainBottomLayout.Tab<FriendsFragment> friendsTab;
	/**
	 * 底部个人中心Tab
	 */
	private MainBottomLayout.Tab<UserCenterFragment> userCenterTab;

	public static final int TAB_MAIN = 0;
	/**
	 * Matches the tab index that getNofityIntent and getMoNotification put into their intents.
	 */
	public static final int TAB_SESSION = 1;
	private MainBottomLayout bottomPane;
	/**
	 * The window manager and its parameters are set only in createFloatView; onDestroy uses
	 * windowManager only after checking that floatView exists.
	 */
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowManagerParams;
	private FloatView floatView;
	private Preferences preferences;
	/**
	 * Adds only CLEAR_TOP; the tab-index variants also add SINGLE_TOP, so a running instance on
	 * top gets their intent through onNewIntent.
	 */
	public static void actionStart(Context context) {
		
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		context.startActivity(intent);
	}
	
	public static void actionStart2(Context context){
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);	
	}
	
	public static void actionStart2(Context context, int tabIndex) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(BUNDLE_TAB_INDEX, tabIndex);
		context.startActivity(intent);
	}

	/**
	 * Builds the same intent as actionStart2(context, tabIndex).
	 */
	public static void actionStart(Context context, int tabIndex) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra(BUNDLE_TAB_INDEX, tabIndex);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	/**
	 * Opens tab 1 for notification taps; with SINGLE_TOP the running instance switches tabs in
	 * onNewIntent.
	 */
	public static Intent getNofityIntent(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra(BUNDLE_TAB_INDEX, 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}
	
	/**
	 * NEW_TASK with CLEAR_TASK discards the existing task, so a fresh instance runs the full login
	 * routing in onCreate again.
	 */
	public static Intent getLoginNofityIntent(Context context){
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return intent;
	}
	
	/**
	 * Also sets bundle_session_index to 1; onCreate reads that extra only when the activity is
	 * created, while onNewIntent reads only the tab index.
	 */
	public static Intent getMoNotification(Context context, int index) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra(BUNDLE_TAB_INDEX, 1);
		intent.putExtra("bundle_session_index", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		boolean needFinish = intent.getBooleanExtra(EXTRA_FINISH_APP, false);
		if (needFinish) {
			finish();
		} else {

			// Runs on every creation that is not a finish request, including the ones that go on
			// to redirect.
			UpgradeService.actionFirstRun(this);
			Preferences preferences = Preferences.Factory.getInstance(getApplicationContext());
			// Order matters: a pending rebind, which LoginFailActivity sets, still sends the user
			// to BindActivity even if a pattern or face check was passed.
			if( preferences.isNewVersion(this) ) {
				LoginStatusProxy.Factory.getInstance().clearCache(this);
				Boot2Activity.actionStart(this);
				finish();
			} else if ( preferences.isRebindEnabled() ) {
				BindActivity.actionLogin(this);
				finish();
			} else if( preferences.isPatternPassed() || preferences.isVerifyUmPassed() || preferences.isPFacePassed() ) {
				setContentView(R.layout.activity_main);
				// The field is assigned only in this branch, the only one that keeps the activity
				// open; setFloatViewStatus and onTabSelected use it.
				this.preferences = Preferences.Factory.getInstance(this);
				// -1 when the extra is absent; it is forwarded unchanged as an argument to the
				// session tab's fragment.
				int index = intent.getIntExtra("bundle_session_index", -1);
				Bundle bundle = new Bundle();
				bundle.putInt("bundle_session_index", index);
				initTabs(bundle);
				// Must follow initTabs, which assigns bottomPane.
				setDefaultTab(savedInstanceState);
				setFloatViewStatus();
				if (floatView != null && floatView.isShown()) {// 如果悬浮窗开启,提示
					MessageToast.showToast(this, getString(R.string.helper_toast_tips1));
				}
			} else if( preferences.isPatternLoginEnabled() ){
				LoginConfirmLockPattern.actionStart(this);
				finish();
			}else {
				if(preferences.isPersionFaceEnabled()){
					LoginModeActivity.actionLogin(this);
					finish();
				}else {
					BindActivity.actionLogin(this);
					finish();
				}
				
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Logging.i(this + " onNewIntent");
		setIntent(intent);
		// A missing extra gives -1 and leaves the current tab selected.
		int index = intent.getIntExtra(BUNDLE_TAB_INDEX, -1);
		if( index>=0 ) {
			bottomPane.setSelectedTab(index);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed, so the image memory cache is cleared as the activity is
		// leaving.
		MoImageFetcher.getInstance(this).clearMemoryCache();
	}
	
	private void setDefaultTab(Bundle savedInstanceState) {
		int index;
		// Saved state takes priority over the launch intent, so a recreated activity keeps the
		// user's tab; with neither source the index is 0.
		if (savedInstanceState != null) {
			index = savedInstanceState.getInt(BUNDLE_TAB_INDEX, DEFAULT_TAB_INDEX);
		} else {
			Intent intent = getIntent();
			index = intent.getIntExtra(BUNDLE_TAB_INDEX, DEFAULT_TAB_INDEX);
		}

		bottomPane.setSelectedTab(index);
	}

	private void initTabs(Bundle bundle) {
		bottomPane = (MainBottomLayout) findViewById(R.id.main_bottom_container);

		MainBottomLayout.ViewData viewData = new MainBottomLayout.ViewData(R.layout.bottom_pane_workspace_item);
		mainTab = new MainBottomLayout.Tab<MainFragment>(this, getContentId(), MainFragment.class, viewData, this);

		bottomPane.addTab(this, mainTab);

		MainBottomLayout.ViewData viewData2 = new MainBottomLayout.ViewData(R.layout.bottom_pane_session_item);
		// Only this tab is given an explicit tag and the bundle of arguments; onTabSelected
		// identifies tabs by comparing mTag with the fragment class simple names.
		sessionTab = new MainBottomLayout.Tab<SessionFragment>(this, getContentId(), SessionFragment.class.getSimpleName(),
				SessionFragment.class, bundle, viewData2, this);
		bottomPane.addTab(this, sessionTab);

		MainBottomLayout.ViewData viewData3 = new MainBottomLayout.ViewData(R.layout.bottom_pane_friends_item);
		friendsTab = new MainBottomLayout.Tab<FriendsFragment>(this, getContentId(), FriendsFragment.class, viewData3, this);
		bottomPane.addTab(this, friendsTab);

		MainBottomLayout.ViewData viewData4 = new MainBottomLayout.ViewData(R.layout.bottom_pane_user_center_item);
		userCenterTab = new MainBottomLayout.Tab<UserCenterFragment>(this, getContentId(), UserCenterFragment.class, viewData4, this);
		bottomPane.addTab(this, userCenterTab);
	}

	private int getContentId() {
		return R.id.main_content_container;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in setDefaultTab on recreation.
		outState.putInt(BUNDLE_TAB_INDEX, bottomPane.getSelectedTabIndex());
	}

	@Override
	public void onTabSelected(MainBottomLayout.Tab<?> tab, FragmentTransaction ft) {
		// Each tab selection logs an analytics event with the current uid; the user-center tab
		// also hides the unread sign and stores that it stays hidden.
		if(tab.mTag.equals(SessionFragment.class.getSimpleName())){
			MoTCAgent.onEvent(this, "首页", "消息", MoTCAgent.setParam("消息", LoginStatusProxy.Factory.getInstance().getUid()));
		}else if(tab.mTag.equals(MainFragment.class.getSimpleName())){
			MoTCAgent.onEvent(this, "首页", "工作台", MoTCAgent.setParam("工作台", LoginStatusProxy.Factory.getInstance().getUid()));
		}else if(tab.mTag.equals(FriendsFragment.class.getSimpleName())){
			MoTCAgent.onEvent(this, "首页", "联系人", MoTCAgent.setParam("联系人", LoginStatusProxy.Factory.getInstance().getUid()));
		}else if(tab.mTag.equals(UserCenterFragment.class.getSimpleName())){
			MoTCAgent.onEvent(this, "首页", "个人中心", MoTCAgent.setParam("个人中心", LoginStatusProxy.Factory.getInstance().getUid()));
			UiUtilities.setVisibilitySafe(bottomPane.findViewById(R.id.unread_sign_view), View.GONE);
			preferences.setUserCenterUnreadSignVisible(false);
		}
	}

	@Override
	public void onTabUnselected(MainBottomLayout.Tab<?> tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(MainBottomLayout.Tab<?> tab, FragmentTransaction ft) {

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		Logging.w(this + " onLowMemory");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setFloatViewStatus();
		// Only when the visible fragment in the content container is the user center is its data
		// reloaded on each resume.
		Fragment fragment = getFragmentManager().findFragmentById(getContentId());
		if(fragment instanceof UserCenterFragment){
			((UserCenterFragment)fragment).loadVirtualData();
		}
	}
	/**
	 * 根据开关状态设置悬浮框显示
	 */
	private void setFloatViewStatus(){
		// When the switch is on, the helper is shown or created on first use; when it is off, an
		// existing helper is only hidden, not removed.
		if (preferences.isVoiceSwichChecked()) {//如果语音助手开关开着
			if(floatView != null){
				floatView.setVisibility(View.VISIBLE);
			}else {
				createFloatView();
			}
		} else {//语音助手开关关着的
			if(floatView != null){
				floatView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hidden while paused; onResume applies the stored switch again.
		if (floatView != null) {
			floatView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (floatView != null) {
			// A view added through WindowManager is not removed with the activity, so it is
			// removed here explicitly.
			windowManager.removeView(floatView);
		}
	}
	
	/**
	 * 创建悬浮窗
	 */
	private void createFloatView() {
		floatView = new FloatView(this);
		floatView.setImageResource(R.drawable.btn_boot_voice_helper);//设置悬浮窗图片
		floatView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HelperActivity.actionStart(MainActivity.this);
			}
		});
		floatView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				//关闭语音助手开关
				preferences.setVoiceSwichChecked(false);
				floatView.setVisibility(View.GONE);
				Toast.makeText(MainActivity.this,R.string.voice_helper_icon_hide_tips, Toast.LENGTH_LONG).show();
				return true;//不能去掉，否则长按事件会被当成单击事件
			}

		});
		windowManager = floatView.getWindowManager();
		windowManagerParams = floatView.getParams();
		DisplayMetrics DM = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(DM);
		int wdip = DM.widthPixels;
		int hdip = DM.heightPixels;
		windowManagerParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		windowManagerParams.format = 1;
		// The overlay never takes focus, and touches outside it reach the windows behind.
		windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE //不可聚焦的
		| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;//不影响后面的事件
		windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;//调整悬浮窗口至左上角
		// With LEFT and TOP gravity, x equals the screen width and y sits 100 pixels above
		// mid-height; on a 1080 by 1920 display that gives x 1080 and y 860.
		windowManagerParams.x = wdip;
		windowManagerParams.y =hdip / 2 - 100;
		windowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT; //悬浮窗的宽
		windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT; //悬浮窗的高
		windowManager.addView(floatView, windowManagerParams);
	}
	
}
