/*
 * Shows the organisation around one contact as a single list. The activity reads the account,
 * contact id, organisation id and display name from its intent, puts the name in its title and
 * hosts one OrganiseFragment. Once its activity is created, the fragment starts a background task.
 * The task fetches the organisation data and flattens up to four sections into header and person
 * rows for the list adapter. On error it closes the screen with a toast instead. Tapping a person
 * row opens that contact's detail screen, and back presses pass through the fragment before the
 * activity closes.
 */
package com.garnonia.mo.client.im.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.fragment.BaseProgressFragment;
import com.garnonia.mo.client.net.MessagingController;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.MessagingExceptionParser;
import com.garnonia.mo.client.net.pojo.OrganiseResult;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.UiUtilities;

import java.util.ArrayList;
import java.util.List;

public class OrganiseActivity extends BackActivity {

	/**
	 * Key for the organisation id in both the intent extras and the fragment arguments. The other
	 * keys are literal strings repeated in actionStart, onCreate and newInstance, so a rename must
	 * change every copy.
	 */
	private static final String ORG_ID = "org_id";
	private OrganiseFragment fragment;

	/**
	 * Packs the values into the extras that onCreate reads back; accountId falls back to 0 there
	 * if its extra is missing.
	 */
	public static void actionStart(Context context, long accountId, String uid, String orgId, String name) {
		Intent intent = new Intent(context, OrganiseActivity.class);
		intent.putExtra("_account_id", accountId);
		intent.putExtra("_customid", uid);
		intent.putExtra("_nick_name", name);
		intent.putExtra(ORG_ID, orgId);
		context.startActivity(intent);
	}

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		long accountId = intent.getLongExtra("_account_id", 0);
		String uid = intent.getStringExtra("_customid");
		String orgId = intent.getStringExtra(ORG_ID);
		setTitle(getString(R.string.contact_organise_title, intent.getStringExtra("_nick_name")));
		// Reuses a fragment already attached to the content container, as after a configuration
		// change, so no second copy and no second load is created.
		fragment = (OrganiseFragment) getFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = OrganiseFragment.newInstance(accountId, uid, orgId);
		}
		showFragment(android.R.id.content, fragment);
	};

	public void onBackPressed() {
		// The fragment's onBackPressed always returns false, so the normal back handling always
		// runs after it.
		if (fragment == null || !fragment.onBackPressed()) {
			super.onBackPressed();
		}
	};

	/**
	 * receiver stays null until a successful load registers it. The tracker groups this fragment's
	 * background tasks so that onDestroy can stop them.
	 */
	public static class OrganiseFragment extends BaseProgressFragment implements AdapterView.OnItemClickListener {

		private String uid;
		private String orgId;
		private ListView listView;
		private MyAdapter adapter;
		private ActivityCountHelper.ActivityCountReceiver receiver;
		private long accountId;
		private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();

		public static OrganiseFragment newInstance(long accountId, String uid, String orgId) {
			OrganiseFragment fragment = new OrganiseFragment();
			Bundle b = new Bundle();
			b.putLong("_account_id", accountId);
			b.putString("_customid", uid);
			b.putString(ORG_ID, orgId);
			fragment.setArguments(b);
			return fragment;
		}

		/**
		 * The arguments come from newInstance; without them both ids stay null and accountId stays
		 * 0.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle b = getArguments();
			if (b != null) {
				accountId = b.getLong("_account_id");
				uid = b.getString("_customid");
				orgId = b.getString(ORG_ID);
			}
		}

		@Override
		protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View root = inflater.inflate(R.layout.fragment_organise, container, false);
			listView = (ListView) root.findViewById(android.R.id.list);
			adapter = new MyAdapter(getActivity());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			return root;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Loading starts here rather than in onCreate, because the task is given the
			// fragment's activity as its Context.
			loadData();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Stops the loads tracked by this fragment, then unregisters the receiver that a
			// successful load registered.
			tracker.cancellAllInterrupt();
			ActivityCountHelper.unregisterReceiver(activity, receiver);
		}

		private void loadData() {
			new MyTask(tracker, activity).executeParallel(uid, orgId);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Header and person rows share one list, so the row's UiItem type decides. Grouping
			// rows are ignored, and only TYPE_PERSON rows open the detail screen for their uid.
			UiItem data = (UiItem) ((Adapter) parent.getAdapter()).getItem(position);
			if (data.type == UiItem.TYPE_PERSON) {
				MoContactDetailActivity.actionStart(getActivity(), accountId, null, data.uid, false, false);
			}
		}

		/**
		 * Decrements the counter only when a successful load has created the receiver in
		 * onSuccess. Returning false lets the activity finish normally.
		 */
		public boolean onBackPressed() {
			if (receiver != null) {
				ActivityCountHelper.decrement();
			}
			return false;
		};

		/**
		 * Adapter over a flat list of header and person rows. It reports zero rows until setData
		 * supplies a list.
		 */
		private static class MyAdapter extends BaseAdapter {

			private Activity activity;
			private List<UiItem> datas;

			public MyAdapter(Activity activity) {
				this.activity = activity;
			}

			public void setData(List<UiItem> datas) {
				this.datas = datas;
				notifyDataSetChanged();
			}

			@Override
			public int getCount() {
				return datas == null ? 0 : datas.size();
			}

			@Override
			public Object getItem(int position) {
				return datas == null ? null : datas.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				ViewHolder holder;
				if (view == null) {
					holder = new ViewHolder();
					view = activity.getLayoutInflater().inflate(R.layout.organise_list_item, parent, false);
					view.setTag(holder);
					holder.titleView = (TextView) view.findViewById(android.R.id.title);
					holder.messageView = view.findViewById(android.R.id.message);
					holder.text1View = (TextView) view.findViewById(android.R.id.text1);
					holder.text2View = (TextView) view.findViewById(android.R.id.text2);
				} else {
					holder = (ViewHolder) view.getTag();
				}
				UiItem data = datas.get(position);
				// Both branches set visibility on both views because a recycled view may come from
				// the other row type. Headers show only the title, and people show name and job
				// inside the message container.
				if (data.type == UiItem.TYPE_GROUPING) {
					UiUtilities.setVisibilitySafe(holder.titleView, View.VISIBLE);
					UiUtilities.setVisibilitySafe(holder.messageView, View.GONE);
					holder.titleView.setText(data.name);
				} else {
					UiUtilities.setVisibilitySafe(holder.titleView, View.GONE);
					UiUtilities.setVisibilitySafe(holder.messageView, View.VISIBLE);
					holder.text1View.setText(data.name);
					holder.text2View.setText(data.job);
				}
				return view;
			}

			private static class ViewHolder {
				TextView titleView;
				View messageView;
				TextView text1View;
				TextView text2View;
			}
		}

		/**
		 * params must be uid then orgId, in the order loadData passes them. The result carries the
		 * rows, an error message, or both when an exception hits after the list is created.
		 */
		private class MyTask extends MoAsyncTask<String, Void, UiData> {

			private Context context;

			public MyTask(MoAsyncTask.Tracker tracker, Context context) {
				super(tracker);
				this.context = context;
			}

			@Override
			protected UiData doInBackground(String... params) {
				// Start time for the minimum delay applied on error below.
				long startTime = SystemClock.uptimeMillis();
				UiData result = new UiData();
				try {
					String uid = params[0];
					String orgId = params[1];
					MessagingController mc = MessagingControllerImpl.getInstance(context);
					OrganiseResult r = mc.fetchOrganise(uid, orgId);
					result.datas = new ArrayList<UiItem>();
					List<UiItem> temps = new ArrayList<UiItem>();
					// A null fetch result or null value throws here and is caught by the generic
					// catch below, which turns it into an error message.
					OrganiseResult.Data d = r.value;
					// Sections are appended in this order: address managers, up level, same level,
					// lower level. Each section drops the entry whose id equals the viewed uid and
					// gets a header only if someone is left. For example, upLevel [A, uid] yields
					// a header plus A, while [uid] alone adds nothing.
					if (d.addressManagers != null && !d.addressManagers.isEmpty()) {
						for (OrganiseResult.ManagerItem i : d.addressManagers) {
							if (uid.equals(i.uid)) {
								continue;
							} else {
								temps.add(createItem(i));
							}
						}
						if (!temps.isEmpty()) {
							UiItem item = new UiItem();
							item.type = UiItem.TYPE_GROUPING;
							item.name = context.getString(R.string.contact_address_managers);
							result.datas.add(item);
							result.datas.addAll(temps);
						}
					}
					if (d.upLevel != null && !d.upLevel.isEmpty()) {
						// temps is reused between sections, so each later section clears it first.
						// The first section needs no clear because temps starts empty.
						temps.clear();
						for (OrganiseResult.Item i : d.upLevel) {
							if (uid.equals(i.umId)) {
								continue;
							} else {
								UiItem item = createItem(i);
								temps.add(item);
							}
						}
						if (!temps.isEmpty()) {
							UiItem item = new UiItem();
							item.type = UiItem.TYPE_GROUPING;
							item.name = context.getString(R.string.contact_up_level);
							result.datas.add(item);
							result.datas.addAll(temps);
						}
					}
					if (d.sameLevel != null && !d.sameLevel.isEmpty()) {
						temps.clear();
						for (OrganiseResult.Item i : d.sameLevel) {
							if (uid.equals(i.umId)) {
								continue;
							} else {
								UiItem item = createItem(i);
								temps.add(item);
							}
						}
						if (!temps.isEmpty()) {
							UiItem item = new UiItem();
							item.type = UiItem.TYPE_GROUPING;
							item.name = context.getString(R.string.contact_same_level);
							result.datas.add(item);
							result.datas.addAll(temps);
						}
					}

					if (d.lowerLevel != null && !d.lowerLevel.isEmpty()) {
						temps.clear();
						for (OrganiseResult.Item i : d.lowerLevel) {
							if (uid.equals(i.umId)) {
								continue;
							} else {
								temps.add(createItem(i));
							}
						}
						if (!temps.isEmpty()) {
							UiItem item = new UiItem();
							item.type = UiItem.TYPE_GROUPING;
							item.name = context.getString(R.string.contact_lower_level);
							result.datas.add(item);
							result.datas.addAll(temps);
						}
					}

					// Having no people in any section counts as an error, so the screen closes
					// with the empty message instead of showing a blank list.
					if (result.datas.isEmpty()) {
						result.error = context.getString(R.string.contact_error_empty);
					}
				} catch (MessagingException e) {
					result.error = new MessagingExceptionParser(e).getErrorMessage(context);
				} catch (Exception e) {
					Logging.w("", e);
					result.error = new MessagingExceptionParser(new MessagingException(e)).getErrorMessage(context);
				}
				if (result.error != null) {
					// On error the result is held back until at least 1500 ms after the start. A
					// failure after 400 ms sleeps 1100 ms; a failure after 2000 ms gives max(0,
					// -500) = 0 and no sleep. An interrupt only ends the wait early.
					long time = Math.max(0, 1500 - (SystemClock.uptimeMillis() - startTime));
					if (time > 0) {
						try {
							Thread.sleep(time);
						} catch (InterruptedException e) {
						}
					}
				}
				return result;
			}

			/**
			 * Maps an up, same or lower level entry; its umId becomes the row uid that onItemClick
			 * opens and the self-filter compares.
			 */
			private UiItem createItem(OrganiseResult.Item i) {
				UiItem item = new UiItem();
				item.type = UiItem.TYPE_PERSON;
				item.name = i.lastName;
				item.job = i.paicPosiDesc;
				item.uid = i.umId;
				return item;
			}

			/**
			 * Maps an address manager entry, which carries its id in uid and shows orgName as the
			 * second line.
			 */
			private UiItem createItem(OrganiseResult.ManagerItem i) {
				UiItem item = new UiItem();
				item.type = UiItem.TYPE_PERSON;
				item.name = i.surName;
				item.job = i.orgName;
				item.uid = i.uid;
				return item;
			}

			@Override
			protected void onSuccess(UiData result) {
				// A null activity means the fragment is detached, so the result is dropped.
				if (getActivity() != null) {
					if (result.error != null) {
						// An error ends the screen instead of leaving an empty list behind.
						Toast.makeText(getActivity(), result.error, Toast.LENGTH_LONG).show();
						getActivity().finish();
					} else {
						setContentShown(true, true);
						adapter.setData(result.datas);
						// The receiver exists only after a successful load, and that is what
						// onBackPressed checks before decrementing.
						receiver = new ActivityCountHelper.ActivityCountReceiver(activity);
						ActivityCountHelper.registerReceiver(activity, receiver);
						ActivityCountHelper.sendBroadcast(activity);
					}
				}
			}
		}

		/**
		 * error is non-null when the load failed or found nobody; otherwise datas holds the
		 * flattened rows.
		 */
		public static class UiData {
			public String error;
			public List<UiItem> datas;
		}

		/**
		 * One list row. Type 0 headers carry only a name; type 1 people carry uid, name and job.
		 */
		public static class UiItem {
			public static final int TYPE_PERSON = 1;
			public static final int TYPE_GROUPING = 0;
			public int type;
			public String uid;
			public String name;
			public String job;
		}
	}
}
