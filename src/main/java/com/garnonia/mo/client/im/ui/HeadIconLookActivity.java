/*
 * Shows one image URL full-screen in a zoomable PhotoView. actionStart passes the URL under the
 * "data" extra, and onCreate hides the action bar and loads it into the view together with a
 * default drawable resource. A tap on the view outside the photo closes the screen.
 */
package com.garnonia.mo.client.im.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看头像
 */
public class HeadIconLookActivity extends BackActivity implements PhotoViewAttacher.OnPhotoTapListener, PhotoViewAttacher.OnViewTapListener {

    public static void actionStart(Context context, String imgUrl){
        Intent intent = new Intent(context, HeadIconLookActivity.class);

        // With CLEAR_TOP plus SINGLE_TOP, an existing instance keeps its place and activities
        // above it are cleared, rather than a second viewer being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("data", imgUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        actionBar.hide();

        setContentView(R.layout.activity_head_icon_look);

        String imgUrl = getIntent().getStringExtra("data");

        PhotoView photoView = (PhotoView) findViewById(R.id.image);
        photoView.setOnPhotoTapListener(this);
        photoView.setOnViewTapListener(this);

        photoView.loadImage(imgUrl, R.drawable.man);
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {

    }

    /**
     * Taps on the photo itself do nothing; only taps on the surrounding view close the viewer.
     */
    @Override
    public void onViewTap(View view, float x, float y) {
        finish();
    }
}
