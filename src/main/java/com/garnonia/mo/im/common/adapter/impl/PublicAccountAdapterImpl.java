/*
 * Builds PublicAccount objects from reply packets: a list from the PublicList/Item children, or
 * one account from the reply's top-level children. The detail parse also fills heart id and
 * verification fields, which the list parse leaves unset. Neither method catches exceptions, so
 * any failure while reading the packet reaches the caller.
 */
package com.garnonia.mo.im.common.adapter.impl;

import com.garnonia.mo.im.common.adapter.PublicAccountAdapter;
import com.garnonia.mo.im.common.entity.PublicAccount;
import com.garnonia.smack.PAParamItem;
import com.garnonia.smack.packet.PAIQ;

import java.util.ArrayList;
import java.util.List;

public class PublicAccountAdapterImpl implements PublicAccountAdapter {

	@Override
	public List<PublicAccount> change(PAIQ paiq) {
		List<PublicAccount> result = new ArrayList<PublicAccount>();
		PAParamItem publicList = paiq.getChild("PublicList");// 第一个标签是PublicList
		// The reply must contain PublicList; only its Item list may be absent, and then the result
		// is an empty list.
		ArrayList<PAParamItem> ListItem = publicList.getChildList("Item");// 具体公共账号信息
		if (ListItem != null) {
			for (PAParamItem item : ListItem) {
				PublicAccount pAcount = new PublicAccount();
			   // The account's jid is taken from PublicAccID.
			   pAcount.setJid(item.getValue("PublicAccID"));
				pAcount.setName(item.getValue("PublicAccName"));
			   pAcount.setDesc(item.getValue("PublicAccDesc"));
			   pAcount.setAlbumUrl(item.getValue("PublicAccAlbumUrl"));
			   pAcount.setMenu(item.getValue("Menu"));
				result.add(pAcount);
			}
		}
		return result;
	}

	@Override
	public PublicAccount change2Details(PAIQ paiq) {
		PublicAccount result = new PublicAccount();
		// All eight child elements are read without checks, so the detail reply is expected to
		// contain each one.
		result.setJid(paiq.getChild("PublicAccID").getValue());
		result.setName(paiq.getChild("PublicAccName").getValue());
		result.setDesc(paiq.getChild("PublicAccDesc").getValue());
		result.setAlbumUrl(paiq.getChild("PublicAccAlbumUrl").getValue());
		result.setMenu(paiq.getChild("Menu").getValue());
		result.setHeartId(paiq.getChild("HeartID").getValue());		
		result.setVerificationType(paiq.getChild("VerificationType").getValue());
		result.setVerificationContent(paiq.getChild("VerificationContent").getValue());
		return result;
	}

}
