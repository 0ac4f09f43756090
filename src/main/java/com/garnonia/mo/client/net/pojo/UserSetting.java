package com.garnonia.mo.client.net.pojo;

/**
 * 用户配置信息
 */
public class UserSetting {
	private String hostUm;
	/**
	 * 认证方式： 0 密码 ；1 OTP
	 */
	private int attestation;
	/**
	 * 发短信到微信:0 不接受 1 接受
	 */
	private int msgSend;
	
	/**
	 * 是否使用基站信息拨打电话
	 * 1:基站
	 * 0：sip
	 */
	private int callPhoneFlag;
	/**
	 * @return the hostUm
	 */
	public String getHostUm() {
		return hostUm;
	}
	/**
	 * @param hostUm the hostUm to set
	 */
	public void setHostUm(String hostUm) {
		this.hostUm = hostUm;
	}
	/**
	 * @return the attestation
	 */
	public int getAttestation() {
		return attestation;
	}
	/**
	 * @param attestation the attestation to set
	 */
	public void setAttestation(int attestation) {
		// 0 means password and 1 means OTP. An unset field reads as 0, so password is the default.
		this.attestation = attestation;
	}
	/**
	 * @return the msgSend
	 */
	public int getMsgSend() {
		return msgSend;
	}
	/**
	 * @param msgSend the msgSend to set
	 */
	public void setMsgSend(int msgSend) {
		this.msgSend = msgSend;
	}
	/**
	 * @return the callPhoneFlag
	 */
	public int getCallPhoneFlag() {
		return callPhoneFlag;
	}
	/**
	 * @param callPhoneFlag the callPhoneFlag to set
	 */
	public void setCallPhoneFlag(int callPhoneFlag) {
		// 1 selects base-station calling and 0 selects sip. An unset field reads as 0, so sip is
		// the default.
		this.callPhoneFlag = callPhoneFlag;
	}
	
}
