/*
 * Shows the recent-conversation list: contact and group chat sessions plus system notification
 * entries, merged and sorted so pinned rows come first. An AsyncTaskLoader queries all three
 * sources off the main thread and reloads when any of five content URIs change, handing the sorted
 * list to SessionFragmentAdapter. showContent builds the adapter and starts the loader only when
 * the launching intent did not select the notification tab. A tap opens a chat or routes a
 * notification by its system name. The screens map is created with each view, shared with the
 * adapter, and keeps each row's swipe position across rebinds.
 */
package com.garnonia.mo.client.fragment;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.garnonia.mo.client.MoEnvironment;
import com.garnonia.mo.client.NotificationController;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.SlidingActivity;
import com.garnonia.mo.client.contact.view.SideslipListView;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.im.provider.entity.MoGroup;
import com.garnonia.mo.client.im.provider.entity.MoMessage;
import com.garnonia.mo.client.im.provider.entity.MoSession;
import com.garnonia.mo.client.im.ui.AddContactSearchActivity;
import com.garnonia.mo.client.im.ui.ChatActivity;
import com.garnonia.mo.client.im.ui.ImSearchActivity;
import com.garnonia.mo.client.im.ui.MoNotificationActivity;
import com.garnonia.mo.client.im.ui.StartTalkActivity;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.pojo.MoNotification;
import com.garnonia.mo.client.qr.QrCodeScanActivity;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.TitleController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 *         Fragment for session browse, display recent talking chat. Once tap
 *         the item will jump to chat page.
 */
