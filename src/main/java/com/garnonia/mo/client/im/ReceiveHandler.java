/*
 * Receives IM events from the connection side and turns them into local database changes and
 * notifications. Each public on* method only wraps its argument in a Message with a private what
 * code and posts it to this handler. performHandlerMessage then dispatches it on the handler's
 * thread, and any code it does not know goes to SendHandler. Chat and notify messages are handed
 * on again to BackgroundHandler, where they are stored as MoMessage rows, receipts are sent and
 * notifications shown. Roster and subscription events update MoContact and MoSession rows and then
 * call notifyChange so observers refresh.
 */
package com.garnonia.mo.client.im;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.garnonia.mo.client.MessageNotify;
import com.garnonia.mo.client.NotificationController;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.im.provider.entity.MoGroup;
import com.garnonia.mo.client.im.provider.entity.MoGroupMemeber;
import com.garnonia.mo.client.im.provider.entity.MoMessage;
import com.garnonia.mo.client.im.provider.entity.MoSession;
import com.garnonia.mo.client.im.provider.entity.Vote;
import com.garnonia.mo.client.lock.LockManager;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.im.common.entity.GroupInvite;
import com.garnonia.mo.im.common.entity.NotifyMessage;
import com.garnonia.mo.im.common.entity.ReciptMessage;
import com.garnonia.mo.im.common.entity.UploadToken;
import com.garnonia.smack.packet.PAIQ;
import com.garnonia.smack.packet.PAMessage;

