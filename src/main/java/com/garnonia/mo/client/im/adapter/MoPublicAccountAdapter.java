/*
 * Turns a public-account IQ into MoPublicAccount entities in two stages. The wrapped
 * PublicAccountAdapter parses the IQ into common PublicAccount objects, and each one is then
 * copied field by field into a new MoPublicAccount. The output keeps the parsed order, with one
 * entry per account.
 */
package com.garnonia.mo.client.im.adapter;

import com.garnonia.mo.client.im.provider.entity.MoPublicAccount;
import com.garnonia.mo.im.common.adapter.PublicAccountAdapter;
import com.garnonia.mo.im.common.entity.PublicAccount;
import com.garnonia.smack.packet.PAIQ;

import java.util.ArrayList;
import java.util.List;

public class MoPublicAccountAdapter {
	
	private PublicAccountAdapter adapter;
	public MoPublicAccountAdapter(PublicAccountAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * 将IQ转换成公众号列表
	 */
	public List<MoPublicAccount> change(PAIQ iq) {
		List<PublicAccount> pas = adapter.change(iq);
		return change(pas);
	}
	
	private List<MoPublicAccount> change(List<PublicAccount> pas) {
		List<MoPublicAccount> result = new ArrayList<MoPublicAccount>();
		for (PublicAccount pa : pas) {
			result.add(change(pa));
		}
		return result;
	}
	
	/**
	 * Copies jid, name, desc, album URL, HeartId, menu, and verification type and content. A field
	 * added to PublicAccount is lost here unless it is copied too.
	 */
	private MoPublicAccount change(PublicAccount pa) {
		MoPublicAccount moPa = new MoPublicAccount();
		moPa.setJid(pa.getJid());
		moPa.setName(pa.getName());
		moPa.setDesc(pa.getDesc());
		moPa.setAlbumUrl(pa.getAlbumUrl());
		moPa.setHeartId(pa.getHeartId());
		moPa.setMenu(pa.getMenu());
		moPa.setVerificationType(pa.getVerificationType());
		moPa.setVerificationContent(pa.getVerificationContent());
		return moPa;
	}
	
}
