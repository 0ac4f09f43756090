/*
 * Shows the state of a group search driven by GroupSearchActivity. It stays hidden until
 * searchStart, then shows a progress tip, and finally either a result list or an error text.
 * errorView is registered as the list's empty view, so it serves both errors and empty results.
 * Selecting a row opens GroupDetailActivity for that group's JID under the currently logged-in
 * account.
 */
package com.garnonia.mo.client.im.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.fragment.BaseProgressFragment;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.MessagingExceptionParser;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.LoadCacheImageView;

import java.util.List;

public class GroupSearchFragment extends BaseProgressFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private TextView errorView;
    private MyAdapter adapter;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_group_search, container, false);
        listView = (ListView) root.findViewById(R.id.list_panel);
        listView.setOnItemClickListener(this);
        errorView = (TextView) root.findViewById(R.id.error_panel);
        // The ListView shows errorView by itself when its adapter is null or empty, which lets
        // searchEnd reuse it for the no-results text.
        listView.setEmptyView(errorView);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hidden until the first search, so the fresh screen shows neither progress nor
        // empty-state text.
        UiUtilities.setVisibilitySafe(getView(), View.GONE);
    }

    public void searchStart() {
        UiUtilities.setVisibilitySafe(getView(), View.VISIBLE);
        setContentShown(false);
        setProgressTip(R.string.searching_tip);
    }

    public void searchError(MessagingException e) {
        if (getActivity() == null) {
            return;
        }
        // Dropping the adapter makes the next searchEnd build a fresh one, and the error message
        // takes the list's place.
        setContentShown(true, true);
        UiUtilities.setVisibilitySafe(errorView, View.VISIBLE);
        UiUtilities.setVisibilitySafe(listView, View.GONE);
        listView.setAdapter(null);
        adapter = null;
        errorView.setText(new MessagingExceptionParser(e).getErrorMessage(activity));
    }

    public void searchEnd(String query, List<GroupSearchActivity.UiGroupSearch> groups) {
        if (getActivity() == null) {
            return;
        }
        setContentShown(true, true);
        UiUtilities.setVisibilitySafe(errorView, View.GONE);
        UiUtilities.setVisibilitySafe(listView, View.VISIBLE);
        // The adapter is created once and reused across later searches until an error clears it.
        if (adapter == null) {
            adapter = new MyAdapter(getActivity());
            listView.setAdapter(adapter);
        }
        adapter.setDate(groups);
        // This text shows only when groups is null or empty, through the empty-view link.
        errorView.setText(R.string.search_group_result_empty);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows come from the adapter, so the position maps to the same UiGroupSearch that was
        // drawn.
        GroupSearchActivity.UiGroupSearch group = (GroupSearchActivity.UiGroupSearch) parent.getAdapter().getItem(position);
        long accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
        GroupDetailActivity.actionStart(activity, accountId, group.jid);
    }

    private static class MyAdapter extends BaseAdapter {

        private static class Holder {
            TextView nameView;
            LoadCacheImageView imageView;
            TextView orgNameView;
            ImageView encryptView;
        }

        private List<GroupSearchActivity.UiGroupSearch> datas;
        private Activity activity;

        MyAdapter(Activity activity) {
            this.activity = activity;
        }

        /**
         * A null list counts as empty. notifyDataSetChanged also makes the list re-check whether
         * to show its empty view.
         */
        public void setDate(List<GroupSearchActivity.UiGroupSearch> result) {
            this.datas = result;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas != null ? datas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return datas != null ? datas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Holder holder;
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.group_search_list_item, parent, false);
                holder = new Holder();
                holder.nameView = (TextView) view.findViewById(R.id.item_name);
                holder.orgNameView = (TextView) view.findViewById(R.id.item_org_name);
                holder.imageView = (LoadCacheImageView) view.findViewById(R.id.item_image);
                holder.encryptView = (ImageView) view.findViewById(R.id.item_encrypt);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            // name may be a highlighted SpannableStringBuilder, and setText keeps its colour
            // spans.
            GroupSearchActivity.UiGroupSearch item = datas.get(position);
            holder.nameView.setText(item.name);
            holder.orgNameView.setText(item.username);
            holder.imageView.loadImage(item.imageUrl, R.drawable.ic_group_head_default);
            UiUtilities.setVisibilitySafe(holder.encryptView, (item.encrypted) ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
