/*
 * ImageView that shows the notify flag icon and is visible or gone according to the
 * safe-unread-sign preference.
 */
package com.garnonia.mo.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;

public class SafeUnreadSign2View extends ImageView {

	public SafeUnreadSign2View(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		
	}

	private void init(Context context) {
		this.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_notify_flag));
		//是否显示安全未读标记
		Preferences preferences = Preferences.Factory.getInstance(context);
		// The preference is read only at construction, so a later change takes effect only in a
		// newly created view.
		if (preferences.isSafeUnreadSignVisible()) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
		
	}

}
