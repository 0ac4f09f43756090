/*
 * Callback interface with a pre-execution hook and a boolean result hook.
 */
package com.garnonia.mo.client.im;

public interface TaskCallback {

	public void onPreExecute();

	public void onSuccess(boolean isSuccess);

}
