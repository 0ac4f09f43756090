/*
 * Holds a list of MoNotification objects, named array, on top of NotificationResult, with a
 * toString that prints the list.
 */
package com.garnonia.mo.client.net.pojo;

import java.util.List;

public class MoNotificationResult extends NotificationResult {
	private List<MoNotification> array;

	public List<MoNotification> getArray() {
		return array;
	}

	public void setArray(List<MoNotification> array) {
		this.array = array;
	}

	@Override
	public String toString() {
		return "MoNotificationResult [array=" + array + "]";
	} 
}
