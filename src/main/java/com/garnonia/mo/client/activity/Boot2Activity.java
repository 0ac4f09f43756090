/*
 * Shows the boot pages in a ViewPager, one Boot2Fragment per entry in images, and is opened
 * through actionStart. The adapter's page count is fixed from images.length at creation. Each page
 * is told whether it is the final entry, so only that page shows the button that leads into
 * MainActivity. Start and stop are reported to the application state monitor.
 */
package com.garnonia.mo.client.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.garnonia.mo.client.R;

@NBSInstrumented
public class Boot2Activity extends Activity {
    /**
     * Each drawable here becomes one page, and the final entry gets the exit button, so adding
     * pages moves that button to the new last page.
     */
    private int[] images = { R.drawable.boot1 };

    private ViewPager mPager;
    private ImagePagerAdapter mAdapter;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, Boot2Activity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boot2);
        mAdapter = new ImagePagerAdapter(getFragmentManager(), images.length);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setPageMargin(0);
        // Keeps up to two pages on each side of the current one alive; with a single image this
        // has no effect.
        mPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void onStart() {
        super.onStart();
        NBSApplicationStateMonitor.getInstance().activityStarted();
    }
    @Override
    protected void onStop() {
        super.onStop();
        NBSApplicationStateMonitor.getInstance().activityStopped();
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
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
            // position stays below mSize, which equals images.length, so the index is in range;
            // with one image, page 0 is also the last.
            return Boot2Fragment.newInstance(images[position], position == images.length - 1);
        }
    }
}
