/*
 * Plain holder for a public account's jid, name, description, avatar URL, menu, heartId and
 * verification data, all kept as the raw strings received, with no parsing, validation or equality
 * beyond identity.
 */
package com.garnonia.mo.im.common.entity;

/**
 * 公众号。
 */
public class PublicAccount {

	private String jid;
	private String name;
	private String desc;
	private String albumUrl;
	/**
	 * The menu stays an unparsed string, so any code that shows it must decode it first.
	 */
	private String menu;
	private String heartId;
	private String verificationType;
	private String verificationContent;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getAlbumUrl() {
		return albumUrl;
	}

	public void setAlbumUrl(String albumUrl) {
		this.albumUrl = albumUrl;
	}

	public String getMenu() {
		return menu;
	}

	public void setMenu(String menu) {
		this.menu = menu;
	}

	public String getHeartId() {
		return heartId;
	}

	public void setHeartId(String heartId) {
		this.heartId = heartId;
	}

	public String getVerificationType() {
		return verificationType;
	}

	public void setVerificationType(String verificationType) {
		this.verificationType = verificationType;
	}

	public String getVerificationContent() {
		return verificationContent;
	}

	public void setVerificationContent(String verificationContent) {
		this.verificationContent = verificationContent;
	}
}
