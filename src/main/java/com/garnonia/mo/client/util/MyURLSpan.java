/*
 * Link span whose click opens its URL in SlidingActivity, with code 99991 and the title from
 * setSystemTitle, which is null if never set.
 */
package com.garnonia.mo.client.util;

import android.text.style.URLSpan;
import android.view.View;

import com.garnonia.mo.client.activity.SlidingActivity;

public class MyURLSpan extends URLSpan {
	private String title;

	public MyURLSpan(String url) {
		super(url);
	}
	public void setSystemTitle(String title) {
		this.title = title;
	}

	@Override
	public void onClick(View widget) {
		String url = getURL();
		SlidingActivity.actionStart(widget.getContext(), 99991, "", url, title);
	}
}
