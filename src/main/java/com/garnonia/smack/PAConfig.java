/*
 * Loads settings once per process from an Android xml-type resource named by configName and serves
 * them through static lookups. init walks the resource with a pull parser. Elements outside any
 * TAG block, and elements inside a TAG block whose name attribute matches the MoEnvironment tag,
 * put their value attribute into configMap. An element with type="list" starts a list kept in
 * listMap under that element's name, and each ITEM in it becomes a map of its children's values.
 * All state is static and shared, so init must run before getConfig, getList or getConfigMap can
 * see resource entries; setConfig can overwrite entries at any time.
 */
package com.garnonia.smack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.garnonia.mo.client.MoEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *
 * FilePath：com.garnonia.smack
 * FileName：PAConfig.java
 *
 * Description：smack配置                                                                                         
 *                                                                 
 */
public class PAConfig {

    protected static final String TAG = PAConfig.class.getSimpleName();

    /**
     * Name passed to getIdentifier with type "xml"; changing it before the first init selects a
     * different resource.
     */
    public static String configName = "config_pa";
    /**
     * Set before parsing starts, so any later init returns at once, even when the first call found
     * no resource; nothing in this class resets it.
     */
    private static boolean IS_INIT = false;
    /**
     * Flat settings from element name to value attribute. A later element with the same name
     * overwrites an earlier one, and init also stores the environment tag here under "CINFIG_TAG".
     */
    private static HashMap<String, String> configMap = new HashMap<String, String>();
    /**
     * Lists from list element name to their ITEM maps; a second list element with the same name
     * replaces the earlier list.
     */
    private static HashMap<String, ArrayList<HashMap<String, String>>> listMap = new HashMap<String, ArrayList<HashMap<String, String>>>();

    @SuppressLint("NewApi")
    public static void init(Context context) {
        Log.w(TAG, "" + TAG + ".init() IS_INIT=" + IS_INIT + ": " + context);
        if (context != null) {
            if (!IS_INIT) {
                IS_INIT = true;
                // getIdentifier returns 0 when no such resource exists, and that case only logs a
                // warning.
                int configId = context.getResources().getIdentifier(configName, "xml", context.getPackageName());
                if (configId != 0) {
                    // A TAG block is read only when its trimmed name attribute equals this value
                    // exactly, case-sensitively.
                    String configTag = MoEnvironment.getInstance().getTag();
                    configMap.put("CINFIG_TAG", configTag);
                    // Process tags
                    boolean flagTag = false;
                    // Process configs
                    boolean isConfigInTag = false;
                    boolean isList = false;
                    boolean isListItem = false;
                    // XML 当前首尾节点名
                    String strNode = "";
                    String currentListNode = "";
                    // 当前列表列项的属性
                    ArrayList<HashMap<String, String>> list = null;
                    HashMap<String, String> listItem = null;
                    Log.i(TAG, "init " + TAG + " begin =======================");
                    XmlResourceParser parser = context.getResources().getXml(configId);
                    // Starting at -1 means the first pass matches neither START_TAG nor END_TAG
                    // and only advances the parser to its first real event.
                    int eventType = -1;
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            strNode = parser.getName();
                            // TAG matches in any case. The first closing TAG clears both flags, so
                            // the flags track one open TAG block at a time.
                            if (strNode.equalsIgnoreCase("TAG")) {
                                isConfigInTag = true;
                                String profileName = parser.getAttributeValue(null, "name");
                                if (profileName != null && configTag.equals(profileName.trim())) {
                                    flagTag = true;
                                }
                            } else {
                                // Inside a TAG block only the matching profile contributes;
                                // outside any block every element does. Example: with tag "prod",
                                // <TAG name="dev"><host value="a"/></TAG> is skipped and <TAG
                                // name="prod"><host value="b"/></TAG> gives host=b.
                                if (flagTag || !isConfigInTag) {
                                    String value = parser.getAttributeValue(null, "value");
                                    String type = parser.getAttributeValue(null, "type");
                                    // type="list", trimmed and in any case, opens a new empty list
                                    // and registers it at once, so a list with no ITEM still
                                    // yields an empty list from getList.
                                    if (type != null && "list".equalsIgnoreCase(type.trim())) {
                                        // 进入列表
                                        isList = true;
                                        currentListNode = strNode;

                                        list = new ArrayList<HashMap<String, String>>();
                                        listMap.put(currentListNode, list);
                                    }
                                    if (isList) {
                                        // Each ITEM start creates a fresh map and appends it, so
                                        // items keep document order. Later elements go into that
                                        // map until the ITEM closes.
                                        if (strNode.equalsIgnoreCase("ITEM")) {
                                            isListItem = true;
                                            listItem = new HashMap<String, String>();
                                            list.add(listItem);
                                        } else {
                                            if (isListItem) {
                                                if (value != null && !"".equals(value.trim())) {
                                                    listItem.put(strNode, value);
                                                }
                                            }
                                        }
                                    } else {
                                        // Missing or blank values are skipped, so an empty value
                                        // attribute never clears an earlier entry.
                                        if (value != null && !"".equals(value.trim())) {
                                            configMap.put(strNode, value);
                                        }
                                    }
                                }
                            }
                        } else {
                            if (eventType == XmlPullParser.END_TAG) {
                                strNode = parser.getName();
                                if (strNode.equalsIgnoreCase("TAG")) {
                                    isConfigInTag = false;
                                    flagTag = false;
                                } else if (strNode.equalsIgnoreCase(currentListNode)) {
                                    isList = false;
                                } else if (isList && strNode.equalsIgnoreCase("ITEM")) {
                                    isListItem = false;
                                }
                            }
                        }
                        // Parse errors are only printed; eventType then keeps its previous value.
                        try {
                            eventType = parser.next();
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i(TAG, "init " + TAG + " end =======================");
                } else {
                    Log.w(TAG, configName + ".xml missing. Ignoring...");
                }
            }
        } else {
            // A null context leaves every map empty and IS_INIT false, so a later call with a
            // context can still load.
            Log.i(TAG, "There is no Context. Is this on the lock screen?");
        }
    }

    /**
     * Returns the shared map itself, so changes a caller makes are seen by getConfig.
     */
    public static HashMap<String, String> getConfigMap() {
        return configMap;
    }

    public static String getConfig(String key) {
        return configMap.get(key);
    }

    /**
     * Null when no list element with this exact name was parsed. The lookup is case-sensitive,
     * although ITEM and TAG match in any case while parsing.
     */
    public static ArrayList<HashMap<String, String>> getList(String key) {
        return listMap.get(key);
    }

    /**
     *<p>Title: setConfig</p>                            
     *<p>Description: 设置Config配置信息</p>
     * @param key
     * @param value
     */
    public static void setConfig(String key, String value) {
        // Overwrites any value loaded by init, and a later init call does not restore it.
        configMap.put(key, value);
    }

}
