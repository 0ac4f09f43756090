/*
 * Decodes an image file off the UI thread and fades it into an ImageView, then recycles the bitmap
 * it showed once the view leaves the window. The constructor registers a detach listener straight
 * away. doInBackground decodes the file, and onSuccess shows the result only while the view is
 * still attached. onCancelled recycles a result that will not be shown. The detached flag carries
 * the listener's state over to onSuccess.
 */
package com.garnonia.mo.client.im;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;

public class LoadImageTask extends MoAsyncTask<Void, Void, Bitmap> {
    private Context context;
    private String path;
    private ImageView imageView;
    private Bitmap backgroudBitmap;
    protected boolean detached;

    public LoadImageTask(MoAsyncTask.Tracker tracker, Context context, ImageView imageView, String path) {
        super(tracker);
        this.context = context;
        this.path = path;
        this.imageView = imageView;
        imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The listener removes itself, so it runs at most once. It clears the drawable
                // before recycling so the view never draws a recycled bitmap, and setting detached
                // stops onSuccess from showing a later result.
                v.removeOnAttachStateChangeListener(this);
                if (backgroudBitmap != null) {
                    imageView.setImageDrawable(null);
                }
                recycle(backgroudBitmap);
                detached = true;
            }

            @Override
            public void onViewAttachedToWindow(View v) {
            }
        });
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bitmap = null;
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int density = metrics.densityDpi;
            BitmapFactory.Options ops = new BitmapFactory.Options();
            // inDensity and inTargetDensity get the same value, capped at DENSITY_DEFAULT (160),
            // so the decode does not rescale the pixels; on a 480 dpi screen both are 160.
            ops.inDensity = Math.min(DisplayMetrics.DENSITY_DEFAULT, density);
            ops.inTargetDensity = Math.min(DisplayMetrics.DENSITY_DEFAULT, density);
            bitmap = BitmapFactory.decodeFile(path, ops);
        } catch (Throwable e) {
            // Reached for any Throwable, including OutOfMemoryError; the method then returns null,
            // which onSuccess ignores.
            Logging.w("failed to load bitmap.");
        }
        return bitmap;
    }

    @Override
    protected void onSuccess(Bitmap result) {
        if (result != null && !detached) {
            // The bitmap this task showed before is being replaced, so it is recycled here.
            if (backgroudBitmap != null) {
                backgroudBitmap.recycle();
            }
            backgroudBitmap = result;
            TransitionDrawable td = new TransitionDrawable(new Drawable[] { new ColorDrawable(android.R.color.transparent),
                    new BitmapDrawable(context.getResources(), result) });
            imageView.setImageDrawable(td);
            // Fades from the first layer to the decoded image over 250 ms.
            td.startTransition(250);
        }
    }

    @Override
    protected void onCancelled(Bitmap result) {
        recycle(result);
    }

    private void recycle(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

}
