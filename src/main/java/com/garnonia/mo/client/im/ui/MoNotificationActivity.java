/*
 * Lists the notifications of one source system for one account and opens the matching page when a
 * row is tapped. The system name and account id arrive as intent extras. onCreate and onNewIntent
 * read them, build a NotificationAdapter and pick the title. Every onResume starts a
 * NotificationTask that loads the stored notifications off the UI thread, marks them, sorts them
 * newest first, and then either hands them to the adapter or shows the empty tip. The same
 * five-way branch on the system name chooses the title, how each row is drawn and where a tap
 * leads; a name matching none of them gets no title, rows showing only the time, and taps that do
 * nothing.
 */
package com.garnonia.mo.client.im.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.displayingbitmaps.util.ImageData;
import com.garnonia.mo.client.MoEnvironment;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.activity.SlidingActivity;
import com.garnonia.mo.client.net.pojo.MoNotification;
import com.garnonia.mo.client.util.DateUtils;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.LoadCacheImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MoNotificationActivity extends BackActivity implements
		AdapterView.OnItemClickListener {
	
	/**
	 * Intent extra keys shared by actionStart, getIntent, onCreate and onNewIntent.
	 */
	private static final String SYSTEM_NAME = "system_name";
	private static final String ACCOUNT_ID = "account_id";
	private ListView listView;
	private TextView messageTips;
	private View notifyEmptyTip;

	private String systemName;
	private NotificationAdapter adapter;

	private long accountId;
	
	public static final String CANCEL_TYPE = "CANCEL";
	public static final String SHARE_TYPE = "SHARE";
	public static final String SPLIT_TYPE = "SPLIT";
	public static final String PAY_TYPE = "APPLY";
	public static final String SYSTEM_TYPE = "SYSTEM";

	public static void actionStart(Context context,long accountId,String systemName) {
		Intent intent = new Intent(context, MoNotificationActivity.class);
		intent.putExtra(SYSTEM_NAME, systemName);
		intent.putExtra(ACCOUNT_ID, accountId);
		context.startActivity(intent);
	}
	
	/**
	 * Builds the same intent as actionStart without starting it. With CLEAR_TOP plus SINGLE_TOP,
	 * an existing instance has the activities above it cleared and receives the intent through
	 * onNewIntent instead of being recreated.
	 */
	public static Intent getIntent(Context context,long accountId,String systemName) {
		Intent intent = new Intent(context, MoNotificationActivity.class);
		intent.putExtra(SYSTEM_NAME, systemName);
		intent.putExtra(ACCOUNT_ID, accountId);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, so returning from a detail or web page refreshes the list and
		// marks the notifications again.
		initDataTask();
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused instance takes the new account and system before onResume reloads.
		setIntent(intent);
		// A missing account extra reads as 0.
		this.accountId = intent.getLongExtra(ACCOUNT_ID,0);
		this.systemName = intent.getStringExtra(SYSTEM_NAME);
		// The fresh adapter starts with no rows, so the previous system's rows vanish until the
		// reload in onResume fills it.
		adapter = new NotificationAdapter(this, systemName);
		listView.setAdapter(adapter);
		setMessageTips();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.accountId = getIntent().getLongExtra(ACCOUNT_ID,0);
		this.systemName = getIntent().getStringExtra(SYSTEM_NAME);

		// Without a system name no layout is set and the view fields stay null.
		if (systemName != null) {
			setContentView(R.layout.activity_notification);
			
			messageTips = (TextView) findViewById(R.id.message_tips);
			listView = (ListView) findViewById(R.id.notification_list_view);

			listView.setOnItemClickListener(this);
			// An empty footer one app_margin tall adds space below the last row; its list item is
			// null, which onItemClick skips.
			TextView footView = new TextView(this);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					ListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.app_margin));
			footView.setLayoutParams(params);

			listView.addFooterView(footView);
			adapter = new NotificationAdapter(this, systemName);

			listView.setAdapter(adapter);

			notifyEmptyTip = findViewById(R.id.notification_empty_container);
			setMessageTips();
		}
	}

	private void setMessageTips() {

		// Only HR_BOSS also changes the empty-list text; the other systems leave messageTips
		// untouched.
		if ("EOA".equalsIgnoreCase(systemName)) {
			setTitle(getString(R.string.main_signed_report));
		} else if ("FCS".equalsIgnoreCase(systemName)) {
			setTitle(getString(R.string.main_chol_cool));
		} else if ("HR".equalsIgnoreCase(systemName)) {
			setTitle(getString(R.string.hr_notification_hr_title));
		} else if ("HR_BOSS".equalsIgnoreCase(systemName)) {
			setTitle(getString(R.string.hr_blessing_title));
			messageTips.setText(R.string.blessing_null);
		} else if ("MO_CORE".equalsIgnoreCase(systemName)) {
			setTitle(getString(R.string.notification_system_core));
		}
	}
	
	private void initDataTask() {
		new NotificationTask(null,this,accountId,systemName).executeParallel();
	}

	private String getHost() {
		return MoEnvironment.getInstance().getAsset();
	}
	
	private String getHrmsHost(){		
		return MoEnvironment.getInstance().getAsset();
	}
	
	private String getCaikuHost(){
	
		return MoEnvironment.getInstance().getCaikuHost();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Null for the footer row and when the adapter holds no data.
		UiData data = (UiData) parent.getItemAtPosition(position);
		if (data == null) {
			return;
		}
		
		if ("EOA".equalsIgnoreCase(systemName)) {
			MoNotification n = data.notification;

			String systemUrl = "/oas_meoa/indexformeoa.html";
			// Route segments for the EOA web page after the hash: task id, task flow id, task sort
			// id and flow id, separated by slashes.
			String urlParam = "#fileHandleFromList/" + n.getTaskId()
					+ "/" + n.getTaskFlowId() + "/"
					+ n.getTaskSortId() + "/"
					+ n.getFlowId();
			// The leading numeric code differs per system (99996 down to 99993) and is passed to
			// SlidingActivity unchanged.
			SlidingActivity.actionStart(this, 99996, MoEnvironment.getInstance().getEoaSchemas(),
					systemUrl, getString(R.string.main_signed_report),
					urlParam);
		} else if ("FCS".equalsIgnoreCase(systemName)) {
			
			MoNotification n = data.notification;

			String systemUrl = "/fcs/pamo/msg.html?mid="+n.getMid();

			SlidingActivity.actionStart(this, 99995, getCaikuHost(),
					systemUrl, getString(R.string.main_chol_cool));
		} else if("HR".equalsIgnoreCase(systemName)){
			setActionParam(data,MoEnvironment.getInstance().getHrSchemas(),99994);
			
		}else if("HR_BOSS".equalsIgnoreCase(systemName)){
			
			setActionParam(data,MoEnvironment.getInstance().getHrBossSchemas(),99993);
		}else if("MO_CORE".equalsIgnoreCase(systemName)){	
				
			MoNotification n = data.notification;
			MoNotificationDetailActivity.actionStart(this, n);
		
		}
	}

	/**
	 * Opens the notification's page, splitting its query string off as the URL parameter.
	 */
	private void setActionParam(UiData data,String hrSchemas,int type) {
		// Splits at the first '?'. For example, "/hr/leave.html?id=7&t=2" opens "/hr/leave.html"
		// with param "id=7&t=2", while a URL without '?' opens as is with an empty param. The page
		// title comes from the notification, not from a string resource.
		MoNotification n = data.notification;
		
		String systemUrl = n.getPageUrl();
		String urlParam="";
		if (systemUrl.contains("?")) {
			String pageUrl = systemUrl.substring(0,systemUrl.indexOf("?"));
			urlParam = systemUrl.substring(systemUrl.indexOf("?")+1);
			SlidingActivity.actionStart(this, type, hrSchemas,pageUrl, n.getTitle(),
					urlParam);
		}else{
			SlidingActivity.actionStart(this, type,hrSchemas ,
					systemUrl, n.getTitle(), urlParam);							
		}
	}	

	/**
	 * Draws UiData rows. datas stays null until setDatas is called, and getCount reports that as
	 * zero rows.
	 */
	private static class NotificationAdapter extends BaseAdapter {

		private Context context;

		private List<UiData> datas = null;

		private String systemName;

		public NotificationAdapter(Context context, String systemName) {
			super();
			this.context = context;

			this.systemName = systemName;
		}

		@Override
		public int getCount() {
			return (datas != null) ? datas.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (datas == null || datas.isEmpty()) ? null : datas
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Holder pattern: the views are looked up once per inflated row and reused through the
			// view's tag when ListView hands back a recycled convertView.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_notification_list_item, parent,
						false);
				holder = new Holder();
				holder.tiemText = (TextView) convertView
						.findViewById(R.id.notification_time_catalog);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.notification_item_line1);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.notification_item_line2);
				holder.imageView = (LoadCacheImageView) convertView
						.findViewById(R.id.notification_item_img);
				
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			UiData uiData = datas.get(position);

			holder.tiemText.setText(uiData.itemTime);
			// Each branch sets both text views and the image visibility, because a recycled row
			// may still show values from an earlier binding.
			if ("EOA".equalsIgnoreCase(systemName)) {
				holder.titleText
						.setText(context
								.getString(R.string.eoa_notification_title));
				holder.contentText.setText(uiData.itemContent);
				UiUtilities.setVisibilitySafe(holder.imageView, View.GONE);
			} else if ("FCS".equalsIgnoreCase(systemName)) {
				holder.titleText.setText(uiData.notification.getTitle());
				holder.contentText.setText(uiData.notification.getSecondTitle());
				UiUtilities.setVisibilitySafe(holder.imageView, View.GONE);
			}else if("HR".equalsIgnoreCase(systemName)){		
				holder.titleText.setText(uiData.notification.getTitle());
				holder.contentText.setText(uiData.notification.getSecondTitle());
				UiUtilities.setVisibilitySafe(holder.imageView, View.GONE);				
			}else if("HR_BOSS".equalsIgnoreCase(systemName)){
				holder.titleText.setText(uiData.notification.getTitle());
				holder.contentText.setText(uiData.notification.getSecondTitle());
				Drawable drawable= context.getResources().getDrawable(R.drawable.icon_blessing);
				// setCompoundDrawables draws nothing without bounds, so they are set to the
				// drawable's minimum size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
				holder.contentText.setCompoundDrawables(drawable, null, null, null);
				UiUtilities.setVisibilitySafe(holder.imageView, View.GONE);				
			}else if("MO_CORE".equalsIgnoreCase(systemName)){
				holder.titleText.setText(uiData.notification.getTitle());
				String contentUrl;
				
				// A null content URL becomes an empty tail, so createFindText always receives a
				// string.
				if(uiData.notification.getContentUrl()==null){
					contentUrl = "";
				}else{
					contentUrl = uiData.notification.getContentUrl();
				}
				
				// The row text is the message body followed directly by the colored content URL.
				SpannableStringBuilder sb=new SpannableStringBuilder(uiData.itemContent);
				CharSequence cs=createFindText(contentUrl);
				sb.append(cs);
				holder.contentText.setText(sb);
				
				if (uiData.notification.getImgUrl()!=null) {
					ImageData data = new ImageData();
					data.url = uiData.notification.getImgUrl();
					// The image is fetched through the environment's image action with the
					// original URL as the imageUrl query value, and the request is sent with
					// cookies.
					data.downloadUrl = MoEnvironment.getInstance().getImageAction()
							+ "?imageUrl=" + data.url;
					data.needCookie = true;
					
					holder.imageView.loadImage(data);
					UiUtilities.setVisibilitySafe(holder.imageView,
							View.VISIBLE);
				} else {
					UiUtilities.setVisibilitySafe(holder.imageView,
							View.GONE);
				}
			
			}
			
			
			return convertView;
		}
	
		/**
		 * Covers the whole text with one color span. For an empty string the span has zero length
		 * and nothing is colored. EXCLUSIVE_INCLUSIVE means any text later inserted at the end
		 * would take the color too.
		 */
		private SpannableStringBuilder createFindText(String contentUrl) {
			//创建一个 SpannableString对象
			SpannableStringBuilder sb = new SpannableStringBuilder(contentUrl);
			//设置文本的颜色
			ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ff6b37"));
			//设置样式文本内容到 SpannableString对象中  
		    sb.setSpan(span, 0, contentUrl.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		    return sb;
		}		
		
		/**
		 * Keeps a reference to the given list rather than a copy, then asks the ListView to
		 * redraw.
		 */
		public void setDatas(List<UiData> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

	}

	/**
	 * View cache stored as each row's tag.
	 */
	private static class Holder {
		TextView tiemText;
		TextView titleText;
		TextView contentText;
		LoadCacheImageView imageView;
	}

	private static class UiData implements Comparable<UiData> {
		long timestamp;

		String itemTime;
		String itemTitle;
		String itemContent;

		MoNotification notification;

		/**
		 * Sorts by descending timestamp: 200 comes before 100. Equal timestamps compare as 0, so
		 * Collections.sort keeps them in load order.
		 */
		@Override
		public int compareTo(UiData rhs) {
			if (rhs.timestamp == this.timestamp) {
				return 0;
			}
			return (this.timestamp > rhs.timestamp ? -1 : 1);
		}
	}

	/**
	 * An inner class, so onSuccess can reach listView, notifyEmptyTip and adapter. Its fields copy
	 * the activity's values at construction, so a later onNewIntent does not change a load already
	 * running.
	 */
	private class NotificationTask extends MoAsyncTask<Void, Void, List<UiData>> {

		private String systemName;

		private Context context;

		private long accountId;

		public NotificationTask(Tracker tracker,Context context , long accountId,
				String systemName) {
			super(tracker);
			this.context = context;
			this.accountId = accountId;
			this.systemName = systemName;

		}

		@Override
		protected List<UiData> doInBackground(Void... params) {
			// The list is returned even after an exception, holding whatever rows were added
			// before it; if the failure comes before the sort, those rows stay in load order.
			List<UiData> datas = new LinkedList<UiData>();
			
			try {
				List<MoNotification> notifications = MoNotification
						.getNotificationWithSystemName(context, accountId,
								systemName);
				
				for (MoNotification notification : notifications) {
					Logging.d(this + "MoNotificationActivity notifications:"+ notification.toString());
					UiData uiData = new UiData();
					uiData.notification = notification;

					uiData.itemTitle = notification.getSysName();
					uiData.itemContent = notification.getMsgBody();
					uiData.timestamp = notification.getSendDate();
					uiData.itemTime = DateUtils.formatDate(notification
							.getSendDate());
					datas.add(uiData);

					// Each notification is written back inside the loop, so a failure midway
					// leaves the earlier ones already saved.
					notification.setUnreadCount(1);
					notification.save(this.context);
				}

				// update all notification read count
				MoNotification.updateNewNotification(context, accountId);
				// sort ui datas by timestamp
				Collections.sort(datas);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return datas;
		}

		@Override
		protected void onSuccess(List<UiData> result) {
			// An empty result hides the list but leaves the adapter's previous rows in place; a
			// non-empty result replaces them.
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
