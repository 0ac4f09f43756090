/*
 * Sends an SMS invitation to one phone number in the background, then reports the outcome with a
 * toast. The sender's uid and username are read from the login state when the task is built.
 * doInBackground returns the caught MessagingException, or null on success, instead of throwing,
 * and onSuccess turns that value into a failure or success message.
 */
package com.garnonia.mo.client.im.ui;

import android.content.Context;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.MessagingController;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;

public class SendShortMessageTask extends MoAsyncTask<Void, Void, MessagingException>
{
    private Context context;

    private String phoneNo;
    private String uid;
    private String username;

    public SendShortMessageTask(Tracker tracker, Context _context, String phoneNo)
    {
        super(tracker);
        // Keeps the application context, so the task holds no reference to the calling activity
        // while it runs in the background.
        this.context = _context.getApplicationContext();
        this.phoneNo = phoneNo;

        LoginStatusProxy proxy = LoginStatusProxy.Factory.getInstance();
        // The uid and username are captured here, so a later change in login state does not affect
        // this send.
        uid = proxy.getUid();
        username = proxy.getUsername();
    }

    @Override
    protected MessagingException doInBackground(Void... params)
    {
        MessagingException error;
        try
        {
            MessagingController mc = MessagingControllerImpl.getInstance(context);
            mc.sendShortMessage(phoneNo, uid, username);
            error = null;
        }
        catch (MessagingException e)
        {
            error = e;
            Logging.w("", e);
        }
        return error;
    }

    @Override
    protected void onSuccess(MessagingException result)
    {
        // A non-null result means the send failed.
        if (result != null)
        {
            Toast.makeText(context, R.string.contact_short_message_invite_failed, Toast.LENGTH_LONG)
					.show();
        }
        else
        {
            Toast.makeText(context, R.string.contact_short_message_invite_successful, Toast.LENGTH_LONG)
					.show();
        }
    }
}
