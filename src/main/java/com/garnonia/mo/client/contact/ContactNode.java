/*
 * Mutable department id and name pair used as a contact tree node; toString labels the id as
 * deptId.
 */
package com.garnonia.mo.client.contact;

/**
 * 用来做通讯录的树形节点
 */
public class ContactNode {
	/** 部门ID */
	 public String id;
	/** 部门名称 */
	 public String name;

	public ContactNode(String deptId, String name) {
		super();
		this.id = deptId;
		this.name = name;
	}

	@Override
	public String toString() {
		return "ContactNode [deptId=" + id + ", name=" + name + "]";
	}
	
	
}
