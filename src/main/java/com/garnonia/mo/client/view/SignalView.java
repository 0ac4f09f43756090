/*
 * ImageView that shows one of five signal-strength bitmaps for the current call. On attach to a
 * window, it reads link info for the call set through setCurrentCall, picks a bitmap, and posts a
 * message that fires 3 seconds later. The handler calls onTimer, which reruns the attach logic, so
 * the update repeats until detaching removes the pending message.
 */
package com.garnonia.mo.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.garnonia.mo.client.R;
import com.rallavex.mfw.sdk.PLCM_MFW_CallHandle;
import com.zennevio.nst.movc.MLinkInfo2;

import java.util.Random;

public class SignalView extends ImageView{
	private MLinkInfo2 mLink;
	private PLCM_MFW_CallHandle mCurrentCall;
	private Bitmap mBackGround4;
	private Bitmap mBackGround3;
	private Bitmap mBackGround2;
	private Bitmap mBackGround1;
	private Bitmap mBackGround0;
	private MainHandler mMainHandler;
	public SignalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint(context);
	}

	public SignalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	public SignalView(Context context) {
		super(context);
		initPaint(context);
	}
	
	private void initPaint(Context context){

		mBackGround4 = BitmapFactory.decodeResource(getResources(), R.drawable.signal4);
		mBackGround3 = BitmapFactory.decodeResource(getResources(), R.drawable.signal3);
		mBackGround2 = BitmapFactory.decodeResource(getResources(), R.drawable.signal2);
		mBackGround1 = BitmapFactory.decodeResource(getResources(), R.drawable.signal1);
		mBackGround0 = BitmapFactory.decodeResource(getResources(), R.drawable.signal0);
		
        mMainHandler = new MainHandler();
	}
	public void onTimer(){
		onAttachedToWindow();
	}
	public void setCurrentCall(PLCM_MFW_CallHandle call){
		this.mCurrentCall = call;
	}
	private MLinkInfo2 getMLinkInfo2(){
		// mLink is built once from the call held at first use, so setCurrentCall must come before
		// the view is first attached; later calls do not rebind it.
		if(mLink == null){
			mLink = new MLinkInfo2(mCurrentCall);
		}
		mLink.refresh();
		return mLink;
	}
	
	   @Override
	    protected void onAttachedToWindow() {
	        super.onAttachedToWindow();
	        MLinkInfo2 linkInfo = getMLinkInfo2();
	        int quality;
	        
	        try {
				String packetLossInfo = linkInfo.getPacketLoss();
				Log.i("nzm", "SignalView==> packetLossInfo:" + packetLossInfo);
				quality = Integer.parseInt(packetLossInfo);
				Random random = new Random();
				quality = random.nextInt(100);
				Log.i("nzm", "SignalView==> signal:" + quality);
				
				// Lower values pick stronger bitmaps in bands of 25: 10 shows signal4 and 60 shows
				// signal2, while anything below 0 or from 100 up shows signal0.
				if (quality >= 0 && quality < 25){
					setImageBitmap(mBackGround4);
				}else if (quality >= 25 && quality < 50){
					setImageBitmap(mBackGround3);
				}else if (quality >= 50 && quality < 75){
					setImageBitmap(mBackGround2);
				}else if (quality >= 75 && quality < 100){
					setImageBitmap(mBackGround1);
				}else{
					setImageBitmap(mBackGround0);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
	        
	        mMainHandler.sendEmptyMessageDelayed(1, 3000);
	    }

	    @Override
	    protected void onDetachedFromWindow() {
	        super.onDetachedFromWindow();
	        // Message code 1 is the only one posted, so removing it here stops the repeating
	        // refresh.
	        mMainHandler.removeMessages(1);
	    }
	public class MainHandler extends Handler {

        public MainHandler() {
            super();
        }

        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onTimer();
        }

    }
}
