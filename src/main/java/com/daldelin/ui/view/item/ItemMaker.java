/*
 * Contract for list rows of a conference: newViewHolder builds a row's views once, and onMake
 * fills them.
 */
package com.daldelin.ui.view.item;

import android.view.View;

import com.daldelin.confer.Conference;

public interface ItemMaker {
	public AbstractViewHolder newViewHolder();
	public void onMake(View convertView, AbstractViewHolder viewHolder, Conference confer);
	
	public static interface AbstractViewHolder {
		public View getRoot();
	}
}
