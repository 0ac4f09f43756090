/*
 * Request body for removing a friend, with the same hostUm, friendUm and borrowOrg strings as the
 * add request but no surName.
 */
package com.garnonia.mo.client.net.pojo;

public class DeleteMoFriendRequest extends BaseRequest {

	String hostUm ;
	String friendUm ;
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
	public String getBorrowOrg() {
		return borrowOrg;
	}
	public void setBorrowOrg(String borrowOrg) {
		this.borrowOrg = borrowOrg;
	}
	
}
