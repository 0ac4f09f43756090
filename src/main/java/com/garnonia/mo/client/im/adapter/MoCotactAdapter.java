/*
 * Wraps a FriendAdapter to turn a contact-list IQ into MoContact objects, passing MoContact.class
 * so the wrapped adapter knows which type to build.
 */
package com.garnonia.mo.client.im.adapter;

import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.im.common.adapter.FriendAdapter;
import com.garnonia.smack.packet.PAIQ;

import java.util.ArrayList;
import java.util.List;

public class MoCotactAdapter {

	private FriendAdapter adapter;
	public MoCotactAdapter(FriendAdapter adapter) {
		this.adapter = adapter;
	}
	
	/**
	 * 将IQ转换成好友Model
	 */
	public List<MoContact> change(PAIQ iq) {
		List<MoContact> coutacts = new ArrayList<MoContact>();
		// The wrapped adapter fills the list in place, and each call returns a fresh list.
		adapter.change(iq, coutacts, MoContact.class);
		return coutacts;
	}
	
}
