/*
 * Shows a fixed help screen whose background image is decoded off the main thread and faded in,
 * plus a view that starts a phone call through MoUtilites.onViewCallPhone. LoadBackgroudTask
 * decodes the image, and onSuccess keeps it in backgroudBitmap, which onDestroy recycles after
 * cancelling the tracker's tasks. A bitmap that arrives after the activity is finishing or
 * cancelled is recycled at once instead of shown.
 */
package com.garnonia.mo.client.bind;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.lock.NoUnlock;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoUtilites;

public class UnlockFlowActivity extends BackActivity implements NoUnlock {
	
	/**
	 * Starts the screen with a plain explicit intent and no extras.
	 */
	public static void actionStart(Context context){
		Intent intent = new Intent(context, UnlockFlowActivity.class);
		context.startActivity(intent);
	}
	
	private Bitmap backgroudBitmap;
	private ImageView imageView;
	private MoAsyncTask.Tracker tracker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = new MoAsyncTask.Tracker();
		setContentView(R.layout.activity_unlock_flow);
		this.findViewById(R.id.unlock_flow_d).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoUtilites.onViewCallPhone(UnlockFlowActivity.this, "4000000000");
			}
		});
		imageView = (ImageView) this.findViewById(R.id.image);
		loadBackgroud();
	}
	
	@Override
	protected boolean needAddObserver() {
		return false;
	}
	
	private void loadBackgroud() {
		new LoadBackgroudTask(this.tracker, getApplicationContext())
				.executeParallel();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.tracker.cancellAllInterrupt();
		recycle(this.backgroudBitmap);
	}

	/**
	 * Accepts null, so it can be called before any bitmap has loaded.
	 */
	private void recycle(Bitmap cacheBitmap) {
		if (cacheBitmap != null) {
			cacheBitmap.recycle();
		}
	}
	
	class LoadBackgroudTask extends MoAsyncTask<Void, Void, Bitmap> {

		private Context context;

		public LoadBackgroudTask(MoAsyncTask.Tracker tracker,
				Context context) {
			super(tracker);
			this.context = context;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			try {
				int dpi = this.context.getResources().getDisplayMetrics().densityDpi;
				BitmapFactory.Options ops = new BitmapFactory.Options();
				// Both densities get the same value, so the bitmap is never rescaled: at 480 dpi
				// both are 160 and at 120 dpi both are 120, so the decode keeps the image's stored
				// pixel size.
				ops.inDensity = Math.min(160, dpi);
				ops.inTargetDensity = Math.min(160, dpi);
				bitmap = BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.unlock_flow, ops);
			} catch (Throwable e) {
				Logging.w("failed to load bitmap.");
			}
			return bitmap;
		}

		@Override
		protected void onSuccess(Bitmap result) {
			if (result != null) {
				// The activity is closing, so the bitmap is recycled here because nothing will
				// display or later free it.
				if(isFinishing()){
					recycle(result);
					return;
				}
				// Recycles an earlier bitmap before replacing it, so only one is held at a time.
				if(backgroudBitmap != null){
					backgroudBitmap.recycle();
				}
				backgroudBitmap = result;
				TransitionDrawable td = new TransitionDrawable(new Drawable[] {
						new ColorDrawable(android.R.color.transparent),
						new BitmapDrawable(getResources(), result) });
				imageView.setImageDrawable(td);
				// Fades from the first layer to the bitmap over 250 ms.
				td.startTransition(250);
			}
		}
		
		@Override
		protected void onCancelled(Bitmap result) {
			recycle(result);
		}
	}

}
