package com.daldelin.place;

/**可被放置的物件:省、市*/
public interface Placeable {
	/**获取文本*/
	String getText();
}
