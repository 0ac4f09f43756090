/*
 * Shows a fixed tip screen with a background image that is decoded off the main thread and faded
 * in from a transparent layer. LoadBackgroudTask decodes the image, and onSuccess either displays
 * it and stores it in backgroudBitmap or, if the activity is finishing, frees it at once.
 * onDestroy cancels the tracker's tasks and frees the stored bitmap through
 * UiUtilities.recycleBitmap.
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
import android.widget.ImageView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.lock.NoUnlock;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.UiUtilities;

public class UpdatePhoneTipActivity extends BackActivity implements NoUnlock {
	
	/**
	 * Starts the screen with a plain explicit intent and no extras.
	 */
	public static void actionStart(Context context){
		Intent intent = new Intent(context, UpdatePhoneTipActivity.class);
		context.startActivity(intent);
	}
	
	private Bitmap backgroudBitmap;
	private ImageView imageView;
	private MoAsyncTask.Tracker tracker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = new MoAsyncTask.Tracker();
		setContentView(R.layout.activity_update_phone_tip);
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
		UiUtilities.recycleBitmap(this.backgroudBitmap);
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
				// Equal source and target densities mean no scaling, so a 480 dpi screen still
				// gets the image at its stored pixel size.
				ops.inDensity = Math.min(160, dpi);
				ops.inTargetDensity = Math.min(160, dpi);
				bitmap = BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.update_phone_tip, ops);
			} catch (Throwable e) {
				Logging.w("failed to load bitmap.");
			}
			return bitmap;
		}

		@Override
		protected void onSuccess(Bitmap result) {
			if (result != null) {
				// The activity is closing, so the bitmap is freed here because nothing else will
				// hold it.
				if(isFinishing()){
					UiUtilities.recycleBitmap(result);
					return;
				}
				TransitionDrawable td = new TransitionDrawable(new Drawable[] {
						new ColorDrawable(android.R.color.transparent),
						new BitmapDrawable(getResources(), result) });
				imageView.setImageDrawable(td);
				td.startTransition(250);
				
				// The new drawable is set before the old bitmap is freed, so the view never points
				// at a recycled bitmap.
				UiUtilities.recycleBitmap(backgroudBitmap);
				backgroudBitmap = result;
			}
		}
		
		@Override
		protected void onCancelled(Bitmap result) {
			UiUtilities.recycleBitmap(result);
		}
	}

}
