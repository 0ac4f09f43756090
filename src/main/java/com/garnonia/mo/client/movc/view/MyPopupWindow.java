/*
 * Abstract popup that inflates the given layout, sizes itself to its content, and registers itself
 * as the listener for a volume seek bar and three switches looked up in that layout, so a subclass
 * only supplies the listener callbacks. showLikeQuickAction measures the content and places it
 * against the anchor's position on screen.
 */
package com.garnonia.mo.client.movc.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.garnonia.mo.client.R;

/**
 * Quick-action popup over an anchor view, built from a layout. The volume bar (vol_ctl) and the
 * switches camera_switch, camera_enable and mic_enable report to the subclass when the layout has
 * them.
 */
public abstract class MyPopupWindow extends PopupWindow implements
		SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

	private View mAnchor;
	private View mRoot;

	public MyPopupWindow(View anchor, int layoutId) {
		super(anchor.getContext());
		mAnchor = anchor;
		// Inflated without a parent, so the root's own layout params are not applied; the popup's
		// wrap-content width and height below set its size instead.
		mRoot = LayoutInflater.from(anchor.getContext()).inflate(layoutId, null);
		setContentView(mRoot);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// 有背景时点外部才会关闭
		setOutsideTouchable(true);
		// An empty BitmapDrawable draws nothing but still counts as a background.
		setBackgroundDrawable(new BitmapDrawable());

		View volume = mRoot.findViewById(R.id.vol_ctl);
		// A missing id gives null and a view of another type fails instanceof too, so either case
		// is skipped without error.
		if (volume instanceof SeekBar) {
			((SeekBar) volume).setOnSeekBarChangeListener(this);
		}
		int[] switchIds = { R.id.camera_switch, R.id.camera_enable, R.id.mic_enable };
		for (int id : switchIds) {
			View v = mRoot.findViewById(id);
			if (v instanceof CompoundButton) {
				((CompoundButton) v).setOnCheckedChangeListener(this);
			}
		}
	}

	public View findSubViewByID(int id) {
		return mRoot.findViewById(id);
	}

	/**
	 * Shows the popup above the anchor, centred on it and kept on screen; below the anchor when
	 * there is no room above.
	 */
	public void showLikeQuickAction() {
		int[] location = new int[2];
		mAnchor.getLocationOnScreen(location);
		// The popup has not been laid out yet, so it is measured here with unspecified specs to
		// get its natural size.
		mRoot.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int width = mRoot.getMeasuredWidth();
		int height = mRoot.getMeasuredHeight();
		int screenWidth = mAnchor.getResources().getDisplayMetrics().widthPixels;

		// Example: anchor at x=300 and 100 wide with a 200-wide popup gives 300 + (100 - 200) / 2
		// = 250, which the clamp keeps on a 480-pixel screen because 250 is at most 280.
		int x = location[0] + (mAnchor.getWidth() - width) / 2;
		// Keeps x within 0 and screenWidth - width; when the popup is wider than the screen the
		// upper bound is negative and max returns 0.
		x = Math.max(0, Math.min(x, screenWidth - width));
		int y = location[1] - height;
		// A negative y means the popup would start above the top of the screen, so it moves to
		// just under the anchor's bottom edge.
		if (y < 0) {
			y = location[1] + mAnchor.getHeight();
		}
		showAtLocation(mAnchor, Gravity.NO_GRAVITY, x, y);
	}
}
