/*
 * Classifies incoming Smack packets with static predicates. Message checks cover chat and
 * group-chat types plus receipts and notices carried by PAMessage. IQ checks cover roster results,
 * group-list results, roster notices and errors. Each predicate returns false for null or for a
 * packet of another class. It compares the constant string first, so a null type, namespace or
 * attribute gives false instead of an exception. A separate helper tells group jids from user jids
 * by their server part.
 */
package com.garnonia.mo.client.im;

import com.garnonia.mo.im.common.util.JidManipulator;
import com.garnonia.smack.PAConfig;
import com.garnonia.smack.PAParamItem;
import com.garnonia.smack.packet.PAIQ;
import com.garnonia.smack.packet.PAMessage;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

public class PacketParser {

    /**
     * 判断jid是否为群jid
     * 
     * @param jid
     * @return 群jid返回true，用户jid返回false
     */
    public static boolean isGroupJid(String jid) {
        // A jid counts as a group jid when its server part equals the configured "ConferenceHost"
        // value; any other server means a user jid.
        return PAConfig.getConfig("ConferenceHost").equals(JidManipulator.Factory.create().getServerName(jid));
    }

    /**
     * A receipt is a PAMessage whose body parameter item has xmlns "paic:msg:state". For example,
     * a receipt with state "1" makes isReciptMessage true and isReciptSuccess false.
     */
    private static boolean isReciptMessage(Packet packet, boolean successed) {
        if (packet != null && PAMessage.class.isInstance(packet)) {
            PAMessage pam = (PAMessage) packet;
            PAParamItem paItem = pam.getBodyForPAParam();
            if (paItem != null && "paic:msg:state".equals(paItem.getAttribute("xmlns"))) {// 表示为回执消息
                if (successed) {// 判断是否发送成功
                    return "0".equals(paItem.getChild("state").getValue());
                } else {// 如果成功或者失败，只要是回执消息都返回true
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断packet是否是一个回执消息
     * 
     * @param packet
     * @return
     */
    public static boolean isReciptMessage(Packet packet) {
        return isReciptMessage(packet, false);
    }

    /**
     * 判断packet是否是回执，并且回执成功发送
     * 
     * @param packet
     * @return
     */
    public static boolean isReciptSuccess(Packet packet) {
        return isReciptMessage(packet, true);
    }

    /**
     * 判断packet是否为普通聊天消息
     * 
     * @param packet
     * @return
     */
    public static boolean isChatMessage(Packet packet) {
        if (packet != null && PAMessage.class.isInstance(packet)) {
            PAMessage message = (PAMessage) packet;
            Message.Type type = message.getType();
            // Only Message.Type.chat matches; groupchat and other types return false.
            return Message.Type.chat.equals(type);
        }
        return false;
    }

    /**
     * 判断packet是否为聊天室消息
     * 
     * @param packet
     * @return
     */
    public static boolean isChatGroupMessage(Packet packet) {
        if (packet != null && PAMessage.class.isInstance(packet)) {
            PAMessage message = (PAMessage) packet;
            Message.Type type = message.getType();
            return Message.Type.groupchat.equals(type);
        }
        return false;
    }

    /**
     * 判断packet是否为通知消息
     * 
     * @param packet
     * @return
     */
    public static boolean isNofityMessage(Packet packet) {
        if (packet != null && PAMessage.class.isInstance(packet)) {
            PAMessage message = (PAMessage) packet;
            // Matches whenever a "notify" extension in namespace "paic:msg:note" is present,
            // whatever the message type. A chat message that carries it therefore passes both this
            // check and isChatMessage.
            PacketExtension pe = message.getExtension("notify", "paic:msg:note");
            if (pe != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否为联系人查询返回包
     * 
     * @param packet
     * @return
     */
    public static boolean isRosterQueryResultIq(Packet packet) {
        if (packet != null && PAIQ.class.isInstance(packet)) {
            PAIQ iq = (PAIQ) packet;
            // All three must hold: a RESULT IQ, query type "query" and namespace "paic:iq:roster".
            if (IQ.Type.RESULT.equals(iq.getType()) && "query".equals(iq.getQueryType()) && "paic:iq:roster".equals(iq.getNameSpace())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否为群信息返回包
     * 
     * @param packet
     * @return
     */
    public static boolean isMucListQueryResultIq(Packet packet) {
        if (packet != null && PAIQ.class.isInstance(packet)) {
            PAIQ iq = (PAIQ) packet;
            // Same pattern as the roster check, but with query type "MucListQuery" and namespace
            // "paic:iq:muclistquery".
            if (IQ.Type.RESULT.equals(iq.getType()) && "MucListQuery".equals(iq.getQueryType()) && "paic:iq:muclistquery".equals(iq.getNameSpace())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 联系人名称修改无新添加联系人通知
     * 
     * @param packet
     * @return
     */
    public static boolean isRosterNotify(Packet packet) {
        if (packet != null && PAIQ.class.isInstance(packet)) {
            PAIQ iq = (PAIQ) packet;
             // Unlike the query-result checks, no IQ type is tested, so a GET, SET or RESULT with
             // this query type and namespace all match.
             if("query".equals(iq.getQueryType())
             && "paic:iq:rosterNotify".equals(iq.getNameSpace()))
             {
             return true;
             }

        }
        return false;
    }

    /**
     * 判断是否为错误通知
     * 
     * @param packet
     * @return
     */
    public static boolean isErrorNotify(Packet packet) {
        // Accepts any IQ, not only PAIQ, but needs both type ERROR and an attached error element.
        if (packet != null && IQ.class.isInstance(packet)) {
            IQ iq = (IQ) packet;
            if (IQ.Type.ERROR == iq.getType()) {
                if (iq.getError() != null) {
                    return true;
                }
            }
        }
        return false;
    }

}
