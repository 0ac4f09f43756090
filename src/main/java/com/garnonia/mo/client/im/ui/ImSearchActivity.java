/*
 * Runs a local search over one account's data. The action-bar SearchView takes a query, and on
 * submit a SessionSearchFragment covers the content area and starts QueryDataTask off the UI
 * thread. The task records the query as search history, then collects matches among contacts,
 * groups and message contents, highlighting each literal, case-insensitive occurrence with colored
 * spans. Results arrive in onSuccess as labeled sections that SessionSearchAdapter shows in an
 * expandable list, and tapping a row opens either a contact detail screen or a chat. The account
 * id travels from the launching fragment through the intent and the fragment arguments under
 * "_id".
 */
package com.garnonia.mo.client.im.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BaseActivity;
import com.garnonia.mo.client.contact.view.SearchView;
import com.garnonia.mo.client.fragment.BaseProgressFragment;
import com.garnonia.mo.client.im.PacketParser;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.im.provider.entity.MoGroup;
import com.garnonia.mo.client.im.provider.entity.MoMessage;
import com.garnonia.mo.client.im.provider.entity.MoSession;
import com.garnonia.mo.client.im.provider.entity.SearchHistory;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.pojo.MoFriend;
import com.garnonia.mo.client.util.DateUtils;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.LoadCacheImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 搜索界面
 */
public class ImSearchActivity extends BaseActivity implements SearchView.OnQueryTextListener {


    /**
     * Launched from a fragment so that fragment's startActivityForResult carries requestCode; the
     * account id rides under the "_id" extra.
     */
    public static void actionStartForResult(Fragment fragment, int requestCode, long accountId) {
        Intent intent = new Intent(fragment.getActivity(), ImSearchActivity.class);
        intent.putExtra("_id", accountId);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Argument key for the query, shared by the activity and SessionSearchFragment.
     */
    private static final String EXTRA_QUERY = "query";
    private SearchView searchView;
    private long accountId;
    /**
     * Main-thread handler used to post the results fragment, optionally after a delay.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the launcher put no "_id" extra.
        accountId = getIntent().getLongExtra("_id", 0);
        ActionBar actionbar = getActionBar();
        // The SearchView lives in a custom action-bar layout, so it is looked up through
        // getCustomView rather than in the activity content.
        actionbar.setCustomView(R.layout.actionbar_contact_search);
        searchView = (SearchView) actionbar.getCustomView().findViewById(R.id.actionbar_search);
        searchView.setOnQueryTextListener(this);

        // Half-transparent background on the content root; the results fragment later covers it
        // with its own white view.
        findViewById(android.R.id.content).setBackgroundResource(R.drawable.transparent_half);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 turns off the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onQueryTextSubmit(String newQuery) {
        boolean handled = false;
        // Null, empty or whitespace-only input is not handled and returns false; for example "  "
        // trims to "" and no fragment is shown.
        if (!TextUtils.isEmpty(newQuery)) {
            newQuery = newQuery.trim();
            if (!TextUtils.isEmpty(newQuery)) {
                handled = true;
                final String query = newQuery;
                // The boolean from hideInputMethod picks the delay: 250 ms when it returned true,
                // otherwise the fragment is posted with no delay.
                boolean shown = UiUtilities.hideInputMethod(this);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each submit builds a new fragment with its own query and therefore its
                        // own QueryDataTask.
                        showFragment(android.R.id.content, SessionSearchFragment.newInstance(accountId, query));
                    }
                }, shown ? 250 : 0);
            }
        }
        return handled;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the SearchView's default handling; searching happens
        // only on submit.
        return false;
    }

    @Override
    public void onQueryCancel() {
        // Cancelling the query closes the whole search screen.
        finish();
    }

    @Override
    public void onQueryInterrupt() {

    }

    /**
     * Fragment that runs the search once its activity exists and shows grouped results; its
     * tracker ties running tasks to the fragment's lifetime.
     */
    public static class SessionSearchFragment extends BaseProgressFragment implements ExpandableListView.OnChildClickListener {

        public static SessionSearchFragment newInstance(long accountId, String query) {
            SessionSearchFragment instance = new SessionSearchFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("_id", accountId);
            bundle.putString(EXTRA_QUERY, query);
            instance.setArguments(bundle);
            return instance;
        }

        private long accountId;
        private ExpandableListView listView;
        private SessionSearchAdapter adapter;
        private MoAsyncTask.Tracker tracker;
        private String query;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Created here so it exists before onActivityCreated starts the task that registers
            // with it.
            tracker = new MoAsyncTask.Tracker();
            accountId = getArguments().getLong("_id");
            query = getArguments().getString(EXTRA_QUERY);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            // A white background hides the half-transparent activity background behind the
            // results.
            view.setBackgroundColor(Color.WHITE);
            return view;
        }

        @Override
        protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View contentView = inflater.inflate(R.layout.session_search, container, false);
            listView = (ExpandableListView) contentView.findViewById(R.id.list);
            // The empty view shows while the adapter reports no groups.
            listView.setEmptyView(contentView.findViewById(R.id.empty));
            listView.setOnChildClickListener(this);
            return contentView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Started here, with the query as params[0], so the activity context is available to
            // the task.
            new QueryDataTask(tracker, activity).executeParallel(query);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Cancels tasks registered with this tracker when the fragment goes away.
            tracker.cancellAllInterrupt();
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            // Records an analytics event carrying the current user's uid before handling the
            // click.
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("\u8054\u7cfb\u4eba", LoginStatusProxy.Factory.getInstance().getUid());
            MoTCAgent.onEvent(getActivity(), "\u6d88\u606f>\u641c\u7d22>\u70b9\u51fb\u641c\u7d22\u6d88\u606f\u5217\u8868", "\u8054\u7cfb\u4eba", hashMap);

            UiSearchData data = (UiSearchData) adapter.getChild(groupPosition, childPosition);
            if (data != null) {
                // Contact rows (chat type 4) open the contact detail screen with both jid and uid;
                // group and message rows (3 or 1) open a chat with the jid and chat type.
                if (data.chatType == 4) {
                    MoContactDetailActivity.actionStart(activity, accountId, data.ownerJid, data.uid);
                } else {
                    ChatActivity.actionStart(activity, accountId, data.ownerJid, data.chatType);
                }
            }
            // The click is always consumed, even when no row data was found.
            return true;
        }

