/*
 * Builds paged emoji grids inside a ScrollPageLayout and reports taps to a Callback as an emoji
 * name or a delete. updateExpressionEmojiUi splits the emoji list into pages, each a 7-column
 * GridView ending in a delete entry, and marks the emoji button activated. The page indicator
 * follows the scroll container through onScreenChange.
 */
package com.garnonia.mo.client.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.view.BootIndexView;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情+选择+发送布局
 */
public class ChatExpressionLayout extends LinearLayout implements	View.OnClickListener, ScrollPageLayout.OnScreenChangeListener {

	/**
	 * 分页滚动布局
	 */
	private ScrollPageLayout scrollContainer;
	/**
	 * 表情按钮
	 */
	private Button emojiButton;
	/**
	 * 分页小图标对象
	 */
	private BootIndexView pageControlView;

	/**
	 * Null until setCallback; taps made while it is null are dropped.
	 */
	private Callback callback;

	/**
	 * LayoutInflater
	 */
	private LayoutInflater factory;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public ChatExpressionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 控件初始化
	 */
	@Override
	protected void onFinishInflate() {
		factory = LayoutInflater.from(getContext());

		pageControlView = (BootIndexView) findViewById(R.id.expression_page_control);// 分页小图标对象
		scrollContainer = (ScrollPageLayout) findViewById(R.id.expression_scroll_container);// 分页滚动布局
		emojiButton = (Button) findViewById(R.id.expression_emoji_btn);// 表情按钮
		scrollContainer.setOnScreenChangeListener(this);
		emojiButton.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.expression_emoji_btn:
			// The activated flag is set after the first build, so after preLoadData a tap on this
			// button never rebuilds the pages.
			if (!emojiButton.isActivated()) {
				updateExpressionEmojiUi(Expression.initEmoji());
			}
			break;

		}
	}

	// 给ScrollPageLayout的OnScreenChangeListener添加的方法
	/**
	 * 页码改变后执行该方法
	 * 
	 * @param total
	 *            总页码
	 * @param currentScreen
	 *            当前页码
	 */
	@Override
	public void onScreenChange(int total, int currentScreen) {
		// Only the current page index goes to the indicator; total is not used.
		pageControlView.setIndexStatus(currentScreen);
	}

	/****************************** 以下是更新表情页 *******************************/
	/**
	 * 更新表情页
	 */
	private void updateExpressionEmojiUi(List<ExpressFace> lists) {
		// Each page holds 20 emoji plus a delete entry, 21 cells in 7 columns, so 3 rows. With 45
		// emoji: y = ceil(45/20) = 3 pages holding items 0-19, 20-39 and 40-44, each followed by
		// the delete entry. An empty list makes no pages.
		int i, j, startIndex, endIndex, imageCount, x, y;
		GridView appPage;
		scrollContainer.removeAllViews();// 移除所有已经加载的表情页
		imageCount = 20;
		x = 7;// 控制X轴显示图标个数
		y = (int) Math.ceil((double) lists.size() / (double) imageCount);// 计算所需分页数
		for (i = 0; i < y; i++) {
			startIndex = i * imageCount;
			endIndex = (i + 1) * imageCount;
			List<ExpressFace> als = new ArrayList<ExpressFace>(21);
			for (j = startIndex; j < lists.size(); j++) {// 循环当前显示页的所有图标
				if (j < endIndex)// 所有图标集合lists索引值未小于最大索引值
					als.add(lists.get(j));
				else
					break;
			}
			// The delete entry is added last on every page, including a short final page.
			als.add(Expression.createDeleteEmoji());
			appPage = (GridView) factory.inflate(R.layout.expression_grid_view,
					scrollContainer, false);
			appPage.setAdapter(new EmojiAdapter(getContext(), als));
			appPage.setNumColumns(x);
			appPage.setOnItemClickListener(emojiItemClickListener);
			scrollContainer.addView(appPage);
		}
		emojiButton.setActivated(true);
		scrollContainer.snapToScreen(0);// 定位到第一页
	}

	private AdapterView.OnItemClickListener emojiItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Adapter adapter = parent.getAdapter();
			ExpressFace o = (ExpressFace) adapter.getItem(position);
			if (o != null) {
				// 区分表情和表情删除icon
				if ("".equals(o.getName())) {
					if (callback != null) {
						callback.onEmojiDelete();
					}
				} else {
					if (callback != null) {
						callback.onEmojiClick(o.getName());
					}
				}
			}
		}
	};

	public void preLoadData() {
		// Builds the pages at once, so the panel has content before it is first shown.
		updateExpressionEmojiUi(Expression.initEmoji());
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public interface Callback {
		void onEmojiClick(String emojiCode);

		void onEmojiDelete();

	}

}
