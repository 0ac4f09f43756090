/*
 * Plain holder for one chat function menu entry: an action id plus icon and name resource ids, all
 * set through setters and read back unchanged.
 */
package com.garnonia.mo.client.im.ui.view;

/**
 * 聊天功能菜单项：动作 id、图标、名称
 */
public class ChatFunctionMenuItem {
	private int id;
	private int iconResId;
	private int nameResId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public int getNameResId() {
		return nameResId;
	}

	public void setNameResId(int nameResId) {
		this.nameResId = nameResId;
	}
}
