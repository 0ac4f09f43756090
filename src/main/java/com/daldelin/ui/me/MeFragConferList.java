/*
 * Shows a list of conferences in a child fragment. The list is one that the caller owns, and each
 * row is drawn by an ItemMaker. Tapping a row fetches that conference's full record and, on
 * success, opens MeFragConferDetail. Long-pressing a row starts an action mode, when an action
 * menu is configured, and the chosen menu item is passed to the OnActionListener. Pull-to-refresh
 * clears the shared list and asks the ConferFetcher to refill it; the fetcher's onSuccess then
 * redraws the rows and ends the refresh. fresh() and onSuccess read the inflated view, so they
 * only work after onCreateView has run.
 */
package com.daldelin.ui.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daldelin.R;
import com.daldelin.confer.Conference;
import com.daldelin.confer.ConferenceManager;
import com.daldelin.context.CoreContext;
import com.daldelin.net.bean.GetConfInfoIn;
import com.daldelin.net.fetch.OnFetchListener;
import com.daldelin.ui.frag.FragManager;
import com.daldelin.ui.view.item.ItemMaker;
import com.daldelin.ui.view.listview.RefreshListView;
import com.daldelin.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import zrc.widget.ZrcListView;

@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class MeFragConferList extends Fragment {

	private View view;
	// Held by reference, so the caller, the adapter and the fetcher all see the same list; any
	// change to it needs a notifyDataSetChanged before the rows match.
	private List<Conference> conferences;
	private ItemMaker itemMaker;
	private boolean isCanModifyConfer;
	// Default menu resource for long-press actions; the value -1 turns long-press off entirely.
	private int actionRes;
	private ActionResMaker actionResMaker;
	// Set through setFetcher; if it is still null when onCreateView runs, the first load is
	// skipped.
	private ConferFetcher fetcher;
	private OnActionListener onActionListener;

	// Empties the container's old views, then adds a new list fragment in a committed transaction.
	// The commit is carried out later by the FragmentManager, so the returned fragment has no view
	// yet and callers can still call setFetcher before onCreateView runs.
	public static MeFragConferList in(ViewGroup container, int containerId,
			FragmentManager fm, List<Conference> conferences,
			ItemMaker itemMaker, boolean isCanModifyConfer, int actionRes,
			ActionResMaker actionResMaker, OnActionListener onActionListener) {
		container.removeAllViews();
		FragmentTransaction transaction = fm.beginTransaction();
		MeFragConferList conferListFrag = new MeFragConferList(conferences,
				itemMaker, isCanModifyConfer, actionRes, actionResMaker,
				onActionListener);
		transaction.add(containerId, conferListFrag);
		transaction.commit();
		return conferListFrag;

	}

	public MeFragConferList(List<Conference> conferences, ItemMaker itemMaker,
			boolean isCanModifyConfer, int actionRes,
			ActionResMaker actionResMaker, OnActionListener onActionListener) {
		this.conferences = conferences;
		this.itemMaker = itemMaker;
		this.isCanModifyConfer = isCanModifyConfer;
		this.actionRes = actionRes;
		this.actionResMaker = actionResMaker;
		this.onActionListener = onActionListener;
	}

	public void setFetcher(ConferFetcher fetcher) {
		this.fetcher = fetcher;
	}

	// Reads the view from onCreateView, so calling this before the fragment is created fails.
	public void fresh() {
		((BaseAdapter) ((RefreshListView) view.findViewById(R.id.meetings))
				.getAdapter()).notifyDataSetChanged();
	}

	// Chooses a menu resource per conference; returning -1 means falling back to actionRes.
	public interface ActionResMaker {
		public int makeActionRes(Conference conference);
	}

	// Receives the long-pressed conference and the id of the menu item that was clicked.
	public interface OnActionListener {
		public void onAction(Conference conference, int actionId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.me_confer_list, container, false);

		final RefreshListView confersView = (RefreshListView) view
				.findViewById(R.id.meetings);
		confersView.setAdapter(new BaseAdapter() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A holder is built once for each new row view and stored as its tag; recycled
				// views reuse it, and onMake only rebinds the data.
				if (convertView == null) {
					ItemMaker.AbstractViewHolder holder = itemMaker.newViewHolder();
					convertView = holder.getRoot();
					convertView.setTag(holder);
				}
				ItemMaker.AbstractViewHolder holder = (ItemMaker.AbstractViewHolder) convertView
						.getTag();
				itemMaker.onMake(convertView, holder,
						conferences.get(position));

				return convertView;
			}

			@Override
			public long getItemId(int position) {
				// Rows are identified only by position; the click handlers read conferences
				// directly instead of using getItem or getItemId.
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return conferences.size();
			}
		});

		confersView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {

			@Override
			public void onItemClick(ZrcListView parent, View view, int position,
					long id) {
				final Conference conference = conferences.get(position);
				GetConfInfoIn in = new GetConfInfoIn();
				in.token = UserManager.getInstance().getCurrentUser().getToken();
				in.conferId = conference.getConferId();
				// Filled by fetchConfInfo; the detail screen is opened with its first element. On
				// failure nothing is shown and the list stays as it is.
				final List<Conference> confs = new ArrayList<Conference>();
				ConferenceManager.getInstance().fetchConfInfo(in,
						confs, new OnFetchListener() {

							@Override
							public void onFetchFinish(boolean isSuccess,
									String errorMsg) {
								if (isSuccess) {
									CoreContext.getInstance().getHandler()
											.post(new Runnable() {

												@Override
												public void run() {
													MeFragConferDetail.Extra extra = new MeFragConferDetail.Extra();
													extra.setConference(confs
															.get(0));
													extra.setCanModify(isCanModifyConfer);
													FragManager
															.getInstance()
															.in(MeFragConferDetail.class,
																	1,
																	extra,
																	R.id.content,
																	null, true);
												}
											});
								}

							}
						});
			}

		});

		// Long-press handling is registered only when a default menu was given.
		if (actionRes != -1) {
			confersView.setOnItemLongClickListener(new ZrcListView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(ZrcListView parent,
						final View view, final int position, long id) {
					// While the action mode is active the pressed row is tinted blue2;
					// onDestroyActionMode resets it to the none colour.
					confersView.startActionMode(new ActionMode.Callback() {
						@Override
						public boolean onPrepareActionMode(ActionMode mode,
								Menu menu) {
							return false;
						}

						@Override
						public void onDestroyActionMode(ActionMode mode) {
							view.setBackgroundColor(getResources().getColor(
									R.color.none));
						}

						@Override
						public boolean onCreateActionMode(ActionMode mode,
								Menu menu) {

							// Example: if actionResMaker returns a menu id, that menu is inflated;
							// if it returns -1, or there is no maker, actionRes is used instead.
							int res = -1;
							if (actionResMaker != null) {
								Conference conference = conferences
										.get(position);
								res = actionResMaker
										.makeActionRes(conference);
							}
							if (res == -1) {
								res = actionRes;
							}
							System.out.println(res);
							System.out.println("default:::::+"+actionRes);
							CoreContext
									.getInstance()
									.getActivity()
									.getMenuInflater()
									.inflate(res,
											menu);
							return true;
						}

						@Override
						public boolean onActionItemClicked(ActionMode mode,
								MenuItem item) {
							// The position is the one captured at long-press time, so the action
							// applies to the row that was pressed.
							Conference conference = conferences.get(position);
							if (onActionListener != null) {
								onActionListener.onAction(conference,
										item.getItemId());
							}
							// Finishing the mode triggers onDestroyActionMode, which clears the
							// row highlight.
							mode.finish();
							return true;
						}
					});

					view.setBackgroundColor(getResources().getColor(
							R.color.blue2));
					return true;
				}

			});
		}

		confersView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {

			@Override
			public void onStart() {
				// Clears the list and redraws it as empty before fetching, so the fetcher refills
				// the very same list object.
				conferences.clear();
				((BaseAdapter) confersView.getAdapter()).notifyDataSetChanged();
				fetcher.fetch(conferences);
			}
		});

		// Only an empty list triggers the first fetch; a list the caller fills in advance is shown
		// as it is.
		if (conferences.isEmpty() && fetcher != null) {
			fetcher.fetch(conferences);
		}

		return view;
	}

	// Declared as an inner class so that onSuccess can reach this fragment's view; instances are
	// created as list.new ConferFetcher(). An implementation must fill the given list and call
	// onSuccess to end the refresh.
	public abstract class ConferFetcher {
		public abstract void fetch(List<Conference> conferences);

		protected void onSuccess() {
			// Both the redraw and the end of the refresh run as a task posted to the core handler.
			CoreContext.getInstance().getHandler().post(new Runnable() {

				@Override
				public void run() {
					((BaseAdapter) ((RefreshListView) view
							.findViewById(R.id.meetings)).getAdapter())
							.notifyDataSetChanged();

					// 各种结束
					((RefreshListView) view.findViewById(R.id.meetings))
							.setRefreshSuccess();
				}
			});
		}
	}
}