import java.util.List;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class ReceiveHandler extends SendHandler {

    /**
     * What codes consumed by performHandlerMessage; a Message with any other what value goes to
     * the superclass handler.
     */
    private static final int RECEIVE_MESSAGE = 1000;
    private static final int RECEIVE_RECIPT_MESSAGE = 1001;
    private static final int RECEIVE_SUBSCRIBE = 1002;
    private static final int RECEIVE_SUBSCRIBED = 1003;
    private static final int RECEIVE_GROUP_INVITE = 1004;
    private static final int RECEIVE_GROUP_MESSAGE = 1005;
    private static final int RECEIVE_NOTIFY_MESSAGE = 1006;
    private static final int ROSTER_DELETE = 2021;
    private static final int ROSTER_ADDFROM_FETCH_USER_DETAIL_FIRED = 2022;
    private static final int ROSTER_BOTH_FETCH_USER_DETAIL_FIRED = 2023;

    public ReceiveHandler(Context context) {
        // Passes -1 as the account id when no account is given.
        this(context, -1);
    }

    public ReceiveHandler(Context context, long accountId) {
        super(context, accountId);
    }

    /**
     * Identifies the instance by class name and identity hash, for example "Handler
     * (ReceiveHandler) {1b6d3586}".
     */
    @Override
    public String toString() {
        return "Handler (" + this.getClass().getSimpleName() + ") {" + Integer.toHexString(System.identityHashCode(this))
                + "}";
    }

    @Override
    protected void performHandlerMessage(Message msg) {
        switch (msg.what) {
            case RECEIVE_RECIPT_MESSAGE:
                performReciptMessage((ReciptMessage) msg.obj);
                break;
            case RECEIVE_MESSAGE:
                performChatMessage((PAMessage) msg.obj);
                break;
            case RECEIVE_GROUP_INVITE:
                performGroupInvite((GroupInvite) msg.obj);
                break;
            case RECEIVE_GROUP_MESSAGE:
                performChatGroupMessage((PAMessage) msg.obj);
                break;
            case RECEIVE_NOTIFY_MESSAGE:
                performNotifyMessage((NotifyMessage) msg.obj);
                break;
            case RECEIVE_SUBSCRIBE:
                performSubscribe((Presence) msg.obj);
                break;
            case RECEIVE_SUBSCRIBED:
                performSubscribed((Presence) msg.obj);
                break;
            // The deleted contact's jid was posted as a String, so toString simply returns it.
            case ROSTER_DELETE:
                performDeleteContact(msg.obj.toString());
                break;
            case ROSTER_ADDFROM_FETCH_USER_DETAIL_FIRED:
                // The "from" subscription means the peer asked to add us; when saveAddContact
                // returns a jid, message delivery for that contact is switched on. A null return
                // means nothing was stored.
                String jid = saveAddContact(moCotactAdapter.change((PAIQ) msg.obj), "from");
                if (jid != null)
                    im.getFriendManager().setMessageSwitchAsync(jid, true);
                break;
            case ROSTER_BOTH_FETCH_USER_DETAIL_FIRED:
                // The "both" path takes no follow-up action, and its returned jid is ignored.
                saveAddContact(moCotactAdapter.change((PAIQ) msg.obj), "both");
                break;
            default:
                super.performHandlerMessage(msg);
                break;
        }
    }

    public void onRosterEntriesDeleted(String jid) {
        // A null or empty jid is dropped before it is queued.
        if (!TextUtils.isEmpty(jid)) {
            sendMessage(obtainMessage(ROSTER_DELETE, jid));
        }
    }

    /**
     * The contact row is not removed: it is demoted to a stranger and its session is hidden, so
     * message history stays stored.
     */
    private void performDeleteContact(String jid) {
        MoContact.update2Strangers(context, accountId, jid);
        MoSession.update2hide(context, accountId, jid);
        MoContact.notifyChange(context, jid);
    }

    /**
     * Only the first converted contact is used. It returns that contact's jid once the contact is
     * stored or already known, and returns null for a null or empty list or an empty jid. A new
     * contact is saved with the given subscription. An existing one gets its subscription merged
     * by processSubscription and notifications turned on, and it is written back under the stored
     * row's id only when it differs from that row. This avoids a needless write and change
     * notification.
     */
    private String saveAddContact(final List<MoContact> cs, final String subscription) {
        String s = null;
        if (cs != null && !cs.isEmpty()) {
            MoContact c = cs.get(0);
            if (!TextUtils.isEmpty(c.getJid())) {
                MoContact dbContact = MoContact.restoreWithJid(context, accountId, c.getJid());
                if (dbContact == null) {// 服务器返回的contact在本地不存在，则保存一份，并修改好友关系
                    c.setTeamName("friends");
                    c.setSubscription(subscription);
                    c.setAccountId(accountId);
                    c.save(context);
                    MoContact.notifyChange(context, c.getJid());
                    s = c.getJid();
                } else {// 服务器返回的contact在本地已存在，restore出来，修改对方关系，如果与原来数据有冲突则保存
                    c.setTeamName("friends");
                    c.setSubscription(processSubscription(dbContact.getSubscription(), subscription));
                    c.setNotifySwitchOn(true);
                    if (!c.equals(dbContact)) {
                        c.setId(dbContact.getId());
                        c.setAccountId(accountId);
                        c.save(context);
                        MoContact.notifyChange(context, dbContact.getJid());
                    }
                    s = c.getJid();
                }
            }
        }
        return s;
    }

    /**
     * Merges the stored subscription (sub1) with the incoming one (sub2), where "both" is never
     * downgraded. For example, stored "both" with incoming "from" gives "both", and stored "to"
     * with incoming "from" gives "from". Incoming "both" always gives "both", and any other
     * incoming value is returned unchanged.
     */
    private String processSubscription(String sub1, String sub2) {
        if ("both".equals(sub2)) {
            sub2 = "both";
        } else if ("from".equals(sub2)) {
            if ("both".equals(sub1)) {
                sub2 = "both";
            } else {
                sub2 = "from";
            }
        }
        return sub2;
    }

    private void performGroupInvite(GroupInvite groupInvite) {
        // The bare jids of the invite's recipient and sender identify which validate message gets
        // its status changed.
        changeValidateMessageStatus(jidManipulator.getJid(groupInvite.getTo()),
                jidManipulator.getJid(groupInvite.getFrom()), 1,
                1);
    }

    private void performReciptMessage(ReciptMessage reciptMessage) {
    }

    /**
     * <p>
     * Description : 更新MoFriend自定义好友中的IM账号状态数据
     * </p>
     */
    public void changeMoFriend2Im() {
        ChangeMoFriendService.actionStart(context, accountId);
    }

    public void onFetchUploadToken(UploadToken upload) {
        // Overwrites the shared ImStatusProxy instance with the newest upload server URL,
        // timestamp, random number and token; each fetch replaces the previous values.
        ImStatusProxy statusProxy = ImStatusProxy.Factory.getInstance();
        statusProxy.setServerUrl(upload.getServerUrl());
        statusProxy.setTimestamp(upload.getTimeStamp());
        statusProxy.setRn(upload.getRandomNum());
        statusProxy.setToken(upload.getToken());
    }

    /**
     * A subscribe request is always answered by subscribing back. When the requester is not yet a
     * friend, its details are queried by username, and onFetchAddFromUserDetailResult later routes
     * those details to saveAddContact with "from".
     */
    private void performSubscribe(Presence presence) {
        String username = jidManipulator.getUsername(presence.getFrom());
        String jid = jidManipulator.getJid(presence.getFrom());
        MoContact c = MoContact.restoreWithJid(context, accountId, jid);
        im.getFriendManager().subscribeFriend(im.getJid(), jid);
        // 好友不存在，从服务器获取好友基本信息并添加
        if (!MoContact.isFriend(c)) {
            im.getQueryManager().queryAddFromUserDetailAsync(username);
        }
    }

    /**
     * A known friend who confirms our subscription is simply marked "both". Otherwise the details
     * are fetched and come back through onFetchAddBothUserDetailResult to be saved as "both".
     */
    private void performSubscribed(Presence presence) {
        String username = jidManipulator.getUsername(presence.getFrom());
        String jid = jidManipulator.getJid(presence.getFrom());
        MoContact c = MoContact.restoreWithJid(context, accountId, jid);
        if (MoContact.isFriend(c)) {
            MoContact.update2Friend(context, accountId, jid, "both");
            MoContact.notifyChange(context, jid);
        } else {
            im.getQueryManager().queryAddBothUserDetailAsync(username);
        }

    }

    /**
     * Captures the account id and own jid when the task is posted, so the background work uses the
     * values current at receipt time. The receipt is sent only after the notify is processed, so
     * an exception in processing skips the receipt and is only logged.
     */
    private class SaveNotifyMessageTask implements Runnable {

        private long accountId;
        private NotifyMessage notify;
        private String myJid;

        public SaveNotifyMessageTask(long accountId, String myJid, NotifyMessage notify) {
            this.accountId = accountId;
            this.myJid = myJid;
            this.notify = notify;
        }

        @Override
        public void run() {
            try {
                performNotifyMessage(accountId, myJid, notify);
                performSendRecipt(notify.packetId, notify.type);
            } catch (Exception e) {
                Logging.w("", e);
            }
        }

    }

    private void performNotifyMessage(NotifyMessage notify) {
        // The database work is moved off this handler's thread onto BackgroundHandler.
        BackgroundHandler.post(new SaveNotifyMessageTask(accountId, im.getJid(), notify));
    }

    /**
     * Applies a group notify command and then records it as an unread message in the group's
     * conversation. JOIN_ROOM either enables the group for us and refetches members, or inserts or
     * updates the joining member's nickname and avatar. UPDATE_ROOMNAME renames the group.
     * LEAVE_ROOM and KICK_ROOM remove a member, and an empty command or UPDATE_ROOM_PORTRAIT
     * triggers a full member refetch. A few paths return early and store no message.
     */
    private void performNotifyMessage(long accountId, String myJid, NotifyMessage notify) {
        if ("JOIN_ROOM".equals(notify.command)) {
            if (myJid.equals(notify.jid)) {
                sendGroupMessageSwitchOnAsyn(notify.groupJid);
                fetchGroupMemebersAsyn(notify.groupJid);
            } else {
                MoGroupMemeber m = MoGroupMemeber.restoreWithJid(context, accountId, notify.groupJid, notify.jid);
                if (m == null) {
                    m = new MoGroupMemeber();
                    m.setAccountId(accountId);
                    m.setJid(notify.jid);
                    m.setMucId(notify.groupJid);
                }
                m.setNickName(notify.name);
                m.setAlbumUrl(notify.albumurl);
                m.save(context);
                MoGroup.notifyChange(context, notify.groupJid);
            }
        } else if ("UPDATE_ROOMNAME".equals(notify.command)) {
            MoGroup.updateName(context, accountId, notify.groupJid, notify.newRoomName);
            MoGroup.notifyChange(context, notify.groupJid);
            MoGroup g = MoGroup.restoreWithJid(context, accountId, notify.groupJid);
            // When the renamed group is not stored locally, nothing more happens and no message is
            // recorded.
            if (g == null)
                return;
            // For a group whose type is 0, the rename ends in a member refetch and stores no
            // message; other group types fall through and record the rename.
            if (g.getGroupType() == 0) {
                fetchGroupMemebersAsyn(notify.groupJid);
                return;
            }
        } else if (!TextUtils.isEmpty(notify.command) && !"UPDATE_ROOM_PORTRAIT".equals(notify.command)) {
            if ("LEAVE_ROOM".equals(notify.command)) {
                MoGroupMemeber.deleteByNickname(context, accountId, notify.groupJid, notify.nickname);
                MoGroup.notifyChange(context, notify.groupJid);
            } else if ("KICK_ROOM".equals(notify.command)) {
                // A suffix match decides whether the kicked jid is our own. In that case the whole
                // group is deleted and no message is stored, because its conversation no longer
                // exists.
                if (myJid.endsWith(notify.leaveJid)) {
                    MoGroup.deleteByJid(context, accountId, notify.groupJid);
                    MoGroup.notifyChange(context, notify.groupJid);
                    return;
                } else {
                    MoGroupMemeber.delete(context, accountId, notify.groupJid, notify.leaveJid);
                    MoGroup.notifyChange(context, notify.groupJid);
                }
            }
        } else {
            fetchGroupMemebersAsyn(notify.groupJid);
        }
        // The group is the conversation owner and the sender. notify.jid is kept as the original
        // actor, and the content is stored as received text.
        MoMessage message = new MoMessage();
        message.setAccountId(accountId);
        message.setOwnerJid(notify.groupJid);
        message.setPacketId(notify.packetId);
        message.setFrom(notify.groupJid);
        message.setTo(notify.myJid);
        message.setMsgFrom(notify.jid);
        message.setMsgTo(notify.groupJid);
        message.setContent(notify.content);
        message.setReceiveTime(System.currentTimeMillis());
        message.setMsgCreateTimestamp(notify.createCst);
        message.setMsgProto("receive");
        // Content type -1 marks the row as a notify message; the same -1 is given to
        // SnippetFactory so the list preview matches it.
        message.setMsgContentType(-1);
        message.setMsgType("0");
        message.setMsgId(notify.packetId);
        // State 4 is the same state given to received chat messages below.
        message.setStates(4);
        message.setMsgTotalTime(0);
        message.setReaded(false);
        message.setSnippet(SnippetFactory.getSnippet(-1, message.getContent()));
        message.save(context);

    }

    public void onRosterNotify(String jid) {
        // Looks the user up by the username part of the jid, with "username" as the lookup key.
        fetchUserDetail(jidManipulator.getUsername(jid), "username");

    }

    /**
     * Carries a chat message and its group flag to BackgroundHandler, with the account id fixed at
     * post time. Any exception is only logged, so one bad message does not stop later tasks.
     */
    private class SaveMessageTask implements Runnable {

        private PAMessage message;
        private boolean groupChat;
        private long accountId;

        public SaveMessageTask(long accountId, PAMessage message, boolean groupChat) {
            this.accountId = accountId;
            this.message = message;
            this.groupChat = groupChat;
        }

        @Override
        public void run() {
            try {
                performChatMessage(message, groupChat, accountId);
            } catch (Exception e) {
                Logging.w("", e);
            }
        }

    }

    private void performChatMessage(PAMessage message) {
        BackgroundHandler.post(new SaveMessageTask(accountId, message, false));
    }

    private void performChatGroupMessage(PAMessage message) {
        BackgroundHandler.post(new SaveMessageTask(accountId, message, true));
    }

    /**
     * Converts a received packet and files it under its conversation. For group chat the owner is
     * the room, taken from msgTo, and the sender's nickname is the resource of the from address.
     * For a one-to-one chat the owner is the sender. A message whose id already exists is not
     * stored or notified again, but a receipt is still sent for it.
     */
    private void performChatMessage(PAMessage message, boolean groupChat, long accountId) {
        MoMessage localMessage = moMessageAdapter.change(message);
        localMessage.setAccountId(accountId);
        if (groupChat) {
            localMessage.setOwnerJid(localMessage.getMsgTo());
            localMessage.setSenderNickname(jidManipulator.getResource(message.getFrom()));
        } else {
            localMessage.setOwnerJid(localMessage.getMsgFrom());
        }

        // The row is saved before the receipt and the notification, so a failed save throws before
        // the receipt goes out.
        if (!localMessage.exist(context)) {
            int type = localMessage.getMsgContentType();
            localMessage.setReceiveTime(System.currentTimeMillis());
            localMessage.setReaded(false);
            localMessage.setMsgProto("receive");
            localMessage.setStates(4);
            localMessage.setSnippet(SnippetFactory.getSnippet(type, localMessage.getContent()));
            localMessage.save(context);
            performSendRecipt(localMessage.getMsgId(), message.getType());
            sendMessageNotify(localMessage, groupChat);
            // Content type 2 also starts a file download tied to the stored row, and type 100 is
            // parsed as a vote. Other types need no extra step.
            if (type == 2) {
                ImController.getInstance(context).downloadFile(accountId, localMessage,
                        new MessageRequestCallback(context, localMessage));
            } else if (type == 100) {
                Vote.parser(context, localMessage.getContent());
            }
        } else {
            Logging.w("exist message " + localMessage.getMsgId());
            performSendRecipt(localMessage.getMsgId(), message.getType());
        }
    }

    /**
     * Adds nothing to DefaultRequestCallback; it is the callback type given to downloads of
     * received files.
     */
    public static class MessageRequestCallback extends DefaultRequestCallback {
        public MessageRequestCallback(Context context, MoMessage moMessage) {
            super(context, moMessage);
        }
    }

    /**
     * Shows a system notification only when notifications are enabled and the app is in the
     * background or the screen is off. The group or contact must also exist locally with its own
     * notify switch on; otherwise n stays null and nothing is shown. Groups use notify type 3 and
     * contacts type 1. When content is hidden, the ticker shows only the app name and a generic
     * new-message text, and content is left unset.
     */
    private void sendMessageNotify(final MoMessage localMessage, final boolean groupChat) {
        if (LoginStatusProxy.Factory.getInstance().isNotifyShow(context)
                && (LockManager.getInstance().isRunInBackground(context) || !LockManager.getInstance().isScreenOn(
                        context))) {
            MessageNotify n = null;
            if (groupChat) {
                MoGroup g = MoGroup.restoreWithJid(context, accountId, localMessage.getOwnerJid());
                if (g != null && g.isNotifySwitchOn()) {
                    n = new MessageNotify();
                    n.accountId = localMessage.getAccountId();
                    n.showContent = LoginStatusProxy.Factory.getInstance().isNotifyShowContent(context);
                    n.imageUrl = g.getMucAlbumUrl();
                    n.imageResId = R.drawable.ic_group_head_default;
                    n.type = 3;
                    n.jid = localMessage.getOwnerJid();
                    n.title = g.getMucName();
                    if (n.showContent) {
                        // Group previews are prefixed with the sender's nickname, for example
                        // "Ann" and snippet "hi" give "Ann:hi". String.valueOf turns a missing
                        // nickname into the text "null".
                        n.ticker = new StringBuilder(String.valueOf(localMessage.getSenderNickname())).append(":")
                                .append(localMessage.getSnippet()).toString();
                        n.content = new StringBuilder(String.valueOf(localMessage.getSenderNickname())).append(":")
                                .append(localMessage.getSnippet()).toString();
                    } else {
                        n.ticker = new StringBuilder(context.getString(R.string.app_name)).append(":")
                                .append(context.getString(R.string.im_notify_noshow_new_message)).toString();
                    }
                    n.displayName = g.getMucName();
                }
            } else {
                MoContact c = MoContact.restoreWithJid(context, accountId, localMessage.getOwnerJid());
                if (c != null && c.isNotifySwitchOn()) {
                    n = new MessageNotify();
                    n.accountId = localMessage.getAccountId();
                    n.showContent = LoginStatusProxy.Factory.getInstance().isNotifyShowContent(context);
                    n.imageUrl = c.getImageUrl();
                    n.imageResId = R.drawable.ic_contact_head_default;
                    n.type = 1;
                    n.jid = localMessage.getOwnerJid();
                    n.title = c.getDisplayName();
                    if (n.showContent) {
                        n.ticker = new StringBuilder(String.valueOf(c.getDisplayName())).append(":").append(localMessage.getSnippet())
                                .toString();
                        n.content = localMessage.getSnippet();
                    } else {
                        n.ticker = new StringBuilder(context.getString(R.string.app_name)).append(":")
                                .append(context.getString(R.string.im_notify_noshow_new_message)).toString();
                    }
                    n.displayName = c.getDisplayName();
                }
            }
            if (n != null) {
                NotificationController.getInstance(context).showMessageNotification(n);
            }
        }
    }

    /**
     * These callbacks only queue work. All processing happens later in performHandlerMessage on
     * the handler's thread, in the order the callbacks were posted.
     */
    public void onSubscribe(Presence presence) {
        sendMessage(obtainMessage(RECEIVE_SUBSCRIBE, presence));
    }

    public void onSubscribed(Presence presence) {
        sendMessage(obtainMessage(RECEIVE_SUBSCRIBED, presence));
    }

    public void onReciptMessage(ReciptMessage reciptMessage) {
        sendMessage(obtainMessage(RECEIVE_RECIPT_MESSAGE, reciptMessage));
    }

    public void onChatMessage(PAMessage message) {
        sendMessage(obtainMessage(RECEIVE_MESSAGE, message));
    }

    public void onNotifyMessage(NotifyMessage notifyMessage) {
        sendMessage(obtainMessage(RECEIVE_NOTIFY_MESSAGE, notifyMessage));
    }

    public void onGroupChatMessage(PAMessage message) {
        sendMessage(obtainMessage(RECEIVE_GROUP_MESSAGE, message));
    }

    public void onGroupInviteMessage(GroupInvite groupInvite) {
        sendMessage(obtainMessage(RECEIVE_GROUP_INVITE, groupInvite));
    }

    /**
     * <p>
     * Description : 取消订阅关系
     * </p>
     */
    public void onUnsubscribedFriend(String from, String to) {
        // Unlike the callbacks above, this one is not queued and calls the friend manager directly
        // on the caller's thread.
        im.getFriendManager().unsubscribedFriend(from, to);
    }

    public void onFetchAddFromUserDetailResult(Packet packet) {
        sendMessage(obtainMessage(ROSTER_ADDFROM_FETCH_USER_DETAIL_FIRED, packet));
    }

    public void onFetchAddBothUserDetailResult(Packet packet) {
        sendMessage(obtainMessage(ROSTER_BOTH_FETCH_USER_DETAIL_FIRED, packet));
    }

}
