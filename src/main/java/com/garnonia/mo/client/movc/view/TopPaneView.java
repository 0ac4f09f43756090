/*
 * Implements a row of clickable tabs that swap fragments into one container. addTab inflates each
 * tab's button from its ViewHolder, tags it with the tab name and routes clicks to show. show
 * opens one FragmentTransaction, re-selects the current tab or selects the matching tab and
 * unselects every other one, then commits allowing state loss. Each Tab creates its fragment on
 * first selection, afterwards attaches or detaches it, and forwards each event to its TabListener.
 * addTab must precede clicks and setSelectedTab, because it supplies the activity whose
 * FragmentManager show uses.
 */
package com.garnonia.mo.client.movc.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.mo.client.R;

import java.util.ArrayList;
import java.util.List;

public class TopPaneView extends LinearLayout implements
		View.OnClickListener {

	private List<Tab<?>> tabs = new ArrayList<Tab<?>>();
	private Tab<?> selectedTab;
	private Activity mActivity;

	public TopPaneView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onClick(View v) {
		// The tag holds the tab name set in addTab; a null tag is ignored.
		String tagName = (String) v.getTag();
		if (tagName != null) {
			show(tagName);
		}
	}

	public void addTab(Activity activity, Tab<?> tab) {
		this.mActivity = activity;
		View v = tab.createView(this);
		v.setOnClickListener(this);
		v.setTag(tab.mTagName);
		tabs.add(tab);
		addView(v);
	}

	private void show(String tagName) {
		FragmentTransaction ft = mActivity.getFragmentManager()
				.beginTransaction();
		// Pressing the current tab again only forwards a re-select, so its fragment is neither
		// attached nor detached.
		if (selectedTab != null && tagName.equals(selectedTab.mTagName)) {
			selectedTab.onTabReSelected(selectedTab, ft);
		} else {
			// Every tab is visited in the same transaction: the match is created or attached and
			// highlighted, and the rest are detached and drawn normal. With duplicate names, the
			// last match becomes selectedTab.
			for (Tab<?> t : tabs) {
				if (t.mTagName.equals(tagName)) {
					selectedTab = t;
					t.onTabSelected(t, ft);
				} else {
					t.onTabUnSelected(t, ft);
				}
			}
		}
		ft.commitAllowingStateLoss();
	}

	public void setSelectedTab(int index) {
		if (tabs == null || tabs.isEmpty()) {
			return;
		}

		// Out-of-range indexes fall back to the first tab: with two tabs, both 5 and -1 select
		// index 0.
		index = (index >= tabs.size() || index < 0) ? 0 : index;
		show(tabs.get(index).mTagName);
	}

	public interface TabListener {
		void onTabSelected(Tab<?> tab, FragmentTransaction ft);

		void onTabUnSelected(Tab<?> tab, FragmentTransaction ft);

		void onTabReSelected(Tab<?> tab, FragmentTransaction ft);
	}

	public static class Tab<T extends Fragment> implements TabListener {
		private Activity mActivity;
		private int mContentId;
		public String mTagName;
		private ViewHolder mHolder;
		private Class<T> mClazz;
		private Fragment mFragment;
		private TabListener mTabListener;
		private ViewHolder mViewHolder;
		private Bundle mArgs;

		public Tab(Activity activity, int contentId, String tagName,
				ViewHolder holder, Class<T> clazz, TabListener tabListener,
				ViewHolder viewHolder,Bundle args) {
			super();
			this.mActivity = activity;
			this.mContentId = contentId;
			this.mTagName = tagName;
			this.mHolder = holder;
			this.mClazz = clazz;
			this.mTabListener = tabListener;
			this.mViewHolder = viewHolder;
			this.mArgs = args;
			// A fragment already registered under this tag, such as one restored by the
			// FragmentManager, is detached so that only the selected tab's fragment shows;
			// onTabSelected reattaches it instead of creating a new one.
			mFragment = mActivity.getFragmentManager().findFragmentByTag(
					mTagName);
			if (mFragment != null && !mFragment.isDetached()) {
				FragmentTransaction ft = mFragment.getFragmentManager()
						.beginTransaction();
				ft.detach(mFragment);
				ft.commitAllowingStateLoss();
			}
		}

		public View createView(TopPaneView paneView) {
			return mViewHolder.CreateView(paneView);
		}

		@Override
		public void onTabSelected(Tab<?> tab, FragmentTransaction ft) {
			if (mFragment == null) {
				// The first selection builds the fragment from the class name with mArgs and adds
				// it under mTagName, the tag the constructor looks up.
				mFragment = Fragment.instantiate(mActivity, mClazz.getName(),mArgs);
				ft.add(mContentId, mFragment, mTagName);
			} else {
				ft.attach(mFragment);
			}
			// mHolder must be the holder whose CreateView built this tab's button; otherwise its
			// view fields are null.
			mHolder.setSelectedView();
			if (mTabListener != null) {
				mTabListener.onTabSelected(tab, ft);
			}
		}

		@Override
		public void onTabUnSelected(Tab<?> tab, FragmentTransaction ft) {
			if (mFragment != null) {
				ft.detach(mFragment);
			}
			mHolder.setUnSelectedView();
			if (mTabListener != null) {
				mTabListener.onTabUnSelected(tab, ft);
			}
		}

		@Override
		public void onTabReSelected(Tab<?> tab, FragmentTransaction ft) {
			if (mTabListener != null) {
				mTabListener.onTabReSelected(tab, ft);
			}
		}

	}

	public static class ViewHolder {
		private int mLayoutId = R.layout.layout_dialer_top;
		private int mBgResIdNormal;
		private int mBgResIdHighlight;
		private int mTextColorNormal;
		private int mTextColorHighlight;
		private int mTextResId;
		private int mTabBgNormal;
		private int mTabBgHighlight;

		private ImageView imageView;
		private TextView textView;
		private View root;

		public ViewHolder(int layoutId, int bgResIdNormal,
				int bgResIdHighlight, int textColorNormal,
				int textColorHighlight, int textResId,
				int tabBgNormal, int tabBgHighlight) {
			this.mLayoutId = layoutId;
			this.mBgResIdNormal = bgResIdNormal;
			this.mBgResIdHighlight = bgResIdHighlight;
			this.mTextColorNormal = textColorNormal;
			this.mTextColorHighlight = textColorHighlight;
			this.mTextResId = textResId;
			this.mTabBgNormal = tabBgNormal;
			this.mTabBgHighlight = tabBgHighlight;
		}

		/**
		 * Takes the eight values in constructor order; fewer than eight throws
		 * ArrayIndexOutOfBoundsException, and extra values are ignored.
		 */
		public ViewHolder(int... args) {
			this(args[0], args[1], args[2], args[3], args[4], args[5],
					args[6], args[7]);
		}

		/**
		 * The layout must contain an ImageView with id icon and a TextView with id text. Each call
		 * replaces the stored views, so a holder styles only its latest button, which starts
		 * unselected.
		 */
		public View CreateView(ViewGroup group) {
			root = LayoutInflater.from(group.getContext()).inflate(
					mLayoutId, group, false);
			imageView = (ImageView) root.findViewById(R.id.icon);
			textView = (TextView) root.findViewById(R.id.text);
			textView.setText(mTextResId);
			setUnSelectedView();
			return root;
		}

		public void setUnSelectedView() {
			imageView.setBackgroundResource(mBgResIdNormal);
			textView.setTextColor(textView.getResources().getColor(
					mTextColorNormal));
			root.setBackgroundResource(mTabBgNormal);
		}

		public void setSelectedView() {
			imageView.setBackgroundResource(mBgResIdHighlight);
			textView.setTextColor(textView.getResources().getColor(
					mTextColorHighlight));
			root.setBackgroundResource(mTabBgHighlight);
		}
	}

}
