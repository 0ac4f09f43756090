/*
 * Holds one grid item's data as public fields: a type code, title text and colour, tip text, and
 * background and centre images given either as resource ids or as drawables. Equality and hashing
 * use only type, so two items with the same type count as equal whatever their titles. This
 * matters for list lookups and hash-based collections.
 */
package com.garnonia.mo.client.navigation;

import android.graphics.drawable.Drawable;

/**
 * Area function item model.
 */
public class Navigation {

    /**
     * Type codes fall in two ranges, 99991 to 99999 and 0 to 15; this class checks none of them.
     */
    public static final int TYPE_TEST = 99999;

    public static final int TYPE_DIG = 99998;

    public static final int TYPE_XIAO_AN_REBOT = 99997;

    public static final int TYPE_NOTIFICATION_EOA = 99996;

    public static final int TYPE_NOTIFICATION_CAIKU = 99995;

    public static final int TYPE_NOTIFICATION_HR = 99994;

    public static final int TYPE_NOTIFICATION_HR_BOSS = 99993;

    public static final int TYPE_ADVERTISEMENT = 99992;

    public static final int TYPE_SYS_CORE = 99991;

    public static final int TYPE_SIGNED_REPORT = 0;

    public static final int TYPE_MEETING = 1;

    public static final int TYPE_WAGE = 2;

    public static final int TYPE_ATTENDANCE = 3;

    public static final int TYPE_CHOL_COOL = 4;

    public static final int TYPE_PERFORMANCE = 5;

    public static final int TYPE_OFFICIAL_ANNOUNCEMENT = 6;

    public static final int TYPE_CONTACT_ADDRESS = 7;

    public static final int TYPE_WORKER_SHARE = 8;
    
    public static final int TYPE_EAP = 9;
    
    public static final int TYPE_BUSINESS = 10;
    
    public static final int TYPE_GROUP_E = 11;

    public static final int TYPE_ECLOUD = 12;

    public static final int TYPE_PHONE_MEETING = 13;

    public static final int TYPE_INTERACTION_AREA = 14;

    public static final int TYPE_MULTI_MEETING = 15;

    public int type;

    public String titleText;

    /**
     * Defaults to the platform white colour resource.
     */
    public int titleColorResId = android.R.color.white;

    public String tipText;

    public int backgroundImageResId;

    public Drawable backgroundDrawable;

    public int centerImageResId;

    public Drawable centerDrawable;

    public boolean clicked = true;

    /**
     * Comma-separated integers held as a single string; nothing in this class parses it.
     */
    public static final String DEFAULT_SORT = "0,1,13,15,2,3,4,5,6,7,8,9,11,14";

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For type 3 the hash is 31 + 3 = 34.
        result = prime * result + type;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes means a subclass instance never equals a plain Navigation with
        // the same type.
        if (getClass() != obj.getClass())
            return false;
        Navigation other = (Navigation) obj;
        if (type != other.type)
            return false;
        return true;
    }
}
