/*
 * Binds the merged chat and notification rows to a swipeable list, with one SideslipView per row.
 * Each row's UiSession is set as the tag on its swipe container and on its pin and delete buttons,
 * so the callbacks can find the row without using positions. onScreenChange writes swipe positions
 * into the shared screens map, and getView reads them back so recycled views reopen on the same
 * screen. Pin and delete reset that entry to 0 and save the change on the session.
 */
package com.garnonia.mo.client.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.contact.view.SideslipListView;
import com.garnonia.mo.client.contact.view.SideslipView;
import com.garnonia.mo.client.fragment.SessionFragment.UiSession;
import com.garnonia.mo.client.net.pojo.MoNotification;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.LoadCacheImageView;

import java.util.List;
import java.util.Map;

public class SessionFragmentAdapter extends BaseAdapter implements SideslipView.Callback, View.OnClickListener {

    /**
     * Null until the first setData, and the count reads 0 until then.
     */
    private List<UiSession> uiSessions;
    private Context context;
    private SideslipListView listView;
    private Map<String, Integer> screens;

    public SessionFragmentAdapter(Context context, SideslipListView listView, Map<String, Integer> screens) {
        this.context = context;
        this.listView = listView;
        this.screens = screens;
    }

    public void setData(List<UiSession> uiSessions) {
        this.uiSessions = uiSessions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return uiSessions != null ? uiSessions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list yields a null item and id 0.
        return uiSessions != null && !uiSessions.isEmpty() ? uiSessions.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return uiSessions != null && !uiSessions.isEmpty() ? uiSessions.get(position).id : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            // Each row is inflated once and then reused through its Holder tag. Every new
            // SideslipView is registered with the list and reports screen changes back to this
            // adapter.
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_sessions_list_item, parent, false);
            holder = new Holder();
            holder.view = convertView;
            holder.sideslipView = (SideslipView) convertView.findViewById(R.id.sideslip);
            listView.addSideslipView(holder.sideslipView);
            holder.sideslipView.setCallback(this);
            holder.iconView = (LoadCacheImageView) convertView.findViewById(R.id.main_session_item_icon);
            holder.encryptIconView = (ImageView) convertView.findViewById(R.id.main_session_item_encrypt_icon);
            holder.sendFailView = (ImageView) convertView.findViewById(R.id.chat_send_msg_fail);
            holder.line1View = (TextView) convertView.findViewById(R.id.main_session_item_line1);
            holder.line2View = (TextView) convertView.findViewById(R.id.main_session_item_line2);
            holder.timeView = (TextView) convertView.findViewById(R.id.main_session_item_time);
            holder.unreadCountView = (TextView) convertView.findViewById(R.id.main_session_item_unread);
            holder.topView = convertView.findViewById(R.id.slides_item_settop);
            holder.topView.setOnClickListener(this);
            holder.topTextView = (TextView) convertView.findViewById(R.id.slides_item_top_tip);
            holder.deleteView = convertView.findViewById(R.id.slides_item_delete);
            holder.deleteView.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Tags are set again on every bind because a recycled view may have belonged to a
        // different row.
        UiSession s = uiSessions.get(position);
        holder.deleteView.setTag(s);
        holder.topView.setTag(s);
        // Notification rows load only the resource icon, never show the encryption or failed-send
        // marks, and hide the pin button so they cannot be pinned. Chat rows show the pin button
        // with the text from topTextResId.
        if (s.msgType == UiSession.MSG_TYPE_NOTIFICATION) {
            holder.sideslipView.setListView(listView, position);
            holder.sideslipView.switchToScreen(getScreenIndex(s));
            holder.sideslipView.setTag(s);
            holder.line1View.setText(s.name);
            holder.line2View.setText(s.content);
            holder.timeView.setText(s.uiTime);
            holder.unreadCountView.setText(s.unreadCount);
            holder.unreadCountView.setVisibility(s.showUnread ? View.VISIBLE : View.GONE);
            holder.iconView.loadImage(null, s.headResId, false);
            holder.view.setBackgroundColor(s.backgroundResId);
            UiUtilities.setVisibilitySafe(holder.encryptIconView, View.GONE);
            UiUtilities.setVisibilitySafe(holder.topView, View.GONE);
            UiUtilities.setVisibilitySafe(holder.sendFailView, View.GONE);
        } else if (s.msgType == UiSession.MSG_TYPE_CHAT) {
            holder.topTextView.setText(s.topTextResId);
            holder.sideslipView.setListView(listView, position);
            holder.sideslipView.switchToScreen(getScreenIndex(s));
            holder.sideslipView.setTag(s);
            holder.line1View.setText(s.name);
            holder.line2View.setText(s.content);
            holder.timeView.setText(s.uiTime);
            holder.unreadCountView.setText(s.unreadCount);
            holder.unreadCountView.setVisibility(s.showUnread ? View.VISIBLE : View.GONE);
            holder.iconView.loadImage(s.headUrl, s.headResId, false);
            holder.view.setBackgroundColor(s.backgroundResId);
            UiUtilities.setVisibilitySafe(holder.encryptIconView, s.encrypted ? View.VISIBLE : View.GONE);
            UiUtilities.setVisibilitySafe(holder.topView, View.VISIBLE);
            // State 1 marks a message that failed to send.
            UiUtilities.setVisibilitySafe(holder.sendFailView, s.states == 1 ? View.VISIBLE
                    : View.GONE);

        }
        return convertView;
    }

    /**
     * Looks up the jid, falling back to systemName when the jid is null, and gives screen 0 for
     * absent entries. Example: a row with jid "a" swiped to screen 1 earlier returns 1, so its
     * recycled view reopens swiped.
     */
    private Integer getScreenIndex(UiSession s) {
        Integer idx = 0;
        if (s.jid != null) {
            Integer i = screens.get(s.jid);
            idx = i != null ? i : 0;
        } else {
            Integer i = screens.get(s.systemName);
            idx = i != null ? i : 0;
        }
        return idx;
    }

    @Override
    public void onScreenChange(View view, int whichScreen) {
        // The tag is the UiSession set in getView, and keys follow the same order as
        // getScreenIndex. A row with neither a jid nor a system name is not recorded.
        UiSession tag = (UiSession) view.getTag();
        if (tag != null) {
            if (tag.jid != null) {
                screens.put(tag.jid, whichScreen);
            } else if (tag.systemName != null) {
                screens.put(tag.systemName, whichScreen);
            }
        }
    }

    @Override
    public void onClick(View v) {
        UiSession s = (UiSession) v.getTag();
        if (s != null) {
            switch (v.getId()) {
            case R.id.slides_item_delete:
                deleteSession(s);
                break;
            case R.id.slides_item_settop:
                // The entry is reset to 0 and the list rebinds first, which closes the swiped row.
                // Then the pin flag flips, the pin time is set only when pinning, and the session
                // is saved.
                screens.put(s.jid, 0);
                notifyDataSetChanged();
                s.session.setTopped(!s.session.isTopped() ? true : false);
                if (s.session.isTopped()) {
                    s.session.setLastSetTopTime(System.currentTimeMillis());
                }
                s.session.save(context);
                break;
            default:
                break;
            }
        }
    }

    private void deleteSession(UiSession s) {
        // A chat row is hidden rather than deleted, by saving visibled as false. A row with no
        // session but a system name has its notification records deleted by id and system name.
        // Neither branch edits uiSessions; the shown rows change only when setData delivers new
        // data.
        if (s.session != null) {
            screens.put(s.jid, 0);
            notifyDataSetChanged();
            s.session.setVisibled(false);
            s.session.save(context);
        } else if (s.systemName != null) {
            MoNotification.deleteRecordBySystemName(context, s.id, s.systemName);
            notifyDataSetChanged();
        }
    }

    /**
     * Child views of one row, cached as that row view's tag.
     */
    private static class Holder {
        View view;
        SideslipView sideslipView;
        LoadCacheImageView iconView;
        ImageView encryptIconView;
        ImageView sendFailView;
        TextView line1View;
        TextView line2View;
        TextView timeView;
        TextView unreadCountView;
        View topView;
        TextView topTextView;
        View deleteView;
    }
}
