/*
 * Deletes one favorite through the messaging controller on a background thread, clears the local
 * favorite record when the server answers, and reports the outcome to an optional TaskCallback.
 * The callback must be set before the task runs to receive onPreExecute. A cancelled run always
 * reports false, and the base class's onSuccess hook forwards the background result.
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

public class FavoriteDeleteTask extends MoAsyncTask<Void, Void, Boolean> {

    private String orgCode;
    private long accountId;
    private Activity activity;
    private TaskCallback callback;
    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public FavoriteDeleteTask(Tracker tracker , Activity activity , long accountId, String orgCode) {
        super(tracker);
        this.activity = activity;
        this.accountId = accountId;
        this.orgCode = orgCode;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        BaseResult ret = null;
        try {
            MessagingController messagingController = MessagingControllerImpl
                    .getInstance(activity);
            // Any non-null result counts as success. The local cache is only changed after the
            // server call returns, so a failed call leaves the local favorite untouched.
            ret = messagingController.deleteMyFavorites(orgCode);
            if (ret != null) {
                //更新本地缓存
                Favorite.update(activity, accountId, orgCode, null, false);
            }
        } catch (Exception e) {
            Logging.w("", e);
        }
        // True only when the server call returned a result. Exceptions from the call or the cache
        // update are logged and end here with whatever ret holds.
        return ret != null ? true : false;
    }

    @Override
    protected void onCancelled(Boolean result) {
        if(callback!= null){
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
