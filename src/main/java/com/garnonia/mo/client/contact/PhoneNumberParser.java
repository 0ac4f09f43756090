/*
 * Splits free-form phone strings into PhoneNumber entries whose name keeps the original piece of
 * text and whose value keeps only digits, '-' and '+'. The four public parsers differ only in how
 * they split; parserSecphone first tries to read two "(label)number" sections and hands each to
 * parserSecphoneInner. Every parser returns a new list, which is empty for null or empty input.
 */
package com.garnonia.mo.client.contact;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberParser {
    public static List<PhoneNumber> parserSecphone(final String phoneStr) {
        List<PhoneNumber> ret = new ArrayList<PhoneNumber>();
        if (!TextUtils.isEmpty(phoneStr)) {
            // Expects a label in ASCII or full-width parentheses, then a number, twice; the first
            // closing class also accepts '|'. Example: "(办公)123(家)456" gives the groups 办公, 123,
            // 家, 456.
            Pattern pattern = Pattern.compile("[\\(（](.+?)[\\)|）](.+)[\\(（](.+?)[\\)）](.+)");
            Matcher matcher = pattern.matcher(phoneStr);
            boolean found = matcher.matches();
            // This pattern always has 4 groups, so the branch is decided by matches() alone.
            int matchSize = matcher.groupCount();
            if (found && matchSize == 4) {
                for (int g = 1; g <= 4; g += 2) {
                    // g takes the values 1 and 3: ("123", "办公") and then ("456", "家") in the
                    // example above.
                    parserSecphoneInner(matcher.group(g + 1), matcher.group(g), ret);
                }
            } else {
                // Without the two-label form, the whole string is parsed with no label.
                parserSecphoneInner(phoneStr, null, ret);
            }
        }
        return ret;
    }

    private static void parserSecphoneInner(final String phoneStr, String org,
            List<PhoneNumber> ret) {
        // Splits on a slash, a backslash, or a space not followed by a digit. So "138 0000/139"
        // gives "138 0000" and "139", while "123 ext" splits before "ext".
        String contacts[] = phoneStr.split("[\\\\/]|[ ](?!\\d)");
        for (String contact : contacts) {
            // Pieces that keep no digit, '-' or '+' are dropped.
            String value = contact.replaceAll("[^0-9\\-+]", "");// 只取数字
            if (!TextUtils.isEmpty(value)) {
                PhoneNumber pn = new PhoneNumber();
                if (org != null) {
                    // Only the display name gets the label, e.g. "(办公)123"; the value stays the
                    // bare number.
                    contact = "(" + org + ")" + contact;
                }
                pn.name = contact;
                pn.value = value;
                ret.add(pn);
            }
        }
    }

    /**
     * 解析手机号
     */
    public static List<PhoneNumber> parserCellphone(String phoneStr) {
        List<PhoneNumber> ret = new ArrayList<PhoneNumber>();
        if (!TextUtils.isEmpty(phoneStr)) {
            // Same split as parserSecphoneInner, so a space followed by a digit stays inside one
            // number.
            String contacts[] = phoneStr.split("[\\\\/]|[ ](?!\\d)");

            for (String contact : contacts) {
                if (!TextUtils.isEmpty(contact)) {
                    String value = contact.replaceAll("[^0-9\\-+]", "");// 只取数字
                    if (!TextUtils.isEmpty(value)) {
                        PhoneNumber pn = new PhoneNumber();
                        pn.name = contact;
                        pn.value = value;
                        ret.add(pn);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 解析固定号
     */
    public static List<PhoneNumber> parserTelphone(String phoneStr) {
        List<PhoneNumber> ret = new ArrayList<PhoneNumber>();
        if (!TextUtils.isEmpty(phoneStr)) {
            // Splits only on slash or backslash, so spaces never separate landline numbers.
            String contacts[] = phoneStr.split("[\\\\/]");
            for (String contact : contacts) {
                String value = contact.replaceAll("[^0-9\\-+]", "");
                // Rewrites every "+860" to "+86", e.g. "+860101234" becomes "+86101234".
                value = value.replaceAll("\\+860", "\\+86");// 将+860前缀改为+86

                if (!TextUtils.isEmpty(value)) {
                    PhoneNumber pn = new PhoneNumber();
                    pn.name = contact;
                    pn.value = value;
                    ret.add(pn);
                }
            }
        }
        return ret;
    }

    /**
     * 解析IP电话
     */
    public static List<PhoneNumber> parserIpTelphone(String lcdh) {
        List<PhoneNumber> ret = new ArrayList<PhoneNumber>();

        if (!TextUtils.isEmpty(lcdh)) {
            // Same split as parserTelphone, but without the +860 rewrite.
            String contacts[] = lcdh.split("[\\\\/]");
            for (String contact : contacts) {
                String value = contact.replaceAll("[^0-9\\-+]", "");
                if (!TextUtils.isEmpty(value)) {
                    PhoneNumber pn = new PhoneNumber();
                    pn.name = contact;
                    pn.value = value;
                    ret.add(pn);
                }
            }
        }
        return ret;
    }
}
