/*
 * Base for the screens FragManager shows. onCreateView inflates getLayoutId() hidden and calls
 * checkAndFresh(), and a subclass calls passCheck() when ready. Only after that is the view made
 * visible, onCreateContent() run, and inResume() allowed on each resume. isActive follows resume,
 * pause, hide and remove.
 */
package com.daldelin.ui.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldelin.context.CoreContext;
import com.daldelin.ui.view.title.TitleMaker;

public abstract class MyFragment extends Fragment implements TitleMaker {

	protected boolean isActive;

	protected LayoutInflater inflater;

	protected ViewGroup container;

	protected Bundle savedInstanceState;

	protected View view;

	/**
	 * called after the view is created; subclasses call passCheck() to show the content
	 */
	protected void checkAndFresh() {
	}

	private boolean isPassCheck;

	protected void passCheck() {
		// Posting lets onCreateView return its view before the content is built. The second post
		// calls onResume again, because the framework's own resume may have run while isPassCheck
		// was still false.
		CoreContext.getInstance().getHandler().post(new Runnable() {
			public void run() {
				isPassCheck = true;
				view.setVisibility(View.VISIBLE);
				onCreateContent();
				CoreContext.getInstance().getHandler().post(new Runnable() {
					public void run() {
						onResume();
					}
				});
			}

		});
	}

	public String getTitle() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// store
		this.inflater = inflater;
		this.container = container;
		this.savedInstanceState = savedInstanceState;

		view = inflater.inflate(getLayoutId(), container, false);
		view.setVisibility(View.INVISIBLE);
		checkAndFresh();
		return view;
	}

	protected void onCreateContent() {

	}

	protected int getLayoutId() {
		return -1;
	}

	/**
	 * FragManager calls this with the caller's extra right after creating the instance, before
	 * adding it to the transaction.
	 */
	public void init(Object extra) {

	}

	public void refresh() {
		System.out.println("refresh here");
	}

	public void hide() {
		isActive = false;
	}

	public void remove() {
		isActive = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		isActive = true;
		if (isPassCheck) {
			inResume();
		}
	}

	protected void inResume() {

	}

	@Override
	public void onPause() {
		super.onPause();
		isActive = false;
	}

}