public class SessionFragment extends ImBaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Intent extra naming the tab to open; a value equal to TAB_NOTIFY_INDEX stops showContent
     * from building and loading the session list.
     */
    public static final String BUNDLE_SESSION_INDEX = "bundle_session_index";
    public static final int TAB_NOTIFY_INDEX = 1;

    /**
     * Request code for the search screen; its return restores the title banner in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_SEARCH = 0;

    /**
     * Loader id; initLoader with this same id reuses an existing loader instead of creating a
     * second one.
     */
    private static final int LOADER_SESSION = 0;

    /**
     * Starts true; onAttach may clear it from the intent extras, and updateSessionStatus sets it
     * back once the list is shown.
     */
    private boolean showSession = true;
    private View root;
    private SideslipListView listView;
    private View addView;
    private SessionFragmentAdapter adapter;
    /**
     * Swipe screen per row, keyed by jid or system name; created here, written by the adapter,
     * cleared in onDestroyView.
     */
    private Map<String, Integer> screens;
    private View searchView;
    private TitleController banner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onJidChange(String jid) {
        // The add button is made visible whenever the base class reports a jid change.
        UiUtilities.setVisibilitySafe(addView, View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without extras the flag keeps its previous value, and a missing key reads as -1.
        // Example: index 1 hides the list; index 0 or an absent key shows it.
        Bundle b = activity.getIntent().getExtras();
        if (b != null) {
            int idx = b.getInt(BUNDLE_SESSION_INDEX, -1);
            if (idx == TAB_NOTIFY_INDEX) {
                showSession = false;
            } else {
                showSession = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh map is made on each view creation, so swipe positions do not survive destruction
        // of the view.
        screens = new HashMap<String, Integer>();

        root = inflater.inflate(R.layout.fragment_main_session, container, false);
        addView = root.findViewById(R.id.main_session_add);
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, and each menu item dismisses it before
                // starting its activity.
                final PopupWindow p = new PopupWindow(activity);
                View contentView = View.inflate(activity, R.layout.popup_session_add, null);
                contentView.findViewById(R.id.item_add_friend_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        p.dismiss();
                        AddContactSearchActivity.actionStart(activity);
                    }
                });
                contentView.findViewById(R.id.item_create_talk_container).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                p.dismiss();
                                ArrayList<MoContact> selectedContacts = new ArrayList<MoContact>();
                                // An empty contact list is passed, so the talk screen opens with
                                // nobody preselected.
                                StartTalkActivity.actionStart(activity, selectedContacts, getAccountId(), getJid());
                            }
                        });
                contentView.findViewById(R.id.item_qrcode_scan_container).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                p.dismiss();
                                QrCodeScanActivity.actionStart(activity);
                            }
                        });
                p.setContentView(contentView);
                p.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                p.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                p.setOutsideTouchable(true);
                p.setFocusable(true);
                p.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                // Outside-touchable lets the window receive ACTION_OUTSIDE, and this interceptor
                // turns that event into a dismiss.
                p.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            p.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                // Anchored below the add button and shifted left by the menu margin dimension;
                // update applies the settings to the window already shown.
                p.showAsDropDown(addView, -getResources().getDimensionPixelSize(R.dimen.popup_session_menu_marging), 0);
                p.update();
            }
        });
        listView = (SideslipListView) root.findViewById(R.id.main_session_list);
        // Add search bar to top of list view.
        searchView = inflater.inflate(R.layout.search_layout, listView, false);
        listView.addHeaderView(searchView);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search activity starts only after the banner's dismiss animation ends, and
                // its result comes back under REQUEST_CODE_SEARCH.
                banner.dismiss(new TitleController.AnimationCallback() {
                    @Override
                    public void onAnimationEnd() {
                        ImSearchActivity.actionStartForResult(SessionFragment.this, REQUEST_CODE_SEARCH,
                                getAccountId());
                        HashMap<String, String> map = new HashMap<String, String>();
                        // The analytics event carries the current user's uid.
                        map.put("搜索", LoginStatusProxy.Factory.getInstance().getUid());
                        MoTCAgent.onEvent(getActivity(), "消息", "搜索", map);
                    }
                });
            }
        });
        banner = new TitleController(activity, root, root.findViewById(R.id.session_title_container));

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The banner is shown again for any result code, including a cancelled search.
        if (requestCode == REQUEST_CODE_SEARCH) {
            if (banner != null) {
                banner.show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Listeners and the adapter are detached before the references are dropped. Clearing
        // screens also discards every saved swipe position.
        addView.setOnClickListener(null);
        addView = null;
        searchView.setOnClickListener(null);
        searchView = null;
        listView.setOnItemClickListener(null);
        listView.setAdapter(null);
        listView = null;

        adapter = null;
        banner = null;
        screens.clear();
        screens = null;
        root = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Because of the search header, the list wraps the adapter and getItemAtPosition corrects
        // for the header offset. The header row itself carries no data and yields null, which is
        // ignored here.
        UiSession s = (UiSession) parent.getItemAtPosition(position);
        if (s != null) {
            // Notification rows are routed by system name; every other row opens the chat for its
            // jid and type.
            if (s.msgType == UiSession.MSG_TYPE_NOTIFICATION) {
                redirect(s);
            } else {
                ChatActivity.actionStart(activity, getAccountId(), s.jid, s.type);
            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("点击消息列表", LoginStatusProxy.Factory.getInstance().getUid());
            MoTCAgent.onEvent(getActivity(), "消息", "点击消息列表", map);
        }
    }

    private void redirect(UiSession s) {
        // Notification rows need a non-null systemName here. "EOA" opens the web page with the
        // signed-report title; any other name opens that system's notification list.
        if (s.systemName.equals("EOA")) {
            String parm = "/oas_meoa/indexformeoa.html";
            SlidingActivity.actionStart(activity, 99996, MoEnvironment.getInstance().getEoaSchemas(),
                    parm, getString(R.string.main_signed_report), "");
        } else {
            MoNotificationActivity.actionStart(activity, getAccountId(), s.systemName);
        }
    }

    @Override
    public void showContent() {
        // When the notification tab was requested, the session list is neither built nor loaded.
        if (showSession) {
            updateSessionStatus();
        }
    }

    // Shows the session list and starts loading the sessions.
    protected void updateSessionStatus() {
        // Red-point tips are enabled before the list is shown.
        NotificationController controller = NotificationController.getInstance(activity);
        controller.setShowRedPointTip(true);

        // Display session list.
        adapter = new SessionFragmentAdapter(activity, listView, screens);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        showSession = true;
        UiUtilities.setVisibilitySafe(listView, View.VISIBLE);
        // On a repeat call, initLoader keeps the existing loader and redelivers its last result to
        // the new callback, which fills the new adapter.
        getLoaderManager().initLoader(LOADER_SESSION, null, new SessionsLoaderCallback());
    }

    /**
     * Saves an unread count of 1 on every notification with the given system name for the current
     * account, off the main thread. The application context is read when the task is constructed,
     * on the calling thread.
     */
    protected void setEoaNotificationReaded(final String systemName) {
        new MoAsyncTask<Void, Void, Void>(null) {
            final Context context = activity.getApplicationContext();

            @Override
            protected Void doInBackground(Void... params) {
                List<MoNotification> notifications = MoNotification.getNotificationWithSystemName(context,
                        getAccountId(), systemName);
                for (MoNotification notification : notifications) {
                    Logging.d(this + "MoNotificationActivity notifications:" + notification.toString());
                    notification.setUnreadCount(1);
                    notification.save(context);
                }
                return null;
            }
        }.executeParallel();
    }

    /**
     * Callbacks for LOADER_SESSION: they create the loader for the current account and push each
     * result into whichever adapter is current.
     */
    private class SessionsLoaderCallback implements LoaderManager.LoaderCallbacks<UiSessionData> {
        @Override
        public Loader<UiSessionData> onCreateLoader(int id, Bundle args) {
            // The account id is captured at creation, and a reused loader keeps querying that same
            // account.
            return new SessionsLoader(getActivity(), getAccountId());
        }

        @Override
        public void onLoadFinished(Loader<UiSessionData> loader, UiSessionData data) {
            // Results that arrive after the fragment has left its activity are dropped.
            // data.uiSessons is never null here, because the loader assigns the list before
            // running any query.
            if (getActivity() != null) {
                adapter.setData(data.uiSessons);
            }
        }

        @Override
        public void onLoaderReset(Loader<UiSessionData> loader) {
        }
    }

    public static class UiData {
        public String systemName;
        public String uiTime;
        public int unreadCount;
    }

    public static class UiNotificationData {
        public List<UiNotification> uiNotifications;
    }

    public static class UiNotification implements Comparable<UiNotification> {
        public String sysName;
        public String title;
        public CharSequence content;
        public String uiTime;
        public boolean showUnread;
        public String unreadCount;
        public int headResId;
        public long id;
        public String jid;
        public long timestamp;
        public long lastToppedTime;
        public MoNotification notification;

        @Override
        public int compareTo(UiNotification another) {
            // Newest timestamp first; equal timestamps compare as 0.
            if (another.timestamp != timestamp) {
                return timestamp > another.timestamp ? -1 : 1;
            }
            return 0;
        }

    }

    public static class UiSession implements Comparable<UiSession> {
        /**
         * msgType decides how the adapter binds a row and how a tap is routed.
         */
        public static final int MSG_TYPE_NOTIFICATION = 1;
        public static final int MSG_TYPE_CHAT = 2;
        public long id;
        public String headUrl;
        public String name;
        public CharSequence content;
        public String uiTime;
        public String unreadCount;
        public int backgroundResId;
        public int headResId;
        public String systemName;
        public boolean showUnread;
        public boolean encrypted;
        public int type;
        public String jid;
        public int states;
        public MoSession session;
        public MoNotification notification;
        public long lastToppedTime;
        public long timestamp;
        public int currentScreen;
        public int msgType;
        public boolean topped;
        public int topTextResId;

        @Override
        public int compareTo(UiSession another) {
            // Pinned rows sort before unpinned ones. Among pinned rows, the most recently pinned
            // comes first, and equal pin times fall back to the newer timestamp. Example: rows
            // pinned at 200 and 100 order the 200 row first whatever their timestamps, and
            // unpinned rows with timestamps 50 and 80 order 80 first.
            if (another.topped != topped)
                return topped ? -1 : 1;

            if (topped) {
                if (lastToppedTime == another.lastToppedTime) {
                    return timestamp > another.timestamp ? -1 : 1;
                } else {
                    return lastToppedTime > another.lastToppedTime ? -1 : 1;
                }
            } else {
                if (another.timestamp != timestamp) {
                    return timestamp > another.timestamp ? -1 : 1;
                }
                return 0;
            }
        }
    }

    public static class UiSessionData {
        public List<UiSession> uiSessons;
    }

    /**
     * ForceLoadContentObserver triggers a new load while the loader is started whenever anything
     * under a registered URI, descendants included, changes.
     */
    private static class SessionsLoader extends AsyncTaskLoader<UiSessionData> {
        private ForceLoadContentObserver observer;
        private long accountId;

        public SessionsLoader(Context context, long accountId) {
            super(context);
            this.accountId = accountId;
            observer = new ForceLoadContentObserver();
        }

        @Override
        protected void onStartLoading() {
            // Each start registers the observer on all five URIs and forces a fresh query, even
            // when a result is already cached.
            ContentResolver cr = getContext().getContentResolver();
            cr.registerContentObserver(MoGroup.CONTENT_URI, true, observer);
            cr.registerContentObserver(MoContact.CONTENT_URI, true, observer);
            cr.registerContentObserver(MoMessage.CONTENT_URI, true, observer);
            cr.registerContentObserver(MoSession.CONTENT_URI, true, observer);
            cr.registerContentObserver(MoNotification.CONTENT_URI, true, observer);
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            // A single unregister call removes the observer from all five URIs, so changes made
            // while stopped start no loads.
            getContext().getContentResolver().unregisterContentObserver(observer);
        }

        @Override
        public UiSessionData loadInBackground() {
            long startTime = SystemClock.uptimeMillis();
            UiSessionData data = new UiSessionData();
            try {
                Context context = getContext();
                List<UiSession> results = new ArrayList<UiSession>();
                // The list is attached to data before any query. If a later query throws, the
                // caller still receives the rows added so far, unsorted.
                data.uiSessons = results;

                // Contact and group sessions come from MoSession and notification entries from
                // MoNotification; all three arrive as UiSession rows.
                results.addAll(MoSession.queryContactSession(context, accountId));
                results.addAll(MoSession.queryGroupSession(context, accountId));
                results.addAll(queryNotificationDatas(context));
                // The sort uses UiSession.compareTo: pinned rows first, then the newest.
                Collections.sort(results);

            } catch (Exception e) {
                Logging.e("Failed to query session", e);
            }
            long endTime = SystemClock.uptimeMillis();
            Logging.i("query session spent time " + (endTime - startTime));
            return data;
        }

        private List<UiSession> queryNotificationDatas(Context context) {
            return MoNotification.getNotifyDatas(context, accountId);
        }
    }
}
