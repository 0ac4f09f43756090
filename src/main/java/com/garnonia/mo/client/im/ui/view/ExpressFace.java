/*
 * Immutable pair of an emoji code and its drawable resource id, fixed at construction.
 */
package com.garnonia.mo.client.im.ui.view;

/**
 * 表情：编码（如 [微笑]，删除键为 ""）与图标
 */
public class ExpressFace {
	private String name;
	private int iconResId;

	public ExpressFace(String name, int iconResId) {
		this.name = name;
		this.iconResId = iconResId;
	}

	public String getName() {
		return name;
	}

	public int getIconResId() {
		return iconResId;
	}
}
