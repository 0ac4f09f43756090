/*
 * Wraps a Runnable as a MoAsyncTask: doInBackground runs it and returns null, and the tracker goes
 * to the superclass constructor.
 */
package com.garnonia.mo.client.util;

class RunnableTask extends MoAsyncTask<Void,Void,Void> {

    private final Runnable runnable;

    RunnableTask(MoAsyncTask.Tracker tracker, Runnable runnable) {
        super(tracker);
        this.runnable = runnable;
    }

    @Override
    protected Void doInBackground(Void... params) {
        runnable.run();
        return null;
    }
}
