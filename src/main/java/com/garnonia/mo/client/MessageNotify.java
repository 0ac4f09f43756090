/*
 * Plain data record passed to Notifier.showMessageNotify. jid keys the per-conversation counts and
 * ids, and showContent, true by default, picks per-conversation notifications over the summary.
 */
package com.garnonia.mo.client;

public class MessageNotify {
    public int type;
    public String jid;
    public String displayName; 
    public boolean showContent = true;
    public long accountId;
    public String ticker;
    public String title;
    public String content;
    public String imageUrl;
    public int imageResId;
    
    
}
