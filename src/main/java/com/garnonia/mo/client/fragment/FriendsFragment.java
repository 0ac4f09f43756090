/*
 * Shows the account's contacts in two tabs, friends and groups, under a search header row. Tapping
 * a tab sets showFriend, builds a new FriendsFragmentAdapter that shares the screens map, and
 * swaps which loader runs. FriendsLoader merges roster contacts with stored MoFriend rows into one
 * sorted list, and GroupsLoader lists groups with topped ones first. Both loaders watch content
 * URIs and reload in the background when those change, and their callbacks pass each result to the
 * current adapter. showContent reapplies the current tab, and the search header hides the title
 * bar before opening search, which onActivityResult shows again.
 */
package com.garnonia.mo.client.fragment;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garnonia.mo.client.Debug;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.contact.view.SideslipListView;
import com.garnonia.mo.client.im.DeleteSpilthFriendService;
import com.garnonia.mo.client.im.FriendStatus;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.im.provider.entity.MoGroup;
import com.garnonia.mo.client.im.ui.AddContactActivity;
import com.garnonia.mo.client.im.ui.ChatActivity;
import com.garnonia.mo.client.im.ui.ImSearchActivity;
import com.garnonia.mo.client.im.ui.MoContactDetailActivity;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.pojo.MoFriend;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.util.Utility;
import com.garnonia.mo.client.view.TitleController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class FriendsFragment extends ImBaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Loader ids for the two tabs; only one of them is kept alive at a time, because each tab
     * switch destroys the other id first.
     */
    private static final int LOADER_FRIEND = 1;
    private static final int LOADER_GROUP = 2;

    private SideslipListView listView;

    private View headTileContainer;

    private View friendView;

    private View groupView;

    private View addContactView;

    private View searchView;

    private FriendsFragmentAdapter adapter;

    /**
     * Swipe position of each row, keyed by umId or else jid, written and read by the adapter; it
     * lives here so the positions survive the adapter being rebuilt on each tab switch.
     */
    private Map<String, Integer> screens;

    /**
     * Request code passed to ImSearchActivity; onActivityResult does not check it and shows the
     * title bar again for any result.
     */
    private static final int REQUEST_CODE_FOR_SEARCH = 100;

    private TitleController banner;

    /**
     * Which tab showContent restores; true selects friends, false selects groups.
     */
    private boolean showFriend = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /*
         * Get instance
         */

        screens = new HashMap<String, Integer>();

        /*
         * Set up content view
         */

        View view = inflater.inflate(R.layout.fragment_main_contact, container, false);

        // The title container is handed to TitleController below, which hides and shows it around
        // a search.
        headTileContainer = view.findViewById(R.id.head_title_container);

        /*
         * Load search view
         */
        searchView = inflater.inflate(R.layout.search_layout, null, false);
        // The search header opens search and reports a click event through MoTCAgent, with the
        // current uid as its parameter.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchContactOrGroup(showFriend);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("搜索次数", LoginStatusProxy.Factory.getInstance().getUid());
                MoTCAgent.onEvent(getActivity(), "联系人>搜索框",
                        "搜索次数", params);
            }
        });

        friendView = view.findViewById(R.id.main_contact_friend);
        friendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFriendStatus();
            }
        });
        groupView = view.findViewById(R.id.main_contact_group);
        groupView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateGroupStatus();
            }
        });
        addContactView = view.findViewById(R.id.main_contact_add);
        addContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddContactActivity.actionStart(activity, getAccountId(), getJid());
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("点击次数", LoginStatusProxy.Factory.getInstance().getUid());
                MoTCAgent.onEvent(getActivity(), "联系人>联系人>添加好友",
                        "点击次数", params);
            }
        });
        listView = (SideslipListView) view.findViewById(R.id.main_contact_list);
        // Adding the search view as a header puts it at list position 0, so every adapter row sits
        // one position lower in onItemClick.
        listView.addHeaderView(searchView);
        listView.setOnItemClickListener(this);

        /*
         * Update UI status
         */

        UiUtilities.setActivatedSafe(friendView, true);

        // Needs the inflated view and the title container, so it can only be built after both
        // exist.
        banner = new TitleController(activity, view, headTileContainer);

        return view;
    }

    /**
     * The search activity is started only after the title bar's dismiss animation ends, so the
     * title is already hidden when search opens; onActivityResult shows it again.
     */
    protected void searchContactOrGroup(boolean isFriend) {
        banner.dismiss(new TitleController.AnimationCallback(){

            @Override
            public void onAnimationEnd() {

                ImSearchActivity.actionStartForResult(FriendsFragment.this, REQUEST_CODE_FOR_SEARCH, getAccountId());
            }
        });
    }

    @Override
    protected void onJidChange(String jid) {
        // The add-contact button is only offered while a jid is known.
        UiUtilities.setVisibilitySafe(addContactView, jid != null ? View.VISIBLE : View.GONE);
    }

    protected void updateGroupStatus() {

        showFriend = false;
        // Passing true makes the adapter inflate the group row layout; a fresh adapter starts with
        // no data until the group loader delivers.
        adapter = new FriendsFragmentAdapter(activity, listView, screens, getAccountId(), true);
        listView.setAdapter(adapter);
        UiUtilities.setVisibilitySafe(addContactView, getJid() != null ? View.VISIBLE : View.GONE);

        UiUtilities.setActivatedSafe(groupView, true);
        UiUtilities.setActivatedSafe(friendView, false);

        // Destroying the friend loader first stops its observer, so a friend reload can no longer
        // push friend rows into the group adapter; initLoader reuses a group loader that already
        // exists.
        getLoaderManager().destroyLoader(LOADER_FRIEND);
        getLoaderManager().initLoader(LOADER_GROUP, null, new GroupLoaderCallback());
    }

    protected void updateFriendStatus() {

        showFriend = true;

        // Passing false selects the friend row layout; the new adapter shows nothing until the
        // friend loader delivers.
        adapter = new FriendsFragmentAdapter(activity, listView, screens, getAccountId(), false);

        listView.setAdapter(adapter);
        UiUtilities.setVisibilitySafe(addContactView, getJid() != null ? View.VISIBLE : View.GONE);

        UiUtilities.setActivatedSafe(friendView, true);
        UiUtilities.setActivatedSafe(groupView, false);

        // Mirror of updateGroupStatus: the group loader is torn down before the friend loader is
        // started or reused.
        getLoaderManager().destroyLoader(LOADER_GROUP);
        getLoaderManager().initLoader(LOADER_FRIEND, null, new FriendsLoaderCallback());
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Listeners and views are released in turn so the destroyed view tree is not kept alive by
        // this fragment.
        friendView.setOnClickListener(null);
        friendView = null;

        groupView.setOnClickListener(null);
        groupView = null;

        addContactView.setOnClickListener(null);
        addContactView = null;

        listView.setOnItemClickListener(null);
        listView.setAdapter(null);
        listView = null;

        // Dropping the adapter's list releases the loaded rows along with the adapter.
        adapter.setData(null);
        adapter = null;

        // Clearing the map discards all remembered swipe positions, so a rebuilt view starts with
        // every row closed.
        screens.clear();
        screens = null;

        headTileContainer = null;

        searchView.setOnClickListener(null);
        searchView = null;
    }

    private class FriendsLoaderCallback implements LoaderManager.LoaderCallbacks<UiData> {

        @Override
        public Loader<UiData> onCreateLoader(int id, Bundle args) {
            // Each loader gets the account id current at creation; a reused loader keeps the id it
            // was created with.
            return new FriendsLoader(getActivity(), getAccountId());
        }

        @Override
        public void onLoadFinished(Loader<UiData> loader, UiData data) {
            // Results that arrive after the fragment has left its activity are dropped; otherwise
            // they go to whichever adapter the last tab switch created.
            if (getActivity() != null) {
                adapter.setData(data.datas);
            }
        }

        @Override
        public void onLoaderReset(Loader<UiData> loader) {

        }
    }

    static class FriendsLoader extends AsyncTaskLoader<UiData> {

        private long accountId;

        /**
         * A ForceLoadContentObserver starts a new load when a watched URI reports a change while
         * the loader is started.
         */
        private Loader<UiData>.ForceLoadContentObserver observer;

        public FriendsLoader(Context context, long accountId) {
            super(context);
            this.accountId = accountId;
            observer = new ForceLoadContentObserver();
        }

        @Override
        protected void onStartLoading() {
            // Both the contact and the friend tables feed this list, so a change to either one
            // triggers a reload.
            getContext().getContentResolver().registerContentObserver(MoContact.CONTENT_URI, true, observer);
            getContext().getContentResolver().registerContentObserver(MoFriend.CONTENT_URI, true, observer);
            // Every start runs a full query again; no earlier result is held back and redelivered.
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            // Unregistering here also covers onReset, so a stopped or reset loader no longer
            // reacts to content changes.
            getContext().getContentResolver().unregisterContentObserver(observer);
        }

        @Override
        protected void onReset() {
            onStopLoading();
        }

        @Override
        public UiData loadInBackground() {

            // The wrapper and its list are created before the try block, so a failed query still
            // returns a UiData whose list holds whatever rows were added before the failure.
            UiData uiData = new UiData();
            List<UiMainContactData> datas = new ArrayList<UiMainContactData>();
            uiData.datas = datas;
            try {
                Context context = getContext();
                Resources res = context.getResources();
                int normalColor = res.getColor(R.color.backgroud_common);
                String dimission = res.getString(R.string.contact_dimission);
                // In this debug mode the subscription value is appended to each contact's name.
                boolean showStatus = Debug.isDebugSubscription();
                HashSet<String> keys = new HashSet<String>();
                ArrayList<MoFriend> spilthFriends = new ArrayList<MoFriend>();
                List<MoContact> contacts = MoContact.queryFriendList(context, accountId);
                ImController controller = ImController.getInstance(context);
                for (MoContact contact : contacts) {
                    // customId is collected for every contact, including those skipped below, so a
                    // stored friend matching any contact in the query result counts as spilth.
                    if (contact.getCustomId() != null) {
                        keys.add(contact.getCustomId());
                    }
                    // Only contacts with a subscription other than "none" and a non-empty jid
                    // become rows.
                    if (contact.getSubscription() != null && !contact.getSubscription().equals("none")) {
                        if (!TextUtils.isEmpty(contact.getJid())) {
                            UiMainContactData data = new UiMainContactData();
                            data.headImageResId = R.drawable.ic_contact_head_default;
                            data.headImageUrl = contact.getImageUrl();
                            data.id = contact.getId();
                            data.jid = contact.getJid();
                            data.umId = contact.getCustomId();
                            data.c = contact;
                            if (showStatus) {
                                // For example, a display name of Alice with subscription both
                                // shows as "Alice(both)".
                                data.display = new StringBuilder(String.valueOf(contact.getDisplayName())).append("(").append(contact.getSubscription())
                                        .append(")").toString();
                            } else {
                                data.display = contact.getDisplayName();
                            }
                            FriendStatus status = controller.getFriendStatus(contact.getJid());
                            // Only status value 1 counts as online; any other value shows the
                            // offline marker and sorts the row after online rows.
                            data.online = status.status == 1;
                            String signature = contact.getSignature();
                            if (signature == null) {
                                signature = "";
                            }
                            SpannableStringBuilder builder = new SpannableStringBuilder();
                            // For a dismissed contact the bracketed dimission label replaces the
                            // status text, and the span colors the first four characters of it;
                            // other contacts get their status text in brackets instead.
                            if (contact.isDimission()) {
                                builder.append("[").append(dimission).append("]");
                                ForegroundColorSpan span = new ForegroundColorSpan(normalColor);
                                builder.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                builder.append("[").append(status.text).append("]");
                            }
                            // The signature follows the bracketed part; null was turned into an
                            // empty string above so append gets text.
                            builder.append(signature);
                            data.subDislapy = builder;
                            data.topTextResId = R.string.im_session_sides_item_top_cancel;
                            data.deleteTextResId = R.string.im_session_sides_item_delete;
                            data.pinyin = contact.getPinyin();
                            // category is derived from the pinyin and sortKey from the category,
                            // both through Utility; the comparator below orders rows by sortKey.
                            data.category = Utility.convert2Category(data.pinyin);
                            data.sortKey = Utility.convert2SortKey(data.category);
                            datas.add(data);
                        }
                    }
                }

                /*
                 * Query stored friends; those already in the contact list are spilth and get deleted
                 */
                List<MoFriend> friends = MoFriend.queryMoFriends(context, accountId);
                // Friends with a null friendUm are skipped entirely; the rest leave jid and id
                // unset, so such rows are keyed by umId in the adapter and open the detail screen
                // with a null jid.
                for (MoFriend friend : friends) {
                    if (friend.getFriendUm() != null) {
                        if (keys.contains(friend.getFriendUm())) {
                            spilthFriends.add(friend);
                        } else {
                            UiMainContactData data = new UiMainContactData();
                            data.headImageResId = R.drawable.ic_contact_head_default;
                            data.umId = friend.getFriendUm();
                            data.display = friend.getDisplayName();
                            data.f = friend;
                            data.topTextResId = R.string.im_session_sides_item_top_cancel;
                            data.deleteTextResId = R.string.im_session_sides_item_delete;
                            data.pinyin = friend.getPinyin();
                            data.category = Utility.convert2Category(data.pinyin);
                            data.sortKey = Utility.convert2SortKey(data.category);
                            datas.add(data);
                        }
                    }
                }

                // Online rows come first, then rows ascend by sortKey, then by display name; for
                // example, an offline row with sortKey "A" still follows an online row with
                // sortKey "B".
                Collections.sort(datas, new Comparator<UiMainContactData>() {

                    @Override
                    public int compare(UiMainContactData lhs, UiMainContactData rhs) {
                        int result = -1;
                        if (lhs.online != rhs.online) {
                            result = lhs.online ? -1 : 1;
                        } else {
                            result = lhs.sortKey.compareTo(rhs.sortKey);
                            if (result == 0) {
                                result = lhs.display.compareTo(rhs.display);
                            }
                        }
                        return result;
                    }
                });
                // Spilth rows are handed to DeleteSpilthFriendService only after the list is
                // built, and only when at least one was found.
                if (!spilthFriends.isEmpty()) {
                    DeleteSpilthFriendService.actionStart(context, spilthFriends);
                }
            } catch (Exception e) {
                // Any failure during the queries or the sort is logged, and the partly built
                // result below is returned instead of an error.
                Logging.e("Failed to query friends", e);
            }
            return uiData;
        }
    }

    private class GroupLoaderCallback implements LoaderManager.LoaderCallbacks<List<UiMainContactData>> {

        @Override
        public Loader<List<UiMainContactData>> onCreateLoader(int id, Bundle args) {
            return new GroupsLoader(getActivity(), getAccountId());
        }

        @Override
        public void onLoadFinished(Loader<List<UiMainContactData>> loader, List<UiMainContactData> data) {
            if (getActivity() != null) {
                adapter.setData(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<UiMainContactData>> loader) {

        }

    }

    /**
     * Works like FriendsLoader, but it returns the row list directly and watches only the group
     * URI.
     */
    private static class GroupsLoader extends AsyncTaskLoader<List<UiMainContactData>> {

        private long accountId;

        private Loader<List<UiMainContactData>>.ForceLoadContentObserver observer;

        public GroupsLoader(Context context, long accountId) {
            super(context);
            this.accountId = accountId;
            observer = new ForceLoadContentObserver();
        }

        @Override
        protected void onStartLoading() {
            getContext().getContentResolver().registerContentObserver(MoGroup.CONTENT_URI, true, observer);
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            getContext().getContentResolver().unregisterContentObserver(observer);
        }

        @Override
        protected void onReset() {
            onStopLoading();
        }

        @Override
        public List<UiMainContactData> loadInBackground() {
            List<UiMainContactData> result = new ArrayList<UiMainContactData>();

            try {

                List<MoGroup> mucs = new ArrayList<MoGroup>();

                // queryGroup fills the list passed to it; if it throws, the try block ends and the
                // result list stays empty.
                MoGroup.queryGroup(getContext(), accountId, mucs);

                for (MoGroup group : mucs) {
                    UiMainContactData data = new UiMainContactData();
                    data.headImageResId = R.drawable.ic_group_head_default;
                    data.headImageUrl = group.getMucAlbumUrl();
                    data.id = group.getId();
                    data.jid = group.getMucId();
                    data.g = group;
                    data.display = group.getMucName();
                    data.topped = group.isTopped();
                    // The top action's label follows the current state: topped groups offer to
                    // cancel the top, the others offer to top.
                    data.topTextResId = group.isTopped() ? R.string.im_session_sides_item_top_cancel : R.string.im_session_sides_item_top;
                    data.deleteTextResId = R.string.im_group_delete;
                    // A group counts as encrypted when it has a non-empty room password; the
                    // adapter shows a lock icon for it.
                    data.encrypted = !TextUtils.isEmpty(group.getRoomPassword());
                    result.add(data);
                }

                // Uses UiMainContactData.compareTo, which ranks only by the topped flag; since
                // Collections.sort is stable, groups keep their query order within the topped and
                // untopped sets.
                Collections.sort(result);
            } catch (Exception e) {
                Logging.e("Failed to query group", e);
            }

            return result;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The search header at position 0 was added without data, so it yields null here and the
        // click is ignored.
        UiMainContactData data = (UiMainContactData) parent.getItemAtPosition(position);
        if (data != null) {
            // Group rows open a chat with the group's jid; all other rows open the contact detail
            // screen with jid and umId.
            if (data.g != null) {
                ChatActivity.actionStart(activity, getAccountId(), data.jid, 3);
            } else {
                MoContactDetailActivity.actionStart(activity, getAccountId(), data.jid, data
                        .umId);
            }
        }
    }

    /**
     * One list row in either tab; exactly one of g, f and c is set, depending on whether the row
     * came from a group, a stored friend or a roster contact.
     */
    public static class UiMainContactData implements Comparable<UiMainContactData> {

        public String display;

        public CharSequence subDislapy;

        public int headImageResId;

        public String headImageUrl;

        public long id;

        public String jid;

        public String umId;

        public boolean topped;

        public int topTextResId;

        public int deleteTextResId;

        public MoGroup g;

        public MoFriend f;

        public MoContact c;

        public boolean online;

        public boolean encrypted;

        public String pinyin;

        public String category;

        public String sortKey;

        public int currentScreen;

        @Override
        public int compareTo(UiMainContactData another) {
            // Topped rows sort before untopped ones; any two rows with the same flag compare
            // equal, so a stable sort keeps their order.
            if (another.topped != topped) {
                return topped ? -1 : 1;
            }
            return 0;
        }

    }

    @Override
    protected void showContent() {
        // Rebuilds the adapter and restarts the loader for whichever tab was last selected.
        if (showFriend) {
            updateFriendStatus();
        }else {
            updateGroupStatus();
        }
    }

    /**
     * Result holder for FriendsLoader; its private constructor means only code inside
     * FriendsFragment can create one.
     */
    static class UiData {

        List<UiMainContactData> datas;

        private UiData() {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Restores the title bar hidden by searchContactOrGroup, whatever the request or result
        // code.
        banner.show();
    }

}