        /**
         * One result row: line1 is the highlighted name or session title, line2 is the highlighted
         * message text (null for contact and group rows), time is set only for message rows, and
         * headResId is the fallback icon.
         */
        private static final class UiSearchData {
            int chatType;
            String headUrl;
            CharSequence line1;
            CharSequence line2;
            String time;
            String ownerJid;
            String uid;
            int headResId;
            boolean encrypted;
        }

        /**
         * A labeled result section whose name already includes the row count.
         */
        private static class GroupData {
            String name;
            List<UiSearchData> datas = new ArrayList<UiSearchData>();
        }

        /**
         * Runs the three searches on a worker thread and returns only non-empty sections, in the
         * order contacts, groups, messages.
         */
        private class QueryDataTask extends MoAsyncTask<String, Void, List<GroupData>> {

            private Context context;

            public QueryDataTask(MoAsyncTask.Tracker tracker, Context context) {
                super(tracker);
                this.context = context;
            }

            @Override
            protected List<GroupData> doInBackground(String... params) {
                List<GroupData> result = new ArrayList<GroupData>();
                try {
                    String filter = params[0];

                    // The query is saved as search history with the account and current time
                    // before any search runs; if saving throws, the catch returns an empty list.
                    SearchHistory sh = new SearchHistory();
                    sh.setAccountId(accountId);
                    sh.setContent(filter);
                    sh.setLastModification(System.currentTimeMillis());
                    sh.save(context);

                    List<UiSearchData> datas;

                    datas = searchFriend(filter);
                    if (!datas.isEmpty()) {
                        GroupData g = new GroupData();
                        // The title is formatted with the count; for example, 3 matching contacts
                        // puts 3 into the contact title string.
                        g.name = context.getString(R.string.search_grouping_contact, datas.size());
                        g.datas = datas;
                        result.add(g);
                    }

                    datas = searchGroup(filter);
                    if (!datas.isEmpty()) {
                        GroupData g = new GroupData();
                        g.name = context.getString(R.string.search_grouping_group, datas.size());
                        g.datas = datas;
                        result.add(g);
                    }

                    datas = searchMessage(filter);
                    if (datas != null && !datas.isEmpty()) {
                        GroupData g = new GroupData();
                        g.name = context.getString(R.string.search_grouping_message, datas.size());
                        g.datas = datas;
                        result.add(g);
                    }
                } catch (Exception e) {
                    Logging.e("", e);
                }
                return result;
            }

