/*
 * Wraps a UiData search result together with an error and a single-person flag.
 */
package com.garnonia.mo.client.contact;

import com.garnonia.mo.client.net.MessagingException;

public class UiSearchData {
    public MessagingException e;

    /**
     * 是否只有唯一的联系人, 在搜索时使用
     */
    public boolean hasOnlyOnePerson;

    public UiData uiData;
}
