/*
 * Downloads roamed history for a one-to-one chat on a background thread and reports the outcome to
 * an optional callback. doInBackground drives onDownloadChatMessage, which repeatedly asks
 * ImController for a page of server rows. Each row is turned into a MoMessage via parserMessage
 * and parserPropertys, then either saved or, for content type 2, handed to downloadFile. The
 * RoamMessageRequest is shared with the caller and each download call, and its endTime is moved
 * back page by page. The helpers and parsers are protected so the group subclass can reuse them.
 */
package com.garnonia.mo.client.im;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.garnonia.mo.client.im.provider.entity.MoMessage;
import com.garnonia.mo.client.im.provider.entity.Vote;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.im.common.adapter.impl.MessageAdapterImpl;
import com.garnonia.mo.im.common.entity.RoamMessageRequest;
import com.garnonia.mo.im.common.util.JidManipulator;
import com.garnonia.smack.PAParamItem;
import com.garnonia.smack.packet.PAIQ;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jivesoftware.smack.packet.Packet;

public class DownloadRoamMessageTask extends AsyncTask<Void, Void, Boolean> {

	public static interface RoamMessageTaskCallback extends TaskCallback {
		public void onCancelled();
	}

	/**
	 * Pattern used by change2Date for the sentDate fallback; it parses in the device's default
	 * time zone.
	 */
	protected static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	protected Context context;

	protected RoamMessageRequest request;
	
	protected RoamMessageTaskCallback callback;

	public DownloadRoamMessageTask(Context context, RoamMessageRequest request) {
		super();
		// The application context is kept so the task holds no reference to a shorter-lived caller
		// context while it runs.
		this.context = context.getApplicationContext();
		this.request = request;
	}

	public void setCallback(RoamMessageTaskCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		if (callback != null) {
			callback.onPreExecute();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			onDownloadChatMessage(request);
		} catch (Exception e) {
			Logging.w("", e);
			return false;
		}
		return true;
	}

	@Override
	protected void onCancelled() {
		if (callback != null) {
			callback.onCancelled();
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (callback != null) {
			callback.onSuccess(result);
		}
	}

	private void onDownloadChatMessage(RoamMessageRequest request) {
		long accountId = request.accountId;
		String myJid = request.fromJid;
		String toJid = request.toJid;
		ImController controller = ImController.getInstance(context);
		// temp keeps the original upper bound; it is the fallback time for rows without a usable
		// date and the ceiling in the loop test.
		long temp = request.endTime;
		long endTime = request.endTime;
		int size = 0;
		// The loop stops when cancelled, when a page had other than 15 rows, or when endTime
		// reaches startTime or has not dropped below the original bound.
		do {
			size = 0;
			Packet packet = controller.downloadRoamMessage(request);
			if ((packet == null) || !PAIQ.class.isInstance(packet)) {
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
					// A rowTime of 0, or one that fails to parse, falls back to sentDate; if that
					// also fails, the original endTime is used.
					long rowTime = change2Long(child.getValue("rowTime"), 0L);
					if (rowTime == 0L) {
						rowTime = change2Date(child.getValue("sentDate"), temp);
					}

					MoMessage moMessage = parserMessage(message, accountId, false, myJid, toJid, rowTime);
					if (moMessage != null) {
						if (!moMessage.exist(context)) {
							if (moMessage.getMsgContentType() == 2) {
								ImController.getInstance(context).downloadFile(accountId, moMessage);
							} else {
								moMessage.save(context);
							}
						} else {
							Logging.w("exist message " + moMessage.getMsgId());
						}
					}
					endTime = Math.min(rowTime, endTime);
				}
			}
			Logging.i(String.format("onDownloadChatMessage %s/%s/%s/%s/%s", size, endTime, request.startTime, temp, toJid));
			// Example: with request.endTime 10000, a full page whose oldest row is 7000 sets
			// endTime to 7000, and the next call fetches below it. If a full page gives nothing
			// older than request.endTime, endTime would not move and the same page would repeat,
			// so it is pushed back 1000 ms.
			if ((request.endTime == endTime) && (size == 15)) {
				Logging.w("onDownloadChatMessage last time is same??");
				endTime = endTime - 1000L;
			}
			request.endTime = endTime;
		} while (!isCancelled() && !((endTime <= request.startTime) || (endTime >= temp) || (size != 15)));
	}

