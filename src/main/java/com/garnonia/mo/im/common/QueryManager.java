/*
 * Declares the user and message lookups the IM layer offers: blocking forms that return the reply
 * packet, async forms that return nothing, and the adapter that turns replies into contacts. It
 * also holds the query-type strings callers pass as a query type.
 */
package com.garnonia.mo.im.common;

import com.garnonia.mo.im.common.adapter.QueryAdapter;
import com.garnonia.smack.packet.PAIQ;

import org.jivesoftware.smack.packet.Packet;

public interface QueryManager {
    
    Packet queryRoamMessage(int pageIndex, long startTime, long endTime,
            int sender, int recepter, String from, String to, String content);

    PAIQ queryMyDetail(String nameSpace);

    void queryMyDetailAsync();
    
    PAIQ queryUserDetail(String jid, String nameSpace);
    
    void queryUserDetailAsync(String jid, String qType);
    
    QueryAdapter getAdapter();
    
    
    /**
     * Interface constants, implicitly public static final, naming the kinds of query a caller can
     * request.
     */
    String QUERY_TYPE_MOUSER = "mouser";
    String QUERY_TYPE_MOBILE_PHONE = "mobilephone";
    String QUERY_TYPE_USERNAME = "username";
    String QUERY_TYPE_CUSTOM_ID = "customid";
    String QUERY_TYPE_PAY = "pay";
    String QUERY_TYPE_VCARD = "vcard";
    String QUERY_TYPE_USER_STATUS = "userstatus";
    String QUERY_TYPE_MIX = "mix";
    String QUERY_TYPE_HEART_ID = "heartid";    

    public void queryAddFromUserDetailAsync(String jid);
    
    public void queryAddBothUserDetailAsync(String jid);
    
}
