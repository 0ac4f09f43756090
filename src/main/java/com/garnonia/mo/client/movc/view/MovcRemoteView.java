/*
 * Renders one remote video stream into the current surface at 640x480 through the call handle,
 * using stream info (2, id). A stream id of 0 means no stream, and then both start and stop do
 * nothing.
 */
package com.garnonia.mo.client.movc.view;

import android.util.Log;

import com.rallavex.mfw.sdk.PLCM_MFW_StreamInfo;
import com.rallavex.mfw.sdk.PLCM_MFW_WndSize;

public class MovcRemoteView extends MovcVideoPlayer {
	private static final String TAG = MovcRemoteView.class.getSimpleName();

	private int mSteamId;

	public MovcRemoteView() {
		mDisplayName = "Remote";
		surfaceSize = new PLCM_MFW_WndSize(640, 480);
		mSteamId = 0;
	}


	public MovcRemoteView(int streamId) {
		mDisplayName = "Remote";
		surfaceSize = new PLCM_MFW_WndSize(640, 480);
		mSteamId = streamId;
	}

	@Override
	public void startView() {
		System.out.println(" MIng - remote view show 1 ... "); 
		if(surfaceCtrl != null && mSteamId != 0){
			System.out.println(" MIng - remote view show 2 ... "); 
			PLCM_MFW_StreamInfo stremInfoR = new PLCM_MFW_StreamInfo(2, mSteamId);
			
			System.out.println(" MIng - remote view show 3 ... "); 
			if(mCallHandle != null){
				mCallHandle.SetStreamWnd(stremInfoR, surfaceCtrl, surfaceSize);
			}
			
			System.out.println(" MIng - remote view show 4 ... "); 
			
			Log.d(TAG, "[MovcRemoteView] startView " + mSteamId);
		}
	}
	
	@Override
	public void stopView() {
		// Stop also needs a surface, so after surfaceDestroyed clears surfaceCtrl this does
		// nothing. It detaches whatever id is held at this moment, so calling setStreamId first
		// detaches the new id instead of the old one.
		if(surfaceCtrl != null && mSteamId != 0){
			PLCM_MFW_StreamInfo stremInfo = new PLCM_MFW_StreamInfo(2, mSteamId);
			if(mCallHandle != null){
				mCallHandle.DetachStreamWnd(stremInfo);
			}
			Log.d(TAG, "[MovcRemoteView] stopView " + mSteamId);
		}
	}

	/**
	 * Only stores the id; the new stream is bound on the next startView, such as the next
	 * surfaceChanged.
	 */
	public void setStreamId(int streamId) {
		this.mSteamId = streamId;
	}
	
	public int getStreamId() {
		return mSteamId;
	}
}
