/*
 * Shows the local camera image on a SurfaceView at 320x240. During a call it binds stream info (1,
 * 0) to the surface through the call handle; with no call handle it runs the SDK's standalone
 * local preview instead. stopView undoes whichever path the current mCallHandle selects.
 */
package com.garnonia.mo.client.movc.view;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garnonia.mo.client.util.Logging;
import com.rallavex.mfw.sdk.PLCM_MFW_CoreHandle;
import com.rallavex.mfw.sdk.PLCM_MFW_StreamInfo;
import com.rallavex.mfw.sdk.PLCM_MFW_WndSize;
import com.zennevio.nst.movc.app.MovcApplication;

public class MovcLocalView extends MovcVideoPlayer {

	public MovcLocalView(SurfaceView view) {
		mDisplayName = "Local";
		surfaceSize = new PLCM_MFW_WndSize(320, 240);
		
		// The push-buffer surface type is set on the view's holder. Start is driven by
		// surfaceChanged once this object is registered as that holder's callback.
		view.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void startView() {
    	PLCM_MFW_CoreHandle mSdk = MovcApplication.mInstance();

		if(surfaceCtrl != null){
			PLCM_MFW_StreamInfo stremInfoL = new PLCM_MFW_StreamInfo(1, 0);
	
			if(mCallHandle != null){
				mCallHandle.SetStreamWnd(stremInfoL, surfaceCtrl, surfaceSize);
			}else{
		    	mSdk.StartLocalPreview(surfaceCtrl, surfaceSize);
		    	Logging.i("StartLocalPreview...");
			}
		}


	}
	
	@Override
	public void stopView() {
		PLCM_MFW_CoreHandle mSdk = MovcApplication.mInstance();
		PLCM_MFW_StreamInfo stremInfo = new PLCM_MFW_StreamInfo(1, 0);
		if(mCallHandle != null){
			mCallHandle.DetachStreamWnd(stremInfo);
		}else{
			if(mSdk!=null)
			   mSdk.StopLocalPreview();
		}
		
	}

}
