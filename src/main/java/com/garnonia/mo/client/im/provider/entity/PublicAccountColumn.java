/*
 * Declares the provider URI, the table name and the column names for stored public accounts, which
 * carry an account id and a jid.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.net.Uri;

public interface PublicAccountColumn extends MoImContent {
    public static final Uri CONTENT_URI = Uri.parse("content://com.garnonia.mo.client.ims/public_account");

    public static final String TABLE_NAME = "public_accounts";
    
    public static final String DESC = "_desc";
    
    public static final String JID = "_jid";

    public static final String ACCOUNT_ID = "_account_id";

    public static final String MENU = "_menu";
    
    /**
     * SQLite compares column names without regard to case, so this upper-case name still matches a
     * column spelled _name.
     */
    public static final String NAME = "_NAME";
    
    public static final String HEART_ID = "_heart_id";
    
    public static final String ALBUM_URL = "_album_url";

    public static final String VERIFICATION_TYPE = "_verification_type";
    
    public static final String VERIFICATION_CONTENT = "_verification_content";
    
}
