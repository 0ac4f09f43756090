/*
 * Passes each MessagingListener callback on to the registered listeners in turn. Registrations are
 * the keys of a ConcurrentHashMap, and dispatch walks its live key set without locking. Because of
 * this, adds and removals made during a dispatch, from another thread or from inside a callback,
 * do not throw ConcurrentModificationException. A dispatch already under way may or may not see
 * such a change.
 */
package com.garnonia.mo.client.net;

import com.garnonia.mo.client.net.pojo.BaseResult;
import com.garnonia.mo.client.net.pojo.BindResult;
import com.garnonia.mo.client.net.pojo.LoginResult;
import com.garnonia.mo.client.net.pojo.PersonInfoResult;
import com.garnonia.mo.client.net.pojo.VerifyOTPResult;
import com.garnonia.mo.client.net.pojo.VerifyUmResult;

import java.util.AbstractMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GroupMessagingListener implements MessagingListener {
    /**
     * Used as a set, so the value is only a placeholder. ConcurrentHashMap rejects null values,
     * and it rejects null keys too, so adding a null listener throws.
     */
    private ConcurrentHashMap<MessagingListener, Object> listenersMap =
            new ConcurrentHashMap<MessagingListener, Object>();
    /**
     * A live view of the map's keys that reflects every later add and remove without being
     * rebuilt.
     */
    private Set<MessagingListener> listeners = ((AbstractMap<MessagingListener, Object>) listenersMap).keySet();

    public synchronized void addListener(MessagingListener listener) {
        // Adding an equal listener again keeps a single entry, so it is still called once per
        // event.
        listenersMap.put(listener, this);
    }

    public synchronized void removeListener(MessagingListener listener) {
        listenersMap.remove(listener);
    }

    public synchronized boolean isActiveListener(MessagingListener listener) {
        return listenersMap.containsKey(listener);
    }

    @Override
    public void verifyUm(MessagingException e, int progress, VerifyUmResult value) {
        // Iteration order is unspecified, and an exception from one listener stops the loop, so
        // the listeners after it miss that event.
        for (MessagingListener l : listeners) {
            l.verifyUm(e, progress, value);
        }
    }

    @Override
    public void bind(MessagingException e, int progress, BindResult value) {
        for (MessagingListener l : listeners) {
            l.bind(e, progress, value);
        }
    }

    @Override
    public void rebind(MessagingException e, int progress, BaseResult value) {
        for (MessagingListener l : listeners) {
            l.rebind(e, progress, value);
        }
    }

    @Override
    public void login(MessagingException e, int progress, LoginResult value) {
        for (MessagingListener l : listeners) {
            l.login(e, progress, value);
        }
    }

    @Override
    public void heart(MessagingException e, int progress, BaseResult value) {
        for (MessagingListener l : listeners) {
            l.heart(e, progress, value);
        }
    }

    @Override
    public void fetchPersonInfo(String uid, MessagingException e, int progress, PersonInfoResult value) {
        for (MessagingListener l : listeners) {
            l.fetchPersonInfo(uid, e, progress, value);
        }
    }


    @Override
    public void verifyOtp(MessagingException e, int progress, VerifyOTPResult value) {
        for (MessagingListener l : listeners) {
            l.verifyOtp(e, progress, value);
        }
    }
}
