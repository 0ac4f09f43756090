/*
 * Shows a progress dialog that cannot be cancelled while a friend deletion runs. When the deletion
 * ends, it closes the dialog and shows a toast with the result.
 */
package com.garnonia.mo.client.im;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.garnonia.mo.client.R;

/**
 * <p>
 * 删除好友的回调：删除时显示进度，结束后提示结果
 * </p>
 */
public class DeleteFriendTaskCallback implements TaskCallback {

    private Activity activity;
    private ProgressDialog pd;

    public DeleteFriendTaskCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {
        pd = new ProgressDialog(activity);
        pd.setMessage(activity.getString(R.string.im_friend_deletting));
        pd.setCancelable(false);
        pd.show();
    }

    @Override
    public void onSuccess(boolean result) {
        // The activity may be finishing or gone when the task ends, and then nothing is shown.
        // After one report the activity reference is cleared, so a second onSuccess does nothing.
        if (activity != null && !activity.isFinishing()
                    && activity.getWindow() != null) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
                pd = null;
            }
            if (result) {
                Toast.makeText(activity, R.string.im_friend_delete_successful, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, R.string.im_friend_delete_failed, Toast.LENGTH_LONG).show();
            }
            activity = null;
        }
    }

}
