/*
 * Contract for turning user query replies into contact lists, both for one's own details and for
 * lookups by phone.
 */
package com.garnonia.mo.im.common.adapter;

import com.garnonia.mo.im.common.entity.Contact;
import com.garnonia.smack.packet.PAIQ;

import java.util.List;

public interface QueryAdapter {
    
    /**
     * 查询IM下属接口的通用转换逻辑
     */
    List<Contact> queryMyInfoResultChange(PAIQ paiq);
    
    
    List<Contact> queryByPhoneResultChange(PAIQ paiq);

}
