/*
 * Adds an org to the user's favorites on the server in the background and, when the server returns
 * a result, records it locally through Favorite.update. The outcome goes to an optional
 * TaskCallback: onPreExecute before the work, then onSuccess with true or false.
 */
package com.garnonia.mo.client.contact;

import android.app.Activity;

import com.garnonia.mo.client.im.TaskCallback;
import com.garnonia.mo.client.im.provider.entity.Favorite;
import com.garnonia.mo.client.net.MessagingController;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.pojo.BaseResult;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;

public class FavoriteAddTask extends MoAsyncTask <Void, Void, Boolean> {

    private long accountId;
    private Activity activity;
    private String orgCode,orgName;
    private TaskCallback callback;
    
    public FavoriteAddTask(Tracker tracker,Activity activity,long accountId,String orgCode, String orgName) {
        super(tracker);

        this.activity = activity;
        this.accountId = accountId;
        this.orgCode = orgCode;
        this.orgName = orgName;
    }
    
    
    /**
     * Set before the task runs; every hook checks for null, so running without a callback is
     * allowed.
     */
    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        BaseResult result = null;
        try {
            MessagingController mc = MessagingControllerImpl.getInstance(activity);
            result = mc.addMyFavorites(orgCode, orgName); 
            if (result != null) {
                Favorite.update(activity, accountId, orgCode, orgName, true);
            }
        } catch (Exception e) {
            // Any failure, including one from the local update, is only logged and makes the task
            // return false.
            Logging.w("", e);
        }

        return result != null ? true : false;
    }

    /**
     * A cancelled task still reports false to the callback.
     */
    @Override
    protected void onCancelled(Boolean result) {
        if (callback != null) {
            callback.onSuccess(false);
        }
    }

    @Override
    protected void onSuccess(Boolean result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }
    
    
    
    
}
