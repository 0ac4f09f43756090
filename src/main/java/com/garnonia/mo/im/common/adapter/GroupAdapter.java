/*
 * Contract for parsing groups and group members from a reply into caller-supplied lists, creating
 * each entry from the given class.
 */
package com.garnonia.mo.im.common.adapter;

import com.garnonia.mo.im.common.entity.GroupAccount;
import com.garnonia.mo.im.common.entity.GroupMember;
import com.garnonia.smack.packet.PAIQ;

import java.util.List;

public interface GroupAdapter {
    
    /**
     * 将PAIQ中的群组数据解析出来
     */
    <T extends GroupAccount> void change2Groups(PAIQ pa, List<T> groups, Class<T> clazz);
    
    /**
     * 将PAIQ中的群成员数据解析出来
     */
    <T extends GroupMember> void change2Members(PAIQ pa, List<T> members, Class<T> clazz);

}
