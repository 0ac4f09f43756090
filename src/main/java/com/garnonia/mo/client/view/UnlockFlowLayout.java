/*
 * Full-screen overlay that starts hidden once inflated. show fades it in and slides its
 * pop_content child up, and hiden fades it out and slides the child down. Taps on the overlay
 * itself or on pop_cancel hide it, while the unlock_flow view opens UnlockFlowActivity without
 * hiding.
 */
package com.garnonia.mo.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.bind.UnlockFlowActivity;

public class UnlockFlowLayout extends FrameLayout{

	private View contentView;
	public UnlockFlowLayout(Context context) {
		super(context);
	}

	public UnlockFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		// Children exist only after inflation, so the lookups and listener wiring happen here
		// rather than in the constructors.
		contentView = findViewById(R.id.pop_content);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hiden();
			}
		});
		findViewById(R.id.pop_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hiden();
			}
		});
		findViewById(R.id.unlock_flow).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UnlockFlowActivity.actionStart(getContext());
			}
		});
		
		setVisibility(GONE);
	}
	public boolean isShow(){
		return getVisibility() == VISIBLE;
	}
	public void show(){
		// The visibility check makes repeated calls do nothing, so a running animation is not
		// restarted.
		if(!isShow()){
			Animation alphaAnim = AnimationUtils.loadAnimation(
					getContext(), android.R.anim.fade_in);
			// The 300 ms setting replaces the fade's default duration; the content slide keeps its
			// own duration.
			alphaAnim.setDuration(300);
			startAnimation(alphaAnim);
			contentView.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.push_bottom_in));
			setVisibility(View.VISIBLE);
		}
	}
	public void hiden(){
		if(isShow()){
			Animation alphaAnim = AnimationUtils.loadAnimation(
					getContext(), android.R.anim.fade_out );
			alphaAnim.setDuration(300);
			startAnimation(alphaAnim);
			contentView.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.push_bottom_out));
			setVisibility(View.GONE);
		}
	}
}
