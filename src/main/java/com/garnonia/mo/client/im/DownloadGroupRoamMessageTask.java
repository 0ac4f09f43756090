/*
 * Downloads the roamed history of one group chat from the server in pages, walking backwards in
 * time. It uses the same paging loop as DownloadRoamMessageTask, but the room id becomes the
 * owner. Entries with a notify child are parsed by parserNotify and all others by the inherited
 * parserMessage with group set. Each message not already stored is kept. The request object is
 * shared state: its endTime is moved back after each page, so the next downloadRoamMessage call
 * fetches older rows.
 */
package com.garnonia.mo.client.im;

import android.content.Context;

import com.garnonia.mo.client.im.provider.entity.MoMessage;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.im.common.entity.RoamMessageRequest;
import com.garnonia.mo.im.common.util.JidManipulator;
import com.garnonia.smack.PAParamItem;
import com.garnonia.smack.packet.PAIQ;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Packet;

/**
 * 类描述：群聊 漫游消息
 */
public class DownloadGroupRoamMessageTask extends DownloadRoamMessageTask {

	public DownloadGroupRoamMessageTask(Context context, RoamMessageRequest request) {
		super(context, request);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			onDownloadGroupChatMessage(request);
		} catch (Exception e) {
			Logging.w("", e);
			return false;
		}
		return true;
	}

	/**
	 * onDownloadGroupChatMessage:(下载群聊消息).实现漫游功能
	 * 
	 */
	private void onDownloadGroupChatMessage(RoamMessageRequest request) {
		long accountId = request.accountId;
		String myJid = request.fromJid;
		String groupJid = request.roomId;
		ImController controller = ImController.getInstance(context);
		long temp = request.endTime;
		long endTime = request.endTime;
		int size = 0;
		// Each pass fetches one page. Paging goes on only while the page held exactly 15 items and
		// the new endTime lies strictly between request.startTime and the original endTime.
		do {
			size = 0;
			Packet packet = controller.downloadRoamMessage(request);
			if ((packet == null) || !PAIQ.class.isInstance(packet)) {
				// continue jumps to the loop test; with size still 0 the loop stops, so a missing
				// or non-PAIQ reply ends the download.
				continue;
			}
			PAIQ iq = (PAIQ) packet;
			PAParamItem list = iq.getChild("MessageList");
			if (list == null) {
				return;
			}
			ArrayList<PAParamItem> items = list.getChildList("Item");
			if ((items == null) || items.isEmpty()) {
				return;
			}
			for (PAParamItem child : items) {
				size++;
				final PAParamItem item = child.getChild("messageXML");
				if (item != null) {
					PAParamItem message = item.getChild("message");
					if (message == null) {
						continue;
					}
					long rowTime = change2Long(child.getValue("rowTime"), 0L);
					if (rowTime == 0L) {
						rowTime = change2Date(child.getValue("sentDate"), temp);
					}

					MoMessage moMessage = null;
					PAParamItem notify = message.getChild("notify");
					if (notify == null) {
						moMessage = parserMessage(message, accountId, true, myJid, groupJid, rowTime);
					} else {
						moMessage = parserNotify(message, accountId, myJid, groupJid, rowTime);
					}
					if (moMessage != null) {
						if (!moMessage.exist(context)) {
							if (moMessage.getMsgContentType() == 2) {
								ImController.getInstance(context).downloadFile(accountId, moMessage);
							} else {
								moMessage.save(context);
							}
						}
					}
					endTime = Math.min(rowTime, endTime);
				}
			}
			Logging.i(String.format("onDownloadGroupChatMessage %s/%s/%s/%s/%s", size, endTime, request.startTime, temp, groupJid));
			if ((request.endTime == endTime) && (size == 15)) {
				Logging.w("onDownloadGroupChatMessage last time is same??");
				endTime = endTime - 1000L;
			}
			request.endTime = endTime;

		} while (!((endTime <= request.startTime) || (endTime >= temp) || (size != 15)));
	}

	/**
	 * Builds a system entry from a notify child. The content comes from notify's content value,
	 * the content type is -1, it is always marked received and read, msgId equals the packet id,
	 * and the row time is both create and receive time. Unlike parserMessage it does not return
	 * null.
	 */
	private MoMessage parserNotify(PAParamItem message, long accountId, String myJid, String groupJid, long rowTime) {
		PAParamItem notify = message.getChild("notify");
		JidManipulator manipulator = JidManipulator.Factory.create();
		MoMessage moMessage = new MoMessage();
		moMessage.setAccountId(accountId);
		moMessage.setOwnerJid(groupJid);
		moMessage.setPacketId(message.getAttribute("id"));
		moMessage.setFrom(manipulator.getJid(message.getAttribute("from")));
		moMessage.setTo(manipulator.getJid(message.getAttribute("to")));
		moMessage.setMsgFrom(myJid);
		moMessage.setMsgTo(groupJid);
		moMessage.setContent(notify.getValue("content"));
		moMessage.setMsgCreateTimestamp(rowTime);
		moMessage.setMsgProto("receive");
		moMessage.setMsgContentType(-1);
		moMessage.setMsgType("0");
		moMessage.setMsgId(moMessage.getPacketId());
		moMessage.setStates(4);
		moMessage.setMsgTotalTime(0L);
		moMessage.setReaded(true);
		moMessage.setReceiveTime(rowTime);
		moMessage.setSnippet(SnippetFactory.getSnippet(-1, moMessage.getContent()));
		return moMessage;
	}
}
