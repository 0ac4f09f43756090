/*
 * A single pager page that shows one image in a zoomable PhotoView. The image travels in the
 * fragment's arguments, so the pager can recreate the page with the same data. onActivityCreated
 * loads it with fixed cache settings, and the callback hides the progress bar and asks
 * ImageDetailActivity to show its tools when loading ends. Taps are forwarded to the activity if
 * it implements the PhotoView listeners. onDestroy cancels any load still running and clears the
 * drawable.
 */
package com.garnonia.mo.client.im.ui.image;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.displayingbitmaps.util.ImageData;
import com.android.displayingbitmaps.util.ImageWorker;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.util.UiUtilities;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * This fragment will populate the children of the ViewPager from {@link ImageDetailActivity}.
 */
public class ImageDetailFragment extends Fragment {
    private static final String IMAGE_DATA_EXTRA = "extra_image_data";
    private ImageData mImageData;
    private PhotoView mImageView;
    private ProgressBar mProgressBar;

    /**
     * Factory method to generate a new instance of the fragment given an image.
     */
    public static ImageDetailFragment newInstance(ImageData image) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        // The image is stored as Serializable in the arguments, so the framework can restore it
        // when it rebuilds the fragment.
        args.putSerializable(IMAGE_DATA_EXTRA, image);
        f.setArguments(args);

        return f;
    }

    /**
     * Empty constructor, required as per Fragment docs
     */
    public ImageDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments this is null, and onActivityCreated then substitutes an empty
        // ImageData.
        mImageData = getArguments() != null ? (ImageData) getArguments().getSerializable(IMAGE_DATA_EXTRA) : null;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress);
        mImageView = (PhotoView) v.findViewById(R.id.image);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Load the image asynchronously into the PhotoView
        if (mImageData == null) {
            // This fallback keeps the settings and load below from hitting a null object.
            mImageData = new ImageData();
        }
        // These settings override whatever the caller set, on every load: disk cache on, memory
        // cache off, resId -1 and no fade-in.
        mImageData.cacheDiskEnabled = true;
        mImageData.cacheMemoryEnabled = false;
        mImageData.resId = -1;
        
         mImageData.fadeInBitmap = false;
        mImageView.loadImage(mImageData, callback);
        
        // Forward taps to the parent activity
        if(PhotoViewAttacher.OnPhotoTapListener.class.isInstance(getActivity())){
            mImageView.setOnPhotoTapListener((PhotoViewAttacher.OnPhotoTapListener)getActivity());
        }
        
        if(PhotoViewAttacher.OnViewTapListener.class.isInstance(getActivity())){
            mImageView.setOnViewTapListener((PhotoViewAttacher.OnViewTapListener)getActivity());
        }
        
    }

    /**
     * Progress is only logged; onEnd is the one step that changes the UI.
     */
    private ImageWorker.Callback callback = new ImageWorker.Callback() {
        
        @Override
        public void onStart() {
            
            Log.i("id", "onStart");
            
        }
        
        @Override
        public void onProgress(int progerss) {
            
            Log.i("id", progerss+"");
        }
        
        @Override
        public void onEnd() {
            Log.i("id", "onEnd");
            UiUtilities.setVisibilitySafe(mProgressBar, View.GONE);
            // Calling this on every page is harmless, because the activity's firstShow flag lets
            // only the first call act.
            if(ImageDetailActivity.class.isInstance(getActivity()))((ImageDetailActivity)getActivity()).showTools();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImageView != null) {
            // Cancel any pending image work
            ImageWorker.cancelWork(mImageView);
            mImageView.setImageDrawable(null);
        }
    }
}
