/*
 * Result whose public value holds a list of rows plus a total count. Each Row keeps every field,
 * including showOrder, as a string.
 */
package com.garnonia.mo.client.net.pojo;

import java.util.List;

public class InteractionResult extends BaseResult {
	public Value value;

	public static class Value {
		public List<Row> rows;
		public int total;
	}

	public static class Row {
		public String description;
		public String id;
		public String image;
		public String redirectUrl;
		/** 显示顺序 */
		public String showOrder;
		public String status;
		public String titie;
	}

}
