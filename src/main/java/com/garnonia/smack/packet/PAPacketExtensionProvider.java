/*
 * Parses any extension element into a PAPacketExtension tree. The root's name, namespace and
 * attributes are read first, then one pass over the parser events builds PAParamItem nodes by
 * depth. A map keyed by depth remembers the latest node opened at each level, so children and text
 * attach to the right parent. The loop stops on the root's end tag, leaving the parser on it as
 * Smack expects. getInstance hands out one shared instance.
 */
package com.garnonia.smack.packet;

import android.annotation.SuppressLint;

import com.garnonia.smack.PAParamItem;

import java.util.HashMap;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 *
 * FilePath：com.garnonia.smack.packet
 * FileName：PAPacketExtensionProvider.java
 *
 * Description：将任意扩展元素解析为 PAPacketExtension（属性、子节点树、文本）
 *
 */
@SuppressLint("UseSparseArrays")
public class PAPacketExtensionProvider implements PacketExtensionProvider {

    private static PAPacketExtensionProvider instance = null;

    private PAPacketExtensionProvider() {

    }

    public static PAPacketExtensionProvider getInstance() {
        if (instance == null) {
            instance = new PAPacketExtensionProvider();
        }
        return instance;
    }

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        // The provider contract is to be called while the parser sits on the extension's start
        // tag; anything else is refused.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException("Parser not in proper position, or bad XML.");
        }

        PAPacketExtension result = new PAPacketExtension(parser.getName(), parser.getNamespace());

        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            result.addAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
        }

        // 各层最近打开的节点
        HashMap<Integer, PAParamItem> paramItems = new HashMap<Integer, PAParamItem>();
        // For <x><a><b>t</b></a><c/></x> with x at depth 1: a (depth 2) and c become top-level
        // items, b (depth 3) becomes a child of a, and "t" becomes b's value.
        int depth_root = parser.getDepth();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            int depth_parser = parser.getDepth();

            if (eventType == XmlPullParser.START_TAG) {
                PAParamItem paramItem = new PAParamItem(parser.getName());
                int count2 = parser.getAttributeCount();
                for (int i = 0; i < count2; i++) {
                    paramItem.addAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                // Depth one below the root means a direct child of the extension, which becomes a
                // top-level item rather than a nested one.
                if (depth_parser == (depth_root + 1)) {
                    // 根
                    result.addParamItem(paramItem);
                } else {
                    // 孩子
                    PAParamItem parent = paramItems.get(depth_parser - 1);
                    if (parent != null) {
                        parent.addChild(paramItem);
                    }
                }
                // Overwrites the previous sibling at this depth, so following elements and text
                // attach to the newest node.
                paramItems.put(depth_parser, paramItem);
            } else if (eventType == XmlPullParser.TEXT) {
                // 文本属于当前所在的节点
                if (depth_parser == depth_root) {
                    // Each TEXT event replaces the value, so when text is split around child
                    // elements the last segment is kept.
                    result.setValue(parser.getText());
                } else {
                    PAParamItem current = paramItems.get(depth_parser);
                    if (current != null) {
                        current.setValue(parser.getText());
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // XmlPullParser reports an end tag at the depth of its start tag, so only the
                // root's own end tag gets this low.
                if (depth_parser <= depth_root) {
                    done = true;
                }
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                // Stops at the end of input as well, so a truncated element returns whatever was
                // built so far.
                done = true;
            }
        }

        return result;
    }
}
