/*
 * Binds friend or group rows into a SideslipListView, whose rows slide sideways to reveal top and
 * delete actions. Each row's slide position is recorded through onScreenChange in the screens map
 * owned by FriendsFragment, keyed by umId or else jid, and getView restores it through
 * getScreenIndex when a row is bound again. The top and delete buttons carry their row's data as a
 * tag, and onClick reads it to toggle a group's topped flag, quit a group, or delete a friend.
 */
package com.garnonia.mo.client.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.contact.view.SideslipListView;
import com.garnonia.mo.client.contact.view.SideslipView;
import com.garnonia.mo.client.im.DeleteFriendTaskCallback;
import com.garnonia.mo.client.im.DeleteMoFriendTask;
import com.garnonia.mo.client.im.QuitGroupTask;
import com.garnonia.mo.client.im.QuitGroupTaskCallback;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.LoadCacheImageView;

import java.util.List;
import java.util.Map;

public class FriendsFragmentAdapter extends BaseAdapter implements SideslipView.Callback, View.OnClickListener{

    private Activity context;

    private List<FriendsFragment.UiMainContactData> contacts;

    private SideslipListView listView;

    private Map<String, Integer> screens;

    private long accountId;

    /**
     * Chooses the row layout; true means group rows, which the delete handler treats differently
     * from friend rows.
     */
    private boolean groupFlag;

    public FriendsFragmentAdapter(Activity context, SideslipListView listView, Map<String, Integer> screens, long accountId, boolean groupFlag) {
        this.context = context;
        this.listView = listView;
        this.screens = screens;
        this.accountId = accountId;
        this.groupFlag = groupFlag;
    }

    /**
     * Accepts null, which empties the list because getCount then reports zero.
     */
    public void setData(List<FriendsFragment.UiMainContactData> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts != null ? contacts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Guards null and empty lists, though getCount reports zero in those cases, so the list
        // should not ask for an item.
        return contacts == null || contacts.isEmpty() ? null : contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return contacts == null || contacts.isEmpty() ? 0 : contacts.get(position).id;
    }

