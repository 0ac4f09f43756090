/*
 * Base class for fragment-hosting screens. onCreate keeps the window's decor view for later title
 * lookups. It sends the user to the welcome class reported by the core context, then finishes,
 * when that context is not initialized. setTitle also writes the text into R.id.title inside the
 * decor view. visibleHomeUp shows or removes R.id.leftImg. refresh is an empty hook that
 * subclasses override. Start and stop notify the application state monitor.
 */
package com.daldelin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.daldelin.R;
import com.daldelin.context.CoreContext;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 父类界面
 * 
 */
@NBSInstrumented
public class MyActivity extends FragmentActivity {
    /** 标题栏视图 */
    private View titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An exception from the framework onCreate is printed and swallowed, so the decor view
        // lookup and the initialization check still run.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        titleView = getWindow().getDecorView();
        if (!CoreContext.getInstance().isInit()) {
            // 没有登陆, 或数据丢失
            // 跳转到启动画面
            startActivity(new Intent(this, CoreContext.getInstance().getWelcomeActivityClz()));
            finish();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        ((TextView) titleView.findViewById(R.id.title)).setText(title);
    }

    /**
     * 设置返回键是否可见
     * 
     * @param isVisible
     */
    public void visibleHomeUp(boolean isVisible) {
        titleView.findViewById(R.id.leftImg).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    protected void refresh() {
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
}
