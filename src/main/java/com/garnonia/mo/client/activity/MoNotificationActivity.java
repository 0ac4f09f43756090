/*
 * Shows the stored notifications for one account and one system name, and reloads them each time
 * the activity resumes. actionStart and getIntent put the account id and system name into the
 * intent; onCreate or onNewIntent copies them into fields, binds a new NotificationAdapter and
 * sets the title for that system. On resume, NotificationTask reads the notifications, calls
 * setUnreadCount(1) on each and saves it, then sorts them newest first. onSuccess then either
 * fills the adapter or shows the empty view in place of the list. A tap on a row opens
 * SlidingActivity with a page path and parameters taken from the tapped notification, chosen by
 * system name.
 */
package com.garnonia.mo.client.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnonia.mo.client.MoEnvironment;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.net.pojo.MoNotification;
import com.garnonia.mo.client.util.DateUtils;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.UiUtilities;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MoNotificationActivity extends BackActivity implements AdapterView.OnItemClickListener {

    /**
     * Extra keys must match between the writers (actionStart, getIntent) and the readers
     * (onCreate, onNewIntent).
     */
    private static final String ACCOUNT_ID = "account_id";

    private static final String SYSTEM_NAME = "system_name";
    /**
     * Read from the ACCOUNT_ID extra, or 0 when it is absent; passed to NotificationTask and on to
     * MoNotification.updateNewNotification.
     */
    private long accountId;
    /** The system name. */
    private String systemName;
    /** The Constant SYSTEM_TYPE. */
    public static final String SYSTEM_TYPE = "SYSTEM";
    /** The Constant SPLIT_TYPE. */
    public static final String SPLIT_TYPE = "SPLIT";
    /** The Constant PAY_TYPE. */
    public static final String PAY_TYPE = "APPLY";
    /** The Constant CANCEL_TYPE. */
    public static final String CANCEL_TYPE = "CANCEL";
    /** The Constant SHARE_TYPE. */
    public static final String SHARE_TYPE = "SHARE";
    /** The message tips. */
    private TextView messageTips;
    /** The list view. */
    private ListView listView;
    /** The adapter. */
    private NotificationAdapter adapter;
    /** The notify empty tip. */
    private View notifyEmptyTip;
    
    /**
     * 外部调用Action.
     *
     * @param context 上下文
     * @param accountId 账户ID
     * @param sysName 系统名
     */
    public static void actionStart(Context context, long accountId, String sysName) {
        // Adds no flags, unlike getIntent, and starts the activity at once.
        Intent intent = new Intent(context, MoNotificationActivity.class);
        intent.putExtra(SYSTEM_NAME, sysName);
        intent.putExtra(ACCOUNT_ID, accountId);
        context.startActivity(intent);
    }

    /**
     * Gets the intent.
     *
     * @param context the context
     * @param accountId the account id
     * @param sysNmae the sys nmae
     * @return the intent
     */
    public static Intent getIntent(Context context, long accountId, String sysNmae) {
        // Returns the intent without starting it, so the caller decides how and when to launch it.
        Intent intent = new Intent(context, MoNotificationActivity.class);
        intent.putExtra(SYSTEM_NAME, sysNmae);
        intent.putExtra(ACCOUNT_ID, accountId);
        // With both flags, an instance already on top is brought forward instead of a new one
        // being stacked. onCreate is then not called again; onNewIntent takes the account and
        // system name.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
	
	@Override
	protected void onResume() {
	    // Reloads on every resume, which includes the first start, the return from a tapped page
	    // and the resume after onNewIntent.
	    initDataTask();
		super.onResume();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance takes the new account and system before onResume reloads.
        setIntent(intent);
        // The fields must be replaced before onResume, because initDataTask reads them when it
        // builds the task.
        accountId = intent.getLongExtra(ACCOUNT_ID, 0);
        systemName = intent.getStringExtra(SYSTEM_NAME);
        // The adapter's systemName is fixed when it is built and picks how rows are drawn, so a
        // new system needs a new adapter. Its datas start as null, so the old list shows no rows
        // until the task delivers.
        adapter = new NotificationAdapter(this, systemName);
        listView.setAdapter(adapter);
        setMessageTips();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountId = getIntent().getLongExtra(ACCOUNT_ID, 0);
        systemName = getIntent().getStringExtra(SYSTEM_NAME);
        // Views are set up only when a system name arrived; without one, no layout is set and
        // listView, messageTips and adapter stay null.
        if (systemName != null) {
	        setContentView(R.layout.activity_notification);
	        messageTips = (TextView) findViewById(R.id.message_tips);
	        listView = (ListView) findViewById(R.id.notification_list_view);
	        // Taps reach onItemClick, which routes by systemName.
	        listView.setOnItemClickListener(this);
	        adapter = new NotificationAdapter(this, systemName);
	        listView.setAdapter(adapter);
	        // onSuccess shows either this container or the list, never both.
	        notifyEmptyTip = findViewById(R.id.notification_empty_container);
	        setMessageTips();
        }
    }

    /**
     * Sets the message tips.
     */
    private void setMessageTips() {
        // Names match case-insensitively, so "hr" and "HR" choose the same title. Any other name
        // keeps the default title. messageTips text is set only for HR_BOSS; otherwise the
        // layout's own text stays.
        if ("EOA".equalsIgnoreCase(systemName)) {
            setTitle(getString(R.string.main_signed_report));
        } else if ("FCS".equalsIgnoreCase(systemName)) {
            setTitle(getString(R.string.main_chol_cool));
        } else if ("HR".equalsIgnoreCase(systemName)) {
            setTitle(getString(R.string.hr_notification_hr_title));
        } else if ("HR_BOSS".equalsIgnoreCase(systemName)) {
            setTitle(getString(R.string.hr_blessing_title));
            messageTips.setText(R.string.blessing_null);
        }
    }

	private void initDataTask() {
		// The task copies accountId and systemName at construction, so a later onNewIntent does
		// not change a load already under way. The tracker is null.
		new NotificationTask(null, this, accountId, systemName)
		.executeParallel();
	}


    private String getHost() {
        return MoEnvironment.getInstance().getAsset();
    }

    private String getHrmsHost() {
        return MoEnvironment.getInstance().getAsset();
    }

    /**
     * Base host for the FCS page opened in onItemClick.
     */
    private String getCaikuHost() {
        return MoEnvironment.getInstance().getCaikuHost();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions map directly onto the sorted list held by the adapter.
        UiData data = (UiData) parent.getItemAtPosition(position);
        // EOA时页面地址固定不变，参数由通知内容拼接
        if ("EOA".equalsIgnoreCase(systemName)) {
            MoNotification n = data.notification;
            String className = "/oas_meoa/indexformeoa.html";
            // For example, task id 11, task flow id 22, task sort id 33 and flow id 44 give
            // "#fileHandleFromList/11/22/33/44".
            String closed = "#fileHandleFromList/" + n.getTaskId() + "/" + n.getTaskFlowId() + "/" + n.getTaskSortId() + "/" + n.getFlowId();
            SlidingActivity.actionStart(this, 99996, MoEnvironment.getInstance().getEoaSchemas(),
                    className, getString(R.string.main_signed_report), closed);
        } else if ("FCS".equalsIgnoreCase(systemName)) {
            MoNotification n = data.notification;
            // The message id becomes a query parameter on the fixed path: mid 7 gives
            // "/fcs/pamo/msg.html?mid=7". This call uses the overload without the trailing
            // parameter string.
            String className = "/fcs/pamo/msg.html?mid=" + n.getMid();
            SlidingActivity.actionStart(this, 99995, getCaikuHost(),
                    className, getString(R.string.main_chol_cool));
        }else if ("HR".equalsIgnoreCase(systemName)) {
            // HR and HR_BOSS both take the page from the notification itself. They differ only in
            // the schema base and in the int passed through.
            setActionParam(data, MoEnvironment.getInstance().getHrSchemas(), 99994);
        }else if ("HR_BOSS".equalsIgnoreCase(systemName)) {
            setActionParam(data, MoEnvironment.getInstance().getHrBossSchemas(), 99993);
        }
    }

    /**
     * Sets the action param.
     * 设置跳转到sliding的pageUrl&Params
     * 
     * @param data the data
     * @param url the url
     * @param type the type
     */
    private void setActionParam(UiData data, String url, int type) {
        // 页面地址取自通知内容
        MoNotification n = data.notification;
        // The page URL must not be null, because contains is called on it. The URL is split at the
        // first "?": "/a/b.html?x=1&y=2" gives className "/a/b.html" and closed "x=1&y=2". A URL
        // without "?" is passed whole, with closed "".
        String className = n.getPageUrl();
        // 把get参数分离出来
        String closed = "";
        if (className.contains("?")) {
            className = className.substring(0, className.indexOf("?"));
            closed = n.getPageUrl().substring(n.getPageUrl().indexOf("?") + 1);
            SlidingActivity.actionStart(this, type, url, className, n.getTitle(), closed);
        } else {
            SlidingActivity.actionStart(this, type, url, className, n.getTitle(), closed);
        }
    }

    /**
     * The Class Holder.
     */
    private static class Holder {
        
        /** The tiem text. */
        TextView tiemText;
        
        /** The title text. */
        TextView titleText;
        
        /** The content text. */
        TextView contentText;
    }

    /**
     * The Class UiData.
     */
    private static class UiData implements Comparable<UiData> {
        
        /** The timestamp. */
        long timestamp;
        
        /** The item time. */
        String itemTime;
        
        /** The item title. */
        String itemTitle;
        
        /** The item content. */
        String itemContent;
        
        /** The notification. */
        MoNotification notification;

        /**
         * Orders newest first: timestamps 200 and 100 give -1, so 200 comes first. It compares
         * rather than subtracts, so no long difference has to fit in an int.
         */
        @Override
        public int compareTo(UiData another) {
            if (another.timestamp == this.timestamp) {
                return 0;
            }
            return this.timestamp > another.timestamp ? -1 : 1;
        }
    }

    /**
     * The Class NotificationAdapter.
     */
    private static class NotificationAdapter extends BaseAdapter {
        
        /** The datas. */
        private List<UiData> datas = null;
        
        /** The context. */
        private Context context;
        
        /** The system name. */
        private String systemName;

        /**
         * Instantiates a new notification adapter.
         *
         * @param context
         *            the context
         * @param systemName
         *            the system name
         */
        public NotificationAdapter(Context context, String systemName) {
            this.context = context;
            this.systemName = systemName;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the adapter can be bound before setDatas is
            // called.
            return datas != null ? datas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an empty or unset list; otherwise position must lie within the
            // list.
            return (datas != null && !datas.isEmpty()) ? datas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is just its position, since rows have no stable key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // A new row is inflated once and its three TextViews are cached in a Holder tag; a
            // recycled row reuses that holder instead of calling findViewById again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.activity_notification_list_item, parent, false);
                holder = new Holder();
                holder.tiemText = (TextView) convertView.findViewById(R.id.notification_time_catalog);
                holder.titleText = (TextView) convertView.findViewById(R.id.notification_item_line1);
                holder.contentText = (TextView) convertView.findViewById(R.id.notification_item_line2);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // getView runs only for positions below getCount, so datas is set by this point.
            UiData uiData = datas.get(position);
            holder.tiemText.setText(uiData.itemTime);
            // EOA rows show a fixed title string over the message body. The other systems show the
            // notification's title and second title.
            if ("EOA".equalsIgnoreCase(systemName)) {
                holder.titleText.setText(context.getString(R.string.eoa_notification_title));
                holder.contentText.setText(uiData.itemContent);
            } else if ("FCS".equalsIgnoreCase(systemName)) {
                holder.titleText.setText(uiData.notification.getTitle());
                holder.contentText.setText(uiData.notification.getSecondTitle());
            } else if ("HR".equalsIgnoreCase(systemName)) {
                holder.titleText.setText(uiData.notification.getTitle());
                holder.contentText.setText(uiData.notification.getSecondTitle());
            }else if ("HR_BOSS".equalsIgnoreCase(systemName)) {
                holder.titleText.setText(uiData.notification.getTitle());
                holder.contentText.setText(uiData.notification.getSecondTitle());
                // Only HR_BOSS rows get the left icon. Because systemName is fixed for the
                // adapter, all its rows take the same branch, so a recycled row never carries an
                // icon from another branch.
                Drawable drawable = context.getResources().getDrawable(R.drawable.icon_blessing);
                // setCompoundDrawables draws a drawable only once it has bounds, so they are set
                // here to its minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.contentText.setCompoundDrawables(drawable, null, null, null);//设置左图标
            }

            return convertView;
        }

        /**
         * Sets the datas.
         *
         * @param datas the new datas
         */
        public void setDatas(List<UiData> datas) {
            // Keeps the caller's list reference; notifyDataSetChanged makes the ListView ask again
            // for the count and the rows.
            this.datas = datas;
            notifyDataSetChanged();
        }
    }

    /**
     * The Class NotificationTask.
     */
    private class NotificationTask extends MoAsyncTask<Void, Void, List<UiData>> {
        /** The context. */
        private Context context;
        /** The account id. */
        private long accountId;
        /** The system name. */
        private String systemName;
        /**
         * Instantiates a new notification task.
         *
         * @param tracker the tracker
         * @param context the context
         * @param accountId the account id
         * @param systemName the systemName
         */
        public NotificationTask(MoAsyncTask.Tracker tracker, Context context, long accountId, String systemName) {
            // The tracker is handed to MoAsyncTask; this activity passes null.
            super(tracker);
            this.context = context;
            this.accountId = accountId;
            this.systemName = systemName;
        }

        @Override
        protected List<UiData> doInBackground(Void... params) {
            // Created before the try so that doInBackground returns a list, possibly empty, and
            // not null even after a failure.
            List<UiData> datas = new LinkedList<UiData>();
            try {
                List<MoNotification> notifications = MoNotification.getNotificationWithSystemName(context,
                        accountId,systemName);
                for (MoNotification notification : notifications) {
                    Logging.d(this + "MoNotificationActivity notifications:" + notification.toString());
                    UiData uiData = new UiData();
                    uiData.notification = notification;
                    uiData.itemTitle = notification.getSysName();
                    uiData.itemContent = notification.getMsgBody();
                    uiData.timestamp = notification.getSendDate();
                    uiData.itemTime = DateUtils.formatDate(notification.getSendDate());
                    datas.add(uiData);
                    // 通知记录置为已读
                    notification.setUnreadCount(1);
                    notification.save(context);
                }
                // Called once for the account, after every notification has been saved.
                MoNotification.updateNewNotification(context, accountId);
                // Collections.sort is stable, so rows with equal timestamps keep the order in
                // which they were loaded.
                Collections.sort(datas);
                return datas;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return datas;
        }

        @Override
        protected void onSuccess(List<UiData> result) {
            // An empty result leaves the adapter untouched, so it keeps whatever it held before,
            // which is nothing after onNewIntent.
            if (result.isEmpty()) {
                UiUtilities.setVisibilitySafe(listView, View.GONE);
                UiUtilities.setVisibilitySafe(notifyEmptyTip, View.VISIBLE);
            } else {
                adapter.setDatas(result);
                UiUtilities.setVisibilitySafe(listView, View.VISIBLE);
                UiUtilities.setVisibilitySafe(notifyEmptyTip, View.GONE);
            }

        }

    }

}
