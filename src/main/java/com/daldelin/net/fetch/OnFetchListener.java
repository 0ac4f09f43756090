/*
 * Callback that reports whether an asynchronous fetch succeeded, plus the failure message.
 */
package com.daldelin.net.fetch;

public interface OnFetchListener {
	/**完成*/
	void onFetchFinish(boolean isSuccess,String errorMsg);
}
