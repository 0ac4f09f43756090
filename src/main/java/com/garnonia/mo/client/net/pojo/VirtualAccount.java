/*
 * Bean holding a single int counter, virtualDou, that defaults to 0.
 */
package com.garnonia.mo.client.net.pojo;

public class VirtualAccount {
	private int virtualDou;

	public int getVirtualDou() {
		return virtualDou;
	}

	public void setVirtualDou(int virtualDou) {
		this.virtualDou = virtualDou;
	}
}
