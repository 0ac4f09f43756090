/*
 * Login reply payload holding the synMessageListTime int, a PersonDetail, a Perssion list, a role
 * string and a pushSwitch string array.
 */
package com.garnonia.mo.client.net.pojo;

import java.util.List;

public class LoginResultValue {
	/**
	 * This is a primitive int, so it reads 0 until set.
	 */
	private int synMessageListTime ;
	private PersonDetail personDetai ;
	private List<Perssion> perssion ;
	private String role;
	/**
	 * The getter and setter pass the array reference through, so changes made to the returned
	 * array show up in this object.
	 */
	private String [] pushSwitch;
	public String[] getPushSwitch() {
		return pushSwitch;
	}
	public void setPushSwitch(String[] pushSwitch) {
		this.pushSwitch = pushSwitch;
	}
	public String getRole() {
		return role;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public int getSynMessageListTime() {
		return synMessageListTime;
	}
	public void setSynMessageListTime(int synMessageListTime) {
		this.synMessageListTime = synMessageListTime;
	}
	public PersonDetail getPersonDetai() {
		return personDetai;
	}
	public void setPersonDetai(PersonDetail personDetai) {
		this.personDetai = personDetai;
	}
	public List<Perssion> getPerssion() {
		return perssion;
	}
	public void setPerssion(List<Perssion> perssion) {
		this.perssion = perssion;
	}
	
}
