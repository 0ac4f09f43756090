/*
 * Keeps a static, insertion-ordered table from bracketed emoji codes to drawables, filled once in
 * the static block. initEmoji turns the table into panel entries in that order, createDeleteEmoji
 * supplies the separate delete key, and getEmojiResId looks a code up when rendering text.
 */
package com.garnonia.mo.client.im.ui.view;

import com.garnonia.mo.client.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情表：编码 [xx]（1-4 个字）对应图标，按面板显示顺序排列
 */
public class Expression {

	/**
	 * LinkedHashMap keeps the put order, which is the order faces appear on the panel; a repeated
	 * code would replace the drawable but keep its first position.
	 */
	private static final LinkedHashMap<String, Integer> EMOJIS = new LinkedHashMap<String, Integer>();

	static {
		// Adding or moving a line here changes panel order and the position of every later face.
		put("[微笑]", R.drawable.emoji_smile);
		put("[撇嘴]", R.drawable.emoji_pout);
		put("[色]", R.drawable.emoji_lust);
		put("[发呆]", R.drawable.emoji_daze);
		put("[得意]", R.drawable.emoji_proud);
		put("[流泪]", R.drawable.emoji_tears);
		put("[害羞]", R.drawable.emoji_shy);
		put("[闭嘴]", R.drawable.emoji_shut);
		put("[睡]", R.drawable.emoji_sleep);
		put("[大哭]", R.drawable.emoji_cry);
		put("[尴尬]", R.drawable.emoji_awkward);
		put("[发怒]", R.drawable.emoji_angry);
		put("[调皮]", R.drawable.emoji_naughty);
		put("[呲牙]", R.drawable.emoji_grin);
		put("[惊讶]", R.drawable.emoji_surprise);
		put("[难过]", R.drawable.emoji_sad);
		put("[酷]", R.drawable.emoji_cool);
		put("[冷汗]", R.drawable.emoji_sweat);
		put("[抓狂]", R.drawable.emoji_crazy);
		put("[吐]", R.drawable.emoji_vomit);
		put("[偷笑]", R.drawable.emoji_titter);
		put("[可爱]", R.drawable.emoji_cute);
		put("[白眼]", R.drawable.emoji_disdain);
		put("[傲慢]", R.drawable.emoji_arrogant);
		put("[饥饿]", R.drawable.emoji_hungry);
		put("[困]", R.drawable.emoji_sleepy);
		put("[惊恐]", R.drawable.emoji_panic);
		put("[流汗]", R.drawable.emoji_sweating);
		put("[憨笑]", R.drawable.emoji_laugh);
		put("[悠闲]", R.drawable.emoji_leisure);
		put("[奋斗]", R.drawable.emoji_strive);
		put("[咒骂]", R.drawable.emoji_curse);
		put("[疑问]", R.drawable.emoji_doubt);
		put("[嘘]", R.drawable.emoji_hush);
		put("[晕]", R.drawable.emoji_dizzy);
		put("[再见]", R.drawable.emoji_bye);
		put("[擦汗]", R.drawable.emoji_wipe);
		put("[鼓掌]", R.drawable.emoji_clap);
		put("[坏笑]", R.drawable.emoji_smirk);
		put("[哈欠]", R.drawable.emoji_yawn);
		put("[鄙视]", R.drawable.emoji_despise);
		put("[委屈]", R.drawable.emoji_wronged);
		put("[亲亲]", R.drawable.emoji_kiss);
		put("[可怜]", R.drawable.emoji_pitiful);
		put("[强]", R.drawable.emoji_good);
		put("[弱]", R.drawable.emoji_weak);
		put("[握手]", R.drawable.emoji_shake);
		put("[胜利]", R.drawable.emoji_victory);
		put("[抱拳]", R.drawable.emoji_salute);
		put("[OK]", R.drawable.emoji_ok);
		put("[玫瑰]", R.drawable.emoji_rose);
		put("[爱心]", R.drawable.emoji_heart);
		put("[蛋糕]", R.drawable.emoji_cake);
		put("[礼物]", R.drawable.emoji_gift);
		put("[咖啡]", R.drawable.emoji_coffee);
		put("[太阳]", R.drawable.emoji_sun);
		put("[月亮]", R.drawable.emoji_moon);
		put("[拥抱]", R.drawable.emoji_hug);
	}

	private static void put(String name, int resId) {
		EMOJIS.put(name, resId);
	}

	/**
	 * 面板上的全部表情
	 */
	public static List<ExpressFace> initEmoji() {
		// Builds fresh ExpressFace objects on each call into a new list sized to the table, so
		// callers may change the list without touching the table.
		List<ExpressFace> list = new ArrayList<ExpressFace>(EMOJIS.size());
		for (Map.Entry<String, Integer> e : EMOJIS.entrySet()) {
			list.add(new ExpressFace(e.getKey(), e.getValue()));
		}
		return list;
	}

	/**
	 * 每页最后的删除键，名称为 ""
	 */
	public static ExpressFace createDeleteEmoji() {
		// The delete key is built apart from the table, so initEmoji's list never contains it.
		return new ExpressFace("", R.drawable.emoji_delete);
	}

	/**
	 * 编码对应的图标，未知编码返回 -1
	 */
	public static int getEmojiResId(String name) {
		// Null is checked before the lookup, so null also yields -1; e.g. "[微笑]" gives
		// R.drawable.emoji_smile while "[哈哈]", not in the table, gives -1.
		Integer resId = name == null ? null : EMOJIS.get(name);
		return resId == null ? -1 : resId;
	}
}
