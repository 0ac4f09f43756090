/*
 * Request body for adding a friend, holding the hostUm, friendUm, surName and borrowOrg strings on
 * top of whatever BaseRequest carries.
 */
package com.garnonia.mo.client.net.pojo;

public class AddMoFriendRequest extends BaseRequest {
	/**
	 * These fields have no access modifier, so other classes in this package can read and write
	 * them without the accessors.
	 */
	String hostUm ;
	String friendUm ;
	String surName ;
	String borrowOrg ;
	public String getHostUm() {
		return hostUm;
	}
	public void setHostUm(String hostUm) {
		this.hostUm = hostUm;
	}
	public String getFriendUm() {
		return friendUm;
	}
	public void setFriendUm(String friendUm) {
		this.friendUm = friendUm;
	}
	public String getSurName() {
		return surName;
	}
	public void setSurName(String surName) {
		this.surName = surName;
	}
	public String getBorrowOrg() {
		return borrowOrg;
	}
	public void setBorrowOrg(String borrowOrg) {
		this.borrowOrg = borrowOrg;
	}
}
