/*
 * Feeds a FriendListView with the voice helper conversation, one row per UiBean, picking one of
 * six layouts from the bean's dataType and binding its text, search results, contact detail, phone
 * numbers or dial count-down. The fragment owns the list and hands it in through setData. The
 * adapter reads that list on every getView and, when the count-down is cancelled, removes the row
 * from it directly. Row taps go back through AdapterCallBack or start an activity from the
 * fragment's activity. Every tap except cancel is ignored while the list view is disabled.
 */
package com.garnonia.mo.client.voice;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.im.ui.ChatActivity;
import com.garnonia.mo.client.im.ui.MoContactDetailActivity;
import com.garnonia.mo.client.net.pojo.PersonInfo;
import com.garnonia.mo.client.net.pojo.UserInfo;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.FriendListView;

import java.util.List;

/**
 * 语音助手对话列表：每行的样式由 UiBean.dataType 决定
 */
public class VoiceHelperAdapter extends BaseAdapter {

	/**
	 * Row actions are handed back to the fragment.
	 */
	public interface AdapterCallBack {
		/** 点击搜索结果中的某人，operaType 为 UserInfo.TYPE_OPERA_* */
		void onLoadPersion(String uid, int operaType);

		/** 点击座机号码：直接拨打 */
		void onClickTelPhone(String phoneNum, String displayName);

		/** 点击手机号码：选择短信或拨打 */
		void onClickCellPhone(String phoneNum, String displayName);

		/** 倒计时行显示时交出倒计时文本 */
		void onUpdateView(TextView countDownText, VoiceHelperFragment.UiBean bean);

		/** 取消拨打 */
		void onCancelTimer();

		void onSendEmail(String mailTo);
	}

	/**
	 * Must equal the number of values getItemViewType can return, because ListView keeps one
	 * recycle pool per type; adding a layout means raising this and extending getLayoutResId.
	 */
	private static final int TYPE_COUNT = 6;

	private VoiceHelperFragment fragment;
	private FriendListView listView;
	private AdapterCallBack callback;
	/** The fragment's own list; rows it adds or removes show after setData. */
	private List<VoiceHelperFragment.UiBean> datas;
	/**
	 * Row count at the previous setData, compared with the new count to detect an added row; it
	 * starts at 0, so the first non-empty list scrolls to its end.
	 */
	private int lastCount;

	public VoiceHelperAdapter(VoiceHelperFragment fragment, FriendListView listView) {
		this.fragment = fragment;
		this.listView = listView;
	}

	public void setCallback(AdapterCallBack callback) {
		this.callback = callback;
	}

	public void setData(List<VoiceHelperFragment.UiBean> datas) {
		setData(datas, false);
	}

	/**
	 * Shows the list and scrolls to its last row when a row was added, or always when
	 * scrollToLast is true (e.g. after the count-down row is removed).
	 */
	public void setData(List<VoiceHelperFragment.UiBean> datas, boolean scrollToLast) {
		this.datas = datas;
		int count = getCount();
		// Only growth counts: removing a row or refreshing at the same size leaves the scroll
		// position alone unless scrollToLast is set.
		boolean added = count > lastCount;
		lastCount = count;
		notifyDataSetChanged();
		if ((added || scrollToLast) && listView != null && count > 0) {
			// Header views take the first ListView positions, so the last data row comes after
			// them; with two headers and five rows this is 2 + 5 - 1 = 6.
			final int last = listView.getHeaderViewsCount() + count - 1;
			// Posting defers the selection until after the layout pass that notifyDataSetChanged
			// has just requested.
			listView.post(new Runnable() {
				@Override
				public void run() {
					if (listView != null) {
						listView.setSelection(last);
					}
				}
			});
		}
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas == null ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Only called for positions below getCount, so datas is non-null here; a dataType outside
		// 0..TYPE_COUNT-1 is drawn as left text, since ListView cannot accept a view type outside
		// that range.
		int type = datas.get(position).dataType;
		return type >= 0 && type < TYPE_COUNT ? type : VoiceHelperFragment.UiBean.TYPE_VOICE_TEXT_LEFT;
	}

