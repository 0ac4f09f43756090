/*
 * Keeps a single shared front end over the IM manager made by ImManagerFatory, turning its XMPP
 * packets into booleans, entities or MessagingException codes for the rest of the client. Outgoing
 * messages are first saved as MoMessage rows. They are then sent with send2server on
 * BackgroundHandler, or first uploaded through upload2server, whose HTTP callback rewrites the
 * content to the returned URL and then calls send2server. All state lives in the singleton: the
 * application Context, the IM manager and a main-looper Handler that shows toasts for failures
 * raised on worker threads. Callers must get the instance through getInstance before using any
 * other method.
 */
package com.garnonia.mo.client.im;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.im.adapter.MoCotactAdapter;
import com.garnonia.mo.client.im.adapter.MoGroupAdapter;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.im.provider.entity.MoGroup;
import com.garnonia.mo.client.im.provider.entity.MoGroupMemeber;
import com.garnonia.mo.client.im.provider.entity.MoMessage;
import com.garnonia.mo.client.im.provider.entity.MoSession;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.util.FileUtils;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoImageFetcher;
import com.garnonia.mo.im.common.GroupManager;
import com.garnonia.mo.im.common.ImManager;
import com.garnonia.mo.im.common.ImManagerFatory;
import com.garnonia.mo.im.common.MessageManager;
import com.garnonia.mo.im.common.entity.RoamMessageRequest;
import com.garnonia.mo.im.common.entity.UploadToken;
import com.garnonia.mo.im.common.http.Action;
import com.garnonia.mo.im.common.http.Event;
import com.garnonia.mo.im.common.http.HttpManagerFactory;
import com.garnonia.mo.im.common.http.HttpRequest;
import com.garnonia.mo.im.common.http.RequestCallback;
import com.garnonia.mo.im.common.http.download.FileDownloadRequest;
import com.garnonia.mo.im.common.http.upload.FileUploadRequest;
import com.garnonia.mo.im.common.http.upload.FinishResult;
import com.garnonia.mo.im.common.http.upload.ImageUploadRequest;
import com.garnonia.smack.PAParamItem;
import com.garnonia.smack.packet.PAIQ;
import com.garnonia.smack.packet.PAMessage;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.packet.MUCUser;

public class ImController {

	private Context context;
	/**
	 * Created lazily by getInstance and never reset, so the first caller's context decides which
	 * IM manager is used for the life of the process.
	 */
	private static ImController me;// 单例
	private ImManager im;

	/**
	 * Bound to the main looper so that send2server, upload callbacks and other worker threads can
	 * still show toasts, which must run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private ImController(Context _context) {
		// Only the application context is kept, so this long-lived singleton does not hold on to
		// the Activity or Service that first created it.
		context = _context.getApplicationContext();
		im = ImManagerFatory.createManager(context);
	}

	/**
	 * Synchronized so that two threads calling first at the same time still build only one
	 * instance; on later calls the context argument is ignored.
	 */
	public static synchronized ImController getInstance(Context context) {
		if (me == null) {
			me = new ImController(context);
		}
		return me;
	}

	public void showToast(int resId, final int duration) {
		showToast(context.getString(resId), duration);
	}

