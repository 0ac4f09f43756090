/*
 * Decides on create whether MainActivity needs starting, and always finishes itself in the same
 * call. It checks only the top running task. MainActivity is started only if that task belongs to
 * this package and has at most one running activity. onStart and onStop report to the NBS
 * application state monitor.
 */
package com.garnonia.mo.client.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.garnonia.mo.client.util.Logging;

import java.util.List;

/**
 * 状态栏点击来启动的启动页, 必要时启动MainActivity并finish掉自己.
 */
@NBSInstrumented
public class NotifyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the top one. If the list comes back empty, the loop does
        // nothing and shouldStartMain stays true.
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);

        boolean shouldStartMain = true;
        for (ActivityManager.RunningTaskInfo task : taskInfos) {
            Logging.i("task:" + task.baseActivity + ",numRunning:" + task.numRunning);
            // Example: this app's task with only this activity in it has numRunning 1 and matches
            // the package, so MainActivity is started. With numRunning 2, or a task whose base
            // activity is in another package, nothing is started.
            if (task.numRunning > 1 || !getPackageName().equals(task.baseActivity.getPackageName())) {
                shouldStartMain = false;
            }
        }

        if (shouldStartMain) {
            MainActivity.actionStart(this);
        }

        // Runs on both paths, so this activity never stays on screen.
        this.finish();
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
