/*
 * An image view showing the notify flag icon whose visibility is decided once, at construction,
 * from the favorite-unread-sign preference; later preference changes take effect only if something
 * else calls setVisibility.
 */
package com.garnonia.mo.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;

public class FavoriteUnreadSign2View extends ImageView {

	public FavoriteUnreadSign2View(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setImageDrawable(context.getResources().getDrawable(R.drawable.ic_notify_flag));

		Preferences preferences = Preferences.Factory.getInstance(context);
		if(preferences.isFavoriteUnreadSignVisible()){
			setVisibility(VISIBLE);
		}else{
			setVisibility(GONE);
		}
	}

}
