/*
 * Shows one notification passed in as a serializable intent extra: its title, its formatted send
 * time, its message body followed by its content URL as a colored link, and an optional image.
 * After the views are filled, setDataRead marks the logged-in account's MO_CORE notifications in
 * the background, the same way the list screen marks the ones it loads. Without the extra, the
 * views stay empty and nothing is marked.
 */
package com.garnonia.mo.client.im.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.android.displayingbitmaps.util.ImageData;
import com.garnonia.mo.client.MoEnvironment;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.pojo.MoNotification;
import com.garnonia.mo.client.util.DateUtils;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MyURLSpan;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.LoadCacheImageView;

import java.util.List;

public class MoNotificationDetailActivity extends BackActivity {
	private MoNotification notification;

	private static final String NOTIFICATION="notification";
	private TextView titleView;
	private TextView timeView;
	private TextView contentView;
	private LoadCacheImageView imageView;

	/**
	 * Called by the list screen when a MO_CORE row is tapped.
	 */
	public static void actionStart(Context context,MoNotification notification) {
		Intent intent = new Intent(context, MoNotificationDetailActivity.class);
		intent.putExtra(NOTIFICATION, notification);
		context.startActivity(intent);
	}
	
	public static Intent getIntent(Context context,MoNotification n) {
		Intent intent = new Intent(context, MoNotificationDetailActivity.class);
		intent.putExtra(NOTIFICATION, n);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_detail);
		
		// Null when started without the extra, in which case everything below is skipped.
		notification= (MoNotification)getIntent().getSerializableExtra(NOTIFICATION);
		titleView=(TextView)findViewById(R.id.sys_notification_title);
		timeView=(TextView)findViewById(R.id.sys_notification_time);
		contentView=(TextView)findViewById(R.id.sys_notification_content);
		imageView=(LoadCacheImageView)findViewById(R.id.sys_notification_img);
		
		if (notification!=null) {
			titleView.setText(notification.getTitle());
			timeView.setText(DateUtils.formatDate(notification.getSendDate()));
			String contentUrl;
			// A null URL becomes empty, so the spans below cover zero characters.
			if (notification.getContentUrl()==null) {
				contentUrl="";
			}else{
				contentUrl=notification.getContentUrl();
			}
			SpannableStringBuilder sb=new SpannableStringBuilder(notification.getMsgBody());
			
			CharSequence cs=createFindText(contentUrl);
			sb.append(cs);
			
			contentView.setText(sb);
			// LinkMovementMethod passes taps to the link span on the appended URL; without it the
			// text does not respond to taps.
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
			
			if (notification.getImgUrl()!=null) {
				ImageData data = new ImageData();
				data.url = notification.getImgUrl();
				// Same download route as the list rows: the image action plus the URL as imageUrl,
				// sent with cookies.
				data.downloadUrl = MoEnvironment.getInstance().getImageAction()+"?imageUrl="+data.url;
				data.needCookie = true;
				
				imageView.loadImage(data);
				UiUtilities.setVisibilitySafe(imageView,
						View.VISIBLE);
			} else {
				UiUtilities.setVisibilitySafe(imageView,
						View.GONE);
			}
			
			setDataRead();
			
		}
	}
	
	/**
	 * Lays a MyURLSpan carrying the notification's title and a color span over the whole URL;
	 * EXCLUSIVE_INCLUSIVE would stretch both over text appended after it. It reads the
	 * notification field, so it is only called after the null check.
	 */
	private SpannableStringBuilder createFindText(String contentUrl) {
		//创建一个 SpannableString对象
		SpannableStringBuilder sb = new SpannableStringBuilder(contentUrl);
		// 设置可点击文本
		MyURLSpan s = new MyURLSpan(contentUrl);
		s.setSystemTitle(notification.getTitle());
		sb.setSpan(s, 0, contentUrl.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		//设置文本的颜色
		ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ff6b37"));
		//设置样式文本内容到 SpannableString对象中  
	    sb.setSpan(span, 0, contentUrl.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	    return sb;
	}
	
	/**
	 * Marks every stored MO_CORE notification of the account from LoginStatusProxy, not only the
	 * one shown: each is saved with unread count 1, then the bulk update runs. The task runs in
	 * parallel with a null tracker, and any exception is printed and dropped.
	 */
	private void setDataRead(){
		
		new MoAsyncTask<Void, Void, Void>(null) {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					long accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
					List<MoNotification> notifications=MoNotification.getNotificationWithSystemName(MoNotificationDetailActivity.this, accountId, "MO_CORE");
					for (MoNotification notification : notifications) {
						notification.setUnreadCount(1);
						notification.save(MoNotificationDetailActivity.this);
					}
					MoNotification.updateNewNotification(MoNotificationDetailActivity.this, accountId);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}
		}.executeParallel();
	} 
	
	
}
