/*
 * Response whose value wraps a single boolean, PSS_ECPUB, which reads false when never set;
 * getValue itself returns null until a value is set.
 */
package com.garnonia.mo.client.net.pojo;

public class PermissionResult extends BaseResult {
	private InnerValue value;

	public InnerValue getValue() {
		return value;
	}   

	public void setValue(InnerValue value) {
		this.value = value;
	}

	public static class InnerValue {
		private boolean PSS_ECPUB;

		public boolean isPSS_ECPUB() {
			return PSS_ECPUB;
		}

		public void setPSS_ECPUB(boolean pSS_ECPUB) {
			PSS_ECPUB = pSS_ECPUB;
		}
	}
}
