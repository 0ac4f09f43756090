/*
 * Fragment that shows person search results, with an add-friend button on each row. It stays
 * hidden until searchStart is called. searchEnd fills a lazily created adapter, and searchError
 * removes the adapter and shows an error text. In onStart it starts two loaders: one collects the
 * UIDs of existing friends from the MoFriend and MoContact tables, and the other collects avatar
 * URLs from MoContact. Each loader stores its result in a field and refreshes the adapter, and
 * reloads when the observed content changes. Row state comes from those fields plus
 * AddMoFriendTask's in-progress check.
 */
package com.garnonia.mo.client.im.ui;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.contact.UiContact;
import com.garnonia.mo.client.contact.UiData;
import com.garnonia.mo.client.fragment.BaseProgressFragment;
import com.garnonia.mo.client.im.AddMoFriendTask;
import com.garnonia.mo.client.im.BackgroundHandler;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.MessagingExceptionParser;
import com.garnonia.mo.client.net.pojo.MoFriend;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.LoadCacheImageView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class AddContactSearchFragment extends BaseProgressFragment implements AdapterView.OnItemClickListener {
	/**
	 * Row states returned by getContactStatusd; they decide whether a row shows a progress bar, a
	 * disabled friend icon or an enabled add button.
	 */
	public static final int FLAG_NOTHING = 0;
	public static final int FLAG_ADDING  = 1;
	public static final int FLAG_FRIEND  = 2;
	
	//好友uid集合
	private HashSet<String> uids;
	//头像url地址
	private HashMap<String, String> imageUrls;
	private ListView listView;
	private TextView errorView;
	private ContactSearchAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// A clickable root consumes touches, so taps on empty space do not reach views behind this
		// fragment.
		root.setBackgroundColor(Color.WHITE);
		root.setClickable(true);
		return root;
	}



	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_add_contact_search, container,false);

		listView = (ListView)root.findViewById(R.id.list_panel);
		listView.setOnItemClickListener(this);
		errorView = (TextView)root.findViewById(R.id.error_panel);
		// The ListView shows errorView itself whenever the adapter is missing or empty.
		listView.setEmptyView(errorView);
		return root;
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hidden until searchStart makes it visible.
        UiUtilities.setVisibilitySafe(getView(), View.GONE);
    }


    public void searchStart(){
    	UiUtilities.setVisibilitySafe(getView(), View.VISIBLE);
    	setContentShown(false);
    	setProgressTip(R.string.contact_searching);
    }
    
    public void searchError(MessagingException e){
    	setContentShown(true, true);
    	UiUtilities.setVisibilitySafe(errorView, View.VISIBLE);
    	UiUtilities.setVisibilitySafe(listView, View.GONE);
    	// Dropping the adapter means the next searchEnd builds a new one.
    	listView.setAdapter(null);
	    adapter = null;
		errorView.setText(new MessagingExceptionParser(e).getErrorMessage(activity));
    }
    
    public void searchEnd(String query,UiData uiData){
    	setContentShown(true, true);
    	UiUtilities.setVisibilitySafe(errorView, View.GONE);
    	UiUtilities.setVisibilitySafe(listView, View.VISIBLE);
    	
    	// The adapter is created once and reused for later searches, which only replace its data.
    	if(adapter == null){
    		adapter = new ContactSearchAdapter();
    		listView.setAdapter(adapter);
    	}
    	adapter.setDate(uiData.cs);
    	// This text appears only when the result list is empty, because errorView is the list's
    	// empty view.
    	errorView.setText(R.string.im_add_friend_empty_tip);
    }
    
    
    

	/**
	 * 搜索结果数据datas为成员变量，通过setDate方法赋值
	 */
	private class ContactSearchAdapter extends BaseAdapter{
		private List<UiContact> datas;
		ContactSearchAdapter(){}
		public void setDate(List<UiContact> result){
			this.datas = result;
			this.notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			// With no data set yet the count is 0, so the empty view shows.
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
			Holder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(activity).inflate(R.layout.add_contact_search_list_item, parent, false);
				holder = new Holder();
				holder.nameView =(TextView)convertView.findViewById(R.id.add_friend_item_name);
				holder.orgNameView =(TextView)convertView.findViewById(R.id.add_friend_item_org_name);
				holder.addFriendBtn = (ImageButton)convertView.findViewById(R.id.add_friend_icon);
				holder.progress = (ProgressBar)convertView.findViewById(R.id.add_friend_progress);
				holder.imageView = (LoadCacheImageView)convertView.findViewById(R.id.add_friend_item_image);
				// The click listener is attached once per inflated row; the button tag set on each
				// bind tells it which contact to act on.
				holder.addFriendBtn.setOnClickListener(addContactListener );
				
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			UiContact c = datas.get(position);
			holder.nameView.setText(c.name);
			holder.orgNameView.setText(c.subName);
			// Re-tagging on every bind keeps a recycled button pointing at the contact it
			// currently shows.
			holder.addFriendBtn.setTag(c);//方便点击
			holder.imageView.loadImage(getImageUrl(c.umId),R.drawable.ic_contact_head_default);
			
			// The state is recomputed on every bind, so notifyDataSetChanged is enough to show
			// friend or adding changes.
			int flag = getContactStatusd(c.umId);
			if(flag == FLAG_ADDING){
				UiUtilities.setVisibilitySafe(holder.progress, View.VISIBLE);
				UiUtilities.setVisibilitySafe(holder.addFriendBtn,View.GONE);
			}else if(flag == FLAG_FRIEND){
				UiUtilities.setVisibilitySafe(holder.progress, View.GONE);
				UiUtilities.setVisibilitySafe(holder.addFriendBtn,View.VISIBLE);
				// Friends get the icon_online image and a disabled button, so they cannot be added
				// again.
				holder.addFriendBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_online));
				holder.addFriendBtn.setEnabled(false);
			}else{ 
				UiUtilities.setVisibilitySafe(holder.progress, View.GONE);
				UiUtilities.setVisibilitySafe(holder.addFriendBtn, View.VISIBLE);
				holder.addFriendBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.add_friends_bg));
				holder.addFriendBtn.setEnabled(true);
			}
			return convertView;
		}
		private int getContactStatusd(String umId){
			// Friend status wins: a UID in uids gives FLAG_FRIEND even while AddMoFriendTask still
			// reports it as being added.
			if(uids != null && uids.contains(umId)){
				return FLAG_FRIEND; 
			}
			return AddMoFriendTask.isAddingContact(umId)? FLAG_ADDING : FLAG_NOTHING;
		}
		private String getImageUrl(String umId){
			return imageUrls != null ? imageUrls.get(umId) : null;
		}
	    class Holder{
	    	TextView nameView;
	    	TextView orgNameView;
	    	ImageButton addFriendBtn; 
	    	ProgressBar progress;
	    	LoadCacheImageView imageView;
	    }
	}

    private View.OnClickListener addContactListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the UiContact stored in getView; a null tag is ignored.
			UiContact c = (UiContact)v.getTag(); 
			if(c != null){
				onAddFriend(c);
				// The refresh runs after the task has been started, so getContactStatusd is
				// checked again for the row.
				adapter.notifyDataSetChanged();//备注：此处是否可以省略。
			}
		}
	};
	
	public void onAddFriend(UiContact c) {
		// The application context is used, and the callback checks getActivity() before showing
		// the toast or refreshing rows.
		final Context context = activity.getApplicationContext();
		long accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
		String umId = c.umId;
		String displayName = c.name;
		String orgName = c.borrowOrg;
		AddMoFriendTask.AddMoFriendTaskCallback addFriendtaskCallback = new AddMoFriendTask.AddMoFriendTaskCallback() {
			@Override
			public void onSuccess(boolean result,boolean isImOpen) {
			}
			
			@Override
			public void onSuccess(boolean result) {
				if(getActivity() != null){
					if(!result){
						Toast.makeText(context, R.string.im_friend_add_failed, Toast.LENGTH_SHORT).show();
					}
					if(adapter != null){
						adapter.notifyDataSetChanged();//刷新数据
					}
				}
				
			}
			@Override
			public void onPreExecute() {
			}
		};
		// The task gets a null first argument, the current account ID, and the contact's UID, name
		// and borrowOrg value.
		AddMoFriendTask task = new AddMoFriendTask(null,context, accountId,umId,displayName,orgName,addFriendtaskCallback);
		// The task runs on BackgroundHandler's executor rather than the default AsyncTask
		// executor.
		task.execute(BackgroundHandler.getExecutor(), new Void[0]);
	}    
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The contact comes from the adapter's getItem at the clicked position; the detail screen
		// opens with a null third argument.
		UiContact contact = (UiContact) ((Adapter)arg0.getAdapter()).getItem(arg2);
		long accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
		MoContactDetailActivity.actionStart(activity, accountId, null, contact.umId);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Loader IDs 0 and 1 are kept apart; initLoader reuses an existing loader with the same
		// ID, so a repeated onStart does not build new ones.
		getLoaderManager().initLoader(0, null, new MyLoaderCallback());
		getLoaderManager().initLoader(1, null, new ImageUrlLoaderCallback());
	}
	private class MyLoaderCallback implements LoaderManager.LoaderCallbacks<UiFriendData>{
		@Override
		public Loader<UiFriendData> onCreateLoader(int id, Bundle args) {
			long accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
			return new MyLoader(activity, accountId);
		}
		@Override
		public void onLoadFinished(Loader<UiFriendData> loader,UiFriendData data) {
			if(getActivity() != null){
				// The whole set is replaced, not merged, with each load.
				uids = data.uids;
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
		}
		@Override
		public void onLoaderReset(Loader<UiFriendData> loader) {
		}
	}
	
	/**
	 * Watches both the MoContact and MoFriend URIs while started; a change fires the observer,
	 * which reloads the friend set.
	 */
	private static class MyLoader extends AsyncTaskLoader<UiFriendData> {
		private long accountId;
		private ForceLoadContentObserver observer;

		public MyLoader(Context context, long accountId) {
			super(context);
			this.accountId = accountId;
			observer = new ForceLoadContentObserver();
		}

		@Override
		protected void onStartLoading() {
			getContext().getContentResolver().registerContentObserver(MoContact.CONTENT_URI, true, observer);
			getContext().getContentResolver().registerContentObserver(MoFriend.CONTENT_URI, true, observer);
			// forceLoad on every start means a fresh query each time the loader starts, even when
			// a result already exists.
			forceLoad();
		}

		@Override
		protected void onStopLoading() {
			getContext().getContentResolver().unregisterContentObserver(observer);
		}

		@Override
		public UiFriendData loadInBackground() {
			UiFriendData data = new UiFriendData();
			try {
				// Both queries add into the same set, so a UID found in either table counts as a
				// friend. If one query fails, whatever was added before the failure is still
				// returned.
				MoFriend.queryFriends(getContext(), accountId,data.uids);
				MoContact.queryFriends(getContext(),accountId, data.uids);
			} catch (Exception e) {
				Logging.e("", e);
			}
			return data;
		}
	}

	private class ImageUrlLoaderCallback implements LoaderManager.LoaderCallbacks<UiFriendData>{
		@Override
		public Loader<UiFriendData> onCreateLoader(int id, Bundle args) {
			long accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
			return new ImageUrlLoader(activity, accountId);
		}
		@Override
		public void onLoadFinished(Loader<UiFriendData> loader,UiFriendData data) {
			if(getActivity() != null){
				imageUrls = data.imageUrls;
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
		}
		@Override
		public void onLoaderReset(Loader<UiFriendData> loader) {
		}
		
	}
	private static class ImageUrlLoader extends AsyncTaskLoader<UiFriendData> {
		private long accountId;
		private ForceLoadContentObserver observer;

		public ImageUrlLoader(Context context, long accountId) {
			super(context);
			this.accountId = accountId;
			observer = new ForceLoadContentObserver();
			// Delivered results are throttled to at most one every 250 ms while contact data is
			// changing.
			setUpdateThrottle(250);
		}

		@Override
		protected void onStartLoading() {
			// Only MoContact is observed, because the avatar URLs are read from it alone.
			getContext().getContentResolver().registerContentObserver(MoContact.CONTENT_URI, true, observer);
			forceLoad();
		}

		@Override
		protected void onStopLoading() {
			getContext().getContentResolver().unregisterContentObserver(observer);
		}

		@Override
		public UiFriendData loadInBackground() {
			UiFriendData data = new UiFriendData();
			try {
				MoContact.queryAllImageUris(getContext(), accountId,data.imageUrls);
			} catch (Exception e) {
				Logging.e("", e);
			}
			return data;
		}
	}
	/**
	 * Shared result holder: the friend loader fills only uids, and the image loader fills only
	 * imageUrls.
	 */
	private static class UiFriendData{
		HashSet<String> uids = new HashSet<String>();
		HashMap<String, String> imageUrls = new HashMap<String, String>();
	}

	
}
