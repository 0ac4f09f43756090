/*
 * Gives the provider URI, table name and column names for search history rows kept per account.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.net.Uri;

public interface SearchHistoryColumn extends MoImContent {
    public static final Uri CONTENT_URI = Uri.parse("content://com.garnonia.mo.client.ims/search_historys");
    
    public static final String TABLE_NAME = "search_historys";
    // 账号id
    public static final String ACCOUNT_ID = "_account_id";
    // 搜索内容
    public static final String CONTENT = "_content";
    
    /**
     * SearchHistory sorts on this column, in descending order.
     */
    public static final String LAST_MODIFICATION = "_last_modification";
}
