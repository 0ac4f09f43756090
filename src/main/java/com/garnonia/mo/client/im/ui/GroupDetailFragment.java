/*
 * Shows one group's details in one of two modes: a member grid and a chat entry when the group is
 * stored locally for the account, otherwise a join action and a QR-code child fragment. onStart
 * registers a content observer on the group's notify URI and loads the data, each change
 * notification reloads it, and onStop unregisters the observer. Each load cancels the tracker's
 * earlier tasks and runs LoadGroupDataTask. That task reads the local members and group, asks
 * ImController for whatever is missing, and hands a UiData to onSuccess, which updates the views.
 * The last result is kept in uiData for the join button.
 */
package com.garnonia.mo.client.im.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.fragment.BaseProgressFragment;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.im.provider.entity.MoGroup;
import com.garnonia.mo.client.im.provider.entity.MoGroupMemeber;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.MessagingExceptionParser;
import com.garnonia.mo.client.qr.GroupDetailQrCodeFragment;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.LoadCacheImageView;
import com.garnonia.mo.im.common.util.JidManipulator;

import java.util.List;

public class GroupDetailFragment extends BaseProgressFragment {

    /**
     * Shared by every load task so that loadData and onDestroy can cancel pending loads together.
     */
    private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
    /**
     * The Handler uses the looper of the thread that constructs the fragment, so onChange runs
     * there. Each change under the group's notify URI starts a fresh load. Changes while stopped
     * are not observed, and onStart reloads instead.
     */
    private ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            loadData();
        }
    };

    private View root;
    private LoadCacheImageView imageView;
    private TextView nameView;
    private TextView usernameView;
    private TextView memberCountView;
    private TextView joinGroupView;
    private View joinGroupContainer;
    private View chatContainer;
    private GridView memberContainer;
    private ImageView encryptView;
    /**
     * Result of the last successful load. The join click handler reads its password flag and group
     * type, and it stays null until the first load succeeds.
     */
    private UiData uiData;
    private long accountId;
    private String groupJid;
    private View groupFixedContainer;

    private GridAdapter adapter;
    /**
     * True until the first result is shown. It is passed to setContentShown so the first display
     * can differ from later refreshes.
     */
    private boolean firstLoaded = true;

    /**
     * Packs the account id and group JID into the arguments under the keys that onCreate reads
     * back. Arguments are restored when the fragment is re-created, so the values survive that.
     */
    public static GroupDetailFragment newInstance(long accountId, String groupJid) {
        GroupDetailFragment fragment = new GroupDetailFragment();
        Bundle args = new Bundle();
        args.putLong("_account_id", accountId);
        args.putString("_muc_id", groupJid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            accountId = args.getLong("_account_id");
            groupJid = args.getString("_muc_id");
        }
        // Without a JID nothing can be loaded, so an error toast is shown and the host activity is
        // finished. This also covers a fragment created without arguments.
        if (TextUtils.isEmpty(groupJid)) {
            onError(R.string.im_load_contact_failed);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_group_detail, container, false);
        imageView = (LoadCacheImageView) root.findViewById(R.id.image);
        encryptView = (ImageView) root.findViewById(R.id.encrypt);
        nameView = (TextView) root.findViewById(R.id.name);
        usernameView = (TextView) root.findViewById(R.id.username);
        memberCountView = (TextView) root.findViewById(R.id.members_count);
        joinGroupView = (TextView) root.findViewById(R.id.join_group);

        groupFixedContainer = root.findViewById(R.id.group_fixed_container);

        joinGroupContainer = root.findViewById(R.id.join_group_container);
        // Password-protected groups go through PasswordInputActivity first. Other groups are
        // joined directly by a JoinInGroupTask run in parallel.
        joinGroupContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uiData.password) {
                    PasswordInputActivity.actionStart(activity, groupJid, uiData.group.getGroupType());
                } else {
                    new JoinInGroupTask(null, activity, groupJid, null, uiData.group.getGroupType()).executeParallel();
                }
            }
        });
        chatContainer = root.findViewById(R.id.chat_container);
        chatContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.actionStart(activity, accountId, groupJid, 3);
            }
        });
        memberContainer = (GridView) root.findViewById(R.id.member_container);
        adapter = new GridAdapter(activity);
        memberContainer.setAdapter(adapter);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Asks the shared tracker to cancel earlier loads before starting a new one. It is called from
     * onStart and from every observer change.
     */
    private void loadData() {
        tracker.cancellAllInterrupt();
        new LoadGroupDataTask(tracker, activity).executeParallel();
    }

    private void onError(int errorResId) {
        onError(getString(errorResId));
    }

    /**
     * Any load error ends the screen: the message is toasted and the host activity is finished.
     */
    private void onError(String error) {
        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // notifyForDescendants is true, so changes on URIs below the group's notify URI also
        // trigger a reload.
        activity.getContentResolver().registerContentObserver(MoGroup.getNotifyUri(groupJid), true, observer);
        loadData();
    }

    @Override
    public void onStop() {
        super.onStop();
        activity.getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tracker.cancellAllInterrupt();
    }

    /**
     * Commits with state loss allowed because it runs from asynchronous load results, which may
     * arrive after the activity has saved its state.
     */
    private void removeFragment(int id) {
        Fragment fragment = getFragmentManager().findFragmentById(id);
        if (fragment != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Creates the QR fragment only while the QR container holds none, so repeated loads for a
     * non-member group keep the first instance.
     */
    private void addFragment(int id, UiData result) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.qr_code_container);
        if (fragment == null) {
            fragment = GroupDetailQrCodeFragment.newInstance(groupJid, result.group.getGroupType());
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(id, fragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Everything one load produces. When exception is set, the other fields may be incomplete and
     * onSuccess shows an error instead.
     */
    private static class UiData {
        List<MoGroupMemeber> members;
        MoGroup group;
        boolean friend;
        MessagingException exception;
        boolean password;
    }

    private class LoadGroupDataTask extends MoAsyncTask<String, Void, UiData> {

        private Context context;

        public LoadGroupDataTask(MoAsyncTask.Tracker tracker, Context context) {
            super(tracker);
            // Keeps the application context so the background query holds no reference to the
            // activity.
            this.context = context.getApplicationContext();
        }

        @Override
        protected UiData doInBackground(String... params) {
            UiData data = new UiData();
            try {
                data.members = MoGroupMemeber.queryMemebers(context, accountId, groupJid);
                data.group = MoGroup.restoreWithJid(context, accountId, groupJid);
                // friend is decided from the local store before any network fetch, so a group that
                // is stored locally still counts as a friend even if its details are then
                // refetched.
                data.friend = data.group != null;
                // Example: a group row is present but there are zero local members. friend is
                // true, yet group is replaced by a fresh MoGroup that fetchGroupDetail fills
                // together with the same members list.
                if (data.group == null || data.members.isEmpty()) {
                    data.group = new MoGroup();
                    ImController.getInstance(context).fetchGroupDetail(groupJid, data.group, data.members);
                }
                // Any non-empty room password marks the group as password-protected, for both the
                // join button and the encrypt icon.
                data.password = !TextUtils.isEmpty(data.group.getRoomPassword());
            } catch (MessagingException e) {
                data.exception = e;
                Logging.w("", e);
            } catch (Exception e) {
                data.exception = new MessagingException(e);
                Logging.w("", e);
            }
            return data;
        }

        @Override
        protected void onSuccess(UiData result) {

            // The result arrived after the fragment was detached. Touching views or resources now
            // would fail, so the result is dropped.
            if (getActivity() == null) {
                return;
            }

            if (result.exception != null) {
                String error = new MessagingExceptionParser(result.exception).getErrorMessage(activity);
                onError(error);
                return;
            }
            setContentShown(true, firstLoaded);

            nameView.setText(result.group.getMucName());
            usernameView.setText(JidManipulator.Factory.create().getUsername(result.group.getMucId()));
            imageView.loadImage(result.group.getMucAlbumUrl(), R.drawable.ic_group_head_default);

            // Group type 4 is treated as fixed: for non-members it hides the join action and shows
            // the fixed container.
            boolean fixed = (result.group.getGroupType() == 4);

            // Members see the member grid with its count and the chat entry. The QR container is
            // hidden and its fragment removed.
            if (result.friend) {
                adapter.setDate(result.members);
                memberCountView.setText(
                        getResources().getQuantityString(R.plurals.im_group_set_members_count,
                                result.members.size(), result.members.size()));
                UiUtilities.setVisibilitySafe(chatContainer, View.VISIBLE);
                UiUtilities.setVisibilitySafe(joinGroupContainer, View.GONE);
                UiUtilities.setVisibilitySafe(root, R.id.group_member_container, View.VISIBLE);
                UiUtilities.setVisibilitySafe(root, R.id.qr_code_container, View.GONE);
                removeFragment(R.id.qr_code_container);
            } else {
                // Non-members get an empty grid, no chat entry and the QR fragment. The fixed
                // container's visibility is updated only on this branch.
                adapter.setDate(null);
                UiUtilities.setVisibilitySafe(chatContainer, View.GONE);
                UiUtilities.setVisibilitySafe(joinGroupContainer, fixed ? View.GONE : View.VISIBLE);

                UiUtilities.setVisibilitySafe(groupFixedContainer, fixed ? View.VISIBLE : View.GONE);

                UiUtilities.setVisibilitySafe(root, R.id.group_member_container, View.GONE);
                UiUtilities.setVisibilitySafe(root, R.id.qr_code_container, View.VISIBLE);
                addFragment(R.id.qr_code_container, result);
            }
            // Type 0 groups use their own title and join-button text. Every other type shares the
            // group strings.
            if (result.group.getGroupType() == 0) {
                getActivity().setTitle(R.string.group_talk_detail_title);
                joinGroupView.setText(R.string.group_detail_add_talk);
            } else {
                getActivity().setTitle(R.string.group_detail_title);
                joinGroupView.setText(R.string.group_detail_add_group);
            }

            UiUtilities.setVisibilitySafe(encryptView, (!TextUtils.isEmpty(result.group.getRoomPassword())) ? View.VISIBLE : View.GONE);

            // Stored only after the views are updated, so the join button acts on the data now on
            // screen.
            uiData = result;

            firstLoaded = false;
        }
    }


    /**
     * Adapter for the member grid. A null list counts as empty, and setDate refreshes the grid
     * immediately.
     */
    private static class GridAdapter extends BaseAdapter {

        private static class ViewHolder {
            LoadCacheImageView headView;
            TextView nickName;
        }

        private List<MoGroupMemeber> datas = null;

        private Context context;

        public GridAdapter(Context context) {
            this.context = context;
        }

        public void setDate(List<MoGroupMemeber> list) {
            this.datas = list;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled cell reuses its ViewHolder, which skips the findViewById lookups for
            // cells scrolled back into view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.group_member_grid_item, parent, false);
                holder.headView = (LoadCacheImageView) convertView.findViewById(R.id.image);
                holder.nickName = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MoGroupMemeber member = datas.get(position);
            holder.headView.loadImage(member.getAlbumUrl(), R.drawable.ic_contact_head_default, false);
            holder.nickName.setText(member.getNickName());
            return convertView;
        }
    }
}
