/*
 * Hosts a list of child fragments in a pager and reports which page is selected. onCreateView
 * inflates the layout and then wires an adapter over the list and a page-change listener, and
 * finally selects page 0. Swipes and selectPage calls both go through the private onPageSelected,
 * which records the position and notifies the optional listener. selectPage looks the pager up in
 * the inflated view, so it must not be called before onCreateView has run.
 */
package com.daldelin.ui.view.viewpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldelin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * viewpager页面管理
 */
public class ViewPagerFrag extends Fragment {

    /**
     * Pages served by the adapter; the list given to the constructor is stored as given, not
     * copied.
     */
    private List<Fragment> frags = new ArrayList<Fragment>();
    private View view;
    /**
     * Stays -1 until the view is created; after that it holds the last selected page index.
     */
    private int currentPostion = -1;
    private ViewPagerFragListener listener;

    public ViewPagerFrag() {

    }

    public ViewPagerFrag(List<Fragment> frags) {
        this.frags = frags;
    }

    public void setListener(ViewPagerFragListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.viewpager, container, false);
        initViewPager();
        return view;
    }

    private void initViewPager() {
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // Uses the child fragment manager because the pages live inside this fragment.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return frags.size();
            }

            @Override
            public Fragment getItem(int position) {
                return frags.get(position);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                ViewPagerFrag.this.onPageSelected(pos);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int pos) {

            }
        });
        currentPostion = 0;
        selectPage(currentPostion);
    }

    public int getCurrentPostion() {
        return currentPostion;
    }

    public void selectPage(int pos) {
        currentPostion = pos;
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setCurrentItem(currentPostion);
        onPageSelected(currentPostion);
    }

    private void onPageSelected(int pos) {
        currentPostion = pos;
        if (listener != null) {
            listener.onPageSelected(pos);
        }
    }

    public interface ViewPagerFragListener {
        void onPageSelected(int pos);
    }
}
