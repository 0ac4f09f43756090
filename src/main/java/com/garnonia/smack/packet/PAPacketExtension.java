/*
 * Packet extension that serialises an element name, an optional namespace, attributes, a flat
 * parameter map, PAParamItem trees and a trailing text value into one XML element. toXML writes
 * them in that order. Parameter and attribute values are escaped, while the trailing value is
 * appended as given. Callers fill it through putParam, addParamItem, addAttribute and setValue
 * before sending. getValue, getChild and getChildList read the trees back by name path as PAIQ
 * does, without consulting paramMap.
 */
package com.garnonia.smack.packet;

import com.garnonia.smack.PAParamItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 *
 * FilePath：com.garnonia.smack.packet
 * FileName：PAPacketExtension.java
 *
 * Description：PAPacketExtension                                                                                         
 *                                                                 
 */
public class PAPacketExtension implements PacketExtension {

    private String elementName;
    /**
     * Optional; when null, toXML writes no xmlns attribute.
     */
    private String namespace;

    public PAPacketExtension(String elementName) {
        this.elementName = elementName;
    }

    public PAPacketExtension(String elementName, String namespace) {
        this.elementName = elementName;
        this.namespace = namespace;
    }

    /* (non-Javadoc)
     * @see org.jivesoftware.smack.packet.PacketExtension#getElementName()
     */
    @Override
    public String getElementName() {
        return elementName;
    }

    /* (non-Javadoc)
     * @see org.jivesoftware.smack.packet.PacketExtension#getNamespace()
     */
    @Override
    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * Null until addParamItem runs; toXML and the path lookups then skip the trees.
     */
    private ArrayList<PAParamItem> mPAParamItems;

    /**
     * Trees keep insertion order, which is their order in the XML and the order in which lookups
     * find the first match.
     */
    public void addParamItem(PAParamItem payment) {
        if (mPAParamItems == null) {
            mPAParamItems = new ArrayList<PAParamItem>();
        }
        mPAParamItems.add(payment);
    }

    // 简单参数
    private HashMap<String, Object> paramMap = new HashMap<String, Object>();

    /**
     * Returns the live map, so changes a caller makes reach toXML.
     */
    public HashMap<String, Object> getParamMap() {
        return paramMap;
    }

    /**
     * A repeated key overwrites; the value is serialised through its string form.
     */
    public void putParam(String key, Object value) {
        if (paramMap == null) {
            paramMap = new HashMap<String, Object>();
        }
        paramMap.put(key, value);
    }

