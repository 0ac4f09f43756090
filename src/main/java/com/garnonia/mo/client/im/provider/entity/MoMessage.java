/*
 * Stores chat messages as rows of a content provider and turns rows back into objects. Each
 * instance maps its fields to columns through toValues and restore, which use the same column
 * names, and save inserts or updates depending on whether id is still -1. The static helpers run
 * bulk queries, updates and deletes filtered by account id and owner jid. restoreWithJid also
 * reshapes rows for display, splitting mixed image and text messages into separate entries. Change
 * notices go to NOTIFY_URI with the owner jid appended, the same URI getNotifyUri builds for
 * observers.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garnonia.mo.client.MoEnvironment;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.im.common.entity.Location;
import com.garnonia.mo.im.common.entity.Message;
import com.garnonia.mo.im.common.entity.VCard;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MoMessage extends Message implements MessageColumn,Cloneable{

	private static final long serialVersionUID = 8412535422135467374L;

	/**
	 * -1 marks an object not yet stored. save inserts while id holds -1 and afterwards updates the
	 * row with this id, and delete does nothing while it is -1.
	 */
	private long id = -1;
	private String ownerJid;
	private String localPath;
	private int uploadStatus;
	private int downloadStatus;
	private String senderNickname;
	private int states;
	private long receiveTime;
	private long accountId;
	private boolean readed;
	private String snippet;
	/**
	 * Upload and download status values are written unchanged to the _upload_status and
	 * _download_status columns by toValues and read back by restore.
	 */
	public static final int UPLOAD_STATUS_NOTHING = 0;
	public static final int UPLOAD_STATUS_DOING = 1;
	public static final int UPLOAD_STATUS_FAILED = 2;
	public static final int UPLOAD_STATUS_SUCCESSFUL = 3;

	public static final int DOWNLOAD_STATUS_NOTHING = 0;
	public static final int DOWNLOAD_STATUS_DOING = 1;
	public static final int DOWNLOAD_STATUS_FAILED = 2;
	public static final int DOWNLOAD_STATUS_SUCCESSFUL = 3;
	public static final int DOWNLOAD_STATUS_WAIT = 4;

	/* 聊天窗口中的图片以 [IMG]...[/IMG] 包裹 */
	public static final String prefix = "[IMG]";
	public static final String suffix = "[/IMG]";
	
	public static final int MSG_CONTENT_TYPE_FILE =10;
	
	/**
	 * restoreWithJid's query leaves out rows with this content type.
	 */
	public static final int MSG_CONTENT_TYPE_FILE_PATH =11;
	
	public static final String stg_domain = "http://chat-stg.example";
	public static final String prd_domain = "http://chat.example";
	
	/* pc客户端本地图片路径 */
	public static final String pc_domain ="\\AppData\\Roaming\\ChatClient\\image\\";
	
	/**
	 * Picks the image host by the environment tag: only the exact tag "stg" selects stg_domain,
	 * and any other tag, null included, gives prd_domain. restoreWithJid uses the result to
	 * recognise image links inside content.
	 */
	public  static  String  getDomain(){
		String tag=MoEnvironment.getInstance().getTag();
		if("stg".equals(tag)){
			return stg_domain;
		}else{
			return prd_domain;
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getOwnerJid() {
		return ownerJid;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public void setOwnerJid(String owner_jid) {
		this.ownerJid = owner_jid;
	}

	public String getSenderNickname() {
		return senderNickname;
	}

	public void setSenderNickname(String senderNickname) {
		this.senderNickname = senderNickname;
	}

	public int getStates() {
		return states;
	}

	public void setStates(int states) {
		this.states = states;
	}

	public long getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public boolean isReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	/**
	 * A null location is ignored and leaves the current content in place; otherwise the content
	 * becomes the location's XML form.
	 */
	public void setContent(Location location) {
		if (location != null) {
			setContent(location.toXml());
		}
	}

	
	public void setContent(VCard vCard) {
		if (vCard != null) {
			setContent(vCard.toXml());
		}
	}
	
	@Override
	public Uri getUri() {
		// Appends id to CONTENT_URI. While id is -1 the URI ends in -1, so save and delete test id
		// before using it.
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}
	
	/**
	 * restoreWithJid uses this to make one copy of a row for each part of a mixed message, then
	 * overwrites the copy's content and type.
	 */
	@Override
	protected MoMessage clone() throws CloneNotSupportedException {
		return (MoMessage)super.clone();
	}

	@Override
	public void save(Context context) {
		save(context, true);
	}

	/**
	 * The notify flag is only consulted on insert; an update always sends a change notice.
	 */
	public void save(Context context, boolean notify) {
		if (id != -1) {
			ContentValues cv = toValues();
			ContentResolver resolver = context.getContentResolver();
			resolver.update(getUri(), cv, null, null);
			notifyChange(context);
		} else {
			ContentValues cv = toValues();
			ContentResolver resolver = context.getContentResolver();
			Uri uri = resolver.insert(CONTENT_URI, cv);
			// The new row id is read from the last path segment of the returned URI. After this,
			// later saves update instead of inserting. A failed insert returns null.
			if (uri != null) {
				setId(Long.parseLong(uri.getLastPathSegment()));
			}
			if (notify) {
				notifyChange(context);
			}
		}
	}

	@Override
	public void delete(Context context) {
		if (id != -1) {
			ContentResolver resolver = context.getContentResolver();
			resolver.delete(getUri(), null, null);
			notifyChange(context);
		}
	}
	
	/**
	 * No notice is sent when ownerJid is null, since the notify URI is keyed by that jid.
	 */
	private void notifyChange(Context context) {
		if (this.getOwnerJid() != null) {
			context.getContentResolver().notifyChange(Uri.withAppendedPath(NOTIFY_URI, this.getOwnerJid()), null);				
		}
		
	}

	@Override
	public void restore(Cursor cursor) {
		// Column names here must match those written by toValues. _id is read here but never
		// written there, so the provider assigns row ids.
		setId(cursor.getLong(cursor.getColumnIndex("_id")));
		setAccountId(cursor.getLong(cursor.getColumnIndex("_account_id")));
		setOwnerJid(cursor.getString(cursor.getColumnIndex("_owner_jid")));
		setFrom(cursor.getString(cursor.getColumnIndex("_from")));
		setTo(cursor.getString(cursor.getColumnIndex("_to")));
		setSubject(cursor.getString(cursor.getColumnIndex("_subject")));
		setContent(cursor.getString(cursor.getColumnIndex("_content")));
		setSnippet(cursor.getString(cursor.getColumnIndex("_snippet")));
		setPacketId(cursor.getString(cursor.getColumnIndex("_packet_id")));
		setThreadId(cursor.getString(cursor.getColumnIndex("_thread_id")));
		setReaded(cursor.getInt(cursor.getColumnIndex("_flag_read")) == 1);
		setStates(cursor.getInt(cursor.getColumnIndex("_states")));
		setLocalPath(cursor.getString(cursor.getColumnIndex("_local_path")));
		setDownloadStatus(cursor.getInt(cursor.getColumnIndex("_download_status")));
		setUploadStatus(cursor.getInt(cursor.getColumnIndex("_upload_status")));
		setReceiveTime(cursor.getLong(cursor.getColumnIndex("_receive_time")));

		setMsgId(cursor.getString(cursor.getColumnIndex("_msd_id")));
		setMsgProto(cursor.getString(cursor.getColumnIndex("_msg_proto")));
		setMsgCreateTimestamp(cursor.getLong(cursor.getColumnIndex("_msg_create_time_stamp")));
		setMsgFrom(cursor.getString(cursor.getColumnIndex("_msg_from")));
		setMsgTo(cursor.getString(cursor.getColumnIndex("_msg_to")));
		setMsgContentType(cursor.getInt(cursor.getColumnIndex("_msg_content_type")));
		setMsgType(cursor.getString(cursor.getColumnIndex("_msg_type")));
		setMsgTotalTime(cursor.getLong(cursor.getColumnIndex("_msg_totalTime")));
		setMsgState(cursor.getInt(cursor.getColumnIndex("_msg_state")));
		
		setSenderNickname(cursor.getString(cursor.getColumnIndex("_sender_nickname")));
		setMsgSenderUid(cursor.getString(cursor.getColumnIndex("_msg_sender_uid")));
	}

	@Override
	public ContentValues toValues() {
		// _id is left out, so an insert gets a new id from the provider and an update through
		// getUri never changes the key. The read flag goes in as 1 or 0, matching restore's == 1
		// test.
		ContentValues cv = new ContentValues();
		cv.put("_account_id", getAccountId());
		cv.put("_owner_jid", getOwnerJid());
		cv.put("_to", getTo());
		cv.put("_from", getFrom());
		cv.put("_content", getContent());
		cv.put("_snippet", getSnippet());
		cv.put("_subject", getSubject());
		cv.put("_packet_id", getPacketId());
		cv.put("_thread_id", getThreadId());
		cv.put("_states", getStates());
		cv.put("_receive_time", getReceiveTime());
		cv.put("_upload_status", getUploadStatus());
		cv.put("_download_status", getDownloadStatus());
		cv.put("_local_path", getLocalPath());
		cv.put("_flag_read", isReaded() ? 1 : 0);

		cv.put("_msd_id", getMsgId());
		cv.put("_msg_proto", getMsgProto());
		cv.put("_msg_from", getMsgFrom());
		cv.put("_msg_to", getMsgTo());
		cv.put("_msg_create_time_stamp", getMsgCreateTimestamp());
		cv.put("_msg_content_type", getMsgContentType());
		cv.put("_msg_type", getMsgType());
		cv.put("_msg_state", getMsgState());
		cv.put("_msg_totalTime", getMsgTotalTime());
		
		cv.put("_sender_nickname", getSenderNickname());
		cv.put("_msg_sender_uid", getMsgSenderUid());
		return cv;
	}

	/**
	 * 判断是否存在
	 */
	public boolean exist(Context context) {
		// Without a message id or owner jid there is nothing to match, so false is returned
		// without a query.
		if (getMsgId() == null || getOwnerJid() == null) {
			return false;
		}
		boolean exist = false;
		Cursor cursor = null;
		try {
			// A row counts as existing when account, owner jid and _msd_id all match; other
			// columns are not compared.
			String selection = "_account_id=? AND _owner_jid=? AND _msd_id=?";
			String[] selectionArgs = new String[] { String.valueOf(getAccountId()), getOwnerJid(), getMsgId() };
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(CONTENT_URI, null, selection, selectionArgs, null);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				exist = true;
			}
		} finally {
			// The cursor is closed even when the query or a read throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return exist;
	}

	public static List<MoMessage> restoreUnSendWithJid(Context context, String from) {
		List<MoMessage> messages = new ArrayList<MoMessage>();
		Cursor cursor = null;
		try {
			// Returns rows from the given sender whose _states is 0. updateSendFail rewrites that
			// same value to 1, so after it runs for their account none of those rows match here.
			String selection = "_from=? and _states=?";
			String[] selectionArgs = new String[] { from, String.valueOf(0) };
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(CONTENT_URI, null, selection, selectionArgs, null);
			while (cursor != null && cursor.moveToNext()) {
				MoMessage message = new MoMessage();
				message.restore(cursor);
				messages.add(message);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messages;
	}

	public static List<MoMessage> restoreWithJid(Context context, long accountId, String jid, String limit) {
		LinkedList<MoMessage> messages = new LinkedList<MoMessage>();
		Cursor cursor = null;
		List<String> imgContentMsg = null;
		try {
			// The row limit travels as a query parameter named limit rather than in the selection.
			Uri uri = CONTENT_URI.buildUpon().appendQueryParameter("limit", limit).build();
			String selection = "_account_id=? AND _owner_jid=? AND _msg_content_type!="+MSG_CONTENT_TYPE_FILE_PATH;
			String[] selectionArgs = new String[] { String.valueOf(accountId), jid };
			ContentResolver resolver = context.getContentResolver();
			// Rows come newest first and each is put at the front of the list, so the returned
			// list is oldest first: rows stamped 3, 2, 1 end up as 1, 2, 3.
			cursor = resolver.query(uri, null, selection, selectionArgs, "_msg_create_time_stamp DESC");
			while (cursor != null && cursor.moveToNext()) {
				MoMessage message = new MoMessage();
				message.restore(cursor);
				// File messages are shown as text: the localized error string is appended and the
				// type is set to 0.
				if (message.getMsgContentType() == MSG_CONTENT_TYPE_FILE) {
					message.setContent(message.getContent() + context.getString(R.string.error_file_not_open));
					message.setMsgContentType(0);
				} else if (message.getMsgContentType() == 0) {
					String content = message.getContent();
					// Plain text holding an image wrapped in prefix and suffix with the current
					// domain, or a PC local image path, is replaced by a localized error. The
					// error names the sender, or uses the PC tip string when the nickname is null.
					if ((content.contains(prefix) && content.contains(suffix) && content
							.contains(getDomain()))
							|| (content.contains(pc_domain))){
						content= context.getString(R.string.error_img_not_open,
								message.getSenderNickname() ==null ? 
								context.getString(R.string.pc_send_img_tip) : message.getSenderNickname());
						message.setContent(content);
					}
				}else if(message.getMsgContentType()  == 12 ){
					/*图文混排*/
					try {
						String content = message.getContent();
						// Type 12 content is parsed into its img and text parts. If parsing
						// throws, the list stays null and the row is added unchanged below.
						imgContentMsg = parserImageTextMsg(content);
						
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Each part becomes its own copy of the row: parts containing the current domain
				// are typed 1, others 0. The parser returns parts in reverse and each copy is put
				// at the front, so document order survives. For example,
				// <img>a</img><text>b</text> parses to [b, a] and is added as a, then b.
				if(imgContentMsg!=null){
					for(String str:imgContentMsg){
						if(str.contains(getDomain())){
							MoMessage backup = new MoMessage();
							try {
								backup = message.clone();
								backup.setContent(str);
								backup.setMsgContentType(1);//标记为图片类型
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
							}
							messages.addFirst(backup);
						}else{
							MoMessage backup = new MoMessage();
							try {
								backup = message.clone();
								backup.setContent(str);
								backup.setMsgContentType(0);//标记为字符串类型
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
							}
							messages.addFirst(backup);
						}
					}
					// Reset so that a later row is not split with this row's parts.
					imgContentMsg = null;
				}else{
					/*其他种类消息在此展示*/
					messages.addFirst(message);
					}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messages;
	}
	
		/*解析图片文本混杂消息*/
	public static LinkedList<String> parserImageTextMsg (String content)
			throws XmlPullParserException, IOException{
		// Collects the text of every img and text element, matched case-insensitively, and ignores
		// all other tags. Each value is put at the front, so the list is in reverse document
		// order. Malformed XML raises XmlPullParserException.
		XmlPullParserFactory  factory =null;
		factory = XmlPullParserFactory.newInstance();
		XmlPullParser pullParser = factory.newPullParser();
		pullParser.setInput(new StringReader(content));
		int event = pullParser.getEventType();
		String name="";
		LinkedList<String> msgList = new LinkedList<String>();
		while(event!= XmlPullParser.END_DOCUMENT){
			
			// getName is null for non-tag events, but it is only dereferenced under START_TAG.
			name= pullParser.getName();
			switch(event){
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if(name.equalsIgnoreCase("img")){
					// nextText leaves the parser on the element's end tag, so the next() below
					// moves past it.
					msgList.addFirst(pullParser.nextText());
				}else if(name.equalsIgnoreCase("text")){
					msgList.addFirst(pullParser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			case XmlPullParser.TEXT:
				break;
			default:
				break;
			}
			event = pullParser.next();
		}
		return msgList;
	}

	public static void updateSendFail(Context context, long accountId) {
		ContentValues cv = new ContentValues();
		// Every row of the account whose _states is 0 is set to 1.
		cv.put("_states", 1);
		String where = "_account_id=? AND _states=?";
		String[] args = new String[] { String.valueOf(accountId), String.valueOf(0) };
		ContentResolver resolver = context.getContentResolver();
		resolver.update(CONTENT_URI, cv, where, args);
	}
	
	/**
	 * Deletes all messages of one conversation; unlike delete, no change notice is sent.
	 */
	public static void deleteAll(Context context,long accountId,String jid) {
	    String where = "_account_id=? AND _owner_jid=?";
	    String[] args = new String[] {String.valueOf(accountId),jid};
	    ContentResolver resolver = context.getContentResolver();
	    resolver.delete(CONTENT_URI, where, args);
	}
	
	/**
	 * Deletes every message of the account, again with no change notice.
	 */
	public static void deleteAll(Context context,long accountId) {
		String where = "_account_id=?";
		String[] args = new String[] {String.valueOf(accountId)};
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(CONTENT_URI, where, args);
	}

	public static void updateReaded(Context context, long accountId, String toJid) {
		ContentValues cv = new ContentValues();
		// Marks every message in the conversation as read, using the 1 that restore treats as
		// true.
		cv.put("_flag_read", 1);
		String where = "_account_id=? AND _owner_jid=?";
		String[] args = new String[] { String.valueOf(accountId), toJid };
		ContentResolver resolver = context.getContentResolver();
		resolver.update(CONTENT_URI, cv, where, args);		
	}
	
	public static List<MoMessage> like(Context context, long accountId, String jid, String query) {
		List<MoMessage> messages = new LinkedList<MoMessage>();
		Cursor cursor = null;
		try {
			// Only content types 0 and -1 are searched. The query is wrapped in % on both sides,
			// so "ab" matches any content containing ab, and a % or _ typed in the query still
			// acts as a LIKE wildcard.
			String selection = "_account_id=? AND _owner_jid=? AND (_msg_content_type=0 OR _msg_content_type=-1) AND _content like ?";
			String[] selectionArgs = new String[] { String.valueOf(accountId), jid, "%" + query + "%" };
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(CONTENT_URI, null, selection, selectionArgs, null);
			while (cursor != null && cursor.moveToNext()) {
				MoMessage message = new MoMessage();
				message.restore(cursor);
				messages.add(message);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messages;
	}
	
	/**
	 * Builds the same URI the instance notifyChange uses, so observers registered here see saves
	 * and deletes in that conversation.
	 */
	public static Uri getNotifyUri(String jid){
		return Uri.withAppendedPath(NOTIFY_URI, jid);
	}
	
	public static void notifyChange(Context context, String jid){
		context.getContentResolver().notifyChange(getNotifyUri(jid), null);
	}
	
	public boolean isSendMessage(){
		// True only for the exact proto value "send"; null gives false.
		return "send".equals(getMsgProto());
	}

	public static void deleteByIds(Context context, long accountId, String jid, Map<Long, MoMessage> messageIds) {
		// Only the map's values are used. Each becomes a delete of its row id, and all of them go
		// in one batch to the provider authority.
		ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();
		for(MoMessage message : messageIds.values()){													
			ContentProviderOperation contentProviderOperation = ContentProviderOperation.newDelete(ContentUris.withAppendedId(CONTENT_URI, message.getId()))								
				        .build();  
			contentProviderOperations.add(contentProviderOperation);
		}
		try {			
			context.getContentResolver().applyBatch("com.garnonia.mo.client.ims", contentProviderOperations);	
		} catch (Exception e) {
			Logging.w("", e);
		}
		notifyChange(context, jid);
		
	}
}
