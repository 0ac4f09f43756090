/*
 * Hosts two search-condition pages, one by schedule and one by room details, in a child view
 * pager, and links them to the tab buttons of a custom title bar. The shared currentPosition is
 * changed both by page swipes and by the tab buttons. The search button calls search() on the page
 * at that position. highlightSelectionOfTitle recolours the tab labels to match it, reading
 * titleView, which only onMakeTitle sets.
 */
package com.daldelin.ui.search;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldelin.R;
import com.daldelin.context.CoreContext;
import com.daldelin.ui.frag.MyFragment;
import com.daldelin.ui.view.location.RoomSearchFrag;
import com.daldelin.ui.view.viewpager.ViewPagerFrag;

import java.util.ArrayList;
import java.util.List;

public class SearchFrag extends MyFragment {
	/**
	 * Condition pages in pager order: index 0 is the schedule search and index 1 the room-info
	 * search, matching the tab indices used by the click handlers and the highlight loop.
	 */
	private List<SearchConditionFrag> conditionFrags;
	private ViewPagerFrag viewPagerFrag;
	/**
	 * Index of the page whose search() the search button runs. The page listener and the tab
	 * buttons keep it in step with the pager, and it starts at 0.
	 */
	private int currentPosition;
	private View titleView;
	
	@Override
	protected void checkAndFresh() {
		// 直接通过检查
		passCheck();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.search;
	}
	
	@Override
	protected void onCreateContent() {
		super.onCreateContent();
		initViewPager();
	}

	private void initViewPager() {
		conditionFrags = new ArrayList<SearchConditionFrag>();
		// 按时间
		SearchConditionFrag byScheduleFrag = new SearchConditionFragSchedule();
		conditionFrags.add(byScheduleFrag);
		// 按条件
		SearchConditionFrag byInfoFrag = new RoomSearchFrag(false, null, 1, null, null, true, false, false);
		conditionFrags.add(byInfoFrag);
		// viewpager
		List<Fragment> frags = new ArrayList<Fragment>();
		// The pager takes a plain Fragment list, so the condition pages are copied into one in the
		// same order.
		frags.addAll(conditionFrags);
		viewPagerFrag = new ViewPagerFrag(frags);
		viewPagerFrag.setListener(new ViewPagerFrag.ViewPagerFragListener() {
			public void onPageSelected(int position) {
				currentPosition = position;
				highlightSelectionOfTitle();
			}
		});
		
		// Added through the child fragment manager, so the pager lives inside this fragment's
		// container rather than the activity's.
		FragmentTransaction trans = getChildFragmentManager().beginTransaction();
		trans.add(R.id.searchConditionContainer, viewPagerFrag);
		trans.commit();
	}

	@Override
	public int getTitleLayoutId() {
		return R.layout.title_search;
	}

	@Override
	public void onMakeTitle(View view, final Activity activity) {
		this.titleView = view;
		// 退出
		view.findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		// 按时间查详情
		view.findViewById(R.id.bySchedule).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				currentPosition = 0;
				viewPagerFrag.selectPage(currentPosition);
			}
		});
		// 按条件查详情
		view.findViewById(R.id.byInfo).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				currentPosition = 1;
				viewPagerFrag.selectPage(currentPosition);
			}
		});
		// 查
		view.findViewById(R.id.search).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Search is handed to the current page's own search(), so each tab searches with
				// its own conditions.
				SearchConditionFrag frag = conditionFrags.get(currentPosition);
				System.out.println("asdjfklasjfkl;asj;df");
				frag.search();
			}
		});
	}
	
	@Override
	protected void inResume() {
		super.inResume();
		// delay method
		CoreContext.getInstance().getHandler().post(new Runnable() {
			public void run() {
				highlightSelectionOfTitle();
			}
		});
	}
	
	private void highlightSelectionOfTitle() {
		ViewGroup byGroup = (ViewGroup) titleView.findViewById(R.id.byGroup);
		// Each child of byGroup is taken as a TextView tab whose child index equals its page
		// index. The selected one gets a white background and title-colour text, and the others
		// the inverse. For example, currentPosition 1 turns the second tab white.
		for (int i = 0; i < byGroup.getChildCount(); i++) {
			TextView byText = (TextView) byGroup.getChildAt(i);
			byText.setBackgroundColor(CoreContext.getInstance().getContext().getResources().getColor(i == currentPosition ? R.color.white : R.color.titleBg));
			byText.setTextColor(CoreContext.getInstance().getContext().getResources().getColor(i == currentPosition ? R.color.titleBg : R.color.white));
		}
	}
}
