/*
 * Wraps an SDK event with a dirty flag and a tick counter that tells when it has waited too long.
 * Each setExpired call adds one tick. Equality and hashCode use the event and the dirty flag but
 * ignore the tick count.
 */
package com.zennevio.nst.movc.plus;

import com.rallavex.mfw.sdk.PLCM_MFW_Event;

public class MovcAppEvent {

	private static final int TIMEOUT = 5;

	/**
	 * 就是对事件的进一步加强，添加附属功能
	 */

	/**
	 * 事件实例
	 */
	private PLCM_MFW_Event mEvent = null;
	/**
	 * 是否脏标记
	 */
	private boolean mDirty = false;
	/**
	 * 事件消耗时间
	 */
	private int mExpired = 0;

	public MovcAppEvent(PLCM_MFW_Event event) {
		mEvent = event;
		mExpired = 0;
		mDirty = false;
	}

	public PLCM_MFW_Event getEvent() {
		return mEvent;
	}

	public void setDirty() {
		mDirty = true;
	}

	public boolean isDirty() {
		return mDirty;
	}

	public void setExpired() {
		mExpired++;
	}

	public boolean TimeOut() {
		// Strictly greater: with TIMEOUT 5 this is false after five setExpired calls and true
		// after the sixth.
		return mExpired > TIMEOUT;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + mEvent.hashCode();
		result = prime * result + Boolean.toString(mDirty).hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MovcAppEvent other = (MovcAppEvent) obj;
		if (!mEvent.equals(other.mEvent))
			return false;
		if (mDirty != other.mDirty)
			return false;
		return true;
	}

}