	/**
	 * Any parse failure, including a null value, is logged and returns defaultValue.
	 */
	protected long change2Long(String value, long defaultValue) {
		try {
			defaultValue = Long.parseLong(value);
		} catch (Exception e) {
			Logging.w("", e);
		}
		return defaultValue;
	}

	protected long change2Date(String value, long defaultValue) {
		try {
			Date date = DATE_FORMAT.parse(value);
			defaultValue = date.getTime();
		} catch (Exception e) {
			Logging.w("", e);
		}
		return defaultValue;
	}

	/**
	 * Returns null when the stanza has no properties element or no property entries. Body text is
	 * used when present, otherwise the body's child content. Direction comes from comparing myJid
	 * with msgFrom, so myJid must not be null; a null here throws, and doInBackground reports
	 * false. Own messages of types 1 and 2 get upload status 3, and type 100 content is also
	 * passed to Vote.parser.
	 */
	protected MoMessage parserMessage(PAParamItem message, long accountId, boolean group, String myJid, String toJid, long rowTime) {
		PAParamItem propertys = message.getChild("properties");
		if (propertys == null) {
			return null;
		}
		JidManipulator manipulator = JidManipulator.Factory.create();
		MoMessage moMessage = new MoMessage();
		PAParamItem body = message.getChild("body");
		if (body != null) {
			String value = body.getValue();
			if (value != null) {
				moMessage.setContent(value);
			} else {
				moMessage.setContent(body.getChild());
			}
		}
		moMessage.setTo(manipulator.getJid(message.getAttribute("to")));
		moMessage.setFrom(manipulator.getJid(message.getAttribute("from")));
		if (group) {
			moMessage.setSenderNickname(manipulator.getResource(message.getAttribute("from")));
		}
		// The packet id must be set before parserPropertys, which falls back to it when msgId is
		// empty.
		moMessage.setPacketId(message.getAttribute("id"));

		moMessage = parserPropertys(propertys, moMessage, rowTime);
		if (moMessage == null) {
			return null;
		}

		final boolean from = myJid.equals(moMessage.getMsgFrom());
		final int contentType = moMessage.getMsgContentType();
		if (from && ((contentType == 1) || (contentType == 2))) {
			moMessage.setUploadStatus(3);
		}
		if (contentType == 100) {
			Vote.parser(context, moMessage.getContent());
		}
		moMessage.setMsgProto(from ? "send" : "receive");
		moMessage.setStates(from ? 2 : 4);
		moMessage.setReceiveTime(rowTime);
		moMessage.setSnippet(SnippetFactory.getSnippet(moMessage.getMsgContentType(), moMessage.getContent()));
		moMessage.setOwnerJid(toJid);
		moMessage.setAccountId(accountId);
		moMessage.setReaded(true);
		return moMessage;
	}

	/**
	 * Copies known name/value properties onto the message. Unknown names are ignored, and a later
	 * duplicate name overwrites an earlier one. contentType, state and totalTime pass defaults 0,
	 * 1 and 0 to MessageAdapterImpl's converters.
	 */
	protected MoMessage parserPropertys(PAParamItem propertys, MoMessage moMessage, long rowTime) {
		ArrayList<PAParamItem> children = propertys.getChildList("property");
		if ((children == null) || children.isEmpty()) {
			return null;
		}
		for (PAParamItem child : children) {
			String name = child.getValue("name");
			String value = child.getValue("value");
			if ("msgId".equals(name)) { // msgID
				moMessage.setMsgId(TextUtils.isEmpty(value) ? moMessage.getPacketId() : value);
			} else if ("createCST".equals(name)) { // createCST
				moMessage.setMsgCreateTimestamp(MessageAdapterImpl.changeCreateTimestamp(value, rowTime));
			} else if ("msgFrom".equals(name)) { // msgFrom
				moMessage.setMsgFrom(value);
			} else if ("msgTo".equals(name)) { // msgTo
				moMessage.setMsgTo(value);
			} else if ("contentType".equals(name)) { // contentType
				moMessage.setMsgContentType(MessageAdapterImpl.change2Int(value, 0));
			} else if ("msgType".equals(name)) { // msgType
				moMessage.setMsgType(value);
			} else if ("state".equals(name)) { // state
				moMessage.setMsgState(MessageAdapterImpl.change2Int(value, 1));
			} else if ("totalTime".equals(name)) { // totalTime
				moMessage.setMsgTotalTime(MessageAdapterImpl.change2Long(value, 0L));
			} else if ("senderUid".equals(name)) { // senderUid
				moMessage.setMsgSenderUid(value);
			}
		}
		return moMessage;
	}
}