            /**
             * MoGroup.like supplies candidates; each is kept only if its name contains the filter
             * as literal, case-insensitive text, and every occurrence is highlighted.
             */
            private List<UiSearchData> searchGroup(String filter) {
                List<UiSearchData> datas = new ArrayList<UiSearchData>();
                List<MoGroup> cs = MoGroup.like(context, accountId, filter);
                // LITERAL makes regex characters in the query match themselves, so "a.b" matches
                // only the text a.b.
                Pattern f = Pattern.compile(filter, Pattern.LITERAL | Pattern.CASE_INSENSITIVE);
                for (MoGroup c : cs) {
                    UiSearchData data = new UiSearchData();
                    data.chatType = 3;
                    data.ownerJid = c.getMucId();
                    data.headUrl = c.getMucAlbumUrl();
                    data.headResId = R.drawable.ic_group_head_default;
                    // A non-empty room password marks the row with the encrypted icon.
                    data.encrypted = !TextUtils.isEmpty(c.getRoomPassword());
                    Matcher matcher;
                    SpannableStringBuilder sb = null;
                    boolean found = false;
                    String text = c.getMucName();
                    if (!TextUtils.isEmpty(text)) {
                        matcher = f.matcher(text);
                        // find() walks every occurrence; for example, filter "an" in "Anna Bean"
                        // matches 0–2 and 7–9, and both spans land on one builder.
                        while (matcher.find()) {
                            found = true;
                            sb = createFindText(matcher, sb, text);
                        }
                    }
                    if (found) {
                        data.line1 = sb;
                        datas.add(data);
                    }
                }
                return datas;
            }

            private List<UiSearchData> searchFriend(String filter) {
                List<UiSearchData> datas = new ArrayList<UiSearchData>();

                // IM contacts are added first, then MoFriend entries, into the same list and so
                // the same section.
                searchImFriends(filter, datas);
                searchMoFriends(filter, datas);

                return datas;
            }

            private void searchMoFriends(String filter, List<UiSearchData> datas) {
                List<MoFriend> cs = MoFriend.like(context, accountId, filter);
                Pattern f = Pattern.compile(filter, Pattern.LITERAL | Pattern.CASE_INSENSITIVE);
                for (MoFriend c : cs) {
                    UiSearchData data = new UiSearchData();
                    // These rows set no ownerJid or headUrl, so a click passes a null jid with the
                    // friend's uid to the contact detail screen.
                    data.chatType = 4;
                    data.uid = c.getFriendUm();
                    data.headResId = R.drawable.ic_contact_head_default;
                    Matcher matcher;
                    SpannableStringBuilder sb = null;
                    boolean found = false;
                    String text = c.getDisplayName();
                    if (!TextUtils.isEmpty(text)) {
                        matcher = f.matcher(text);
                        while (matcher.find()) {
                            found = true;
                            sb = createFindText(matcher, sb, text);
                        }
                    }
                    if (found) {
                        data.line1 = sb;
                        datas.add(data);
                    }
                }
            }

