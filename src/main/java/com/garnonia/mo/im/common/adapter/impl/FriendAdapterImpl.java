/*
 * Fills a caller's contact list from the "item" children of a contact query reply, creating each
 * contact through the given class's no-argument constructor. Any exception is logged and ends the
 * loop, and contacts already added stay in the list. The ImManager is used only to supply the
 * server name when an item has no jid.
 */
package com.garnonia.mo.im.common.adapter.impl;

import android.text.TextUtils;

import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.im.common.ImManager;
import com.garnonia.mo.im.common.adapter.FriendAdapter;
import com.garnonia.mo.im.common.entity.Contact;
import com.garnonia.smack.PAParamItem;
import com.garnonia.smack.packet.PAIQ;

import java.util.ArrayList;
import java.util.List;

public class FriendAdapterImpl implements FriendAdapter {

    private ImManager im;

    public FriendAdapterImpl(ImManager im) {
        this.im = im;
    }

    @Override
    public <T extends Contact> void change(PAIQ paiq, List<T> contacts, Class<T> clazz) {
        try {
            changeInner(paiq, contacts, clazz);
        } catch (Exception e) {
            Logging.w("Failed to change contact.", e);
        }
    }

    private <T extends Contact> void changeInner(PAIQ paiq, List<T> contacts, Class<T> clazz)
            throws InstantiationException, IllegalAccessException {
        // If there are no item children, the list is null and contacts is left unchanged.
        ArrayList<PAParamItem> list = paiq.getChildList("item");
        if (list != null) {
            for (PAParamItem item : list) {
                // The class needs an accessible no-argument constructor; if it has none, the
                // exception ends parsing and change logs it.
                T contact = clazz.newInstance();
                contact.setUserName(item.getValue("username"));
                contact.setNickName(item.getValue("name"));
                // The item's name attribute becomes the remark name, while its name child value is
                // the nick name.
                contact.setRemarkName(item.getAttribute("name"));
                String jid = item.getAttribute("jid");
                if (TextUtils.isEmpty(jid) && !TextUtils.isEmpty(contact.getUserName())) {
                    jid = new StringBuilder(contact.getUserName()).append("@").append(
                            im.getServerName()).toString();
                }
                contact.setJid(jid);
                contact.setSubscription(item.getAttribute("subscription"));
                contact.setTeamName(item.getValue("group"));
                // Both spellings are accepted: "ablumurl" is read first and "albumurl" only when
                // the first is empty.
                String aurl = item.getValue("ablumurl");
                if (TextUtils.isEmpty(aurl)) {
                    aurl = item.getValue("albumurl");
                }
                contact.setImageUrl(aurl);
                contact.setSex(item.getValue("sex"));
                contact.setHeartId(item.getValue("heartid"));

                contact.setSignature(item.getValue("signature"));
                contact.setRegion(item.getValue("region"));
                contact.setMobilePhone(item.getValue("mobilephone"));
                contact.setRealName(item.getValue("realname"));

                contact.setCustomId(item.getValue("customid"));
                // A missing or non-numeric NotifySwitch parses as 1, so notifications are on. Only
                // a value of exactly 1 means on, so "0" or "2" turns them off.
                contact.setNotifySwitchOn(AdapterUtils.parseInt(item.getValue("NotifySwitch"), 1) == 1);
                contact.setUserType(item.getValue("UserType"));
                contacts.add(contact);
            }
        }
    }

}
