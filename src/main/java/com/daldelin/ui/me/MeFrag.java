/*
 * Landing screen of the ME control. Once the check passes it wires four entries, each pushing a
 * detail fragment onto the ME stack in R.id.content with the left-in animation. Its title bar
 * shows a back image that calls onBackPressed on the activity given to onMakeTitle.
 */
package com.daldelin.ui.me;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.daldelin.R;
import com.daldelin.ui.frag.FragManager;
import com.daldelin.ui.frag.MyFragment;

public class MeFrag extends MyFragment {

	@Override
	protected void checkAndFresh() {
		passCheck();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.me;
	}

	@Override
	protected void onCreateContent() {
		super.onCreateContent();

		view.findViewById(R.id.alreadyReserve).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No extra or listener is passed. FragManager looks up each pushed class's meta by
				// name, so every one of these classes needs an entry in frag-config.xml.
				FragManager.getInstance().in(MeFragAlreadyReserve.class, FragManager.CONTROL_ME, null, R.id.content,
				        null, true);
			}
		});

		view.findViewById(R.id.doing).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragManager.getInstance().in(MeFragDoing.class, FragManager.CONTROL_ME, null, R.id.content, null, true);
			}
		});

		view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragManager.getInstance().in(MeFragFinish.class, FragManager.CONTROL_ME, null, R.id.content, null, true);
			}
		});

		view.findViewById(R.id.approve).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragManager.getInstance().in(MeFragApprove.class, FragManager.CONTROL_ME, null, R.id.content, null, true);
			}
		});

	}

	@Override
	public int getTitleLayoutId() {
		return R.layout.title;
	}

	@Override
	public void onMakeTitle(View view, final Activity activity) {
		// title
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("我的会议");

		// hide left text
		view.findViewById(R.id.leftText).setVisibility(View.GONE);

		// set left img
		View leftImg = view.findViewById(R.id.leftImg);
		leftImg.setVisibility(View.VISIBLE);
		// activity is declared final so this listener can use it. Unlike ManageFrag, the back
		// press goes to the activity that built this title.
		leftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});

		// hide right text
		view.findViewById(R.id.rightText).setVisibility(View.GONE);

	}

}
