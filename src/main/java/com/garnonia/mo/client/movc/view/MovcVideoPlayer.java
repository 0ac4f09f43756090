/*
 * Base class for the surface-backed video views. surfaceChanged stores the SurfaceHolder and
 * immediately calls the subclass's startView, and surfaceDestroyed clears it so that the
 * subclasses' null checks skip binding. Callers supply the call handle and may replace the window
 * size.
 */
package com.garnonia.mo.client.movc.view;

import android.util.Log;
import android.view.SurfaceHolder;

import com.garnonia.mo.client.util.Logging;
import com.rallavex.mfw.sdk.PLCM_MFW_CallHandle;
import com.rallavex.mfw.sdk.PLCM_MFW_WndSize;

public abstract class MovcVideoPlayer implements SurfaceHolder.Callback {
	protected String mDisplayName;
	protected PLCM_MFW_WndSize surfaceSize;
	protected PLCM_MFW_CallHandle mCallHandle;

	protected SurfaceHolder surfaceCtrl = null;

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Logging.i("surfaceChanged...");
		Log.i("nzm",this+"===surfaceChanged===");
		// surfaceChanged runs after surfaceCreated and again after every later format or size
		// change, so each one rebinds the stream with the current holder.
		surfaceCtrl = holder;
		startView();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("nzm",this+"===surfaceCreated===");
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("nzm",this+"===surfaceDestroyed===");
		surfaceCtrl = null;
	}
	
	public PLCM_MFW_WndSize getSurfaceSize() {
		return surfaceSize;
	}
	public void setSurfaceSize(PLCM_MFW_WndSize surfaceSize) {
		this.surfaceSize = surfaceSize;
	}
	public String getDisplayName() {
		return mDisplayName;
	}
	public void setDisplayName(String mDisplayName) {
		this.mDisplayName = mDisplayName;
	}
	public PLCM_MFW_CallHandle getCallHandle() {
		return mCallHandle;
	}
	public void setCallHandle(PLCM_MFW_CallHandle mCallHandle) {
		this.mCallHandle = mCallHandle;
	}




	public abstract void startView();
	public abstract void stopView();


}
