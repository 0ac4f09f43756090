/*
 * Result wrapper whose value holds the praise state string.
 */
package com.garnonia.mo.client.net.pojo;

/**  发现点赞状态返回结果*/
public class FindPraiseResult extends BaseResult {
	private FindPraiseValue value;

	public FindPraiseValue getValue() {
		return value;
	}

	public void setValue(FindPraiseValue value) {
		this.value = value;
	}
}
