/*
 * Holds the process-wide IM connection state behind an abstract API: status, down token, jid,
 * failure reason, timestamp, rn and server URL. Its only implementation is a private class reached
 * through Factory.getInstance(). The status, token and jid setters compare the new value with the
 * stored one. On a real change they log it and call every registered Observer synchronously on the
 * caller's thread. Observers live in a concurrent map, so one can be added or removed while a
 * notification loop runs. The two convertStatus2String overloads turn a status code into
 * user-facing text or into a log name.
 */
package com.garnonia.mo.client.im;

import android.content.Context;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.util.Logging;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ImStatusProxy {

    /**
     * Callbacks run inside setStatus, setToken and setJid only when the value really changed, and
     * the order across observers is not guaranteed.
     */
    public static interface Observer {
        /**
         * 状态发生改变
         * 
         * @param newStatus
         */
        void onStatusChange(int newStatus);

        /**
         * 下行Token
         */
        void onDownTokenChange();

        /**
         * jid发生改变
         * 
         * @param newJid
         */
        void onJidChange(String newJid);
    }

    /**
     * Status codes 0 to 8 are plain ints, and 0 is also the default of an unset int field, so a
     * fresh proxy reports STATUS_DISCONNECT before any setStatus call.
     */
    public static final int STATUS_DISCONNECT = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_CONNECT_FAILED = 2;
    public static final int STATUS_CONNECT_SUCCESSFUL = 3;
    public static final int STATUS_LOGINING = 4;
    public static final int STATUS_LOGIN_FAILED = 5;
    public static final int STATUS_LOGIN_SUCCESSFUL = 6;
    public static final int STATUS_KICKED = 7; // 被迫下线
    public static final int STATUS_NO_LOGIN_TOKEN = 8;

    public abstract void setFailReason(String failReason);

    public abstract String getFailReason();

    public abstract void setStatus(int status);

    public abstract int getStatus();

    public abstract void setToken(String token);

    public abstract String getToken();

    public abstract void setTimestamp(String currentTimemillis);

    public abstract String getTimestamp();

    public abstract void setRn(String rn);

    public abstract String getRn();

    public abstract String getServerUrl();

    public abstract void setServerUrl(String url);

    public abstract void setJid(String jid);

    public abstract String getJid();

    /**
     * Observers are map keys, so adding the same observer twice keeps one entry and it is still
     * called once per change.
     */
    public abstract void addObserver(ImStatusProxy.Observer observer);

    public abstract void removeObserver(ImStatusProxy.Observer observer);

    /**
     * True from addObserver until removeObserver for that observer, false otherwise.
     */
    public abstract boolean isActiveObserver(ImStatusProxy.Observer observer);

    /**
     * Maps the current status to a localized string resource; a code outside 0 to 8 falls back to
     * the disconnect text, the same as STATUS_DISCONNECT.
     */
    public String convertStatus2String(Context context) {
        final int status = getStatus();
        switch (status) {
            case STATUS_DISCONNECT:
                return context.getString(R.string.im_status_disconnect);
            case STATUS_CONNECTING:
                return context.getString(R.string.im_status_connecting);
            case STATUS_CONNECT_FAILED:
                return context.getString(R.string.im_status_connect_failed);
            case STATUS_CONNECT_SUCCESSFUL:
                return context.getString(R.string.im_status_connect_successful);
            case STATUS_LOGINING:
                return context.getString(R.string.im_status_logining);
            case STATUS_LOGIN_SUCCESSFUL:
                return context.getString(R.string.im_status_login_successful);
            case STATUS_LOGIN_FAILED:
                return context.getString(R.string.im_status_login_failed2);
            case STATUS_KICKED:
                return context.getString(R.string.im_notification_kicked_content);
            case STATUS_NO_LOGIN_TOKEN:
                return context.getString(R.string.im_status_no_login_token);
        }
        return context.getString(R.string.im_status_disconnect);
    }

    /**
     * Gives the constant's name for log lines such as the one in setStatus; an unknown code like
     * 42 also yields "STATUS_DISCONNECT", so such a log line cannot be told apart from a real 0.
     */
    public String convertStatus2String(int status) {
        switch (status) {
            case STATUS_DISCONNECT:
                return "STATUS_DISCONNECT";
            case STATUS_CONNECTING:
                return "STATUS_CONNECTING";
            case STATUS_CONNECT_FAILED:
                return "STATUS_CONNECT_FAILED";
            case STATUS_CONNECT_SUCCESSFUL:
                return "STATUS_CONNECT_SUCCESSFUL";
            case STATUS_LOGINING:
                return "STATUS_LOGINING";
            case STATUS_LOGIN_SUCCESSFUL:
                return "STATUS_LOGIN_SUCCESSFUL";
            case STATUS_LOGIN_FAILED:
                return "STATUS_LOGIN_FAILED";
            case STATUS_KICKED:
                return "STATUS_KICKED";
            case STATUS_NO_LOGIN_TOKEN:
                return "STATUS_NO_LOGIN_TOKEN";
        }
        return "STATUS_DISCONNECT";
    }

    public static class Factory {
        /**
         * Created once when Factory is first loaded, so every getInstance caller shares one state
         * object for the life of the process, and nothing here replaces or resets it.
         */
        private static ImStatusProxy instance = new StatusProxyImpl();

        public static ImStatusProxy getInstance() {
            return instance;
        }
    }

    /**
     * Keeps the values in plain fields and keeps the observers in a ConcurrentHashMap whose key
     * set is used for notification.
     */
    private static class StatusProxyImpl extends ImStatusProxy {
        private String failReason;
        private int status;
        private String token;
        private String timestamp;
        private String rn;
        private String serverUrl;
        private String jid;
        /**
         * The value stored with each observer is just a non-null placeholder (this), because
         * ConcurrentHashMap rejects null values.
         */
        private ConcurrentHashMap<ImStatusProxy.Observer, Object> observersMap = new ConcurrentHashMap<ImStatusProxy.Observer, Object>();
        /**
         * Live key-set view of observersMap: a loop over it sees the current registrations and
         * does not throw ConcurrentModificationException if the map changes during the loop.
         */
        private Set<ImStatusProxy.Observer> observers = observersMap.keySet();
        private long accountId = -1;

        @Override
        public void addObserver(ImStatusProxy.Observer observer) {
            // Locking the map orders add, remove and lookup against each other; the notify loops
            // iterate without taking this lock.
            synchronized (observersMap) {
                observersMap.put(observer, this);
            }
        }

        @Override
        public void removeObserver(ImStatusProxy.Observer observer) {
            synchronized (observersMap) {
                observersMap.remove(observer);
            }
        }

        @Override
        public boolean isActiveObserver(ImStatusProxy.Observer observer) {
            synchronized (observersMap) {
                return observersMap.containsKey(observer);
            }
        }

        @Override
        public void setFailReason(String failReason) {
            this.failReason = failReason;
        }

        @Override
        public String getFailReason() {
            return failReason;
        }

        @Override
        public void setStatus(int status) {
            // An equal status returns at once, so repeated calls log and notify only once. For
            // example 1 to 1 is silent, while 1 to 3 notifies observers with 3.
            if (this.status == status) {
                return;
            }
            Logging.i("update im status " + convertStatus2String(status));
            // The field is written before observers run, so an observer calling getStatus() sees
            // the new value.
            this.status = status;
            notifyStatusObservers(status);
        }

        @Override
        public int getStatus() {
            return status;
        }

        private void notifyStatusObservers(int status) {
            for (Observer observer : observers) {
                observer.onStatusChange(status);
            }
        }

        private void notifyDownTokenObservers() {
            for (Observer observer : observers) {
                observer.onDownTokenChange();
            }
        }

        @Override
        public void setToken(String token) {
            // Notifies when no token was stored yet or the new one differs; onDownTokenChange has
            // no argument, so observers read the value through getToken(), which already returns
            // it.
            if (this.token == null || !this.token.equals(token)) {
                this.token = token;
                Logging.i("update im down token");
                notifyDownTokenObservers();
            }
        }

        @Override
        public String getToken() {
            return token;
        }

        @Override
        public void setTimestamp(String currentTimemillis) {
            timestamp = currentTimemillis;
        }

        @Override
        public String getTimestamp() {
            return timestamp;
        }

        @Override
        public void setRn(String rn) {
            this.rn = rn;
        }

        @Override
        public String getRn() {
            return rn;
        }

        @Override
        public String getServerUrl() {
            return serverUrl;
        }

        @Override
        public void setServerUrl(String url) {
            serverUrl = url;
        }

        @Override
        public void setJid(String jid) {
            // The change test handles null: null to "a" and "a" to null count as changes, while
            // null to null and "a" to "a" do not.
            boolean changed = false;
            if (this.jid != null) {
                if (!this.jid.equals(jid)) {
                    changed = true;
                }
            } else {
                if (jid != null) {
                    changed = true;
                }
            }
            if (changed) {
                Logging.i("update im jid " + jid);
                // Stored before notifying, so getJid() inside onJidChange returns the same value
                // the callback receives.
                this.jid = jid;
                notifyJidObservers(jid);
            }
        }

        private void notifyJidObservers(String jid) {
            for (Observer observer : observers) {
                observer.onJidChange(jid);
            }
        }

        @Override
        public String getJid() {
            return jid;
        }

    }
}
