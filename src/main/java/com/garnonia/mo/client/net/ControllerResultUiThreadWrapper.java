/*
 * Wraps a MessagingListener so its callbacks run on the thread of a given Handler instead of the
 * caller's thread. Each method captures its arguments in a Runnable that forwards the same call to
 * the wrapped listener. run either posts that Runnable or, when no Handler was given, invokes it
 * at once. Runnables posted to one Handler run in the order they were posted, so callbacks reach
 * the wrappee in call order.
 */
package com.garnonia.mo.client.net;

import android.os.Handler;

import com.garnonia.mo.client.net.pojo.BaseResult;
import com.garnonia.mo.client.net.pojo.BindResult;
import com.garnonia.mo.client.net.pojo.LoginResult;
import com.garnonia.mo.client.net.pojo.PersonInfoResult;
import com.garnonia.mo.client.net.pojo.VerifyOTPResult;
import com.garnonia.mo.client.net.pojo.VerifyUmResult;

public class ControllerResultUiThreadWrapper<T extends MessagingListener> implements MessagingListener {
    private final Handler handler;
    private final T wrappee;

    public ControllerResultUiThreadWrapper(Handler handler, T wrappee) {
        this.handler = handler;
        this.wrappee = wrappee;
    }

    /**
     * Returns the wrapped listener with its own type T rather than as a plain MessagingListener.
     */
    public T getWrappee() {
        return wrappee;
    }

    /**
     * With a null Handler the call happens synchronously on the calling thread. Otherwise it is
     * queued, and this method returns before the wrappee sees the call.
     */
    private void run(Runnable runnable) {
        if (handler == null) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * The parameters are final so the anonymous Runnable can capture them; every method below
     * follows the same pattern.
     */
    @Override
    public void bind(final MessagingException e, final int progress, final BindResult value) {
        run(new Runnable() {
            @Override
            public void run() {
                wrappee.bind(e, progress, value);
            }
        });
    }

    @Override
    public void rebind(final MessagingException e, final int progress, final BaseResult value) {
        run(new Runnable() {
            @Override
            public void run() {
                wrappee.rebind(e, progress, value);
            }
        });
    }

    @Override
    public void login(final MessagingException e, final int progress, final LoginResult value) {
        run(new Runnable() {
            @Override
            public void run() {
                wrappee.login(e, progress, value);
            }
        });
    }

    @Override
    public void heart(final MessagingException e, final int progress, final BaseResult value) {
        run(new Runnable() {
            @Override
            public void run() {
                wrappee.heart(e, progress, value);
            }
        });
    }

    @Override
    public void fetchPersonInfo(final String uid, final MessagingException e, final int progress, final PersonInfoResult value) {
        run(new Runnable() {
            @Override
            public void run() {
                wrappee.fetchPersonInfo(uid, e, progress, value);
            }
        });
    }

    @Override
    public void verifyUm(final MessagingException e, final int progress, final VerifyUmResult value) {
        run(new Runnable() {
            @Override
            public void run() {
                wrappee.verifyUm(e, progress, value);
            }
        });
    }

    @Override
    public void verifyOtp(final MessagingException e, final int progress, final VerifyOTPResult value) {
        run(new Runnable() {
            @Override
            public void run() {
                wrappee.verifyOtp(e, progress, value);
            }
        });
    }
}
