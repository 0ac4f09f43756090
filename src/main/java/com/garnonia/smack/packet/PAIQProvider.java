/*
 * Turns a received IQ child element into a PAIQ by recording its name, namespace and attributes
 * and rebuilding every nested element as a PAParamItem tree. parseIQ expects the parser on the
 * child's start tag and reads until its matching end tag. Each new element is attached to the item
 * last opened one level above it, using a depth-keyed map as the stack. The instance is a lazily
 * created singleton, and all parse state lives in parseIQ's locals.
 */
package com.garnonia.smack.packet;

import android.annotation.SuppressLint;

import com.garnonia.smack.PAParamItem;

import java.util.HashMap;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * FilePath：com.garnonia.smack.packet
 * FileName：PAIQProvider.java
 *
 * Description：PAIQProvider 多线程警告                                                                                         
 *                                                                 
 */
@SuppressLint("UseSparseArrays")
public class PAIQProvider implements IQProvider {

    private static final String TAG = PAIQProvider.class.getSimpleName();

    private static PAIQProvider instance = null;

    private PAIQProvider() {

    }

    /**
     * The instance is created on the first call without locking.
     */
    public static PAIQProvider getInstance() {
        if (instance == null) {
            instance = new PAIQProvider();
        }
        return instance;
    }

    /**
     * Parses and returns IQ stanzas.
     *
     * @param parser an XML parser.
     * @return the parsed IQ.
     * @throws Exception if an error occurs during parsing.
     */
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        // The parser must sit on the child element's start tag; otherwise the method throws before
        // reading anything.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException("Parser not in proper position, or bad XML.");
        }

        PAIQ result = new PAIQ();
        String element = parser.getName();
        result.setQueryType(element);
        result.setNameSpace(parser.getNamespace());

        // The root element's attributes go onto the PAIQ, not into any tree.
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String key = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            result.addAttribute(key, value);
        }

        PAParamItem paramItem = null;

        // Holds the most recent item opened at each depth. Siblings overwrite the entry, so the
        // entry at depth-1 is the current parent.
        HashMap<Integer, PAParamItem> paramItems = new HashMap<Integer, PAParamItem>();
        int depth_root = parser.getDepth();
        boolean done = false;
        while (!done) {
            // A parse error ends the loop, but the event the parser is on is still examined once.
            try {
                parser.next();
            } catch (Exception e) {
                done = true;
            }
            int depth_parser = parser.getDepth();
            String currElement = parser.getName();
            int eventType = parser.getEventType();

            if (eventType == XmlPullParser.START_TAG) {
                paramItem = new PAParamItem(currElement);
                // 属性
                int count2 = parser.getAttributeCount();
                for (int i = 0; i < count2; i++) {
                    paramItem.addAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                // Direct children of the root become top-level trees. Example: with the root at
                // depth 2, <user> at 3 goes onto the PAIQ, and <name> at 4 inside it is added to
                // user.
                if (depth_parser == (depth_root + 1)) {
                    // 根
                    result.addParamItem(paramItem);
                    paramItems.put(depth_parser, paramItem);
                } else {
                    // 孩子
                    PAParamItem parent = paramItems.get(depth_parser - 1);
                    // An element with no recorded parent at the level above is dropped with its
                    // subtree.
                    if (parent != null) {
                        parent.addChild(paramItem);
                        paramItems.put(depth_parser, paramItem);
                    }
                }
            } else if (eventType == XmlPullParser.TEXT) {
                // Text goes to the most recently started item until the next end tag, and later
                // text replaces earlier text on it.
                if (paramItem != null) {                
                    String content = parser.getText();
                    if (content != null) {
                        paramItem.setValue(new String(content.getBytes(), "utf-8"));
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // Clearing the current item means text after a closing tag, such as whitespace
                // between siblings, goes to no item.
                paramItem = null;
                // An end tag at or above the root depth is the root's own closing tag; parsing
                // stops with the parser on it.
                if (depth_parser <= depth_root) {
                    done = true;
                }
            }

        }

        return result;
    }
}
