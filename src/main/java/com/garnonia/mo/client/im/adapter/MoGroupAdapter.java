/*
 * Converts group IQ packets into MoGroup entities through a wrapped GroupAdapter. change2Groups
 * returns a new list that the adapter fills. changeDatail writes the group's id, name, type,
 * avatar URL, password and notify flag straight onto the caller's MoGroup from named IQ values. It
 * then has the adapter put the members into the caller's list.
 */
package com.garnonia.mo.client.im.adapter;

import com.garnonia.mo.client.im.provider.entity.MoGroup;
import com.garnonia.mo.client.im.provider.entity.MoGroupMemeber;
import com.garnonia.mo.im.common.adapter.GroupAdapter;
import com.garnonia.mo.im.common.adapter.impl.AdapterUtils;
import com.garnonia.smack.packet.PAIQ;

import java.util.ArrayList;
import java.util.List;

public class MoGroupAdapter {

	private GroupAdapter adapter;
	
	public MoGroupAdapter(GroupAdapter adapter) {
		this.adapter = adapter;
	}
	
	/**
	 * IQ转换成Group列表
	 */
	public List<MoGroup> change2Groups(PAIQ iq) {
		List<MoGroup> groups = new ArrayList<MoGroup>();
		adapter.change2Groups(iq, groups, MoGroup.class);
		return groups;
	}
	
	/**
	 * 根据IQ转成groupDetail
	 */
	public void changeDatail(PAIQ iq, MoGroup group, List<MoGroupMemeber> member) {
		// 群Id
		String roomId = iq.getValue("MucID");
		group.setMucId(roomId);

		// 群名称
		String roomName = iq.getValue("MucName");
		group.setMucName(roomName);

		// 群类型
		String groupType = iq.getValue("GroupType");
		// GroupType must be a decimal integer string. Integer.parseInt throws
		// NumberFormatException on null or non-numeric input, which stops the method before the
		// avatar, password, notify flag and members are set.
		group.setGroupType(Integer.parseInt(groupType));

		// 群头像Url
		group.setMucAlbumUrl(iq.getValue("MucAlbumUrl"));
		// 群密码
		group.setRoomPassword(iq.getValue("RoomPassword"));
		// 新消息提醒开关
		group.setNotifySwitchOn(AdapterUtils.parseInt(iq.getValue("NotifySwitch"), 1) == 1);
		
		
		adapter.change2Members(iq, member, MoGroupMemeber.class);
	}
	
}
