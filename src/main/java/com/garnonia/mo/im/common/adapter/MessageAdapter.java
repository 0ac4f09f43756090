/*
 * Converts between Smack messages and the app's Message entity both ways, either creating a new
 * entity or filling an existing one.
 */
package com.garnonia.mo.im.common.adapter;

import com.garnonia.mo.im.common.entity.Message;
import com.garnonia.smack.packet.PAMessage;

public interface MessageAdapter {

    Message change(org.jivesoftware.smack.packet.Message message);
    
    void change(org.jivesoftware.smack.packet.Message message, Message localMsg);
    
    PAMessage change(Message localMessage);

}
