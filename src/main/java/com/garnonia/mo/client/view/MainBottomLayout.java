/*
 * A bottom tab bar that swaps fragments in a content container. addTab inflates each tab's button,
 * tags it with the tab's tag and gives it an equal share of the width. A click looks the tag up,
 * and show runs one fragment transaction that detaches the old tab's fragment, attaches or creates
 * the new one and updates the selected look. Each Tab keeps its fragment after the first selection
 * and forwards the three events to an optional TabListener. A tab must be added before any
 * selection, because show uses the activity that addTab stores.
 */
package com.garnonia.mo.client.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面底部的Tab栏：每个Tab对应一个Fragment，点击切换内容区，同一时间只有一个Tab被选中。
 * 选中的Tab视图处于selected状态，由布局中的selector显示高亮。
 */
public class MainBottomLayout extends LinearLayout implements View.OnClickListener {

	private List<Tab<?>> tabs = new ArrayList<Tab<?>>();
	private Tab<?> selectedTab;
	/**
	 * Set by every addTab call, so the last one wins; show dereferences it.
	 */
	private Activity mActivity;

	public MainBottomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onClick(View v) {
		// The tag is the tab's tag set in addTab; views without a tag are ignored.
		String tag = (String) v.getTag();
		if (tag != null) {
			show(tag);
		}
	}

	public void addTab(Activity activity, Tab<?> tab) {
		this.mActivity = activity;
		View v = tab.createView(this);
		v.setOnClickListener(this);
		// The tag is also the lookup key in show, so tags need to be unique; with duplicates the
		// first matching tab is chosen.
		v.setTag(tab.mTag);
		tabs.add(tab);
		// Width 0 with weight 1 shares the bar equally among all tabs.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		addView(v, params);
	}

	private void show(String tag) {
		FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
		// Tapping the selected tab only reports reselection.
		if (selectedTab != null && tag.equals(selectedTab.mTag)) {
			selectedTab.onTabReselected(selectedTab, ft);
		} else {
			// The old tab is detached before the new one is attached.
			if (selectedTab != null) {
				selectedTab.onTabUnselected(selectedTab, ft);
			}
			for (Tab<?> t : tabs) {
				if (t.mTag.equals(tag)) {
					selectedTab = t;
					t.onTabSelected(t, ft);
					break;
				}
			}
		}
		// commitAllowingStateLoss lets a switch go through even after the activity has saved its
		// state, at the cost that the change may be lost on restore.
		ft.commitAllowingStateLoss();
	}

	public void setSelectedTab(int index) {
		if (tabs.isEmpty()) {
			return;
		}
		// Out-of-range indexes fall back to the first tab.
		index = (index >= tabs.size() || index < 0) ? 0 : index;
		show(tabs.get(index).mTag);
	}

	/**
	 * @return the index of the selected tab, or 0 when none is selected yet.
	 */
	public int getSelectedTabIndex() {
		int index = tabs.indexOf(selectedTab);
		return index < 0 ? 0 : index;
	}

	public interface TabListener {
		void onTabSelected(Tab<?> tab, FragmentTransaction ft);

		void onTabUnselected(Tab<?> tab, FragmentTransaction ft);

		void onTabReselected(Tab<?> tab, FragmentTransaction ft);
	}

	/**
	 * One tab's fragment, created on first selection and then attached or detached instead of
	 * recreated.
	 */
	public static class Tab<T extends Fragment> implements TabListener {
		private Activity mActivity;
		/**
		 * Id of the container view that the fragment is added to.
		 */
		private int mContentId;
		public String mTag;
		private Class<T> mClazz;
		private Bundle mArgs;
		private Fragment mFragment;
		private ViewData mViewData;
		private TabListener mTabListener;
		private View mView;

		public Tab(Activity activity, int contentId, Class<T> clazz, ViewData viewData,
				TabListener tabListener) {
			// Uses the class's simple name as the tag, so two tabs showing the same fragment class
			// need the longer constructor with distinct tags.
			this(activity, contentId, clazz.getSimpleName(), clazz, null, viewData, tabListener);
		}

		public Tab(Activity activity, int contentId, String tag, Class<T> clazz, Bundle args,
				ViewData viewData, TabListener tabListener) {
			this.mActivity = activity;
			this.mContentId = contentId;
			this.mTag = tag;
			this.mClazz = clazz;
			this.mArgs = args;
			this.mViewData = viewData;
			this.mTabListener = tabListener;
			// After recreation the manager may still hold a fragment under this tag; it is reused
			// and detached until its tab is selected.
			mFragment = mActivity.getFragmentManager().findFragmentByTag(mTag);
			if (mFragment != null && !mFragment.isDetached()) {
				FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
				ft.detach(mFragment);
				ft.commitAllowingStateLoss();
			}
		}

		View createView(ViewGroup parent) {
			mView = LayoutInflater.from(parent.getContext()).inflate(mViewData.mLayoutRes, parent, false);
			// Every new button starts unselected; only onTabSelected marks one.
			mView.setSelected(false);
			return mView;
		}

		@Override
		public void onTabSelected(Tab<?> tab, FragmentTransaction ft) {
			// The first selection creates the fragment and adds it under the tab's tag, which is
			// what the constructor's lookup finds after recreation. Later selections reattach the
			// same instance.
			if (mFragment == null) {
				mFragment = Fragment.instantiate(mActivity, mClazz.getName(), mArgs);
				ft.add(mContentId, mFragment, mTag);
			} else {
				ft.attach(mFragment);
			}
			if (mView != null) {
				mView.setSelected(true);
			}
			if (mTabListener != null) {
				// The listener receives the same transaction, so its changes are committed
				// together with the switch.
				mTabListener.onTabSelected(tab, ft);
			}
		}

		@Override
		public void onTabUnselected(Tab<?> tab, FragmentTransaction ft) {
			if (mFragment != null) {
				ft.detach(mFragment);
			}
			if (mView != null) {
				mView.setSelected(false);
			}
			if (mTabListener != null) {
				mTabListener.onTabUnselected(tab, ft);
			}
		}

		@Override
		public void onTabReselected(Tab<?> tab, FragmentTransaction ft) {
			// Reselection changes neither the fragment nor the button.
			if (mTabListener != null) {
				mTabListener.onTabReselected(tab, ft);
			}
		}
	}

	/**
	 * The layout of a tab's button in the bar.
	 */
	public static class ViewData {
		private final int mLayoutRes;

		public ViewData(int layoutRes) {
			this.mLayoutRes = layoutRes;
		}
	}
}
