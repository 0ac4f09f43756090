/*
 * Extends Smack's Message so it can carry structured body elements, kept as PAParamItems, beside
 * or instead of the plain text body. Setting either kind of body clears the text body first, and a
 * structured body also clears the earlier items. getBody falls back to the first item's inner XML.
 * toXML splices every item, in order, in front of the closing message tag.
 */
package com.garnonia.smack.packet;

import com.garnonia.smack.PAParamItem;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Message;

/**
 *
 * FilePath：com.garnonia.smack.packet
 * FileName：PAMessage.java
 *
 * Description：支持结构化body的Message
 * 结构化body（如 &lt;body xmlns="paic:msg:state"&gt;...）以 PAParamItem 保存，toXML 时原样输出
 *
 */
public class PAMessage extends Message {

    private ArrayList<PAParamItem> mBodyItems;

    public PAMessage() {
        super();
    }

    /**
     * 替换文本body（Message.setBody会再追加一个body）
     */
    @Override
    public void setBody(String body) {
        // Clearing first leaves at most one text body; null therefore just removes it.
        super.setBody(null);
        if (body != null) {
            super.setBody(body);
        }
    }

    /**
     * 用结构化body替换原有body（包括文本body）
     */
    public void setBody(PAParamItem item) {
        // Also drops the text body, so afterwards getBody returns the item's child XML; passing
        // null leaves the message with no body at all.
        super.setBody(null);
        if (mBodyItems != null) {
            mBodyItems.clear();
        }
        addBody(item);
    }

    /**
     * 追加一个结构化body
     */
    public void addBody(PAParamItem item) {
        if (item == null) {
            return;
        }
        if (mBodyItems == null) {
            mBodyItems = new ArrayList<PAParamItem>();
        }
        mBodyItems.add(item);
    }

    /**
     * 返回第一个结构化body，没有时返回null
     */
    public PAParamItem getBodyForPAParam() {
        if (mBodyItems != null && !mBodyItems.isEmpty()) {
            return mBodyItems.get(0);
        }
        return null;
    }

    /**
     * 有文本body时返回文本；否则返回结构化body内部的XML
     */
    @Override
    public String getBody() {
        String body = super.getBody();
        if (body == null) {
            PAParamItem item = getBodyForPAParam();
            if (item != null) {
                // Only the first structured item is consulted; later items are written by toXML
                // but never returned here.
                body = item.getChild();
            }
        }
        return body;
    }

    @Override
    public String toXML() {
        String xml = super.toXML();
        if (mBodyItems == null || mBodyItems.isEmpty()) {
            return xml;
        }
        StringBuilder items = new StringBuilder();
        for (PAParamItem item : mBodyItems) {
            items.append(item.toString());
        }
        // 结构化body放在</message>之前
        int end = xml.lastIndexOf("</message>");
        return new StringBuilder(xml.substring(0, end)).append(items).append("</message>").toString();
    }
}
