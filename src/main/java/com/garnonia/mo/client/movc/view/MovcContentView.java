/*
 * Binds the content stream, described by stream info (3, 0), to the current surface at a fixed
 * 640x480 window through the call handle, and detaches it on stop; without both a surface and a
 * call handle, start does nothing.
 */
package com.garnonia.mo.client.movc.view;

import com.rallavex.mfw.sdk.PLCM_MFW_StreamInfo;
import com.rallavex.mfw.sdk.PLCM_MFW_WndSize;

public class MovcContentView extends MovcVideoPlayer {

	public MovcContentView() {
		mDisplayName = "Content";
	}

	@Override
	public void startView() {
		if(surfaceCtrl != null){
			PLCM_MFW_StreamInfo stremInfoL = new PLCM_MFW_StreamInfo(3, 0);
			PLCM_MFW_WndSize szL = new PLCM_MFW_WndSize(640, 480);

			if(mCallHandle != null){
				mCallHandle.SetStreamWnd(stremInfoL, surfaceCtrl, szL);
			}			
		}


	}
	
	@Override
	public void stopView() {
		PLCM_MFW_StreamInfo stremInfo = new PLCM_MFW_StreamInfo(3, 0);
		if(mCallHandle != null)
			mCallHandle.DetachStreamWnd(stremInfo);
	}

}
