/*
 * Hosts a ContactTotalFragment as the contact screen, reusing the instance the FragmentManager
 * restores after recreation. Launches bring an existing instance to the front; a department id and
 * name passed that way make the fragment clear back to its top and open that department. A
 * right-side popup offers the favorites screen and, when the fragment allows it, group creation.
 * Back presses go to the fragment first, and installed ContactFragments get the fragment as their
 * callback.
 */
package com.garnonia.mo.client.contact;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.activity.FragmentInstallable;
import com.garnonia.mo.client.util.UiUtilities;

public class ContactActivity extends BackActivity implements
		FragmentInstallable {
	/** 总的Fragment */
	private ContactTotalFragment totalFragment;

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, ContactActivity.class);
		// 已存在时移到前台
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	public static void actionStart(Context context, String deptId,
			String deptName) {
		Intent intent = new Intent(context, ContactActivity.class);
		// 已存在时移到前台
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		// Both extras must be non-null for onNewIntent to act on them.
		intent.putExtra("arg_dept_id", deptId);
		intent.putExtra("arg_dept_name", deptName);

		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((TextView) getActionBar().getCustomView().findViewById(
				R.id.back_left_container))
				.setText(R.string.main_workspace);
		setRightImage(R.drawable.icon_more_bg);
		setRightImageVisibility(View.VISIBLE);

		// Looking up the fragment by container id reuses the one restored after a configuration
		// change instead of stacking a second copy.
		totalFragment = (ContactTotalFragment) getFragmentManager()
				.findFragmentById(getContentId());
		if (totalFragment == null) {
			totalFragment = ContactTotalFragment.newInstance();
		}
		showFragment(getContentId(), totalFragment);

		// 是否显示引导页面
		if (Preferences.Factory.getInstance(this).isShowContactBoot()) {
			ContactBootActivity.actionStart(this);
		}
		// 是否显示常看未读红点
		if (Preferences.Factory.getInstance(this).isFavoriteUnreadSignVisible()) {
			setFavoriteUnReadSignVisibility(View.VISIBLE);
		} else {
			setFavoriteUnReadSignVisibility(View.GONE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only the department extras are read here; the no-argument actionStart leaves them null,
		// so a plain reorder changes nothing.
		setIntent(intent);
		String deptId = intent.getStringExtra("arg_dept_id");
		String deptName = intent.getStringExtra("arg_dept_name");

		if (totalFragment != null && deptId != null && deptName != null) {
			totalFragment.clear2top();
			totalFragment.addFragment2(deptId, deptName);
		}

	}

	@Override
	public void onClickRightImage(View view) {
		// 显示常看
		Context context = view.getContext();
		final Resources resources = context.getResources();
		final PopupWindow popup = new PopupWindow(context);
		View root = View.inflate(context, R.layout.contact_popup, null);
		final View unreadSign = root
				.findViewById(R.id.favorite_unread_sign_view);
		// The popup's red dot mirrors the stored flag, the same way the action bar dot is set in
		// onCreate.
		if (Preferences.Factory.getInstance(context).isFavoriteUnreadSignVisible()) {
			UiUtilities.setVisibilitySafe(unreadSign, View.VISIBLE);
		} else {
			UiUtilities.setVisibilitySafe(unreadSign, View.GONE);
		}
		root.findViewById(R.id.favorite_container).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opening favorites hides both red dots and saves the flag as false, so
						// they stay hidden on later launches.
						ContactFavoriteActivity.actionStart(context);
						UiUtilities.setVisibilitySafe(unreadSign, View.GONE);
						setFavoriteUnReadSignVisibility(View.GONE);
						Preferences.Factory.getInstance(context).setFavoriteUnreadSignVisible(false);
						popup.dismiss();
					}
				});
		// 创建讨论组
		View createGroupContainer =root.findViewById(R.id.create_group_container);
		createGroupContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				totalFragment.onCreateGroup();
				popup.dismiss();
			}
		});
		// 是否显示讨论组菜单
		int visibility = totalFragment.isShowCreateGroupMenu() ? View.VISIBLE
				: View.GONE;
		UiUtilities.setVisibilitySafe(createGroupContainer, visibility);

		popup.setContentView(root);
		popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		// A background drawable, here transparent, is what lets an outside-touchable PopupWindow
		// be dismissed by touches outside it.
		popup.setBackgroundDrawable(resources
				.getDrawable(R.drawable.transparent));

		popup.showAsDropDown(view, resources
				.getDimensionPixelSize(R.dimen.contact_popup_menu_marging), 0);
		popup.update();

	}

	@Override
	public void onClickLeft(View view) {
		// The left button finishes outright and skips the fragment's back handling used by
		// onBackPressed.
		finish();
	}

	@Override
	public void onBackPressed() {
		// The fragment returns true when it consumed the press; only otherwise does the activity
		// close.
		if (totalFragment == null || !totalFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onInstallFragment(Fragment fragment) {
		if (fragment instanceof ContactFragment) {
			ContactFragment f = (ContactFragment) fragment;
			// Wires each installed ContactFragment to report to the total fragment; the uninstall
			// hook clears it so a removed fragment keeps no reference.
			f.setCallback(totalFragment);
		}
	}

	@Override
	public void onUninstallFragment(Fragment fragment) {
		if (fragment instanceof ContactFragment) {
			((ContactFragment) fragment).setCallback(null);
		}
	}

}
