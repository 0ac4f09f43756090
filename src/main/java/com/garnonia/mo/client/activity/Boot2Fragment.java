/*
 * One page of the boot walkthrough. newInstance packs the drawable id and a last-page flag into
 * the fragment arguments, and onCreate reads them back. Keeping the values in arguments lets the
 * framework recreate the fragment with the same data through the empty constructor. On the last
 * page, the boot-into button saves the version code through Preferences, opens MainActivity and
 * finishes the host activity.
 */
package com.garnonia.mo.client.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.util.UiUtilities;

/**
 * Instances of this class are fragments representing a single
 * object in our collection.
 */
public class Boot2Fragment extends Fragment {
    private View bootIntoView;
    private static final String IMAGE_DATA_EXTRA = "extra_image_data";
    private static final String LAST_EXTRA = "extra_last";
    private ImageView imageView;
    private int resId;
    private boolean last;

    public static Boot2Fragment newInstance(int image, boolean last) {
        Boot2Fragment f = new Boot2Fragment();
        final Bundle args = new Bundle();
        args.putInt(IMAGE_DATA_EXTRA, image);
        args.putBoolean(LAST_EXTRA, last);
        f.setArguments(args);
        return f;
    }

    // constructor
    public Boot2Fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // Without arguments, resId stays 0 and last stays false, so no button is set up.
        if (b != null) {
            resId = b.getInt(IMAGE_DATA_EXTRA);
            last = b.getBoolean(LAST_EXTRA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_boot2, container, false);
        imageView = (ImageView) v.findViewById(R.id.image);
        if (last) {
            bootIntoView = v.findViewById(R.id.boot_into);
            bootIntoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    // The version code is saved before leaving; finishing the host afterwards
                    // keeps back from returning to the walkthrough.
                    Preferences.Factory.getInstance(activity).saveVersionCode(activity);
                    MainActivity.actionStart(activity);
                    activity.finish();
                }
            });
            UiUtilities.setVisibilitySafe(bootIntoView, View.VISIBLE);
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // imageView is already set here because onCreateView runs before onActivityCreated.
        imageView.setImageResource(resId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the drawable reference when the page is destroyed; the null check covers a
        // fragment whose view was never created.
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }
}
