/*
 * An eager singleton of helpers for the input method, the action bar and the display. Each call
 * works on the context or activity passed in; apart from the instance, nothing is stored.
 */
package com.ql.tool;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * 设备工具: 输入法, 标题栏, 屏幕方向
 */
public class DeviceTool {
	private static DeviceTool instance = new DeviceTool();

	private DeviceTool() {
	}

	public static DeviceTool getInstance() {
		return instance;
	}

	/**
	 * Shows the soft keyboard for view (which takes the focus), or hides it from view's window.
	 */
	public void visibleInputMethod(Context context, View view, boolean isVisible) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isVisible) {
			// The focus is requested first, because showSoftInput acts on the view that has focus.
			// SHOW_IMPLICIT asks softly, so the keyboard may not appear.
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// Hiding needs a window token, so view must be attached to a window; any view in that
			// window will do.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * view must be a TextView (an EditText). Enter, or the keyboard's action key, hides the keyboard.
	 */
	public void hideInputMethodWhenPressEnter(final Context context, final View view) {
		((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// This runs for every action id, including a hardware Enter key, which reaches the
				// listener with IME_NULL. It hides the keyboard from v's window.
				visibleInputMethod(context, v, false);
				// Returning true consumes the action, so the default handling, such as moving to
				// the next field or closing on Done, does not run. A TextView holds only one such
				// listener, so any earlier one is replaced.
				return true;
			}
		});
	}

	/**
	 * Inflates layoutId as the action bar's custom view, replacing the title and home icon. The
	 * activity's theme must have a (framework) action bar.
	 */
	public View customActionBar(Activity activity, int layoutId) {
		// The layout is inflated with no parent, so the layout_ attributes of its root are
		// dropped. The explicit MATCH_PARENT params below size it instead.
		View view = LayoutInflater.from(activity).inflate(layoutId, null);
		ActionBar actionBar = activity.getActionBar();
		// setDisplayOptions(int) replaces every flag, so the title, home icon and up arrow are all
		// turned off and only the custom view shows.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	/**
	 * One of Surface.ROTATION_0, _90, _180, _270.
	 */
	public int getDisplayRotation(Activity activity) {
		// The rotation is measured from the device's natural orientation.
		return activity.getWindowManager().getDefaultDisplay().getRotation();
	}

	public String getPackageName(Context context) {
		return context.getPackageName();
	}
}