	/**
	 * Posting to the main handler lets this be called from any thread.
	 */
	public void showToast(final String text, final int duration) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}

	/**
	 * Returns the first contact in a RESULT reply, or an empty MoContact when the reply holds
	 * none. It returns null when the reply is missing, is not a RESULT or the query throws, so
	 * callers can tell "not found" from "failed".
	 */
	public MoContact fetchUserDetail(String type, final String value) {
		try {
			PAIQ iq = im.getQueryManager().queryUserDetail(type, value);
			if (iq != null && iq.getType() == IQ.Type.RESULT) {
				MoCotactAdapter adapter = new MoCotactAdapter(im
						.getFriendManager().getAdapter());
				List<MoContact> cs = adapter.change(iq);
				return cs != null && cs.size() > 0 ? cs.get(0)
						: new MoContact();
			}
		} catch (Exception e) {
			Logging.w("", e);
		}
		return null;
	}
	
	/**
	 * Like fetchUserDetail, but returns every contact the adapter parses. The result is null on
	 * any failure and may be empty on success.
	 */
	public List<MoContact> fetchUsersDetail(String type, final String value) {
		try {
			PAIQ iq = im.getQueryManager().queryUserDetail(type, value);
			if (iq != null && iq.getType() == IQ.Type.RESULT) {
				MoCotactAdapter adapter = new MoCotactAdapter(im
						.getFriendManager().getAdapter());
				return adapter.change(iq);
			}
		} catch (Exception e) {
			Logging.w("", e);
		}
		return null;
	}
	
	/**
	 * Fire and forget: any exception is swallowed after a log line that carries no stack trace.
	 */
	public void fetchMyDetailAsync() {
		try {
			im.getQueryManager().queryMyDetailAsync();
		} catch (Exception e) {
			Logging.w("");
		}
	}
	
	/**
	 * Fire and forget; the member list is requested asynchronously and failures are only logged.
	 */
	public void fetchGroupMemeber(String groupJid) {
		try {
			im.getGroupManager().fetchGroupMembersAsync(groupJid);
		} catch (Exception e) {
			Logging.w("", e);
		}
	}

	/**
	 * 添加好友，成功后订阅对方并打开消息提醒
	 * 
	 * @param jid
	 * @param remarkName
	 * @return
	 */
	public boolean addFirend(String jid, String remarkName) {
		// The follow-up steps run only when the add request returns a RESULT IQ. The subscribe
		// request goes first, then the message switch is turned on, then a one-second pause, then
		// the subscribed reply. The sleep blocks the calling thread for 1000 ms, so this belongs
		// off the main thread.
		try {
			Packet packet = im.getFriendManager().addFriend(jid, remarkName);
			if (packet != null && packet instanceof IQ
					&& ((IQ) packet).getType() == IQ.Type.RESULT) {
				im.getFriendManager().subscribeFriend(im.getJid(), jid);
				im.getFriendManager().setMessageSwitchAsync(jid, true);
				Thread.sleep(1000);
				im.getFriendManager().subscribedFriend(im.getJid(), jid);
				return true;
			}
		} catch (Exception e) {
			Logging.w("", e);
		}
		return false;
	}

	/**
	 * 获取上传token，失败返回null
	 * 
	 * @param jid
	 * @return
	 */
	public UploadToken fetchUploadToken(String jid) {
		// A token is returned only for a PAIQ reply of type RESULT; any other reply or an
		// exception gives null, which upload2server treats as failure.
		try {
			Packet packet = im.fetchFileUploadToken(jid);
			if (packet != null && packet instanceof PAIQ) {
				PAIQ iq = (PAIQ) packet;
				if (iq.getType() == IQ.Type.RESULT) {
					UploadToken token = im.getAdapter().changeUploadToken(iq);
					return token;
				}
			}
		} catch (Exception e) {
			Logging.w("", e);
		}
		return null;
	}

	/**
	 * 获取好友在线信息
	 * 
	 * @param jid
	 * @return
	 */
	public FriendStatus getFriendStatus(String jid) {
		// Starts from status 0 with the offline text. The status string is checked before the
		// presence type, so "busy" yields 2 even when the presence is available; an available
		// presence without a known string counts as online (1). Example: from "a@host/moandroid"
		// with status "online" gives status 1 and text "android " followed by the online label.
		Presence p = im.getFriendStatus(jid);
		FriendStatus fs = new FriendStatus();
		fs.status = 0;
		fs.text = context.getString(R.string.im_status_offline);
		if (p != null) {
			String status = p.getStatus();

			if ("online".equals(status)) {
				fs.status = 1;
				status = context.getString(R.string.im_status_online);
				fs.text = getDeviceStatus(p.getFrom()) + status;
			} else if ("busy".equals(status)) {
				fs.status = 2;
				status = context.getString(R.string.im_status_busy);
				fs.text = getDeviceStatus(p.getFrom()) + status;
			} else if (p.getType() == Presence.Type.available) {
				fs.status = 1;
				status = context.getString(R.string.im_status_online);
				fs.text = getDeviceStatus(p.getFrom()) + status;
			}
		}
		return fs;
	}

	/**
	 * Reads only the segment after the first "/" of the JID. Example: "a@host/mopc" gives "pc ". A
	 * bare JID or an unknown resource gives an empty string; the trailing space lets the result be
	 * prefixed directly to the status label.
	 */
	private String getDeviceStatus(String from) {
		String f = "";
		if (!TextUtils.isEmpty(from)) {
			String from1[] = from.split("/");
			String device = from1.length > 1 ? from1[1] : "";
			if (device.equals("moiphone")) {
				f = "iphone ";
			} else if (device.equals("moandroid")) {
				f = "android ";
			} else if (device.equals("mopc")) {
				f = "pc ";
			} else if (device.equals("moipad")) {
				f = "ipad ";
			}
		}
		return f;
	}

	public String getJid() {
		return im.getJid();
	}

	/**
	 * Unlike sendMessage, this sends on the calling thread and returns the outcome. Content type
	 * is fixed to 1 and upload status to 3, so content must already be a remote URL, because no
	 * upload step follows.
	 */
	public boolean sendGreetingCard(long accountId, String from, String to,
			final String content, final String localPath, String senderUid) {
		MoMessage message = new MoMessage();
		message.setAccountId(accountId);
		message.setOwnerJid(to);
		message.setFrom(from);
		message.setTo(to);
		message.setMsgFrom(from);
		message.setMsgTo(to);
		message.setMsgSenderUid(senderUid);
		message.setContent(content);
		message.setMsgCreateTimestamp(System.currentTimeMillis());
		message.setMsgProto("send");
		message.setMsgContentType(1);
		message.setMsgType("0");
		message.setStates(0);
		message.setMsgTotalTime(0);
		message.setReceiveTime(System.currentTimeMillis());
		message.setReaded(true);
		message.setSnippet(SnippetFactory.getSnippet(
				message.getMsgContentType(), content));
		MessageManager mm = im.getMessageManager();
		// The packet id doubles as the message id, so later receipts and resends can find this
		// row.
		PAMessage packet = mm.createMessage(message);
		message.setPacketId(packet.getPacketID());
		message.setMsgId(packet.getPacketID());
		message.setLocalPath(localPath);
		message.setUploadStatus(3);
		// Saved with state 0 before sending, so the row exists even if sending throws; it is saved
		// again below with state 2 or 1.
		message.save(context);
		boolean result = false;
		Packet resultPacket = null;
		try {
			resultPacket = mm.sendMessage(packet);
		} catch (Exception e) {
			Logging.e("", e);
		}
		if (resultPacket != null && PacketParser.isReciptSuccess(resultPacket)) {
			message.setStates(2);
			result = true;
		} else {
			message.setStates(1);
			postOnError(context.getString(R.string.im_send_failed));
		}
		message.save(context);
		return result;
	}

	/**
	 * Content types 1 and 2 carry files; all other types are saved and sent directly. For file
	 * types with uploaded true, content is treated as a local path. For example, type 1 with
	 * content "/sdcard/a.jpg" moves that path to localPath, clears content, sets upload status 1
	 * and uploads. With uploaded false, content is sent as is and localPath is only recorded.
	 */
	public void sendMessage(long accountId, String from, String to,
			final String content, int contentType, String type,
			long totalTime, boolean uploaded, final String localPath,
			String senderUid) {
		MoMessage message = new MoMessage();
		message.setAccountId(accountId);
		message.setOwnerJid(to);
		message.setFrom(from);
		message.setTo(to);
		message.setMsgFrom(from);
		message.setMsgTo(to);
		message.setMsgSenderUid(senderUid);
		message.setContent(content);
		message.setMsgCreateTimestamp(System.currentTimeMillis());
		message.setMsgProto("send");
		message.setMsgContentType(contentType);
		message.setMsgType(type);
		message.setStates(0);
		message.setMsgTotalTime(totalTime);
		message.setReceiveTime(System.currentTimeMillis());
		message.setReaded(true);
		message.setSnippet(SnippetFactory
				.getSnippet(contentType, content));
		MessageManager mm = im.getMessageManager();
		// The packet is built from the message as it stands now. For uploads its body still holds
		// the local path until upload2server replaces it with the download URL.
		PAMessage packet = mm.createMessage(message);
		message.setPacketId(packet.getPacketID());
		message.setMsgId(packet.getPacketID());
		// 类型 1 和 2 需要先上传文件
		if (contentType != 2
				&& contentType != 1) {
			message.save(context);
			send2server(packet, message);
		} else {
			if (uploaded) {
				message.setLocalPath(content);
				message.setContent("");
				message.setUploadStatus(1);
				message.save(context);
				upload2server(packet, message, new File(content), contentType);
			} else {
				message.setLocalPath(localPath);
				message.setUploadStatus(3);
				message.save(context);
				send2server(packet, message);
			}
		}
	}

	/**
	 * File types (1 and 2) may still need their upload redone; every other type is simply sent
	 * again.
	 */
	public void resendMessage(String to, MoMessage msg) {
		int type = msg.getMsgContentType();
		if (2 == type
				|| 1 == type) {
			resendNeedUploadMessage(to, msg);
		} else {
			resendMessage(msg);
		}
	}

	/**
	 * Reuses the stored packet id instead of the fresh one createMessage made, so the server and
	 * receipts see the same id as the first attempt. State is reset to 0 and saved before sending.
	 */
	private void resendMessage(MoMessage msg) {
		MessageManager mm = im.getMessageManager();
		PAMessage packet = mm.createMessage(msg);
		packet.setPacketID(msg.getPacketId());
		msg.setStates(0);
		msg.save(context);
		send2server(packet, msg);
	}

	/**
	 * Upload status 3 means content already holds the remote URL, so only the send is repeated.
	 * Otherwise the local file is needed. With no localPath the user gets an error toast and the
	 * row is left unchanged.
	 */
	private void resendNeedUploadMessage(String to, MoMessage msg) {
		if (msg.getUploadStatus() == 3) {
			resendMessage(msg);
		} else if (msg.getLocalPath() == null) {
			postOnError(context.getString(R.string.im_send_failed_localpath_no_exist));
		} else {
			MessageManager mm = im.getMessageManager();
			PAMessage packet = mm.createMessage(msg);
			packet.setPacketID(msg.getPacketId());
			msg.setUploadStatus(1);
			msg.setStates(0);
			msg.save(context);
			upload2server(packet, msg, new File(msg.getLocalPath()),
					msg.getMsgContentType());
		}
	}

	/**
	 * Fetches the upload token inline on the calling thread. Without a token or server URL the
	 * message is marked upload status 2 and state 1 and nothing is sent.
	 */
	private void upload2server(final PAMessage packet, final MoMessage message,
			final File file, int type) {
		String jid = message.getFrom();
		UploadToken ut = fetchUploadToken(jid);
		if (ut == null || ut.getServerUrl() == null) {
			message.setUploadStatus(2);
			message.setStates(1);
			message.save(context);
			postOnError(context.getString(R.string.im_upload_failed_no_token));
			return;
		}
		String serverUrl = ut.getServerUrl();
		String token = ut.getToken();
		String randomNum = ut.getRandomNum();
		String timestamp = ut.getTimeStamp();
		String filepath = file.getAbsolutePath();
		String filename = file.getName();
		RequestCallback cb = new RequestCallback() {

			@Override
			public void onProgress(long currentLength, long totalLength) {
			}

			@Override
			public void onFinish(HttpRequest request, String t) {
				Logging.i("onFinish:" + t);
				FinishResult result = null;
				try {
					result = new Gson().fromJson(t, FinishResult.class);
				} catch (Exception e) {
					Logging.w("", e);
				}
				if (result == null || 1000 != result.getResultcode()
						|| TextUtils.isEmpty(result.getDownurl())) {
					message.setUploadStatus(2);
					message.setStates(1);
					message.save(context);
					postOnError(context.getString(R.string.im_upload_failed));
					return;
				}
				// For images (type 1) the uploaded local file is stored in the HTTP disk cache
				// under the download URL, so showing the sent image does not fetch it again.
				if (message.getMsgContentType() == 1) {
					MoImageFetcher.getInstance(context)
							.addBitmapToHttpDiskCache(result.getDownurl(),
									request.getFilePath());
				}
				message.setContent(result.getDownurl());
				message.setUploadStatus(3);
				message.save(context);
				// The packet was created while its body was still the local path or empty, so the
				// body must be replaced with the URL before sending.
				packet.setBody(message.getContent());
				send2server(packet, message);
			}

			@Override
			public Action onHandleEvent(Event event) {
				return null;
			}

			@Override
			public void onError(HttpRequest request, Event event) {
				message.setUploadStatus(2);
				message.setStates(1);
				message.save(context);
				if (Event.uploadFileNotExist == event) {
					postOnError(context
							.getString(R.string.im_upload_failed_file_not_exist));
				} else {
					postOnError(context.getString(R.string.im_upload_failed));
				}
			}

		};
		// Images (type 1) use ImageUploadRequest and other file types use FileUploadRequest; both
		// get the same token fields.
		FileUploadRequest request = null;
		if (type == 1) {
			request = new ImageUploadRequest(serverUrl, jid, token, timestamp,
					randomNum, filepath, filename, cb);
		} else {
			request = new FileUploadRequest(serverUrl, jid, token, timestamp,
					randomNum, filepath, filename, cb);
		}
		HttpManagerFactory.getHttpManager().send(request);
	}

	/**
	 * Runs the blocking send on BackgroundHandler. A successful receipt sets state 2, while an
	 * exception, a null reply or a failed receipt sets state 1 and posts a toast. The final save
	 * runs on the background thread.
	 */
	private void send2server(final PAMessage packet, final MoMessage message) {
		BackgroundHandler.execute(new Runnable() {

			@Override
			public void run() {
				Packet resultPacket = null;
				try {
					MessageManager mm = im.getMessageManager();
					resultPacket =mm.sendMessage(packet);
				} catch (Exception e) {
					Logging.e("", e);
				}
				if (resultPacket != null && PacketParser.isReciptSuccess(resultPacket)) {
					message.setStates(2);
				} else {
					message.setStates(1);
					postOnError(context.getString(R.string.im_send_failed));
				}
				message.save(context);
			}
		});
	}

	@SuppressWarnings("deprecation")
	protected void postOnError(final String text) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context,text , Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Marks the download as 1 before anything else. If getDownloadUrl returns null (empty content
	 * or no server URL), status 4 is saved and no request is made. The local file path comes from
	 * the original content URL without auth parameters, so each message maps to the same file
	 * whatever the current token.
	 */
	public void downloadFile(long accoutId, MoMessage localMessage,
			RequestCallback callback) {
		localMessage.setDownloadStatus(1);
		String downloadUrl = localMessage.getContent();
		String dl = getDownloadUrl(downloadUrl);
		if (dl == null) {
			localMessage.setDownloadStatus(4);
			localMessage.save(context);
		} else {
			localMessage.save(context);
			String localPath = FileUtils.getUserRecordDownloadFile(context,
					accoutId, downloadUrl).getAbsolutePath();
			FileDownloadRequest request = new FileDownloadRequest(dl,
					localPath, callback);
			HttpManagerFactory.getHttpManager().send(request);
		}
	}

	/**
	 * Uses DefaultRequestCallback to handle the download result for this message.
	 */
	public void downloadFile(long accoutId, MoMessage localMessage) {
		RequestCallback cb = new DefaultRequestCallback(context,
				localMessage);
		downloadFile(accoutId, localMessage, cb);
	}

	private String getDownloadUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		ImStatusProxy p = ImStatusProxy.Factory.getInstance();
		if (p.getServerUrl() == null) {
			return null;
		}
		String t = "";
		String n = "";
		String s = "";

		// 本服务器的地址需要附加鉴权参数
		if (url.startsWith(p.getServerUrl())) {
			t = p.getToken();
			n = p.getRn();
			s = p.getTimestamp();
			return url + "&token=" + URLEncoder.encode(t) + "&timestamp="
					+ URLEncoder.encode(s) + "&rnum=" + URLEncoder.encode(n);
		}
		return url;
	}

	// 创建群
	public MoGroup createGroup(long accountId, String owerJid, String name,
			String nickname, boolean isTalk, String password) {
		// Three server round trips must all succeed before anything is saved locally: reserving a
		// node name, entering the room, and configuring it. Any failure returns null with no local
		// rows written.
		GroupManager gm = im.getGroupManager();
		Packet packet = gm.createGroupId(name);
		if (packet == null || !(packet instanceof PAIQ)) {
			return null;
		}
		PAParamItem item = ((PAIQ) packet).getChild("nodeName");
		String groupJid = item.getValue();
		if (TextUtils.isEmpty(groupJid)) {
			return null;
		}

		groupJid = groupJid + "@" + im.getConferenceHost();
		packet = gm.createGroup(groupJid, nickname);
		if (packet == null || !(packet instanceof Presence)) {
			return null;
		}
		MUCUser extension = (MUCUser) ((Presence) packet)
				.getExtension("http://jabber.org/protocol/muc#user");
		if (extension == null || extension.getStatus() == null) {
			return null;
		}
		String status = extension.getStatus().getCode();
		// Only MUC status code 201 is accepted here; any other code makes the method return null
		// before the room is configured.
		if (!String.valueOf(201).equals(status)) {
			return null;
		}

		packet = gm.setGroupInfo(groupJid, name, isTalk, true, true, true, true,
				password);
		if (packet == null || !(packet instanceof IQ)) {
			return null;
		}
		IQ.Type type = ((IQ) packet).getType();
		if (type != IQ.Type.RESULT) {
			return null;
		}

		MoGroup group = new MoGroup();
		group.setAccountId(accountId);
		// A discussion group (isTalk) is stored as type 0 and a regular group as type 1;
		// upgrade2group changes a room on the server with isTalk false.
		group.setGroupType(isTalk ? 0 : 1);
		group.setMucId(groupJid);
		group.setMucName(name);
		group.setRoomPassword(password);
		group.save(context);

		MoGroupMemeber m = new MoGroupMemeber();
		m.setAccountId(accountId);
		m.setJid(owerJid);
		m.setNickName(nickname);
		m.setMucId(groupJid);
		m.save(context);

		// 插入一条加入群的系统提示消息
		MoMessage message = new MoMessage();
		message.setAccountId(accountId);
		message.setOwnerJid(groupJid);
		message.setFrom(groupJid);
		message.setTo(owerJid);
		message.setMsgFrom(owerJid);
		message.setMsgTo(groupJid);
		if (isTalk) {
			message.setContent("您加入了讨论组");
		} else {
			message.setContent("您加入了群");
		}
		message.setMsgCreateTimestamp(System.currentTimeMillis());
		message.setMsgProto("receive");
		message.setMsgContentType(-1);
		message.setMsgType("0");
		message.setMsgId(UUID.randomUUID().toString());
		message.setStates(4);
		message.setMsgTotalTime(0);
		message.setReaded(false);
		message.setSnippet(SnippetFactory.getSnippet(
				-1,
				message.getContent()));
		message.save(context);

		return group;
	}

	public void invitePeopleToGroup(String groupJid, String jid) {
		im.getGroupManager().invitePeopleToGroup(context, groupJid, jid);
	}

	/**
	 * The member is identified by room nickname, not JID; only a RESULT IQ counts as success.
	 */
	public boolean kickPeopleToGroup(String groupJid, String nickName) {
		Packet packet = im.getGroupManager().removeFromGroup(groupJid, nickName);
		if (packet != null && packet instanceof IQ
				&& ((IQ) packet).getType() == IQ.Type.RESULT) {
			return true;
		}
		return false;
	}

	public boolean updateGroupName(String groupJid, String name) {
		Packet packet = im.getGroupManager().changeNameOfGroup(groupJid, name);
		if (packet != null && packet instanceof IQ
				&& ((IQ) packet).getType() == IQ.Type.RESULT) {
			return true;
		}
		return false;
	}

	public boolean updateGroupHeadIcon(String groupJid, String uid) {
		Packet packet = im.getGroupManager().setAlbumOfGroup(groupJid, uid);
		if (packet != null && packet instanceof IQ
				&& ((IQ) packet).getType() == IQ.Type.RESULT) {
			return true;
		}
		return false;
	}

	/**
	 * Leaving succeeds only when the reply is a presence of type unavailable.
	 */
	public boolean quitGroup(String groupJid) {
		Packet packet = im.getGroupManager().quitFromGroup(groupJid);
		if (packet != null && (packet instanceof Presence)
				&& ((Presence) packet).getType() == Presence.Type.unavailable) {
			return true;
		}
		return false;
	}

	/**
	 * Reconfigures the room as a non-discussion group with no password, then renames it. True only
	 * if both requests return RESULT.
	 */
	public boolean upgrade2group(String groupJid, String name) {
		GroupManager gm = im.getGroupManager();
		Packet packet = gm.setGroupInfo(groupJid, name, false, true, true, true, true,
				null);
		if (packet != null && IQ.class.isInstance(packet)) {
			if (((IQ)packet).getType() == IQ.Type.RESULT) {
				return updateGroupName(groupJid, name);
			}
		}
		return false;
	}

	/**
	 * Returns false only when the call throws; the server's answer is not inspected.
	 */
	public boolean setUserOnline(String isOnline){
		boolean result = true;
		try {
			 im.setUserOnline(isOnline);
		} catch (Exception e) {
			result = false;
			Logging.w("", e);
		}
		return result;
	}

	public boolean updatePersionalHeadIcon(String uid) {
		Packet packet = im.editUserIcon(uid);
		if (packet != null && packet instanceof IQ
				&& ((IQ) packet).getType() == IQ.Type.RESULT) {
			return true;
		}
		return false;
	}

	public boolean updatePersionalSigned(String signed) {
		Packet packet = im.editUserSignature(signed);
		if (packet != null && packet instanceof IQ
				&& ((IQ) packet).getType() == IQ.Type.RESULT) {
			return true;
		}
		return false;
	}
	
	public void sendRosterNotify() {
		try {
			 im.sendRosterNotify();
		} catch (Exception e) {
			Logging.w("", e);
		}
	}

	/**
	 * True only for a RESULT IQ; any other reply or a missing reply returns false.
	 */
	public boolean deleteFriend(String jid, String remarkname, String group) {
		IQ iq = (IQ) im.getFriendManager().removeFriend(jid, remarkname, group);
		if (iq != null && iq.getType() == IQ.Type.RESULT) {
			return true;
		}
		return false;
	}

	// 构造单聊漫游消息请求（最近7天）
	public RoamMessageRequest downloadRoamChatMessage(long accountId,
			String jid) {
		RoamMessageRequest request = new RoamMessageRequest();
		request.accountId = accountId;
		// Type 0 marks a one-to-one request, which is addressed by toJid and leaves roomId null.
		request.type = 0;

		request.endTime = System.currentTimeMillis();
		// 604800000 ms is 7 × 24 × 3600 × 1000, so the window covers the last seven days up to
		// now, with entries numbered 0 to 15 requested.
		request.startTime = request.endTime - 604800000L;

		request.startNum = 0;
		request.endNum = 15;

		request.fromJid = im.getJid();
		request.toJid = jid;
		request.roomId = null;

		return request;
	}

	// 构造群聊漫游消息请求（最近7天）
	public RoamMessageRequest downloadRoamGroupChatMessage(long accountId,
			String mucId) {
		RoamMessageRequest request = new RoamMessageRequest();
		request.accountId = accountId;
		// Type 1 marks a room request, which is addressed by roomId and leaves toJid null.
		request.type = 1;

		request.endTime = System.currentTimeMillis();
		request.startTime = request.endTime - 604800000L;

		request.startNum = 0;
		request.endNum = 15;

		request.fromJid = im.getJid();
		request.toJid = null;
		request.roomId = mucId;

		return request;
	}

	/**
	 * Passes the request fields through unchanged and returns the raw reply packet for the caller
	 * to parse.
	 */
	public Packet downloadRoamMessage(RoamMessageRequest request) {
		return im.getQueryManager().queryRoamMessage(request.type,
				request.startTime, request.endTime, request.startNum,
				request.endNum, request.fromJid, request.toJid, request.roomId);
	}

	public List<MoGroup> searchGroups(String keyword) {
		// Returns null when the reply is missing or not a PAIQ; otherwise the adapter's parsed
		// list is returned.
		Packet packet = im.getGroupManager().searchGroups(keyword);
		List<MoGroup> list = null;
		if (packet != null && PAIQ.class.isInstance(packet)) {
			PAIQ iq = (PAIQ) packet;
			MoGroupAdapter adapter = new MoGroupAdapter(im.getGroupManager()
					.getAdapter());
			list = adapter.change2Groups(iq);
		}
		return list;
	}

	/**
	 * Fills the caller's group and members objects in place instead of returning them.
	 * IllegalStateException becomes MessagingException 5000 and any other exception is wrapped.
	 */
	public void fetchGroupDetail(String jid, MoGroup group,
			List<MoGroupMemeber> members) {
		try {
			Packet packet = im.getGroupManager().fetchGroupDetail(jid);
			if (packet != null && PAIQ.class.isInstance(packet)) {
				PAIQ iq = (PAIQ) packet;
				MoGroupAdapter adapter = new MoGroupAdapter(im.getGroupManager()
						.getAdapter());
				adapter.changeDatail(iq, group, members);
			}
		} catch (IllegalStateException e) {
			throw new MessagingException(5000, e);
		} catch (Exception e) {
			throw new MessagingException(e);
		}
	}

	/**
	 * Success needs a presence that carries MUC user status 202, after which notifications for the
	 * room are turned on and their result is ignored. An error presence with code 809 throws 5001.
	 * Any other error presence throws 5003 when groupType is 0 and 5002 otherwise. A missing
	 * reply, a non-presence reply or a missing 202 throws 5002.
	 */
	public void joinGroup(String mucId, String username, String password,
			int groupType) {
		try {
			Packet packet = im.getGroupManager().joinGroup(mucId, username,
					password);
			if (packet != null && Presence.class.isInstance(packet)) {
				Presence p = (Presence) packet;
				if (p.getType().equals(Presence.Type.error)) {
					XMPPError error = p.getError();
					if (error != null && 809 == error.getCode()) {
						throw new MessagingException(
								5001);
					} else {
						int exception = 5002;
						if (groupType == 0) {
							 exception = 5003;
						}
						throw new MessagingException(
								exception);
					}
				}
				MUCUser e = (MUCUser) packet
						.getExtension("http://jabber.org/protocol/muc#user");
				if (e != null) {
					MUCUser.Status status = e.getStatus();
					if (status != null
							&& String.valueOf(202).equals(status.getCode())) {
						setGroupNotifySwitch(mucId, true);
						return;
					}
				}
			}
			throw new MessagingException(5002);
		} catch (MessagingException e) {
			throw e;
		} catch (IllegalStateException e) {
			throw new MessagingException(5000, e);
		} catch (Exception e) {
			throw new MessagingException(e);
		}
	}

	/**
	 * True only for a RESULT IQ; a missing reply or a non-IQ reply returns false.
	 */
	public boolean setGroupPassword(String groupJid, String password) {
		GroupManager gm = im.getGroupManager();
		Packet packet = gm.setPassword(groupJid, password);
		if (packet != null && IQ.class.isInstance(packet)) {
			IQ iq = (IQ) packet;
			return iq.getType().equals(IQ.Type.RESULT);
		}
		return false;
	}

	/**
	 * Deletes every message and every session row for the account in one batch call to the
	 * provider. It returns true only if applyBatch completes, and false after logging any
	 * exception.
	 */
	public Boolean clearImRecord(long id) {
		boolean result = false;
		try {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			String where = "_account_id=?";
			String[] whereArgs = new String[] { String.valueOf(id) };
			ops.add(ContentProviderOperation
					.newDelete(MoMessage.CONTENT_URI)
					.withSelection(where, whereArgs).build());
			ops.add(ContentProviderOperation
					.newDelete(MoSession.CONTENT_URI)
					.withSelection(where, whereArgs).build());
			context.getContentResolver().applyBatch("com.garnonia.mo.client.ims", ops);
			result = true;
		} catch (Exception e) {
			result = false;
			Logging.w("", e);
		}
		return result;
	}

	/**
	 * Same RESULT check as setGroupPassword; joinGroup also calls this after a successful join.
	 */
	public boolean setGroupNotifySwitch(String groupJid, boolean ischeck) {
		Packet packet = im.getGroupManager().setMessageSwitch(groupJid, ischeck);
		if (packet != null && IQ.class.isInstance(packet)) {
			IQ iq = (IQ)packet;
			return iq.getType().equals(IQ.Type.RESULT);
		}
		return false;
	}

	/**
	 * Contact version of setGroupNotifySwitch. It is synchronous, unlike the async call addFirend
	 * makes.
	 */
	public boolean setContactNotifySwitch(String jid, boolean ischeck) {
		Packet packet = im.getFriendManager().setMessageSwitch(jid, ischeck);
		if (packet != null && IQ.class.isInstance(packet)) {
			IQ iq = (IQ)packet;
			return iq.getType().equals(IQ.Type.RESULT);
		}
		return false;
	}
}