            private void searchImFriends(String filter, List<UiSearchData> datas) {
                List<MoContact> cs = MoContact.like(context, accountId, filter);
                Pattern f = Pattern.compile(filter, Pattern.LITERAL | Pattern.CASE_INSENSITIVE);
                for (MoContact c : cs) {
                    UiSearchData data = new UiSearchData();
                    data.chatType = 4;
                    data.ownerJid = c.getJid();
                    data.uid = c.getCustomId();
                    data.headUrl = c.getImageUrl();
                    data.headResId = R.drawable.ic_contact_head_default;
                    Matcher matcher;
                    SpannableStringBuilder sb = null;
                    boolean found = false;
                    String text = c.getDisplayName();
                    if (!TextUtils.isEmpty(text)) {
                        matcher = f.matcher(text);
                        while (matcher.find()) {
                            found = true;
                            sb = createFindText(matcher, sb, text);
                        }
                    }
                    if (found) {
                        data.line1 = sb;
                        datas.add(data);
                    }
                }
            }

            private List<UiSearchData> searchMessage(String filter) {
                List<UiSearchData> datas = new ArrayList<UiSearchData>();
                List<MoSession> sessions = MoSession.queryAllVisibled(context, accountId);
                Pattern f = Pattern.compile(filter, Pattern.LITERAL | Pattern.CASE_INSENSITIVE);
                // The label lets the inner null checks skip straight to the next session.
                nextSession:
                for (MoSession s : sessions) {
                    String ownerJid = s.getJid();
                    // Messages are queried per visible session; a session with no matching
                    // messages produces no rows.
                    List<MoMessage> msgs = MoMessage.like(context, accountId, ownerJid, filter);
                    if (msgs != null && !msgs.isEmpty()) {
                        int chatType;
                        String line1;
                        String headUrl;
                        int headResId;
                        boolean encrypted;
                        // The row title, icon and encryption flag come from the session's group or
                        // contact; a session whose group or contact cannot be restored is skipped
                        // entirely.
                        if (PacketParser.isGroupJid(ownerJid)) {
                            MoGroup group = MoGroup.restoreWithJid(context, accountId, s.getJid());
                            if (group == null)
                                continue nextSession;
                            chatType = 3;
                            line1 = group.getMucName();
                            headUrl = group.getMucAlbumUrl();
                            headResId = R.drawable.ic_group_head_default;
                            encrypted = !TextUtils.isEmpty(group.getRoomPassword());
                        } else {
                            MoContact contact = MoContact.restoreWithJid(context, accountId, s.getJid());
                            if (contact == null)
                                continue nextSession;
                            // Private chats use chat type 1, which the click handler sends to
                            // ChatActivity.
                            chatType = 1;
                            line1 = contact.getDisplayName();
                            headUrl = contact.getImageUrl();
                            headResId = R.drawable.ic_contact_head_default;
                            encrypted = false;
                        }

                        // Each matching message becomes its own row sharing the session's title
                        // and icon, so one session can contribute many rows.
                        for (MoMessage m : msgs) {
                            UiSearchData data = new UiSearchData();
                            data.chatType = chatType;
                            data.ownerJid = ownerJid;
                            data.line1 = line1;
                            data.headUrl = headUrl;
                            data.headResId = headResId;
                            data.encrypted = encrypted;

                            Matcher matcher;
                            SpannableStringBuilder sb = null;
                            boolean found = false;
                            String text = m.getContent();
                            if (!TextUtils.isEmpty(text)) {
                                matcher = f.matcher(text);
                                while (matcher.find()) {
                                    found = true;
                                    sb = createFindText(matcher, sb, text);
                                }
                            }
                            if (found) {
                                data.line2 = sb;
                                // Only message rows get a time.
                                data.time = DateUtils.formatTime(m.getMsgCreateTimestamp());
                                datas.add(data);
                            }
                        }
                    }
                }
                return datas;
            }

            /**
             * The builder is created on the first match and returned, so later matches in the same
             * text add spans to it instead of to a new copy.
             */
            private SpannableStringBuilder createFindText(Matcher matcher, SpannableStringBuilder sb, String text) {
                if (sb == null) {
                    sb = new SpannableStringBuilder(text);
                }
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ff6b37"));
                // The span covers the match from start up to but not including end, in a fixed
                // highlight color.
                sb.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                return sb;
            }

