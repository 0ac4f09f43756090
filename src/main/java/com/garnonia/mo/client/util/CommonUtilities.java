/*
 * Two kinds of helper: a coarse network classifier and builders of javascript: URLs that call a
 * page callback with arguments. The network check reduces the active connection to NULL, WIFI or
 * MOBILE, each tied to a display string resource. The script builders either pass one raw data
 * expression or quote and escape each argument through escapeJs. They catch any exception, so a
 * failure yields an empty string rather than a thrown error.
 */
package com.garnonia.mo.client.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.garnonia.mo.client.R;

public class CommonUtilities {

    public static NetworkType getNetworkType(Context context) {
        // 获取系统的网络服务
        ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // 获取网络连接对象
        NetworkInfo info = connec.getActiveNetworkInfo();

        // 判断当前的网络状态,并且进行处理
        NetworkType localNetworkType;
        // A missing active network maps to NULL. Otherwise getType() value 1, which is
        // ConnectivityManager.TYPE_WIFI, maps to WIFI, and every other type counts as MOBILE.
        if (info == null) {
            // 无网络，需要进行网络设置
            localNetworkType = NetworkType.NULL;
        } else {
            // 有网络连接
            int type = info.getType();
            // 判断网络类型：非WIFI均视为移动网络
            if (1 != type)
                localNetworkType = NetworkType.MOBILE;
            else {
                localNetworkType = NetworkType.WIFI;
            }
        }
        return localNetworkType;
    }

    public static String getFormatJscipt(String callback, boolean isData, String... params) {
        Log.i("webview", "callback: " + callback);
        String result = "";
        try {
            StringBuffer res = new StringBuffer();
            // With an empty callback the result starts at the parenthesis, for example "('a')".
            if (!TextUtils.isEmpty(callback)) {
                res.append("javascript:").append(callback);;
            }
            res.append("(");
            if (params != null) {
                // isData passes params[0] unquoted as a JavaScript expression; an empty params
                // array throws here, and the catch turns the result into an empty string.
                if (isData) {
                    res.append("" + params[0]);
                } else {
                    // Empty or null non-last arguments are dropped along with their comma, and a
                    // null last one is dropped alone; callback cb with ("x", "", "y") gives
                    // javascript:cb('x','y').
                    for (int i = 0; i < params.length; i++) {
                        if (i == params.length - 1) {
                            if (params[i] != null)
                                res.append("'" + escapeJs(params[i]) + "'");
                        } else {
                            if (!TextUtils.isEmpty(params[i])) {
                                res.append("'" + escapeJs(params[i]) + "'");
                                res.append(",");
                            }
                        }
                    }
                }
            }
            res.append(")");

            result = res.toString();
            Log.i("webview", "getFormatJscipt: " + result);
        } catch (Exception e) {
            Log.w("webview", e);
        }
        return result;
    }

    /**
     * 返回格式化后的javascript方法
     * @param callback
     * @param params
     * @return
     */
    public static String getFormatJscipt(String callback, boolean isData, boolean isPhoto, String... params) {

        Log.i("webview", "callback: " + callback);
        String result = "";
        try {
            StringBuffer res = new StringBuffer();
            if (!TextUtils.isEmpty(callback)) {

                res.append("javascript:").append(callback);;
            }
            res.append("(");
            if (params != null) {
                // Unlike the other overload, non-last empty strings are kept as '', and the last
                // argument is appended unquoted and unescaped; ("id", "{}") gives cb('id',{}).
                if (isData) {
                    res.append("" + params[0]);
                } else {
                    for (int i = 0; i < params.length; i++) {
                        if (i == params.length - 1) {
                            if (params[i] != null)
                                res.append("" + params[i]);
                        } else {
                            if (params[i] != null) {
                                res.append("'" + escapeJs(params[i]) + "'");
                                res.append(",");
                            }
                        }
                    }
                }
            }
            res.append(")");

            result = res.toString();
            Log.i("webview", "getFormatJscipt: " + result);
        } catch (Exception e) {
            Log.w("webview", e);
        }
        return result;
    }

    private static String escapeJs(String value) {
        // Backslashes are doubled first so that the backslashes added by the later replacements
        // are not doubled again. U+2028 and U+2029 are escaped because JavaScript treats them as
        // line terminators inside string literals.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * 网络类型枚举
     */
    public enum NetworkType {
        // 没网络情况
        NULL(R.string.net_type_null),
        // 移动网络情况
        MOBILE(R.string.net_type_3g),
        // wifi网络情况
        WIFI(R.string.net_type_wifi);

        /**
         * String resource id that disInfo returns for display.
         */
        private int _dis_info;

        private NetworkType(int dInfo) {
            _dis_info = dInfo;
        }

        public int disInfo() {
            return _dis_info;
        }
    }
}
