/*
 * Converts a server IQ reply into Contact objects: one method reads each "contact" child of a
 * phone lookup, the other each "item" child of a profile reply. Each child becomes one Contact,
 * added in the order the reply lists them. Both methods return an empty list, not null, when the
 * reply has no such children.
 */
package com.garnonia.mo.im.common.adapter.impl;

import com.garnonia.mo.im.common.adapter.QueryAdapter;
import com.garnonia.mo.im.common.entity.Contact;
import com.garnonia.smack.PAParamItem;
import com.garnonia.smack.packet.PAIQ;

import java.util.ArrayList;
import java.util.List;

public class QueryAdapterImpl implements QueryAdapter{
	@Override
	public List<Contact> queryByPhoneResultChange(PAIQ iq) {
		List<Contact> list = new ArrayList<Contact>();
		ArrayList<PAParamItem> items = iq.getChildList("contact");
		if(items != null){
			for (PAParamItem item : items) {
				Contact contact = new Contact();
				contact.setUserName(item.getValue("userid"));
				contact.setNickName(item.getValue("nickname"));
				contact.setMobilePhone(item.getValue("phone"));
				String rosterStates = item.getValue("isroster");
				// The flag is compared without regard to case, so "Y" or "y" gives subscription
				// "to". Any other value, including a missing one (null), gives "none".
				contact.setSubscription("Y".equalsIgnoreCase(rosterStates)?"to":"none");
				list.add(contact);
			}
			return list;
		}
		return list;
	}

	@Override
	public List<Contact> queryMyInfoResultChange(PAIQ iq) {
		List<Contact> list = new ArrayList<Contact>();
		// Profile replies use different keys from the phone lookup: "username" and "name" instead
		// of "userid" and "nickname". No phone or roster flag is read here.
		ArrayList<PAParamItem> items = iq.getChildList("item");
		if(items != null){
			for (PAParamItem item : items) {
				Contact contact = new Contact();
				contact.setUserName(item.getValue("username"));
				contact.setNickName(item.getValue("name"));
				contact.setHeartId(item.getValue("heartid"));
				contact.setSex(item.getValue("sex"));
				contact.setImageUrl(item.getValue("albumurl"));
				contact.setSignature(item.getValue("signature"));
				contact.setRegion(item.getValue("region"));
				list.add(contact);
			}
			return list;
		}
		return list;
	}

}