            @Override
            protected void onSuccess(List<GroupData> result) {
                // Returns early if the fragment is no longer attached by the time the task
                // finishes.
                if (getActivity() == null)
                    return;
                // Switches from the progress indicator to the content, with animation.
                setContentShown(true, true);
                // The adapter is created and attached once; later results only replace its data.
                if (adapter == null) {
                    adapter = new SessionSearchAdapter(activity);
                    listView.setAdapter(adapter);
                }
                adapter.setData(result);

                // 展开第一组
                if (!adapter.isEmpty()) {
                    // The first section is the first non-empty one in the order contacts, groups,
                    // messages.
                    listView.expandGroup(0, true);
                }
            }
        }

        /**
         * Adapter over the current list of GroupData; a null list reads as zero groups.
         */
        private class SessionSearchAdapter extends BaseExpandableListAdapter {

            private Context context;
            private List<GroupData> groupDatas;

            private SessionSearchAdapter(Context context) {
                this.context = context;
            }

            /**
             * Stores the given list reference and refreshes the list view.
             */
            public void setData(List<GroupData> result) {
                groupDatas = result;
                notifyDataSetChanged();
            }

            @Override
            public int getGroupCount() {
                return groupDatas == null ? 0 : groupDatas.size();
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                return groupDatas == null ? 0 : groupDatas.get(groupPosition).datas.size();
            }

            @Override
            public Object getGroup(int groupPosition) {
                return groupDatas == null ? 0 : groupDatas.get(groupPosition);
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return groupDatas == null ? null : groupDatas.get(groupPosition).datas.get(childPosition);
            }

            @Override
            public long getGroupId(int groupPosition) {
                // Ids are plain positions and do not stay stable across data changes, matching
                // hasStableIds returning false.
                return groupPosition;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return childPosition;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                // The holder caches child views on the row's tag, so findViewById runs only when a
                // row is inflated.
                Holder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.session_search_list_item, parent, false);
                    holder = new Holder();
                    holder.iconView = (LoadCacheImageView) convertView.findViewById(R.id.item_icon);
                    holder.encryptView = (ImageView) convertView.findViewById(R.id.encrypt);
                    holder.line1View = (TextView) convertView.findViewById(R.id.item_line1);
                    holder.line2View = (TextView) convertView.findViewById(R.id.item_line2);
                    holder.timeView = (TextView) convertView.findViewById(R.id.item_time);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                UiSearchData data = groupDatas.get(groupPosition).datas.get(childPosition);
                holder.iconView.loadImage(data.headUrl, data.headResId);
                holder.line1View.setText(data.line1);
                holder.line2View.setText(data.line2);
                // line2 is null for contact and group rows, so their second line is hidden;
                // visibility is set both ways because rows are recycled.
                if (data.line2 == null) {
                    UiUtilities.setVisibilitySafe(holder.line2View, View.GONE);
                } else {
                    UiUtilities.setVisibilitySafe(holder.line2View, View.VISIBLE);
                }
                holder.timeView.setText(data.time);
                // Set on every bind because a recycled row may carry the previous row's
                // visibility.
                UiUtilities.setVisibilitySafe(holder.encryptView, data.encrypted ? View.VISIBLE : View.GONE);

                return convertView;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Group headers reuse the forward-message group layout and look up the title
                    // view on every bind.
                    convertView = LayoutInflater.from(context).inflate(R.layout.forward_message_group_item, parent, false);
                }
                GroupData data = groupDatas.get(groupPosition);
                TextView tv = (TextView) convertView.findViewById(R.id.group_name);
                tv.setText(data.name);
                return convertView;
            }

            private class Holder {
                LoadCacheImageView iconView;
                ImageView encryptView;
                TextView line1View;
                TextView line2View;
                TextView timeView;
            }
        }
    }

}
