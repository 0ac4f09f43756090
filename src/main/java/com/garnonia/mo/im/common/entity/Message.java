/*
 * Carries one chat message as a plain serializable bean: the packet-level thread, subject, body,
 * addresses and packet id, plus the msg* values kept beside them. No field is validated or
 * defaulted beyond Java's null and zero, and there is no equals, so two messages match only by
 * identity.
 */
package com.garnonia.mo.im.common.entity;

import java.io.Serializable;

/**
 * 聊天消息。
 * <p>to/from 为 jid，msg* 字段对应消息包中的 property（msgId、msgProto、createCST、msgFrom、msgTo、
 * contentType、msgType、state、totalTime、senderUid）。</p>
 */
public class Message implements Serializable {

	/**
	 * Fixed so stored or passed Message objects deserialize across edits that keep the field
	 * layout; changing a field's type would need a new value.
	 */
	private static final long serialVersionUID = -3427418725338624516L;

	private String threadId;
	private String subject;
	private String content;
	private String to;
	private String from;
	/**
	 * The packet-level id is held apart from msgId, so the two may carry different values for the
	 * same message.
	 */
	private String packetId;

	private String msgId;
	private String msgProto;
	/**
	 * Primitive fields stay 0 until set, so a zero timestamp, content type, state or total time
	 * cannot be told apart from one never filled in.
	 */
	private long msgCreateTimestamp;
	private String msgFrom;
	private String msgTo;
	private int msgContentType;
	private String msgType;
	private int msgState;
	private long msgTotalTime;
	private String msgSenderUid;

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getPacketId() {
		return packetId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgProto() {
		return msgProto;
	}

	public void setMsgProto(String msgProto) {
		this.msgProto = msgProto;
	}

	public long getMsgCreateTimestamp() {
		return msgCreateTimestamp;
	}

	public void setMsgCreateTimestamp(long msgCreateTimestamp) {
		this.msgCreateTimestamp = msgCreateTimestamp;
	}

	public String getMsgFrom() {
		return msgFrom;
	}

	public void setMsgFrom(String msgFrom) {
		this.msgFrom = msgFrom;
	}

	public String getMsgTo() {
		return msgTo;
	}

	public void setMsgTo(String msgTo) {
		this.msgTo = msgTo;
	}

	public int getMsgContentType() {
		return msgContentType;
	}

	public void setMsgContentType(int msgContentType) {
		this.msgContentType = msgContentType;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public int getMsgState() {
		return msgState;
	}

	public void setMsgState(int msgState) {
		this.msgState = msgState;
	}

	public long getMsgTotalTime() {
		return msgTotalTime;
	}

	public void setMsgTotalTime(long msgTotalTime) {
		this.msgTotalTime = msgTotalTime;
	}

	public String getMsgSenderUid() {
		return msgSenderUid;
	}

	public void setMsgSenderUid(String msgSenderUid) {
		this.msgSenderUid = msgSenderUid;
	}
}
