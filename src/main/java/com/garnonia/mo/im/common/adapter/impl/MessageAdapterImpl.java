/*
 * Maps Smack messages to the app's Message entity and back. The app-specific fields travel as
 * packet properties, with both directions using the same property names. Incoming values are
 * parsed leniently by static helpers that fall back to defaults, while outgoing values are set as
 * they are. Incoming addresses pass through the JidManipulator, while outgoing ones are copied
 * unchanged.
 */
package com.garnonia.mo.im.common.adapter.impl;

import android.text.TextUtils;

import com.garnonia.mo.im.common.adapter.MessageAdapter;
import com.garnonia.mo.im.common.entity.Message;
import com.garnonia.mo.im.common.entity.MessageProperty;
import com.garnonia.mo.im.common.util.JidManipulator;
import com.garnonia.smack.packet.PAMessage;

public class MessageAdapterImpl implements MessageAdapter, MessageProperty {
    
    /**
     * Created once per adapter from its factory, and used only to convert the to and from
     * addresses of incoming messages.
     */
    private JidManipulator manipulator = JidManipulator.Factory.create();

    @Override
    public Message change(org.jivesoftware.smack.packet.Message message) {
        Message msg = new Message();
        change(message, msg);
        return msg;
    }
    
    @Override
    public void change(org.jivesoftware.smack.packet.Message message, Message localMsg) {
        localMsg.setThreadId(message.getThread());
        localMsg.setSubject(message.getSubject());
        localMsg.setContent(message.getBody());
        localMsg.setTo(manipulator.getJid(message.getTo()));
        localMsg.setFrom(manipulator.getJid(message.getFrom()));
        localMsg.setPacketId(message.getPacketID());
        
        // These properties must be Strings or absent, because any other type makes the cast throw
        // out of this method.
        localMsg.setMsgId((String) message.getProperty("msgId"));
        localMsg.setMsgProto((String) message.getProperty("msgProto"));
        // A missing or unparseable createCST falls back to the local time when the message is
        // converted.
        localMsg.setMsgCreateTimestamp(changeCreateTimestamp(message.getProperty("createCST"), System.currentTimeMillis()));
        localMsg.setMsgFrom((String) message.getProperty("msgFrom"));
        localMsg.setMsgTo((String) message.getProperty("msgTo"));
        // When missing or not numeric, contentType defaults to 0, state to 1 and totalTime to 0.
        localMsg.setMsgContentType(change2Int(message.getProperty("contentType"), 0));
        localMsg.setMsgType((String) message.getProperty("msgType"));
        localMsg.setMsgState(change2Int(message.getProperty("state"), 1));
        localMsg.setMsgTotalTime(change2Long(message.getProperty("totalTime"), 0));
        localMsg.setMsgSenderUid((String) message.getProperty("senderUid"));
    }

    @Override
    public PAMessage change(Message localMessage) {
        PAMessage paMessage = new PAMessage();
        // without a message id, the packet id is used instead
        if (TextUtils.isEmpty(localMessage.getMsgId())) {
        	paMessage.setProperty("msgId", paMessage.getPacketID());        	
		} else {
			paMessage.setProperty("msgId", localMessage.getMsgId());
		}
        
        
        paMessage.setProperty("msgProto", localMessage.getMsgProto());
        // Timestamp, content type, state and total time are set as numbers. The incoming side
        // accepts them anyway, because it parses value.toString().
        paMessage.setProperty("createCST", localMessage.getMsgCreateTimestamp());
        paMessage.setProperty("msgFrom", localMessage.getMsgFrom());
        paMessage.setProperty("msgTo", localMessage.getMsgTo());
        paMessage.setProperty("contentType", localMessage.getMsgContentType());
        paMessage.setProperty("msgType", localMessage.getMsgType());
        paMessage.setProperty("state", localMessage.getMsgState());
        paMessage.setProperty("totalTime", localMessage.getMsgTotalTime());
        paMessage.setProperty("senderUid", localMessage.getMsgSenderUid());

        paMessage.setBody(localMessage.getContent());
        paMessage.setFrom(localMessage.getFrom());
        paMessage.setTo(localMessage.getTo());
        paMessage.setSubject(localMessage.getSubject());
        return paMessage;
    }
    
    /**
     * 每秒对应的值为1000，增加三位小数
     */
    public static long changeCreateTimestamp(Object createTimestamp, long defValue) {
        long result = defValue;
        try {
            if (createTimestamp != null) {
                String[] ts = createTimestamp.toString().split("[\\.]");
                if (ts != null) {
                    if (ts.length == 1) {
                        result = Long.parseLong(ts[0]);
                    } else if (ts.length == 2) {
                        long sec = Long.parseLong(ts[0]);
                        long mills = Long.parseLong(ts[1]);
                        result = sec * 1000 + mills / 1000;
                    }
                }
            }
        } catch (Exception e) {
            // fall back to the default value
        }
        return result;
    }
    
    /**
     * 从Object里面获取Long
     */
    public static long change2Long(Object value, long defValue) {
        long result = defValue;
        if (value != null) {
            try {
                result = Long.parseLong(value.toString());
            } catch (Exception e) {
                // fall back to the default value
            }
        }
        return result;
    }
    
    /**
     * 从Object里面获取Integer
     */
    public static int change2Int(Object value, int defValue) {
        int result = defValue;
        if (value != null) {
            try {
                result = Integer.parseInt(value.toString());
            } catch (Exception e) {
                // fall back to the default value
            }
        }
        return result;
    }

}
