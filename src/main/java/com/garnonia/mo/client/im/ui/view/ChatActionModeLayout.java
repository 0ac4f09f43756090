/*
 * Shows a fading selection bar whose select-all checkbox and send-email view report to a Callback.
 * startActionMode sets the callback and must run before the user touches either control, because
 * both listeners call it directly. destroy reverses it: it detaches the checkbox listener, clears
 * the box and fades the bar out.
 */
package com.garnonia.mo.client.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.view.CompatibleCheckBox;

public class ChatActionModeLayout extends LinearLayout {

	private CompatibleCheckBox selectAllView;
	private Callback callback;
	private View sendEmailView;

	public interface Callback{
		
		void onSeleteAll();
		
		void onSeleteNothing();
		
		void onSendEmail();
		
	}
	
	public ChatActionModeLayout(Context context) {
		super(context);
	}

	public ChatActionModeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		selectAllView = (CompatibleCheckBox) findViewById(R.id.select_all);
		sendEmailView = (View) findViewById(R.id.send_email);
		sendEmailView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.onSendEmail();
			}
		});
	}

	private CompatibleCheckBox.OnCheckedChangeListener checkedChangeListener = new CompatibleCheckBox.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompatibleCheckBox buttonView, boolean isChecked) {
			if(isChecked){
				callback.onSeleteAll();
			}else{
				callback.onSeleteNothing();
			}
		}
	};
	
	public void startActionMode(Callback callback){
		this.callback = callback;
		// The checkbox listener is attached only here, after callback is set, so a checked change
		// before action mode starts reports nothing.
		selectAllView.setOnCheckedChangeListener(checkedChangeListener);
		startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
		setVisibility(VISIBLE);
	}
	
	public void destroy(){
		// Detaching first keeps the setChecked(false) below from calling onSeleteNothing during
		// teardown.
		selectAllView.setOnCheckedChangeListener(null);
		selectAllView.setChecked(false);
		startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
		setVisibility(GONE);
	}
	
	public boolean isActionMode(){
		// Action mode is tracked only through this view's visibility, so any other setVisibility
		// call changes the answer.
		return getVisibility()==VISIBLE;
	}
	
}
