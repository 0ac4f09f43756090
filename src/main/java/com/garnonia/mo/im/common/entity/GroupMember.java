/*
 * Plain mutable holder for one group member's jid, nickname, status, role, phone, avatar URL and
 * user type, all kept as raw strings without validation. There is no equals or hashCode, so two
 * instances with the same jid are unequal and collections tell them apart only by identity.
 */
package com.garnonia.mo.im.common.entity;

/**
 * 群成员（mucinfoquery 返回的 MemberItem）。
 */
public class GroupMember {

	private String jid;
	private String nickName;
	private String memberStatus;
	private String memberRole;
	private String memberPhone;
	private String albumUrl;
	/**
	 * Kept as the raw string; Contact's isDimission test on this kind of value has no counterpart
	 * here.
	 */
	private String userType;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getMemberStatus() {
		return memberStatus;
	}

	public void setMemberStatus(String memberStatus) {
		this.memberStatus = memberStatus;
	}

	public String getMemberRole() {
		return memberRole;
	}

	public void setMemberRole(String memberRole) {
		this.memberRole = memberRole;
	}

	public String getMemberPhone() {
		return memberPhone;
	}

	public void setMemberPhone(String memberPhone) {
		this.memberPhone = memberPhone;
	}

	public String getAlbumUrl() {
		return albumUrl;
	}

	public void setAlbumUrl(String albumUrl) {
		this.albumUrl = albumUrl;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
