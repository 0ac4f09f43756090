/*
 * Mutable tree node holding a name, an optional text value, optional attributes and ordered
 * children, and able to render itself as an XML fragment. The attribute map and child list are
 * created on first add, so a fresh node has neither, and the lookups return null. The path lookups
 * getChild, getValue and getChildList take one name per argument: they match the first name among
 * direct children, then recurse into the match with the rest of the path. toString recurses
 * through the no-argument getChild to emit the whole subtree. PAIQProvider builds these trees from
 * received XML, and PAIQ and PAPacketExtension carry them as payloads.
 */
package com.garnonia.smack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 
 * FilePath：com.garnonia.smack
 * FileName：PAParamItem.java
 *
 * Description：BIZ参数
 * 较为通用，支持树型结构                                                                                         
 *                                                                 
 */
public class PAParamItem {

    private String name;
    private String value = null;
    /**
     * Null until addAttribute runs; getAttr then renders nothing and getAttribute returns null.
     */
    private HashMap<String, String> attr;
    /**
     * Null until addChild runs; path lookups return null and getChild() returns "" while it is
     * null.
     */
    private ArrayList<PAParamItem> child = null;

    public PAParamItem(String itemName, String itemValue) {
        name = itemName;
        value = itemValue;
    }

    public PAParamItem(String itemName) {
        name = itemName;
    }

    public void addAttribute(String key, String value) {
        if (attr == null) {
            attr = new HashMap<String, String>();
        }
        // A repeated key replaces the earlier value.
        attr.put(key, value);
    }

    public String getAttribute(String key) {
        return attr != null ? attr.get(key) : null;
    }

    public void addChild(PAParamItem item) {
        if (child == null) {
            child = new ArrayList<PAParamItem>();
        }
        child.add(item);
    }

    /**
     *<p>Title: getChildList</p>                            
     *<p>Description: 返回树形结构的子树列表</p>
     * @param itemName 路径 . 
     * @return
     */
    public ArrayList<PAParamItem> getChildList(String... itemName) {
        // With no children, or a null path, this returns null rather than an empty list.
        if (child != null && itemName != null) {
            ArrayList<PAParamItem> result = new ArrayList<PAParamItem>();
            // The path is split into the current name and the remainder; items stays null for a
            // one-name path.
            String key = itemName[0];
            String[] items = null;
            if (itemName.length > 1) {
                items = new String[itemName.length - 1];
                for (int i = 1; i < itemName.length; i++) {
                    items[i - 1] = itemName[i];
                }
            }
            // On the last path level every child with the name is collected. On earlier levels
            // only the first matching child is followed, and its result replaces the list.
            // Example: for ("order","line") with two order children, only the first order's line
            // children come back.
            for (PAParamItem a : child) {
                if (a != null && a.name != null) {
                    if (a.name.equals(key)) {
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

    /**
     *<p>Title: getChild</p>                            
     *<p>Description: 返回树形结构的子树</p>
     * @param itemName 路径 . 
     * @return itemName 不要书写过长
     */
    public PAParamItem getChild(String... itemName) {
        // Follows the first match at each level and returns null as soon as a level has no match.
        if (child != null && itemName != null) {
            String key = itemName[0];
            String[] items = null;
            if (itemName.length > 1) {
                items = new String[itemName.length - 1];
                for (int i = 1; i < itemName.length; i++) {
                    items[i - 1] = itemName[i];
                }
            }
            for (PAParamItem a : child) {
                if (a != null && a.name != null) {
                    if (a.name.equals(key)) {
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
     *<p>Title: getValue</p>                            
     *<p>Description: 返回结构下的值</p>
     * @param itemName 路径 . 
     * @return itemName 不要书写过长
     */
    public String getValue(String... itemName) {
        // The first child whose name matches decides the result, even if its value is null and a
        // later sibling with the same name has one.
        String result = null;
        if (child != null && itemName != null) {
            String key = itemName[0];
            String[] items = null;
            if (itemName.length > 1) {
                items = new String[itemName.length - 1];
                for (int i = 1; i < itemName.length; i++) {
                    items[i - 1] = itemName[i];
                }
            }
            for (PAParamItem a : child) {
                if (a != null && a.name != null) {
                    if (a.name.equals(key)) {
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
     * Concatenates each child's XML in order and returns "" for a leaf. Because this no-argument
     * overload exists, a call to getChild() with no path resolves here, not to the varargs lookup.
     */
    public String getChild() {
        if (child != null) {
            StringBuffer sb = new StringBuffer();
            for (PAParamItem pi : child) {
                sb.append(pi.toString());
            }
            return sb.toString();
        }
        return "";
    }

    /**
     *<p>Title: hasChild</p>                            
     *<p>Description: 是否有子树</p>
     * @return
     */
    public boolean hasChild() {
        if (child == null || child.size() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the live list, or null if no child was ever added.
     */
    public ArrayList<PAParamItem> getChilds() {
        return child;
    }

    /**
     * Writes each attribute as a space, the key, = and the escaped value in quotes. Keys are not
     * escaped, and the order follows HashMap iteration, so it is not fixed.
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Escaped text comes before the children. Example: name "a", value "x&y" and one child b
        // give <a>x&amp;y<b></b></a>; a node with neither gives <a></a>.
        StringBuffer sb = new StringBuffer();
        sb.append("<");
        sb.append(name);
        sb.append(getAttr());
        sb.append(">");
        if (value != null) {
            sb.append(StringUtils.escapeForXML(value));
        }
        sb.append(getChild());
        sb.append("</");
        sb.append(name);
        sb.append(">");
        return sb.toString();
    }
}
