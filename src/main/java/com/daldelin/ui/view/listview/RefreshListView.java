/*
 * List view with the zrc pull-to-refresh behaviour. Only the two-argument constructor, which
 * Android calls when inflating from XML, installs a blue-toned header and a footer of zero height
 * that draws nothing. The other constructors keep the library's defaults.
 */
package com.daldelin.ui.view.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import zrc.widget.Footable;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class RefreshListView extends ZrcListView {

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		SimpleHeader header = new SimpleHeader(context);
		// Both colours are ARGB values with full alpha.
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		setHeadable(header);

		// empty footer: takes no space and draws nothing
		setFootable(new Footable() {
			@Override
			public int getHeight() {
				return 0;
			}

			@Override
			public boolean draw(Canvas canvas, int l, int t, int r, int b) {
				return false;
			}
		});
	}

	public RefreshListView(Context context) {
		super(context);
	}
}
