/*
 * Shows a non-cancelable progress dialog while a group-quit task runs. When the task finishes, it
 * dismisses the dialog and toasts success or failure, and on success can open the main screen.
 * onPreExecute must run before onSuccess, because onSuccess can only dismiss the dialog that
 * onPreExecute created.
 */
package com.garnonia.mo.client.im;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.MainActivity;

/**
 * <p>
 * 这是退出群聊的一个回调，当退出群成功时该回调使用
 * </p>
 */

public class QuitGroupTaskCallback implements TaskCallback{

    private Activity activity ;
    private ProgressDialog pd ;
    private boolean gotoMain;
    
    public QuitGroupTaskCallback(Activity activity){
        // Defaults to opening the main screen after a successful quit.
        this(activity, true);
    }
    
    public QuitGroupTaskCallback(Activity activity, boolean gotoMain){
        this.activity = activity ;
        this.gotoMain = gotoMain ;
    }

    @Override
    public void onPreExecute() {
        pd = new ProgressDialog(activity) ;
        pd.setMessage(activity.getString(R.string.im_quite_group_doing));
        pd.setCancelable(false);
        pd.show();
    }

    @Override
    public void onSuccess(boolean result) {
        // All UI work is skipped when the activity is gone, finishing or has no window, so no
        // dialog or toast is attached to a dead window.
        if (activity != null && !activity.isFinishing()
                    && activity.getWindow() != null
                    ) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss() ;
                pd = null ;
            }
            if (result) {
                Toast.makeText(activity, R.string.im_quite_group_success, Toast.LENGTH_LONG).show();
                if(gotoMain){
                    MainActivity.actionStart2(activity);
                }
            } else {
                Toast.makeText(activity, R.string.im_quite_group_failed, Toast.LENGTH_LONG).show();
            }
            // Clearing the reference makes any later onSuccess call fail the null check and do
            // nothing.
            activity = null ;
        }
    }

}
