/*
 * Uploads a gesture pattern behind a progress dialog that cannot be cancelled. The constructor
 * builds the dialog, onPreExecute shows it, and doInBackground encrypts the pattern with
 * Digest.encryptWithRsa and sends the token. onSuccess passes the outcome to the callback, then
 * dismisses the dialog. The result array holds the pattern and null on success, or null and a
 * parsed error message when a MessagingException is caught.
 */
package com.garnonia.mo.client.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.MessagingExceptionParser;

/**
 * 手势上传
 */
public class SendPatternTask extends MoAsyncTask<Void, Void, String[]> {

    private ProgressDialog pd;
    private Context context;
    private String patternString;
    private Callback callback;

    public static interface Callback {
    	/**
    	 * 
    	 * @param pattern 手势的明文字符串
    	 * @param error 错误信息，表示成功或失败
    	 */
        public void onEnd(String pattern, String error);
    }

    public SendPatternTask(Context context, String patternString, Callback callback) {
        super(null);
        this.context = context;
        this.patternString = patternString;
        this.callback = callback;
        
        pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onPreExecute() {
        pd.setMessage(this.context.getString(R.string.pattern_uploading));
        pd.show();
    }
    
    @Override
    protected String[] doInBackground(Void... params) {
        String[] rs = new String[2];
    	try {
        	String token = Digest.encryptWithRsa(context, patternString);
            MessagingControllerImpl.getInstance(context).sendPattern(token);
            rs[0] = patternString;
        } catch (MessagingException e) {
            Logging.w("", e);
            // A null pattern tells the callback that the upload failed, and the error text comes
            // from MessagingExceptionParser.
            rs[0] = null;
            rs[1] = (new MessagingExceptionParser(e)).getErrorMessage(context);
        }
        return rs;
    }        

    @Override
    protected void onSuccess(final String[] result) {
        if(callback!=null){
            callback.onEnd(result[0], result[1]);
        }
    	if(pd!=null && pd.isShowing()){
    	    pd.dismiss();
    	}
    }

}
