/*
 * Serializable result of a contact query: the returned entries, the enabled user ids and any
 * error. The constructor makes sure imEnabledUids starts as an empty list rather than null.
 */
package com.garnonia.mo.client.contact;

import com.garnonia.mo.client.net.MessagingException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UiData implements Serializable {

    private static final long serialVersionUID = -8752244526435616166L;
    /**
     * 返回的联系人, 这里不仅仅是人, 可能包括机构, 也可能包括分组
     */
    public List<UiContact> cs;

    /**
     * 存储enabled的用户列表,包括员工和群组, 返回时以字符串的形式表示,
     * 构造函数中初始化
     */
    public ArrayList<String> imEnabledUids;

    /**
     * 返回如果错误, 则保存这里, 否则为null
     */
    public MessagingException e;

    public UiData() {
        imEnabledUids = new ArrayList<String>();
    }
}
