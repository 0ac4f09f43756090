/*
 * Shows a row of tab views and swaps fragments in one container as tabs are clicked. addTab builds
 * each tab's view, tags it with the tab's name and stores the activity. A click or setSelectedTab
 * then calls show, which either fires the current tab's reselect callback or runs each tab's
 * select or unselect callback, all in one fragment transaction committed once. Tabs create their
 * fragments lazily, attach or detach them, and recolour their holder. addTab must run before show,
 * which takes its fragment manager from the stored activity.
 */
package com.garnonia.mo.client.fcs.map;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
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

public class MapPanerView extends LinearLayout implements View.OnClickListener{
	
	public interface TabListener{
		public void onTabSelected(Tab<?> tab, FragmentTransaction ft);
		public void onTabUnSelected(Tab<?> tab, FragmentTransaction ft);
		public void onTabReSelected(Tab<?> tab, FragmentTransaction ft);
	}
	
	public static class ViewHolder{
		private int mLayoutId = R.layout.layout_map_paner;

		private int mBgResIdNormal;

		private int mBgResIdHighlight;

		private int mTextColorNormal;

		private int mTextColorHighlight;
		
		private int mTextResId;
		
		private int mTabBgNormal;
		
		private int mTabBgHighlight;
		
		public ViewHolder(int layoutId, int bgResIdNormal,
				int bgResIdHighlight, int textColorNormal,
				int textColorHighlight, int textResId, int tabBgNormal, int tabBgHighlight) {
			super();
			mLayoutId = layoutId;
			mBgResIdNormal = bgResIdNormal;
			mBgResIdHighlight = bgResIdHighlight;
			mTextColorNormal = textColorNormal;
			mTextColorHighlight = textColorHighlight;
			mTextResId = textResId;
			mTabBgNormal = tabBgNormal;
			mTabBgHighlight = tabBgHighlight;
		}
		
		/**
		 * Takes the eight ids by position, in the same order as the full constructor; fewer than
		 * eight values throws ArrayIndexOutOfBoundsException, and extra values are ignored.
		 */
		public ViewHolder(int... resId){
			this(resId[0], resId[1], resId[2], resId[3], resId[4], resId[5], resId[6], resId[7]);
		}

		private ImageView imageView;
		
		private TextView textView;
		
		private  View root;
		
		public View CreateView(ViewGroup group){
			root =LayoutInflater.from(group.getContext()).inflate(mLayoutId, group, false);
			textView = (TextView) root.findViewById(R.id.textView1);
			textView.setText(mTextResId);
			setUnSelectedView();
			return root;
		}
		
		public void setUnSelectedView(){
			textView.setBackgroundColor(Color.parseColor("#ffffff"));
			textView.setTextColor(textView.getResources().getColor(mTextColorNormal));
		}
		
		public void setSelectedView(){
			textView.setBackgroundColor(Color.parseColor("#f2f2f2"));
			textView.setTextColor(textView.getResources().getColor(mTextColorHighlight));
		}
	}
	
	public MapPanerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onClick(View v) {
		String data = (String)v.getTag();
		if(data != null){
			show(data);
		}
	}
	
	public static class Tab<T extends Fragment> implements TabListener{
		public String mTagName;

		private ViewHolder mHolder;

		private Class<T> mClazz;

		private int mContentId;

		private Activity mActivity;
		
		private Fragment mFragment;
		
		private TabListener mTabListener;
		
		private Bundle mArgs;
		
		private ViewHolder mViewHolder;
		
		public Tab(Activity activity, int contentId ,String tagName,
				ViewHolder holder, Class<T> clazz,TabListener tabListener,ViewHolder paneHolder, Bundle args) {
			super();
			mActivity = activity;
			mContentId = contentId;
			mTagName = tagName;
			mHolder = holder;
			mClazz = clazz;
			mTabListener = tabListener;
			mViewHolder = paneHolder;
			mArgs = args;
			// A fragment with this tag may already exist in the manager, such as one restored with
			// the activity; detaching it here keeps it hidden but leaves mFragment set, so
			// onTabSelected reattaches it instead of adding a second copy.
			mFragment = mActivity.getFragmentManager().findFragmentByTag(mTagName);
			if(mFragment != null && !mFragment.isDetached()){
				FragmentTransaction ft = mFragment.getFragmentManager().beginTransaction();
				ft.detach(mFragment);
				ft.commitAllowingStateLoss();
			}
		}
		
		public View createView(MapPanerView paneView){
			// The view is built from paneHolder, while selection colours are changed through
			// holder; the two can be the same object.
			return mViewHolder.CreateView(paneView);
		}
		
		public Fragment getFragment() {
			return mFragment;
		}
		
		@Override
		public void onTabSelected(Tab<?> tab, FragmentTransaction ft) {
			if (mFragment == null) {
				// If not, instantiate and add it to the activity
				mFragment = Fragment.instantiate(mActivity, mClazz.getName(), mArgs);
				ft.add(mContentId, mFragment, mTagName);
			} else {
				// If it exists, simply attach it in order to show it
				ft.attach(mFragment);
			}
			mHolder.setSelectedView();
			if(mTabListener != null){
				mTabListener.onTabSelected(tab, ft);
			}
		}

		@Override
		public  void onTabUnSelected(Tab<?> tab, FragmentTransaction ft) {
			if (mFragment != null) {
				ft.detach(mFragment);
			}
			mHolder.setUnSelectedView();
			if(mTabListener != null){
				mTabListener.onTabUnSelected(tab, ft);
			}
		}

		@Override
		public  void onTabReSelected(Tab<?> tab, FragmentTransaction ft) {
			if(mTabListener != null){
				mTabListener.onTabReSelected(tab, ft);
			}
		}
	}
	
	private List<Tab<?>> tabs = new ArrayList<Tab<?>>();
	private Tab<?> selectedTab;
	private Activity mActivity;
	
	/**
	 * Each call overwrites the stored activity, and tabs appear in the order added; the view's tag
	 * is the tab name, which onClick hands to show.
	 */
	public void addTab(Activity activity, Tab<?> tab){
		mActivity = activity;
		View v = tab.createView(this);
		v.setOnClickListener(this);
		v.setTag(tab.mTagName);
		tabs.add(tab);
		addView(v);
	}
	
	private void show(String tag){
		FragmentTransaction ft  = mActivity.getFragmentManager().beginTransaction();
			// Tapping the tab that is already selected only fires the reselect callback, so its
			// fragment is not detached and reattached.
			if(selectedTab != null && tag.equals(selectedTab.mTagName)){
				selectedTab.onTabReSelected(selectedTab, ft);
			} else {
				// With tabs A, B, C and A selected, tapping C detaches A, passes over B if it has
				// no fragment yet, and adds or attaches C. A tag that matches no tab leaves
				// selectedTab unchanged but still unselects every tab.
				for(Tab<?> t : tabs){
					if(t.mTagName.equals(tag)){
						selectedTab = t;
						t.onTabSelected(t, ft);
					} else{
						t.onTabUnSelected(t, ft);
					}
				}
			}
			// Allowing state loss lets a switch commit even after the activity has saved its
			// state, but such a change may be lost if the activity is restored.
			ft.commitAllowingStateLoss();
	}
	/**
	 * 设置哪个标签被选中，
	 * @param index
	 */
	public void setSelectedTab(int index){
		if(tabs == null || tabs.isEmpty()){
			return;
		}
		// An out-of-range index falls back to the first tab; with three tabs, index 5 or -1
		// selects index 0.
		if(index >= tabs.size() || index <0){
			index = 0;
		}
		show(tabs.get(index).mTagName);
	}
}
