/*
 * Holds one IM contact as seventeen plain mutable fields with getters and setters, plus a notify
 * switch that starts on. The only logic is the dimission test on userType and value equality.
 * Equality covers every field, so two records differ as soon as any single value, including the
 * switch, differs. toString prints them all.
 */
package com.garnonia.mo.im.common.entity;

import java.io.Serializable;

/**
 * IM 联系人。
 * <p>equals/hashCode 比较全部字段，用于判断服务器返回的联系人与本地记录是否有变化。</p>
 */
public class Contact implements Serializable {

	/**
	 * Fixed so that serialized Contacts stay readable after edits to the class that keep the field
	 * layout compatible; removing fields or changing their types would call for a new value.
	 */
	private static final long serialVersionUID = 2946581735237716853L;

	private String jid;
	private String userName;
	private String nickName;
	private String remarkName;
	private String realName;
	private String subscription;
	private String teamName;
	private String imageUrl;
	private String sex;
	private String heartId;
	private String signature;
	private String region;
	private String mobilePhone;
	private String email;
	private String customId;
	private String userType;
	/** 新消息提醒开关，默认开启 */
	private boolean notifySwitchOn = true;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getSubscription() {
		return subscription;
	}

	public void setSubscription(String subscription) {
		this.subscription = subscription;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHeartId() {
		return heartId;
	}

	public void setHeartId(String heartId) {
		this.heartId = heartId;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCustomId() {
		return customId;
	}

	public void setCustomId(String customId) {
		this.customId = customId;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	/**
	 * 是否离职：UserType 为 "1"（"0" 为普通用户，见 Constant USER_TYPE_DEFAULT）
	 */
	public boolean isDimission() {
		// The literal is on the left, so a null userType simply counts as not dimission.
		return "1".equals(userType);
	}

	public boolean isNotifySwitchOn() {
		return notifySwitchOn;
	}

	public void setNotifySwitchOn(boolean notifySwitchOn) {
		this.notifySwitchOn = notifySwitchOn;
	}

	@Override
	public int hashCode() {
		// Folds every field with the usual multiplier of 31, in the same order as equals. A null
		// field adds 0, and 1231 and 1237 are the values Boolean.hashCode gives for true and
		// false. Every field is mutable, so changing one after the object is put into a HashSet,
		// or used as a HashMap key, leaves it filed under its old hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((jid == null) ? 0 : jid.hashCode());
		result = prime * result + ((userName == null) ? 0 : userName.hashCode());
		result = prime * result + ((nickName == null) ? 0 : nickName.hashCode());
		result = prime * result + ((remarkName == null) ? 0 : remarkName.hashCode());
		result = prime * result + ((realName == null) ? 0 : realName.hashCode());
		result = prime * result + ((subscription == null) ? 0 : subscription.hashCode());
		result = prime * result + ((teamName == null) ? 0 : teamName.hashCode());
		result = prime * result + ((imageUrl == null) ? 0 : imageUrl.hashCode());
		result = prime * result + ((sex == null) ? 0 : sex.hashCode());
		result = prime * result + ((heartId == null) ? 0 : heartId.hashCode());
		result = prime * result + ((signature == null) ? 0 : signature.hashCode());
		result = prime * result + ((region == null) ? 0 : region.hashCode());
		result = prime * result + ((mobilePhone == null) ? 0 : mobilePhone.hashCode());
		result = prime * result + ((email == null) ? 0 : email.hashCode());
		result = prime * result + ((customId == null) ? 0 : customId.hashCode());
		result = prime * result + ((userType == null) ? 0 : userType.hashCode());
		result = prime * result + (notifySwitchOn ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses instanceof rather than getClass, so a subclass instance equals a Contact that has
		// the same field values.
		if (!(obj instanceof Contact))
			return false;
		Contact other = (Contact) obj;
		if (!equals(jid, other.jid))
			return false;
		if (!equals(userName, other.userName))
			return false;
		if (!equals(nickName, other.nickName))
			return false;
		if (!equals(remarkName, other.remarkName))
			return false;
		if (!equals(realName, other.realName))
			return false;
		if (!equals(subscription, other.subscription))
			return false;
		if (!equals(teamName, other.teamName))
			return false;
		if (!equals(imageUrl, other.imageUrl))
			return false;
		if (!equals(sex, other.sex))
			return false;
		if (!equals(heartId, other.heartId))
			return false;
		if (!equals(signature, other.signature))
			return false;
		if (!equals(region, other.region))
			return false;
		if (!equals(mobilePhone, other.mobilePhone))
			return false;
		if (!equals(email, other.email))
			return false;
		if (!equals(customId, other.customId))
			return false;
		if (!equals(userType, other.userType))
			return false;
		return notifySwitchOn == other.notifySwitchOn;
	}

	/**
	 * Null-safe comparison for the String fields: two nulls are equal, while null against a value
	 * is not; being static and private, it only overloads the instance equals.
	 */
	private static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		// Every field appears, phone and email included, so whatever logs a Contact writes all of
		// them out.
		return "Contact [jid=" + jid
				+ ", userName=" + userName
				+ ", nickName=" + nickName
				+ ", remarkName=" + remarkName
				+ ", realName=" + realName
				+ ", subscription=" + subscription
				+ ", teamName=" + teamName
				+ ", imageUrl=" + imageUrl
				+ ", sex=" + sex
				+ ", heartId=" + heartId
				+ ", signature=" + signature
				+ ", region=" + region
				+ ", mobilePhone=" + mobilePhone
				+ ", email=" + email
				+ ", customId=" + customId
				+ ", userType=" + userType
				+ ", notifySwitchOn=" + notifySwitchOn + "]";
	}
}
