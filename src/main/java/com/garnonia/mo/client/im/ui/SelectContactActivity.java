/*
 * Shows the account's friends as a sorted, letter-grouped list in which the user ticks contacts,
 * then returns the ticked ones to the caller. Contacts passed in by the caller start out ticked. A
 * loader queries the friends in the background, sorts them, and builds a map from each category to
 * the position of its first row. The side bar uses that map to jump the list. Ticked contacts live
 * in one map keyed by jid. Row clicks, the adapter's check state, the OK button's count and the
 * returned result all read or write that map.
 */
package com.garnonia.mo.client.im.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.util.Utility;
import com.garnonia.mo.client.view.LoadCacheImageView;
import com.garnonia.mo.client.view.MoCheckBox;
import com.garnonia.mo.client.view.MySideBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectContactActivity extends BackActivity implements AdapterView.OnItemClickListener,MySideBar.OnTouchingLetterChangedListener {
	private final static int LOADER_FRIEND = 1;

	private ListView mListView;

	private TextView mOkBtn;

	/**
	 * Maps each category to the list position of its first row. It starts empty and is replaced
	 * with the loader's map each time a load finishes.
	 */
	public Map<String, Integer> indexMaps = new HashMap<String, Integer>();

	private TextView sideBarText;

	private MySideBar sideBar;

	private View sideBarView;

	private SelectContactAdapter adapter;

	public static final String EXTRA_LIST = "list";

	public static final String EXTRA_ACCOUNT_ID = "accountId";

	/**
	 * Holds the current selection, keyed by jid. A contact passed in twice under the same jid is
	 * kept only once, and the later entry wins.
	 */
	protected HashMap<String, MoContact> selectContacts = new HashMap<String, MoContact>();

	public long mAccountId;
	public static final int NEED_TO_CREATE_GROUP = 200;

	public static void actionStartForResult(Activity context, int requestCode,
			ArrayList<MoContact> list, long accountId) {
		Intent intent = new Intent(context, SelectContactActivity.class);
		intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
		intent.putExtra(EXTRA_LIST, list);
		context.startActivityForResult(intent, requestCode);
	}

	public static void actionStartForResult(Fragment context, int requestCode,
			ArrayList<MoContact> list, long accountId) {
		Intent intent = new Intent(context.getActivity(), SelectContactActivity.class);
		intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
		intent.putExtra(EXTRA_LIST, list);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_contact);
		initViewDatas();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// initLoader reuses an existing loader with this id if there is one, so calling it on
		// every onStart does not start a fresh loader each time.
		getLoaderManager().initLoader(LOADER_FRIEND, null, new FriendsLoaderCallback());
	}

	private void initViewDatas() {
		// Falls back to account id 0 when the extra is absent.
		mAccountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, 0);
		// Must run before the OK label is set below, so that contacts passed in as preselected are
		// already counted.
		initDatas();
		mListView = (ListView) findViewById(R.id.contact_list);
		mListView.setOnItemClickListener(this);
		adapter = new SelectContactAdapter(this,selectContacts);
		mListView.setAdapter(adapter);
		mOkBtn = (TextView) findViewById(R.id.build_group_ok_btn);
		findViewById(R.id.build_group_finish_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOkClick();
			}
		});
		
		// With 3 preselected contacts, the button reads the OK text followed by "(3)".
		if (selectContacts.size() > 0) {
			mOkBtn.setText(new StringBuilder(getString(R.string.meeting_delete_ok)).append("(")
					.append(selectContacts.size()).append(")").toString());
		}

		sideBarView = findViewById(R.id.main_side_bar_container);
		sideBarText = (TextView) findViewById(R.id.main_side_bar_text);
		sideBar = (MySideBar) findViewById(R.id.main_contact_side_bar);
		sideBar.setOnTouchingLetterChangedListener(this);
	}
	
	@SuppressWarnings("unchecked")
	public void initDatas() {
		List<MoContact> selectFriends = (List<MoContact>) getIntent().getSerializableExtra(EXTRA_LIST);
		if(selectFriends != null){
			for (MoContact moContact : selectFriends) {
				selectContacts.put(moContact.getJid(), moContact);
			}
		}
	}

	public void onOkClick() {
		Collection<MoContact> moContacts = selectContacts.values();
		// The result list follows HashMap value order, not the order shown on screen.
		setResult(RESULT_OK, new Intent().putExtra("selectFriends", new ArrayList<MoContact>(moContacts)));
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UiSelectContactData data = (UiSelectContactData) parent.getAdapter().getItem(position);
		// In this class every row passes this check. A subclass that returns true for a row makes
		// clicks on that row leave the selection unchanged.
		if (!onItemEnabeled(data)) {
			// The holder is the one getView stored on this row's view, so toggling it updates the
			// visible checkbox directly.
			SelectContactAdapter.ViewHolder holder = (SelectContactAdapter.ViewHolder) view.getTag();
			holder.selectBtn.toggle();
			if(holder.selectBtn.isChecked()){
				this.selectContacts.put(data.jid, data.c);
			}else{
				this.selectContacts.remove(data.jid);
			}
			if (selectContacts.size() > 0) {
				mOkBtn.setText(new StringBuilder(getString(R.string.meeting_delete_ok)).append("(")
						.append(selectContacts.size()).append(")").toString());
			} else {
				mOkBtn.setText(getString(R.string.meeting_delete_ok));
			}
		}
		
	}
	
	public boolean onItemEnabeled(UiSelectContactData data){
		return false;
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// "?" scrolls to the top and hides the letter overlay. Any other letter shows the overlay
		// even when it has no matching rows, and only scrolls when it has.
		if ("?".equals(s)) {
			mListView.setSelection(0);
			sideBarText.setText(null);
			UiUtilities.setVisibilitySafe(sideBarView, View.GONE);
		} else {
			Integer index = indexMaps.get(s);
			if (index != null) {
				mListView.setSelection(index);
			}
			sideBarText.setText(s);
			UiUtilities.setVisibilitySafe(sideBarView, View.VISIBLE);
		}
	}
	
	@Override
	public void onTouchingLetterEnd() {
		UiUtilities.setVisibilitySafe(sideBarView, View.GONE);
	}

	private static class FriendsLoader extends AsyncTaskLoader<UiData> {

		private long accountId;
		private ForceLoadContentObserver observer;

		public FriendsLoader(Context context, long accountId) {
			super(context);
			this.accountId = accountId;
			observer= new ForceLoadContentObserver();
		}

		@Override
		protected void onStartLoading() {
			// Watches the contact URI and its descendants. The observer force-loads on changes
			// while started, so edits to contacts refresh the list.
			getContext().getContentResolver().registerContentObserver(MoContact.CONTENT_URI, true, observer);
			forceLoad();
		}

		@Override
		protected void onStopLoading() {
			// Stops watching while the loader is stopped. onStartLoading registers again and
			// reloads.
			getContext().getContentResolver().unregisterContentObserver(observer);
		}

		@Override
		public UiData loadInBackground() {
			UiData data = new UiData();
			// The list is attached before querying. If the query fails, the caller still gets a
			// list, with whatever rows were added so far, and an empty index map.
			List<UiSelectContactData> results = new ArrayList<UiSelectContactData>();
			data.datas = results;
			try {
				List<MoContact> cs = MoContact.queryFriends(getContext(), accountId);
				for (MoContact c : cs) {
					UiSelectContactData f = new UiSelectContactData();
					f.id = c.getId();
					f.jid = c.getJid();
					f.c = c;
					f.display = c.getDisplayName();
					f.headImageResId = R.drawable.ic_contact_head_default;
					f.headImageUrl = c.getImageUrl();
					f.pinyin = c.getPinyin();
					f.category = Utility.convert2Category(f.pinyin);
					f.sortKey = Utility.convert2SortKey(f.category);
					results.add(f);
				}
				// Sorting must come before processIndex, because the index relies on each
				// category's rows being next to each other.
				Collections.sort(results);
				Map<String, Integer> indexMaps = new HashMap<String, Integer>();
				processIndex(results, indexMaps);
				data.indexMaps=indexMaps;
			} catch (Exception e) {
				data.indexMaps = new HashMap<String, Integer>();
				Logging.e("Failed to query friends", e);
			}
			return data;
		}
		
		/**
		 * Records the first position of each category and flags that row to show its header.
		 * Example: sorted categories A, A, B give A→0 and B→2, and rows 0 and 2 get headers.
		 */
		private void processIndex(List<UiSelectContactData> datas, Map<String, Integer> indexMaps){
			int index=0;
			for (UiSelectContactData data : datas) {
				String key = data.category;
				if (!indexMaps.containsKey(key)) {
					indexMaps.put(key, index);
					data.showCategory = true;
				}
				index++;
			}
		}

	}

	private static class UiData {
		List<UiSelectContactData> datas;
		Map<String, Integer> indexMaps;
	}
	static class UiSelectContactData implements Comparable<UiSelectContactData>{
		String jid;
		long id;
		String display;
		String pinyin;
		String category;
		String sortKey;
		MoContact c;
		int headImageResId;
		String headImageUrl;
		boolean showCategory;
		
		@Override
		public int compareTo(UiSelectContactData another) {
			// Orders rows by sort key, then by display name when the keys are equal.
			int r = sortKey.compareTo(another.sortKey);
			if(r==0){
				r=display.compareTo(another.display);
			}
			return r;
		}
	}
	
	private class FriendsLoaderCallback implements LoaderManager.LoaderCallbacks<UiData> {

		@Override
		public Loader<UiData> onCreateLoader(int id, Bundle b) {
			return new FriendsLoader(SelectContactActivity.this, mAccountId);
		}

		@Override
		public void onLoadFinished(Loader<UiData> loader, UiData data) {
			adapter.setData(data.datas);
			// The side-bar map and the adapter rows come from the same load, so their positions
			// match.
			indexMaps=data.indexMaps;
		}

		@Override
		public void onLoaderReset(Loader<UiData> loader) {
		}
	}
	
	private class SelectContactAdapter extends BaseAdapter {
		private Context context;
		private List<UiSelectContactData> datas=null;
		public SelectContactAdapter(Context context, HashMap<String, MoContact> selectContacts) {
			this.context = context;
		}
		
		public void setData(List<UiSelectContactData> datas){
			this.datas=datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Shows zero rows until the first load finishes.
			return datas!=null?datas.size():0;
		}

		@Override
		public Object getItem(int position) {
			return datas!=null?datas.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycles row views. The holder is stored as the view's tag, so findViewById runs
			// only when a view is first inflated.
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.activity_select_contact_item, parent,false);
				holder.headView = (LoadCacheImageView) view.findViewById(R.id.head_view);
				holder.nickName = (TextView) view.findViewById(R.id.contact_nick);
				holder.selectBtn = (MoCheckBox) view.findViewById(R.id.contact_selected_id);
				holder.catalogView = (TextView) view.findViewById(R.id.tv_catalog);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			UiSelectContactData data = this.datas.get(position);
			UiUtilities.setEnabledSafe(holder.selectBtn, onItemEnabeled(data));
			holder.headView.loadImage(data.headImageUrl, data.headImageResId);
			// The check state comes from the selection map on every bind, so recycled rows never
			// keep a stale tick.
			holder.selectBtn.setChecked(selectContacts.containsKey(data.jid));
			holder.nickName.setText(data.display);
			holder.catalogView.setText(data.category);
			// Only the first row of each category shows its letter header.
			UiUtilities.setVisibilitySafe(holder.catalogView, data.showCategory?View.VISIBLE:View.GONE);
			
			return view;
		}

		class ViewHolder {
			LoadCacheImageView headView;
			TextView nickName;
			MoCheckBox selectBtn;
			TextView catalogView;
		}
		
		
	}

}
