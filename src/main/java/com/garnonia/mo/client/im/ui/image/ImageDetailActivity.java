/*
 * Full-screen pager for browsing images passed in the intent, starting at a given index, with a
 * save button. ImagePagerAdapter builds one ImageDetailFragment per list entry. A tap on the photo
 * or its view closes the screen. When an image finishes loading, the fragment calls showTools,
 * which fades in the save button the first time only. Saving copies the current image's file into
 * a user save file on a background executor, asks the media scanner to index it, and shows a toast
 * with the result.
 */
package com.garnonia.mo.client.im.ui.image;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.android.displayingbitmaps.util.ImageData;
import com.android.displayingbitmaps.util.Utils;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.im.BackgroundHandler;
import com.garnonia.mo.client.util.FileUtils;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoImageFetcher;
import com.garnonia.mo.client.util.UiUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 使用ViewPager实现图片浏览，ViewPager的左右滑动效果由ViewPager提供
 */
public class ImageDetailActivity extends BackActivity implements PhotoViewAttacher.OnPhotoTapListener, PhotoViewAttacher.OnViewTapListener,View.OnClickListener{

    /**
     * EXTRA_IMAGES carries a serializable ArrayList of ImageData; EXTRA_IMAGE_INDEX holds the
     * position to open at.
     */
    public static final String EXTRA_IMAGES = "extra_images";
    public static final String EXTRA_IMAGE_INDEX = "extra_image_index";

    // Bundle中保存组件的使用图片数据
    private ArrayList<ImageData> images;
    private ViewPager mPager;
    private ImagePagerAdapter mAdapter;

    private long lastClickTime;
    private View mSaveView;
    private boolean firstShow = true;
    
    /**
     * The two flags bring an existing instance of this screen back to the top and remove the
     * screens above it, instead of stacking another copy.
     */
    public static void actionStart(Context context,ArrayList<ImageData> datas, int position) {
    	Intent intent = new Intent(context,ImageDetailActivity.class);
        intent.putExtra(EXTRA_IMAGES, datas);
        intent.putExtra(EXTRA_IMAGE_INDEX, position);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager); // 包含ViewPager的布局文件
        // The list is required here, since its size sets the adapter's page count on the next
        // lines.
        images = (ArrayList<ImageData>) getIntent().getSerializableExtra(EXTRA_IMAGES);
        mSaveView = findViewById(R.id.save);
        mSaveView.setOnClickListener(this);
        mAdapter = new ImagePagerAdapter(getFragmentManager(), images.size());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setPageMargin(0);
        // Up to two pages on each side of the current one stay built and loaded.
        mPager.setOffscreenPageLimit(2);
        
        if (Utils.hasHoneycomb()) {
            final ActionBar actionBar = getActionBar();
            actionBar.hide();
        }

        // The value -1 means no index was passed, and the pager then stays on page 0.
        final int extraCurrentItem = (int)getIntent().getIntExtra(EXTRA_IMAGE_INDEX, -1);
        if (extraCurrentItem != -1) {
            mPager.setCurrentItem(extraCurrentItem);
        }
    }

    @Override
    public void onViewTap(View view, float x, float y) {
    	finish();
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
    	finish();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                
                // Taps within 1000 ms of the last accepted tap are ignored. For example, taps at
                // 5000 ms and 5600 ms save once, and a tap at 6100 ms saves again.
                if(SystemClock.uptimeMillis()-lastClickTime>1000){
                    lastClickTime = SystemClock.uptimeMillis();
                    // The page index matches the list index, because the adapter's count equals
                    // images.size().
                    ImageData data = images.get(mPager.getCurrentItem());
                    // The application context is passed, so the task keeps no reference to this
                    // activity.
                    new SaveImageTask(getApplicationContext()).executeOnExecutor(BackgroundHandler.getExecutor(), data);
                }
                break;
            default:
                break;
        }
    }
    
    
    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The count is fixed when the adapter is built, so later changes to the list are not
         * reflected in it.
         */
        private final int mSize;

        public ImagePagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {
            // The state adapter may drop and rebuild pages, so each call makes a new fragment from
            // the list entry.
            return ImageDetailFragment.newInstance(images.get(position));
        }
    }
    
    /**
     * Each page calls this when its load ends; firstShow makes only the first call animate and
     * show the button.
     */
    public void showTools(){
        if(firstShow){
            firstShow = false;
            mSaveView.clearAnimation();
            mSaveView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            UiUtilities.setVisibilitySafe(mSaveView, View.VISIBLE);
        }
    }
    
    /**
     * A static class, so it holds no reference to the activity across the background copy.
     */
    private static class SaveImageTask extends AsyncTask<ImageData, Void, Boolean>{
        
        private Context context;
        
        public SaveImageTask(Context context){
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(ImageData... params) {
            FileInputStream is = null;
            FileOutputStream os = null;
            try {
                ImageData data = params[0];
                // Network images are read from the disk cache file for their URL, while other
                // images use url as a local file path.
                if(data.isNetType()){
                    is = new FileInputStream(MoImageFetcher.getInstance(context).getHttpDiskCleanFile(data.url));
                }else{
                    is = new FileInputStream(new File(data.url));
                }
                File file = FileUtils.getUserImageSaveFile(context);
                os = new FileOutputStream(file);
                FileUtils.copy(is, os, false);
                
                // Let the media scanner pick up the saved image
                Intent intent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                context.sendBroadcast(intent);
                return true;
            } catch (Throwable t) {
                // Any failure, such as a missing cache file, is logged and the task returns false.
                Logging.w("", t);
            } finally {
                // Both streams are closed whichever way the copy ended, and errors from close are
                // ignored.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                 if (os != null) {  
                        try {  
                            os.close();  
                        } catch (IOException e) {  
                        }  
                  }  
            }
            return false;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            // This runs on the main thread with the value that doInBackground returned.
            if(result){
                Toast.makeText(context, "保存图片成功", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context, "保存图片失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

}