	private int getLayoutResId(int type) {
		switch (type) {
		case VoiceHelperFragment.UiBean.TYPE_VOICE_TEXT_RIGHT:
			return R.layout.voice_helper_item_text_right;
		case VoiceHelperFragment.UiBean.TYPE_VOICE_CONTACT_LIST:
			return R.layout.voice_helper_item_contact_list;
		case VoiceHelperFragment.UiBean.TYPE_VOICE_CONTACT_DETAIL:
			return R.layout.voice_helper_item_contact_detail;
		case VoiceHelperFragment.UiBean.TYPE_VOICE_COUNT_DOWN:
			return R.layout.voice_helper_item_count_down;
		case VoiceHelperFragment.UiBean.TYPE_VOICE_PHONE_LIST:
			return R.layout.voice_helper_item_phone_list;
		default:
			return R.layout.voice_helper_item_text_left;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// A recycled convertView always comes from the same view type, so it already has the right
		// layout; only new rows are inflated, and each binder below resets everything it shows.
		if (convertView == null) {
			convertView = inflater.inflate(getLayoutResId(type), parent, false);
		}
		VoiceHelperFragment.UiBean bean = datas.get(position);
		switch (type) {
		case VoiceHelperFragment.UiBean.TYPE_VOICE_CONTACT_LIST:
			bindContactList(inflater, convertView, bean);
			break;
		case VoiceHelperFragment.UiBean.TYPE_VOICE_CONTACT_DETAIL:
			bindContactDetail(convertView, bean);
			break;
		case VoiceHelperFragment.UiBean.TYPE_VOICE_COUNT_DOWN:
			bindCountDown(convertView, bean);
			break;
		case VoiceHelperFragment.UiBean.TYPE_VOICE_PHONE_LIST:
			bindPhones(convertView, bean.personInfo);
			break;
		default:
			TextView textView = (TextView) convertView.findViewById(R.id.text);
			// Both text types and any unknown type show the raw text, and the text is cleared when
			// the inner bean is null.
			textView.setText(bean.bean == null ? null : bean.bean.getRawtext());
			break;
		}
		return convertView;
	}

	/**
	 * 搜索结果：每人一行，点击后按该人的操作类型加载详情
	 */
	private void bindContactList(LayoutInflater inflater, View view, VoiceHelperFragment.UiBean bean) {
		LinearLayout container = (LinearLayout) view.findViewById(R.id.contact_container);
		// A recycled view still holds the person rows of an earlier result, so they are dropped
		// first; a null userInfos leaves the box empty.
		container.removeAllViews();
		if (bean.userInfos == null) {
			return;
		}
		for (final UserInfo userInfo : bean.userInfos) {
			View row = inflater.inflate(R.layout.voice_helper_item_contact_row, container, false);
			((TextView) row.findViewById(R.id.name)).setText(userInfo.getLASTNAME());
			((TextView) row.findViewById(R.id.department)).setText(userInfo.getDEPTDESCR());
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null && isIdle()) {
						callback.onLoadPersion(userInfo.getUMNUM(), userInfo.getOperaType());
					}
				}
			});
			container.addView(row);
		}
	}

	/**
	 * 联系人详情：姓名、机构、电话、邮件，可进入详情或发起聊天
	 */
	private void bindContactDetail(View view, final VoiceHelperFragment.UiBean bean) {
		final PersonInfo info = bean.personInfo;
		((TextView) view.findViewById(R.id.name)).setText(bean.name);
		// A non-empty borrowOrg takes precedence over the person's ORG_NAME; with neither, the
		// department text is cleared.
		String org = TextUtils.isEmpty(bean.borrowOrg) ? (info == null ? null : info.getORG_NAME()) : bean.borrowOrg;
		((TextView) view.findViewById(R.id.department)).setText(org);
		((TextView) view.findViewById(R.id.title)).setText(info == null ? null : info.getTITLE());
		bindPhones(view, info);

		View emailContainer = view.findViewById(R.id.email_container);
		final String email = info == null ? null : info.getEMAIL();
		if (TextUtils.isEmpty(email)) {
			UiUtilities.setVisibilitySafe(emailContainer, View.GONE);
		} else {
			UiUtilities.setVisibilitySafe(emailContainer, View.VISIBLE);
			((TextView) view.findViewById(R.id.email)).setText(email);
			emailContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null && isIdle()) {
						callback.onSendEmail(email);
					}
				}
			});
		}

		// Opens the detail screen with the bean's account, jid and uid; a detached fragment has no
		// activity, so the tap is dropped.
		view.findViewById(R.id.detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = fragment.getActivity();
				if (activity != null && isIdle()) {
					MoContactDetailActivity.actionStart(activity, bean.accountId, bean.jid, bean.uid);
				}
			}
		});

		// 自己、未开通 IM 或没有 jid 时不能聊天
		View chatView = view.findViewById(R.id.chat);
		boolean canChat = !bean.isMyself && !bean.notLoginedIm && bean.jid != null;
		UiUtilities.setVisibilitySafe(chatView, canChat ? View.VISIBLE : View.GONE);
		// The listener is attached even when the button is hidden, since a GONE view receives no
		// taps.
		chatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = fragment.getActivity();
				if (activity != null && isIdle()) {
					ChatActivity.actionStart(activity, bean.accountId, bean.jid, 1);
				}
			}
		});
	}

	/**
	 * 座机（网真/IP 号码）直接拨打，手机可选短信或拨打；号码为空的项隐藏
	 */
	private void bindPhones(View view, PersonInfo info) {
		// Shared by phone-list rows and the contact detail row; a null info blanks the name and
		// hides both number rows.
		final String name = info == null ? null : info.getSURNAME();
		final String tel = info == null ? null : info.getIP_NO_OFFICE();
		final String cell = info == null ? null : info.getMOBILE_NO();
		TextView nameView = (TextView) view.findViewById(R.id.phone_name);
		// The null check lets a layout without a phone_name view reuse this binder.
		if (nameView != null) {
			nameView.setText(name);
		}

		View telContainer = view.findViewById(R.id.telphone_container);
		if (TextUtils.isEmpty(tel)) {
			UiUtilities.setVisibilitySafe(telContainer, View.GONE);
		} else {
			UiUtilities.setVisibilitySafe(telContainer, View.VISIBLE);
			((TextView) view.findViewById(R.id.telphone)).setText(tel);
			telContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null && isIdle()) {
						callback.onClickTelPhone(tel, name);
					}
				}
			});
		}

		View cellContainer = view.findViewById(R.id.cellphone_container);
		if (TextUtils.isEmpty(cell)) {
			UiUtilities.setVisibilitySafe(cellContainer, View.GONE);
		} else {
			UiUtilities.setVisibilitySafe(cellContainer, View.VISIBLE);
			((TextView) view.findViewById(R.id.cellphone)).setText(cell);
			cellContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null && isIdle()) {
						callback.onClickCellPhone(cell, name);
					}
				}
			});
		}
	}

	/**
	 * 拨号倒计时：倒计时文本交给 fragment 更新，取消时移除本行
	 */
	private void bindCountDown(View view, final VoiceHelperFragment.UiBean bean) {
		TextView nameView = (TextView) view.findViewById(R.id.name);
		nameView.setText(view.getContext().getString(R.string.voice_helper_calling, bean.displayName));
		TextView countDownView = (TextView) view.findViewById(R.id.count_down);
		if (callback != null) {
			// The fragment gets the count-down TextView and writes the remaining time itself; each
			// rebind hands over the view now showing this bean.
			callback.onUpdateView(countDownView, bean);
		}
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel skips isIdle, so it still works while the list is disabled; the timer
				// stops first, then the row leaves the fragment's list and the list refreshes
				// without forced scrolling.
				if (callback != null) {
					callback.onCancelTimer();
				}
				if (datas != null) {
					datas.remove(bean);
				}
				setData(datas);
			}
		});
	}

	/**
	 * 倒计时期间列表被禁用，行内按钮也不响应
	 */
	private boolean isIdle() {
		// With no list view attached, taps are always accepted.
		return listView == null || listView.isEnabled();
	}
}
