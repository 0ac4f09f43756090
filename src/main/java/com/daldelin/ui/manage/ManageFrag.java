/*
 * Management screen whose content shows at once, because checkAndFresh passes the check
 * unconditionally. Its title bar gets the title text and a back image, and its right text is made
 * INVISIBLE, so it keeps its layout space.
 */
package com.daldelin.ui.manage;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.daldelin.R;
import com.daldelin.context.CoreContext;
import com.daldelin.ui.frag.MyFragment;

public class ManageFrag extends MyFragment {

	@Override
	protected void checkAndFresh() {
		passCheck();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.manage;
	}

	@Override
	protected void onCreateContent() {
		super.onCreateContent();
	}

	@Override
	public int getTitleLayoutId() {
		return R.layout.title;
	}

	@Override
	public void onMakeTitle(View view, Activity activity) {
		// title
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("管理");

		// hide left text
		view.findViewById(R.id.leftText).setVisibility(View.GONE);

		// set left img
		View leftImg = view.findViewById(R.id.leftImg);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the activity held by CoreContext, not the activity passed to onMakeTitle.
				CoreContext.getInstance().getActivity().onBackPressed();
			}
		});

		// hide right text
		view.findViewById(R.id.rightText).setVisibility(View.INVISIBLE);

	}

}
