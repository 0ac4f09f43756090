/*
 * Base screen that places one fragment made by the subclass into the content area of BackActivity.
 * createFragment is called only on a first creation, because after recreation the fragment manager
 * already holds the restored fragment.
 */
package com.garnonia.mo.client.activity;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Back-bar screen whose content area holds a single fragment, created by the subclass.
 */
public abstract class BaseFragmentActivity extends BackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so a new one is
        // created only when none is attached.
        Fragment fragment = getFragmentManager().findFragmentById(getContentId());
        if (fragment == null) {
            fragment = createFragment();
            showFragment(getContentId(), fragment);
        }
    }

    /**
     * The fragment shown in the content area.
     */
    protected abstract Fragment createFragment();
}
