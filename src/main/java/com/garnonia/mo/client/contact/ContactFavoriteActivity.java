/*
 * Lists the signed-in account's favorite organizations, loaded off the main thread and reloaded
 * whenever the favorites content URI reports a change. Tapping a row reopens ContactActivity at
 * that organization and closes this screen. Tapping a row's cancel area deletes that favorite in a
 * background task behind a progress dialog. On success it removes the entry from the shown list,
 * and it hides the tip's cancel control once the list is empty.
 */
package com.garnonia.mo.client.contact;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.contact.view.SideListView;
import com.garnonia.mo.client.contact.view.SideView;
import com.garnonia.mo.client.fragment.BaseProgressFragment;
import com.garnonia.mo.client.im.CommonProgressDialog;
import com.garnonia.mo.client.im.TaskCallback;
import com.garnonia.mo.client.im.provider.entity.Favorite;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.util.UiUtilities;

import java.util.List;

public class ContactFavoriteActivity extends BackActivity {
	private ContactFavoriteFragment fragment;

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, ContactFavoriteActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = (ContactFavoriteFragment) getFragmentManager()
				.findFragmentById(getContentId());
		if (fragment == null) {
			fragment = new ContactFavoriteFragment();
		}
		showFragment(getContentId(), fragment);
	}

	public static class ContactFavoriteFragment extends BaseProgressFragment
			implements AdapterView.OnItemClickListener {
		long accountId;
		MyAdapter adapter;
		List<Favorite> datas;
		/**
		 * True only until the first load result arrives; it is passed to setContentShown with that
		 * first delivery.
		 */
		boolean firstLoaded = true;
		View root;
		private View cancel;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
		}

		@Override
		protected View onCreateContentView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {

			// With attachToRoot true, inflate returns the container itself, so root and the
			// lookups below search the container's tree.
			root = inflater.inflate(R.layout.fragment_favorite, container,
					true);
			cancel = root.findViewById(R.id.tip_cancel);
			SideListView listView = (SideListView) root.findViewById(R.id.list);
			View emptyView = root.findViewById(R.id.empty);
			// The list switches to the empty view whenever the adapter count is zero, including
			// before the first load.
			listView.setEmptyView(emptyView);
			adapter = new MyAdapter(getActivity(), listView, cancel);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			// 设置提示是否显示
			setTipView();

			return root;
		}

		/**
		 * 设置提示是否显示
		 */
		final void setTipView() {
			// Before the first load datas is null, so the cancel control starts hidden and appears
			// only once a non-empty list arrives.
			if (datas != null && !datas.isEmpty()) {
				UiUtilities.setVisibilitySafe(cancel, View.VISIBLE);
			} else {
				UiUtilities.setVisibilitySafe(cancel, View.GONE);
			}
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping cancel hides the whole tip container, not just the control.
					UiUtilities.setVisibilitySafe(root, R.id.favorite_tip_container, View.GONE);
				}
			});
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// initLoader with a fixed id reuses an existing loader after recreation and redelivers
			// its last list instead of querying again.
			getLoaderManager().initLoader(1,
					null, new LoaderManager.LoaderCallbacks<List<Favorite>>() {

						@Override
						public Loader<List<Favorite>> onCreateLoader(int id,
								Bundle args) {
							return new MyLoader(getActivity(), accountId);
						}

						@Override
						public void onLoadFinished(
								Loader<List<Favorite>> loader, List<Favorite> data) {
							setContentShown(true, firstLoaded);
							firstLoaded = false;
							// setTipView runs after datas is assigned because it decides
							// visibility from that field.
							adapter.setData(data);
							datas = data;
							setTipView();
						}

						@Override
						public void onLoaderReset(Loader<List<Favorite>> loader) {

						}

					});
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Favorite f = (Favorite) ((Adapter) parent.getAdapter())
					.getItem(position);
			if (f != null) {
				ContactActivity.actionStart(getActivity(), f.getOrgCode(),
						f.getOrgName());
				// Finishing here returns the user to ContactActivity, which the reorder flag
				// brings forward to handle the new department.
				getActivity().finish();
			}
		}

		static class MyLoader extends AsyncTaskLoader<List<Favorite>> {
			private long accountId;
			/**
			 * Calls onContentChanged on this loader when the favorites URI changes, which forces a
			 * reload while the loader is started.
			 */
			private Loader<List<Favorite>>.ForceLoadContentObserver observer = new ForceLoadContentObserver();

			public MyLoader(Context context, long accountId) {
				super(context);
				this.accountId = accountId;
			}

			@Override
			protected void onStartLoading() {
				ContentResolver cr = getContext().getContentResolver();
				// Descendant URIs are included; registration happens on each start and is undone
				// on stop, so changes are ignored while stopped.
				cr.registerContentObserver(Favorite.NOTIFY_CONTENT_URI, true,
						observer);
				// Every start runs a fresh query.
				forceLoad();
			}

			@Override
			protected void onStopLoading() {
				getContext().getContentResolver().unregisterContentObserver(
						observer);

			}

			@Override
			public List<Favorite> loadInBackground() {
				return Favorite.queryAll(getContext(), accountId);
			}

		}

		static class MyAdapter extends BaseAdapter implements View.OnClickListener {
			List<Favorite> datas;
			Activity activity;
			SideListView listView;
			private LayoutInflater inflater;
			View cancel;  //删除了联系人以后 提示的layout

			private MyAdapter(Activity activity, SideListView listView,
					View cancel) {
				super();
				this.activity = activity;
				this.listView = listView;
				inflater = activity.getLayoutInflater();
				this.cancel = cancel;
			}

			public void setData(List<Favorite> datas) {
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
				// Without data the position is returned as the id; otherwise the favorite's own id
				// is used.
				return datas == null ? position : datas.get(position).getId();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				SideView root;
				// Recycled rows are reused as SideView; only new rows are inflated.
				if (convertView == null) {
					root = (SideView) inflater.inflate(
							R.layout.fragment_favorite_item, parent, false);
				} else {
					root = (SideView) convertView;
				}
				Favorite f = datas.get(position);
				TextView orgNameView = (TextView) root
						.findViewById(R.id.org_name);
				orgNameView.setText(f.getOrgName());
				View cancelView = root
						.findViewById(R.id.favorite_cancel_container);
				cancelView.setOnClickListener(this);
				// The tag carries this row's Favorite so the shared onClick knows which one to
				// delete.
				cancelView.setTag(f);
				return root;
			}

			@Override
			public void onClick(View v) {
				Favorite f = (Favorite) v.getTag();
				if (f != null) {
					deleteFavorite(f);
				}
			}

			private void deleteFavorite(final Favorite f) {
				// The task gets the favorite's own account id and organization code, not the
				// fragment's account.
				FavoriteDeleteTask task = new FavoriteDeleteTask(null,
						activity, f.getAccountId(), f.getOrgCode());
				task.setCallback(new TaskCallback() {
					private CommonProgressDialog doalog;

					@Override
					public void onPreExecute() {
						doalog = new CommonProgressDialog(activity);
						doalog.setMessage(R.string.contact_favorite_deleting);
						doalog.show();

					}

					@Override
					public void onSuccess(boolean result) {
						UiUtilities.dismissDialog(doalog);
						int resId;
						if (result) {
							resId = R.string.contact_favorite_delete_successful;
						} else {
							resId = R.string.contact_favorite_delete_failed;
						}
						Toast.makeText(activity, resId, Toast.LENGTH_SHORT)
								.show();
						// Only a successful delete removes the entry locally; both outcomes scroll
						// the list back and refresh it.
						if (result) {
							datas.remove(f);
						}
						listView.scrollBack();
						notifyDataSetChanged();
						// Once the last favorite is gone the tip's cancel control is hidden,
						// matching setTipView's empty case.
						if(datas.isEmpty()){
							UiUtilities.setVisibilitySafe(cancel, View.GONE);
						}
					}
				});
				task.executeParallel();

			}
		}
	}

}
