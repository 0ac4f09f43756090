/*
 * Helpers for an alphabetical name index: convert2Spell turns a name into lowercase pinyin,
 * convert2Category takes its first Latin letter as an upper-case section, and convert2SortKey maps
 * the "#" section to "|" so that, compared as strings, it sorts after every letter section.
 */
package com.garnonia.mo.client.util;

import android.text.TextUtils;

import java.util.List;

public class Utility {

    /**
     * 转换到拼音
     */
    public static String convert2Spell(String customerName) {

        // 将中文名转换为拼音
        if (!TextUtils.isEmpty(customerName)) {
            StringBuilder pysb = new StringBuilder();
            List<HanziToPinyin.Token> lt = HanziToPinyin.getInstance().get(customerName);
            // Tokens that are not pinyin keep their source text; an empty token list gives "".
            // Null or empty input is returned unchanged.
            if (lt != null && lt.size() > 0) {
                for (HanziToPinyin.Token token : lt) {
                    if (HanziToPinyin.Token.PINYIN == token.type) {
                        pysb.append(token.target);
                    } else if (HanziToPinyin.Token.LATIN == token.type) {
                        pysb.append(token.source);
                    } else {
                        pysb.append(token.source);
                    }
                }
            }
            // Lowercases the Latin parts too, so mixed input such as "Li" comes out as "li".
            customerName = pysb.toString().toLowerCase();
        }

        return customerName;
    }

    public static String convert2Category(String customerName) {
        String sortName = "#";
        if (TextUtils.isEmpty(customerName)) {
            sortName = "#";
        } else {
            char first = customerName.charAt(0);
            // Only an ASCII letter counts: "zhang" gives "Z", while "3rd" or "" gives "#".
            if (first >= 'a' && first <= 'z' || first >= 'A' && first <= 'Z') {
                sortName = String.valueOf(first).toUpperCase();
            } else {
                sortName = "#";
            }
        }
        return sortName;
    }

    public static String convert2SortKey(String category) {
        if ("#".equals(category)) {
            return "|";
        }
        return category;
    }
}
