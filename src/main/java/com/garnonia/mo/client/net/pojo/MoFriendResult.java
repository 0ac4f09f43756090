/*
 * Wraps a list of MoFriend objects as the value of a BaseResult response; toString prints that
 * list.
 */
package com.garnonia.mo.client.net.pojo;

import java.util.List;

public class MoFriendResult extends BaseResult {
	
	List<MoFriend> value;

	public List<MoFriend> getValue() {
		return value;
	}

	public void setValue(List<MoFriend> value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "MoFriendResult [value=" + value + "]";
	}

}