    /**
     * Each entry becomes <key>value</key> in HashMap iteration order. Only String values are
     * escaped; keys are not.
     */
    private String getParam2String() {
        if (paramMap != null) {
            StringBuilder sb = new StringBuilder();
            Iterator<String> iterator = paramMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = paramMap.get(key);
                sb.append("<" + key + ">");
                if (value != null && value instanceof String) {
                    sb.append(StringUtils.escapeForXML(value.toString()));
                } else {
                    sb.append(value);
                }
                sb.append("</" + key + ">");
            }
            return sb.toString();
        }
        return "";
    }

    // 属性
    private HashMap<String, String> attr;

    /**
     * A repeated key overwrites the earlier value.
     */
    public void addAttribute(String key, String value) {
        if (attr == null) {
            attr = new HashMap<String, String>();
        }
        attr.put(key, value);
    }

    public String getAttribute(String key) {
        return attr != null ? attr.get(key) : null;
    }

    /**
     * Writes a leading space, then key="escaped value" for each attribute, in HashMap order.
     */
    private String getAttr() {
        if (attr != null) {
            StringBuffer sb = new StringBuffer();
            Set<String> keys = attr.keySet();
            for (String key : keys) {
                sb.append(" " + key);
                sb.append("=");
                sb.append("\"");
                sb.append(StringUtils.escapeForXML(attr.get(key)));
                sb.append("\"");
            }
            return sb.toString();
        }
        return "";
    }

    // value on the node
    private String value = null;

    /**
     * With the varargs getValue also present, a call to getValue() with no arguments resolves here
     * and returns the element's own text.
     */
    public String getValue() {
        return value;
    }

    /**
     * Written after the trees without escaping, so any markup in it reaches the output unchanged.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     *<p>Title: getValue</p>                            
     *<p>Description: 返回树形结构的列项的值 </p>
     * @param itemName 路径 . 
     * @return itemName 不要书写过长
     */
    public String getValue(String... itemName) {
        // Only the first tree matching the first name is consulted, and deeper names follow
        // PAParamItem.getValue. Null when no trees exist or nothing matches.
        String result = null;
        if (mPAParamItems != null && itemName != null) {
            String key = itemName[0];
            String[] items = null;
            if (itemName.length > 1) {
                items = new String[itemName.length - 1];
                for (int i = 1; i < itemName.length; i++) {
                    items[i - 1] = itemName[i];
                }
            }
            for (PAParamItem a : mPAParamItems) {
                if (a != null && a.getName() != null) {
                    if (a.getName().equals(key)) {
                        if (items == null) {
                            result = a.getValue();
                        } else {
                            result = a.getValue(items);
                        }
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     *<p>Title: getChild</p>                            
     *<p>Description: 返回树形结构的子树</p>
     * @param itemName 路径 . 
     * @return itemName 不要书写过长
     */
    public PAParamItem getChild(String... itemName) {
        // Returns the first match at each level, or null when a level has no match or no trees
        // exist.
        if (mPAParamItems != null && itemName != null) {
            String key = itemName[0];
            String[] items = null;
            if (itemName.length > 1) {
                items = new String[itemName.length - 1];
                for (int i = 1; i < itemName.length; i++) {
                    items[i - 1] = itemName[i];
                }
            }
            for (PAParamItem a : mPAParamItems) {
                if (a != null && a.getName() != null) {
                    if (a.getName().equals(key)) {
                        if (items != null) {
                            return a.getChild(items);
                        } else {
                            return a;
                        }
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     *<p>Title: getChildList</p>                            
     *<p>Description: 返回树形结构的列表</p>
     * @param itemName
     * @return
     */
    public ArrayList<PAParamItem> getChildList(String... itemName) {
        // For a one-name path every top-level tree with that name is collected; for longer paths
        // only the first match is followed. Returns null rather than an empty list when no trees
        // exist.
        if (mPAParamItems != null && itemName != null) {
            ArrayList<PAParamItem> result = new ArrayList<PAParamItem>();
            String key = itemName[0];
            String[] items = null;
            if (itemName.length > 1) {
                items = new String[itemName.length - 1];
                for (int i = 1; i < itemName.length; i++) {
                    items[i - 1] = itemName[i];
                }
            }
            for (PAParamItem a : mPAParamItems) {
                if (a != null && a.getName() != null) {
                    if (a.getName().equals(key)) {
                        if (items == null) {
                            result.add(a);
                        } else {
                            result = a.getChildList(items);
                            break;
                        }
                    }
                }
            }
            return result;
        } else {
            return null;
        }
    }

    /* (non-Javadoc)
     * @see org.jivesoftware.smack.packet.PacketExtension#toXML()
     */
    @Override
    public String toXML() {
        // Example: element "x", namespace "ns", param a=Integer 1 and value "v" give <x
        // xmlns="ns"><a>1</a>v</x>.
        StringBuilder buf = new StringBuilder();
        buf.append("<" + elementName);
        if (namespace != null) {
            buf.append(" xmlns=\"").append(namespace).append("\"");
        }
        buf.append(getAttr());
        buf.append(">");
        buf.append(getParam2String());
        if (mPAParamItems != null) {
            for (PAParamItem a : mPAParamItems) {
                buf.append(a.toString());
            }
        }
        if (value != null) {
            buf.append(value);
        }
        buf.append("</" + elementName + ">");
        return buf.toString();
    }

}
