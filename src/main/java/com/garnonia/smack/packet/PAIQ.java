/*
 * IQ stanza whose child element is built from a settable element name, a namespace, attributes, a
 * flat parameter map and a list of PAParamItem trees. getChildElementXML writes them in that
 * order: the opening tag with xmlns and attributes, one element per paramMap entry, each tree's
 * XML, then the closing tag. Callers fill it with putParam, addParamItem or setSendData before
 * sending, and PAIQProvider fills the name, namespace, attributes and trees from received XML.
 * getValue, getChild and getChildList walk the trees by name path as PAParamItem does. getValue
 * also answers one-name paths from paramMap first.
 */
package com.garnonia.smack.packet;

import com.garnonia.smack.PAParamItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 
 * FilePath：com.garnonia.smack.packet
 * FileName：PAIQ.java
 *
 * Description：
 * 使用  addParam 以及 getParam 进行快速存取 【仅常用数据】 <br/>                                                                                                                                                            
 *                                                                 
 */
public class PAIQ extends IQ {

    public PAIQ() {
    }

    /**
     * Element name of the child; it defaults to query, and PAIQProvider replaces it with the
     * received element's name.
     */
    private String queryType = "query";

    public String getQueryType() {
        return queryType;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    /**
     * getChildElementXML writes it as the xmlns value without a null check, so it needs to be set
     * before the stanza is serialised.
     */
    private String nameSpace;

    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    /**
     * Replaces all existing trees with this single one and leaves paramMap and the attributes
     * untouched.
     */
    public void setSendData(PAParamItem pi) {
        if (mPAParamItems == null) {
            mPAParamItems = new ArrayList<PAParamItem>();
        }
        mPAParamItems.clear();
        mPAParamItems.add(pi);
    }

    /**
     * Top-level trees. Until the first add this is null, and serialisation and the tree lookups
     * skip it.
     */
    private ArrayList<PAParamItem> mPAParamItems;

    public void addParamItem(PAParamItem payment) {
        if (mPAParamItems == null) {
            mPAParamItems = new ArrayList<PAParamItem>();
        }
        mPAParamItems.add(payment);
    }

    /**
     *<p>Title: getValue</p>                            
     *<p>Description: 返回结构下的值</p>
     * @param itemName 路径 . 
     * @return itemName 不要书写过长
     */
    public String getValue(String... itemName) {
        String result = null;
        if (itemName != null) {
            // The first name selects a top-level tree; for a one-name path, paramMap is checked
            // first.
            String key = itemName[0];
            String[] items = null;
            if (itemName.length > 1) {
                items = new String[itemName.length - 1];
                for (int i = 1; i < itemName.length; i++) {
                    items[i - 1] = itemName[i];
                }
            } else {
                // 去参数MAP中查找
                Object value = paramMap.get(key);
                // A non-null entry is returned in string form, so an Integer 5 gives "5"; a
                // missing or null entry falls through to the trees.
                if (value != null) {
                    return "" + value;
                }
            }

            // Only the first top-level tree whose name equals key is consulted, even if its value
            // is null.
            if (mPAParamItems != null) {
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
        // Follows the first matching tree at each level and returns null when a level has no match
        // or no trees exist; paramMap is not consulted.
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
     *<p>Description: 返回树形结构的子树列表</p>
     * @param itemName 路径 . 
     * @return
     */
    public ArrayList<PAParamItem> getChildList(String... itemName) {
        // For a one-name path every top-level tree with that name is returned; for longer paths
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

    // 简单参数
    private HashMap<String, Object> paramMap = new HashMap<String, Object>();

    /**
     * Returns the live map, so entries added through it appear in getChildElementXML.
     */
    public HashMap<String, Object> getParamMap() {
        return paramMap;
    }

    /**
     * A repeated key overwrites. The value may be any object and is serialised through its string
     * form.
     */
    public void putParam(String key, Object value) {
        if (paramMap == null) {
            paramMap = new HashMap<String, Object>();
        }
        paramMap.put(key, value);
    }

    /**
     * Each entry becomes <key>value</key> in HashMap iteration order. String values are
     * XML-escaped; keys and non-String values are appended unescaped.
     */
    public String getParam2String() {
        if (paramMap != null) {
            StringBuilder sb = new StringBuilder();
            Iterator<String> iterator = paramMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = paramMap.get(key);
                sb.append("<");
                sb.append(key);
                sb.append(">");
                if (value != null && value instanceof String) {
                    sb.append(StringUtils.escapeForXML(value.toString()));
                } else {
                    sb.append(value);
                }
                sb.append("</");
                sb.append(key);
                sb.append(">");
            }
            return sb.toString();
        }
        return "";
    }

    // 属性
    private HashMap<String, String> attr;

    /**
     * A repeated key overwrites; the attributes render on the child element's opening tag.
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
     * Same form as PAParamItem's attributes: a leading space, key="escaped value", in HashMap
     * order.
     */
    private String getAttr() {
        if (attr != null) {
            StringBuffer sb = new StringBuffer();
            Set<String> keys = attr.keySet();
            for (String key : keys) {
                sb.append(" ");
                sb.append(key);
                sb.append("=");
                sb.append("\"");
                sb.append(StringUtils.escapeForXML(attr.get(key)));
                sb.append("\"");
            }
            return sb.toString();
        }
        return "";
    }

    /* (non-Javadoc)
     * @see org.jivesoftware.smack.packet.IQ#getChildElementXML()
     */
    @Override
    public String getChildElementXML() {
        // A space is always written after the xmlns value. Example: queryType "query", nameSpace
        // "ns" and param user="a&b" give <query xmlns="ns" ><user>a&amp;b</user></query>.
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(queryType);
        buf.append(" xmlns=");
        buf.append("\"").append(nameSpace).append("\" ");
        buf.append(getAttr());
        buf.append(">");
        buf.append(getParam2String());
        if (mPAParamItems != null) {
            for (PAParamItem param : mPAParamItems) {
                buf.append(param.toString());
            }
        }
        buf.append("</").append(queryType).append(">");
        return buf.toString();
    }
}