    private int getLayoutResId() {
        return groupFlag ? R.layout.fragment_groups_list_item : R.layout.fragment_friends_list_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Only freshly inflated rows are wired up; recycled rows keep their holder, listeners and
        // registration with the list view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(getLayoutResId(), parent, false);
            holder.view = convertView;
            holder.sideslipView = (SideslipView) convertView.findViewById(R.id.sideslip);
            // Each inflated sideslip view is registered with the list view once, and this adapter
            // receives its screen changes.
            listView.addSideslipView(holder.sideslipView);
            holder.sideslipView.setCallback(this);
            holder.iconView = (LoadCacheImageView) convertView.findViewById(R.id.main_contact_item_icon);
            holder.offlineView = (ImageView) convertView.findViewById(R.id.main_contact_item_icon_offline);
            holder.encryptView = (ImageView) convertView.findViewById(R.id.main_contact_item_encrypt_icon);
            holder.line1View = (TextView) convertView.findViewById(R.id.main_contact_item_line1);
            holder.line2View = (TextView) convertView.findViewById(R.id.main_contact_item_line2);

            holder.topView = convertView.findViewById(R.id.slides_item_settop);
            // The top action is optional because a row layout may lack it; topTextView is only
            // touched further down when topView exists.
            if (holder.topView != null) {
                holder.topView.setOnClickListener(this);
            }
            holder.topTextView = (TextView) convertView.findViewById(R.id.slides_item_top_tip);

            holder.deleteView = convertView.findViewById(R.id.slides_item_delete);
            holder.deleteView.setOnClickListener(this);
            holder.deleteText = (TextView) convertView.findViewById(R.id.slides_item_delete_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Tags are set again on every bind because a recycled row now stands for a different item,
        // and the click and screen callbacks read their data from these tags.
        FriendsFragment.UiMainContactData data = contacts.get(position);

        holder.deleteView.setTag(data);
        holder.deleteText.setText(data.deleteTextResId);

        if (holder.topView != null) {
            holder.topView.setTag(data);
            holder.topTextView.setText(data.topTextResId);
        }

        // Position is refreshed for the same reason, since a recycled row may sit at a different
        // index.
        holder.sideslipView.setListView(listView, position);
        // Restores the remembered slide state, and rows with no entry open at screen 0.
        holder.sideslipView.switchToScreen(getScreenIndex(data));
        holder.sideslipView.setTag(data);

        holder.iconView.loadImage(data.headImageUrl, data.headImageResId);

        // The offline marker is shown unless the row is online, so group rows, which never set
        // online, would show it if their layout has the view.
        UiUtilities.setVisibilitySafe(holder.offlineView, data.online ? View.GONE : View.VISIBLE);

        if (data.encrypted) {
            UiUtilities.setVisibilitySafe(holder.encryptView, View.VISIBLE);
        } else {
            UiUtilities.setVisibilitySafe(holder.encryptView, View.GONE);
        }

        holder.line1View.setText(data.display);

        // A null or empty second line hides the view, so rows without a signature take a single
        // line.
        if (TextUtils.isEmpty(data.subDislapy)) {
            UiUtilities.setVisibilitySafe(holder.line2View, View.GONE);
        } else {
            UiUtilities.setVisibilitySafe(holder.line2View, View.VISIBLE);
            holder.line2View.setText(data.subDislapy);
        }

        return convertView;
    }

    /**
     * Uses the same key as onScreenChange, umId when present and otherwise jid, so stored and
     * restored positions match; a missing entry yields 0.
     */
    private Integer getScreenIndex(FriendsFragment.UiMainContactData data) {
        Integer integer;
        if (data.umId == null) {
            integer = screens.get(data.jid);
        } else {
            integer = screens.get(data.umId);
        }
        return integer == null ? 0 : integer;
    }

    @Override
    public void onClick(View v) {
        // Tags come from getView, so data is the row whose button was pressed; untagged views are
        // ignored.
        FriendsFragment.UiMainContactData data = (FriendsFragment.UiMainContactData) v.getTag();
        if (data != null) {
            switch (v.getId()) {
                case R.id.slides_item_settop:
                    if (data.g != null) {
                        // The group's entry is reset to 0 so the row shows closed after the list
                        // is rebound.
                        screens.put(data.jid, 0);
                        data.g.setTopped(!data.g.isTopped());
                        data.g.save(context);
                    }
                    break;
                case R.id.slides_item_delete:
                    if (data.g != null) {
                        // Group type 4 only shows an error and rebinds, which closes the row; any
                        // other group is quit through QuitGroupTask.
                        screens.put(data.jid, 0);
                        // fixed groups cannot be quit
                        if (data.g.getGroupType() == 4) {
                            Toast.makeText(context, R.string.im_group_fixed_quit_error, Toast.LENGTH_LONG).show();
                            notifyDataSetChanged();
                        } else {
                            notifyDataSetChanged();
                            new QuitGroupTask(null, context, accountId, data.g.getMucId(), new QuitGroupTaskCallback(context, false)).executeParallel();
                        }
                    } else {
                        // Friend rows are deleted through DeleteMoFriendTask with both jid and
                        // umId, since stored-friend rows have no jid; their screen entry is not
                        // reset here.
                        new DeleteMoFriendTask(null, context, accountId, data.jid, data.umId, new DeleteFriendTaskCallback(context)).executeParallel();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onScreenChange(View view, int whichScreen) {
        // The tag is the row data set in getView; the new screen index is stored under umId, or
        // under jid when umId is null.
        FriendsFragment.UiMainContactData data =  (FriendsFragment.UiMainContactData) view.getTag();
        if (data != null) {
            if (data.umId == null) {
                screens.put(data.jid, whichScreen);
            } else {
                screens.put(data.umId, whichScreen);
            }
        }
    }

    /**
     * Holds the subviews found once per inflated row, so rebinding a recycled row needs no
     * repeated lookups.
     */
    static class ViewHolder {

        View view;

        SideslipView sideslipView;

        LoadCacheImageView iconView;

        ImageView offlineView;

        ImageView encryptView;

        TextView line1View;

        TextView line2View;

        View topView;

        TextView topTextView;

        View deleteView;

        TextView deleteText;
    }
}
