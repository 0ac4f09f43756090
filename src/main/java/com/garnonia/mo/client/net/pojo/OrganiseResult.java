/*
 * Response whose value holds lists of Item entries for the lower, same and up levels plus a list
 * of ManagerItem entries; every member is a public field with no accessors.
 */
package com.garnonia.mo.client.net.pojo;

import java.util.List;

public class OrganiseResult extends BaseResult {

	public Data value;

	public static class Data {
		public List<Item> lowerLevel;
		public List<Item> sameLevel;
		public List<Item> upLevel;
		public List<ManagerItem> addressManagers;
	}

	public static class Item {
		public String paicPosiDesc;
		public String lastName;
		public String jobCode;
		public String umId;
	}

	public static class ManagerItem {
		public String surName;
		public String uid;
		public String orgName;
	}

}
