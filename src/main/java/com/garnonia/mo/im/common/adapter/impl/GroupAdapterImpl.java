/*
 * Parses groups from MucList/MucItem and members from MemberList/MemberItem into caller lists,
 * creating each entry through the given class's no-argument constructor. Both methods log and
 * swallow any exception. A bad item therefore stops its loop but keeps the entries already added.
 */
package com.garnonia.mo.im.common.adapter.impl;

import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.im.common.adapter.GroupAdapter;
import com.garnonia.mo.im.common.entity.GroupAccount;
import com.garnonia.mo.im.common.entity.GroupMember;
import com.garnonia.smack.PAParamItem;
import com.garnonia.smack.packet.PAIQ;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapterImpl implements GroupAdapter {

    @Override
    public <T extends GroupAccount> void change2Groups(PAIQ pa, List<T> groups, Class<T> clazz) {
        try {
            ArrayList<PAParamItem> items = pa.getChildList("MucList", "MucItem");
            if (items != null) {
                for (PAParamItem item : items) {
                    T ga = clazz.newInstance();
                    ga.setMucId(item.getValue("mucID"));
                    ga.setMucName(item.getValue("MucName"));
                    ga.setMucAlbumUrl(item.getValue("MucAlbumUrl"));
                    // GroupType has no default: if it is missing or not numeric, parseInt throws
                    // and parsing ends for this item and every later one.
                    ga.setGroupType(Integer.parseInt(item.getValue("GroupType")));
                    ga.setRoomPassword(item.getValue("RoomPassword"));
                    // A missing or unparseable NotifySwitch counts as 1, so notifications stay on.
                    ga.setNotifySwitchOn(AdapterUtils.parseInt(item.getValue("NotifySwitch"), 1) == 1);
                    groups.add(ga);
                }
            }
            
        } catch (Exception e) {
            Logging.w("", e);
        }
    }

	@Override
	public <T extends GroupMember> void change2Members(PAIQ pa, List<T> members,
			Class<T> clazz) {
		try {
			ArrayList<PAParamItem> items = pa.getChildList("MemberList",
					"MemberItem");
			if (items != null) {
				for (PAParamItem item : items) {
					T gm = clazz.newInstance();
					// The member's jid is taken from MemberID.
					gm.setJid(item.getValue("MemberID"));
					gm.setNickName(item.getValue("MemberNickName"));
					gm.setMemberStatus(item.getValue("MemberStatus"));
					gm.setMemberRole(item.getValue("MemberRole"));
					gm.setMemberPhone(item.getValue("MobilePhone"));
					gm.setAlbumUrl(item.getValue("AlbumUrl"));
					gm.setUserType(item.getValue("UserType"));
					members.add(gm);
				}
			}
		} catch (Exception e) {
			Logging.w("", e);
		}
	}
}
