/*
 * Contract for building a title bar from a layout id and an activity.
 */
package com.daldelin.ui.view.title;

import android.app.Activity;
import android.view.View;

/**
 * 标题栏制作类
 */
public interface TitleMaker {
    int getTitleLayoutId();

    void onMakeTitle(View view, Activity activity);
}
