/*
 * Searches the account's friends or groups as the user types and opens the chosen entry. onCreate
 * wires the text field to the adapter's filter, and loadData starts an AsyncTask that builds
 * display entries and passes them to that same filter. Filter results come back through
 * publishResults, which shows either the list or the no-result text and refreshes the adapter.
 * Clicking an entry opens a group chat or a contact detail screen, then closes the search.
 */
package com.garnonia.mo.client.im.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BaseActivity;
import com.garnonia.mo.client.im.FriendStatus;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.im.provider.entity.MoGroup;
import com.garnonia.mo.client.net.pojo.MoFriend;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.LoadCacheImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchContentActivity extends BaseActivity implements SearchContenFilter.FilterCallback, AdapterView.OnItemClickListener{

    private EditText editText;
    private ImageView deleteIcon;
    private ListView searchList;
    private SearchResultAdapter adapter;
    private View searchContainer;
    private TextView noResultText;
    
    /**
     * Selects the data source from the "type" extra: 1 loads friends and 3 loads groups. Any other
     * value loads nothing, so every search shows no result.
     */
    private int type;
    private long accountId;
    private FriendsLoaderTask friendsLoaderTask;
    private GroupsLoaderTask groupsLoaderTask;

    /**
     * Starts the screen without expecting a result. The "type" and "accountId" extras are read
     * back in loadData.
     */
    public static void actionStart(Context context,int type,long accountId){
        Intent intent = new Intent(context, SearchContentActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("accountId", accountId);
        context.startActivity(intent);
    }
    
    public static void actionStartForResult(Fragment fragment,int requestCode,int type,long accountId){
        Intent intent = new Intent(fragment.getActivity(), SearchContentActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("accountId", accountId);
        fragment.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_translucent);
        editText = (EditText)findViewById(R.id.contact_search_et);
        deleteIcon = (ImageView)findViewById(R.id.icon_delete);
        searchList = (ListView)findViewById(R.id.search_list);
        adapter = new SearchResultAdapter(this);
        // The adapter creates its filter lazily and then keeps returning the same instance. That
        // is why the callback set here and the data set later by the loader tasks reach one
        // object.
        SearchContenFilter filter = (SearchContenFilter)adapter.getFilter();
        filter.setFilterCallback(this);
        searchList.setAdapter(adapter);
        searchList.setOnItemClickListener(this);
        noResultText = (TextView)findViewById(R.id.no_search_result_tv);
        searchContainer = findViewById(R.id.search_result_container);
        // Data loads asynchronously. Text typed before the task finishes filters a null list, so
        // publishResults receives null and the no-result text is shown.
        loadData();
        
        findViewById(R.id.search_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both cancel and back return RESULT_OK and close without a transition animation.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        
        editText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each non-empty change restarts filtering with the full text. Clearing the text
                // instead hides the delete icon and all result views, without filtering on an
                // empty query.
                if(s.length() > 0){
                    UiUtilities.setVisibilitySafe(deleteIcon, View.VISIBLE);
                    if(adapter != null){
                        adapter.getFilter().filter(s);
                    }
                }else{
                    UiUtilities.setVisibilitySafe(deleteIcon, View.GONE);
                    UiUtilities.setVisibilitySafe(searchContainer, View.GONE);
                    UiUtilities.setVisibilitySafe(searchList, View.GONE);
                    UiUtilities.setVisibilitySafe(noResultText, View.GONE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with length 0, which hides the result
                // views.
                editText.getText().clear();
            }
        });
    }
    
    private void loadData(){
        // Missing extras default to 0, a type that matches neither loader.
        accountId = getIntent().getLongExtra("accountId", 0);
        type = getIntent().getIntExtra("type", 0);
        //type 1选择联系人 3选择群组
        if(type == 1){
            friendsLoaderTask = new FriendsLoaderTask(this);
            friendsLoaderTask.execute(accountId);
        }else if(type == 3){
            groupsLoaderTask = new GroupsLoaderTask(this);
            groupsLoaderTask.execute(accountId);
        }
    }
    
    /**
     * Row model shared by contacts, friends and groups. Depending on which loader built the row,
     * c, f or g is set, and click handling tells groups apart by checking g.
     */
    public static class UiSearchContactData implements Cloneable{
        public long id;
        public int headImageResId;
        public String headImageUrl;
        public String display;
        public String subDislapy;
        public MoContact c;
        public MoGroup g;
        public String jid;
        public String umId;
        public MoFriend f;
        
        @Override
        public Object clone() {
            Object o = null;
            try {
                o = super.clone();
            } catch (CloneNotSupportedException e) {
            }
            return o;
        }
    }

    @Override
    public void publishResults(List<UiSearchContactData> list) {
        // The container is shown for every result, including an empty one, so that the no-result
        // text inside it becomes visible.
        UiUtilities.setVisibilitySafe(searchContainer, View.VISIBLE);
        if(list == null || list.size() == 0){
            UiUtilities.setVisibilitySafe(searchList, View.GONE);
            UiUtilities.setVisibilitySafe(noResultText, View.VISIBLE);
        }else{
            UiUtilities.setVisibilitySafe(searchList, View.VISIBLE);
            UiUtilities.setVisibilitySafe(noResultText, View.GONE);
            // The adapter is updated only for non-empty results. An empty search leaves the
            // previous rows in the adapter while the list view is hidden.
            adapter.setData(list);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UiSearchContactData data = (UiSearchContactData) parent.getItemAtPosition(position);
        if(data != null){
            // Groups open the chat directly with type 3. Every other row goes to the contact
            // detail screen with its jid and umId; for MoFriend rows, jid is never set.
            if(data.g != null){
                ChatActivity.actionStart(this, accountId, data.jid, 3);
            }else{
                MoContactDetailActivity.actionStart(this, accountId, data.jid, data.umId);
            }
            finish();
        }
    }
    
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(0, 0);
        super.onBackPressed();
    }

    private class FriendsLoaderTask extends AsyncTask<Long, Void, List<UiSearchContactData>>{

        private Context context;

        public FriendsLoaderTask(Context context){
            this.context = context;
        }

        @Override
        protected List<UiSearchContactData> doInBackground(Long... params) {
            List<UiSearchContactData> results = new ArrayList<SearchContentActivity.UiSearchContactData>();

            try {
                // params[0] is the accountId passed to execute.
                List<MoContact> cs = MoContact.queryFriends(context, params[0]);
                ImController controller = ImController.getInstance(context);
                for (MoContact c : cs) {
                    UiSearchContactData u = new UiSearchContactData();
                    u.headImageResId = R.drawable.ic_contact_head_default;
                    u.headImageUrl = c.getImageUrl();
                    u.id = c.getId();
                    u.jid = c.getJid();
                    u.umId = c.getCustomId();
                    u.c = c;
                    u.display = c.getDisplayName();
                    // The subtitle joins friend status and signature. Status text X with a null
                    // signature gives "[X]"; with signature S it gives "[X]S".
                    FriendStatus fs = controller.getFriendStatus(c.getJid());
                    String s = c.getSignature();
                    if(s == null){
                        s = "";
                    }
                    u.subDislapy = "[" + fs.text+"]" + s;
                    results.add(u);
                }
                // Rows built from these friends get only umId, display and f. Without an image URL
                // or subtitle, each row shows the default head and a single line.
                List<MoFriend> moFriends = MoFriend.queryMoFriends(context, params[0]);
                for(MoFriend friend : moFriends){
                    UiSearchContactData u = new UiSearchContactData();
                    u.headImageResId = R.drawable.ic_contact_head_default;
                    u.umId = friend.getFriendUm();
                    u.display = friend.getSurName();
                    u.f = friend;
                    results.add(u);
                }
            } catch (Exception e) {
                Logging.e("Failed to query friends", e);
            }

            return results;
        }
        
        @Override
        protected void onPostExecute(List<UiSearchContactData> result) {
            // Results go to the filter, not the adapter, so nothing is displayed until the user
            // types.
            if(adapter != null){
                SearchContenFilter filter = (SearchContenFilter)adapter.getFilter();
                filter.setData(result);
            }
        }
    }

    private class GroupsLoaderTask extends AsyncTask<Long, Void, List<UiSearchContactData>>{

        private Context context;

        public GroupsLoaderTask(Context context){
            this.context = context;
        }

        @Override
        protected List<UiSearchContactData> doInBackground(Long... params) {
            List<UiSearchContactData> results = new ArrayList<SearchContentActivity.UiSearchContactData>();

            try {
                List<MoGroup> cs = new ArrayList<MoGroup>();
                // queryGroup fills the list passed to it rather than returning one.
                MoGroup.queryGroup(context, params[0], cs);
                for (MoGroup c : cs) {
                    UiSearchContactData f = new UiSearchContactData();
                    f.headImageResId = R.drawable.ic_group_head_default;
                    f.headImageUrl = c.getMucAlbumUrl();
                    f.id = c.getId();
                    f.jid = c.getMucId();
                    f.g = c;
                    // Group rows have no subtitle, so getView hides their second line.
                    f.display = c.getMucName();
                    results.add(f);
                }
            } catch (Exception e) {
                Logging.e("Failed to query group", e);
            }

            return results;
        }
        
        @Override
        protected void onPostExecute(List<UiSearchContactData> result) {
            if(adapter != null){
                SearchContenFilter filter = (SearchContenFilter)adapter.getFilter();
                filter.setData(result);
            }
        }
    }
    
    private static class SearchResultAdapter extends BaseAdapter implements Filterable{
        class ViewHolder {
            LoadCacheImageView iconView;
            TextView line1View;
            TextView line2View;
        }
        private List<UiSearchContactData> list;
        private SearchContenFilter filter;
        private Context context;

        public SearchResultAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            // Before any result is set, the adapter reports zero rows.
            return list != null? list.size(): 0;
        }

        @Override
        public Object getItem(int position) {
            return list != null? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; onItemClick fetches the entry through the parent
            // instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new row is inflated and its views cached in a ViewHolder tag
            // only when convertView is null.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_search_result_item, parent, false);
                holder.iconView = (LoadCacheImageView)convertView.findViewById(R.id.main_contact_item_icon);
                holder.line1View = (TextView)convertView.findViewById(R.id.main_contact_item_line1);
                holder.line2View = (TextView)convertView.findViewById(R.id.main_contact_item_line2);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            
            UiSearchContactData c = list.get(position);
            // The default drawable is passed together with the URL; for friend rows the URL is
            // null.
            holder.iconView.loadImage(c.headImageUrl, c.headImageResId);
            holder.line1View.setText(c.display);
            if(TextUtils.isEmpty(c.subDislapy)){
                UiUtilities.setVisibilitySafe(holder.line2View, View.GONE);
            }else{
                UiUtilities.setVisibilitySafe(holder.line2View, View.VISIBLE);
                holder.line2View.setText(c.subDislapy);
            }
            return convertView;
        }
        
        @Override
        public Filter getFilter() {
            if(filter == null){
                filter = new SearchContenFilter();
            }
            return filter;
        }
        
        /**
         * Replaces the displayed rows with the filter's latest result and redraws the list.
         */
        public void setData(List<UiSearchContactData> data){
            this.list = data;
            notifyDataSetChanged();
        }
        
    }

}
