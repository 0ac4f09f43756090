/*
 * One tile of the navigation grid: a background image, a centre image, a title and a tip. setData
 * stores the entry and binds it in one of two ways. If NavigationFactory.isShowAsync is set, an
 * AsyncTask loads the two resource drawables off the UI thread and fades them in. Otherwise
 * everything is set at once. A pending task is cancelled when the tile is rebound or detached.
 */
package com.garnonia.mo.client.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.navigation.Navigation;
import com.garnonia.mo.client.navigation.NavigationFactory;

public class NavigationItemView extends FrameLayout {
	private ImageView backView;
	private ImageView centerView;
	private TextView titleView;
	private TextView tipView;

	public NavigationItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The entry last passed to setData; NavigationGridLayout.onClick reads it.
	 */
	public Navigation data;

	private LoadImageDataTask imageTask;

	@Override
	protected void onFinishInflate() {
		backView = (ImageView) findViewById(R.id.main_item_back);
		centerView = (ImageView) findViewById(R.id.main_item_center);
		titleView = (TextView) findViewById(R.id.main_item_title);
		tipView = (TextView) findViewById(R.id.main_item_tip);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A cancelled AsyncTask skips onPostExecute, so a detached tile is not updated.
		if (imageTask != null) {
			imageTask.cancel(true);
		}
	}

	public void setData(Navigation n) {
		this.data = n;
		if (NavigationFactory.isShowAsync()) {
			// Cancelling the previous task prevents a slower, older load from overwriting the
			// newly bound entry.
			if (imageTask != null) {
				imageTask.cancel(true);
			}
			imageTask = new LoadImageDataTask(getContext(), n);
			imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// Only the immediate path uses backgroundDrawable and centerDrawable; the async path
			// always loads from the resource IDs.
			if (n.backgroundDrawable != null) {
				backView.setImageDrawable(n.backgroundDrawable);
			} else {
				backView.setImageResource(n.backgroundImageResId);
			}
			if (n.centerDrawable != null) {
				centerView.setImageDrawable(n.centerDrawable);
			} else {
				centerView.setImageResource(n.centerImageResId);
			}
			titleView.setText(n.titleText);
			titleView.setTextColor(getResources().getColor(n.titleColorResId));
			tipView.setText(n.tipText);
		}
	}

	private class LoadImageDataTask extends AsyncTask<Void, Void, Drawable[]> {
		private Navigation n;
		private Context context;

		public LoadImageDataTask(Context context, Navigation n) {
			this.context = context;
			this.n = n;
		}

		@Override
		protected Drawable[] doInBackground(Void... params) {
			// short delay before loading the drawables.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			// Checks for cancellation after the pause, so a tile rebound during the sleep skips
			// loading.
			if (isCancelled()) {
				return null;
			}
			return new Drawable[] {
					context.getResources().getDrawable(
							n.backgroundImageResId),
					context.getResources().getDrawable(n.centerImageResId) };
		}

		@Override
		protected void onPostExecute(Drawable[] result) {
			// A null result means the task was cancelled; the texts are then left unchanged too.
			if (result != null && result.length == 2) {
				// Each image fades in over 250 ms from a transparent layer.
				TransitionDrawable td = new TransitionDrawable(new Drawable[] {
						new ColorDrawable(android.R.color.transparent),
						result[0] });
				backView.setImageDrawable(td);
				td.startTransition(250);

				TransitionDrawable td2 = new TransitionDrawable(
						new Drawable[] {
								new ColorDrawable(android.R.color.transparent),
								result[1] });
				centerView.setImageDrawable(td2);
				td2.startTransition(250);

				titleView.setText(n.titleText);
				titleView.setTextColor(getResources().getColor(n.titleColorResId));
				tipView.setText(n.tipText);
			}
		}
	}
}
