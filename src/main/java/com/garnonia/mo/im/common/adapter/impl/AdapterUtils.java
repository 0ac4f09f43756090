/*
 * Parses integers without throwing: any failure returns the default, e.g. parseInt(null, 1) and
 * parseInt("abc", 1) both give 1.
 */
package com.garnonia.mo.im.common.adapter.impl;

public class AdapterUtils {
    
    public static int parseInt(String s, int defaultValue) {
        int result = defaultValue;
        try {
            result = Integer.parseInt(s);
        } catch (Exception e) {
            // fall back to the default value
        }
        return result;
    }

}
