/*
 * Shows one level of an organization directory as a list of org units, people and optional section
 * headers, either fetched in the background for a department id or taken ready-built from the
 * arguments. The factories store arguments that onCreate reads; onCreateContentView builds the
 * list, and onActivityCreated either renders the given UiData or starts LoadAsyncTask, whose
 * result reaches loadFinish to show an error panel or fill ContactAdapter. A separate loader keeps
 * a set of favorite department ids that the fragment and adapter share by reference, and that the
 * adapter's add and remove buttons change. Row taps are passed on through Callback.
 */
package com.garnonia.mo.client.contact;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.contact.view.SideListItemView;
import com.garnonia.mo.client.contact.view.SideListView;
import com.garnonia.mo.client.contact.view.SideView;
import com.garnonia.mo.client.fragment.BaseProgressFragment;
import com.garnonia.mo.client.im.CommonProgressDialog;
import com.garnonia.mo.client.im.TaskCallback;
import com.garnonia.mo.client.im.provider.entity.Favorite;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.MessagingController;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.MessagingExceptionParser;
import com.garnonia.mo.client.net.pojo.OrgAndPersonListResult;
import com.garnonia.mo.client.net.pojo.OrgInfo;
import com.garnonia.mo.client.net.pojo.PersonInfo;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoUtilites;
import com.garnonia.mo.client.util.UiUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The class uses deprecated platform APIs such as Resources.getColor(int) and the framework
 * LoaderManager, hence the suppression.
 */
@SuppressWarnings("deprecation")
public class ContactFragment extends BaseProgressFragment implements AdapterView.OnItemClickListener {

    /**
     * Id of the favorites loader in this fragment's LoaderManager; initLoader with the same id
     * reconnects to an existing loader instead of creating another.
     */
    private static final int LOADER_FAVORITE = 1;
    /**
     * Groups the LoadAsyncTask instances so loadData and onDestroy can ask for every tracked load
     * to be cancelled.
     */
    private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
    /**
     * Department whose children are fetched and passed as params[0] to the load task; a null or
     * empty value also means no footer is added.
     */
    private String deptId;
    private String deptName;
    /**
     * Never null: setCallback swaps null for EMPTY_INSTANCE, so callers of callback need no null
     * checks.
     */
    private Callback callback = Callback.EMPTY_INSTANCE;
    /**
     * Prebuilt result from the second factory; when non-null, onActivityCreated renders it without
     * any fetch.
     */
    private UiData uiData;
    /**
     * Defaults to true when the argument key is absent, which is the case for the first factory.
     */
    private boolean slideEnabled;
    private boolean searchEnabled;

    // view start
    private TextView errorTipView;
    private View errorReloadView;
    private View errorView;
    private ViewGroup listContainer;
    private SideListView listView;
    private View searchView;
    // view end

    // data
    private ContactAdapter adapter;
    /**
     * Department ids the current account has favorited; replaced whenever the loader delivers, and
     * the same object is handed to the adapter, which adds and removes ids in place.
     */
    private HashSet<String> favorites = new HashSet<String>();

    /**
     * Set by loadFinish on success; stays false until then.
     */
    private boolean createGroupEnabled;
    public static final String ARG_DEPT_ID = "arg_dept_id";
    public static final String ARG_DEPT_NAME = "arg_dept_name";
    public static final String ARG_UI_DATA = "arg_ui_data";
    public static final String ARG_SLIDE_ENABLED = "arg_slide_enabled";
    public static final String ARG_SEARCH_ENABLED = "arg_search_enabled";

    /**
     * UIDs of listed persons whose IM flag is 1; null until the first successful load.
     */
    private List<String> createGroupUids;

    /**
     * Builds a fragment that fetches its list for deptId; no slide value is stored, so onCreate
     * falls back to true.
     */
    public static ContactFragment newInstance(String deptId, String deptName,
            boolean searchEnabled) {
        ContactFragment fragment = new ContactFragment();

        Bundle b = new Bundle();
        b.putString(ARG_DEPT_ID, deptId);
        b.putString(ARG_DEPT_NAME, deptName);
        b.putBoolean(ARG_SEARCH_ENABLED, searchEnabled);
        fragment.setArguments(b);

        return fragment;
    }

    /**
     * Builds a fragment that renders already-loaded data; no department id is stored, so no footer
     * is added and no initial fetch happens.
     */
    public static ContactFragment newInstance(UiData uiData, String deptName, boolean slideEnabled,
            boolean searchEnabled) {
        ContactFragment fragment = new ContactFragment();

        Bundle b = new Bundle();
        b.putString(ARG_DEPT_NAME, deptName);
        b.putSerializable(ARG_UI_DATA, uiData);
        b.putBoolean(ARG_SLIDE_ENABLED, slideEnabled);
        b.putBoolean(ARG_SEARCH_ENABLED, searchEnabled);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logging.i(this + " onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logging.i(this + " onDetach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logging.i(this + " onCreate");
        // Without arguments every field keeps its Java default, so slideEnabled and searchEnabled
        // are false there, while missing keys inside a bundle default to true.
        if (getArguments() != null) {
            deptId = getArguments().getString(ARG_DEPT_ID);
            deptName = getArguments().getString(ARG_DEPT_NAME);
            uiData = (UiData) getArguments().getSerializable(ARG_UI_DATA);
            slideEnabled = getArguments().getBoolean(ARG_SLIDE_ENABLED, true);
            searchEnabled = getArguments().getBoolean(ARG_SEARCH_ENABLED, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logging.i(this + " onCreateView");
        // The base view is wrapped with the window background and made clickable, so touches on
        // its empty areas are consumed by this view instead of reaching views behind it.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        root.setBackgroundColor(getResources().getColor(R.color.window_background));
        root.setClickable(true);
        return root;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is true, so the returned view is the container itself and the lookups below
        // search inside it.
        View root = inflater.inflate(R.layout.fragment_contact, container, true);
        errorView = root.findViewById(R.id.error_panel);
        errorTipView = (TextView) root.findViewById(R.id.error_tip);
        errorReloadView = root.findViewById(R.id.error_reload);
        errorReloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the content with animation and reloads with a 500 ms minimum, so the
                // progress state stays visible at least that long even on a fast reply.
                setContentShown(false, true);
                loadData(500);
            }
        });

        listContainer = (ViewGroup) root.findViewById(R.id.list_panel);
        listView = (SideListView) root.findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        // Shown by the list whenever the adapter reports zero rows.
        listView.setEmptyView(root.findViewById(R.id.empty));
        listView.setSlideEnabled(slideEnabled);

        // Only department-based lists get the footer.
        if (!TextUtils.isEmpty(deptId)) {
            View footView = inflater.inflate(R.layout.contact_footer, listView, false);
            footView.setBackgroundColor(getResources().getColor(R.color.window_background));
            listView.addFooterView(footView);
        }
        
        // The search row is a list header with its own click handler, which opens the search
        // screen.
        if(searchEnabled) {
            searchView = inflater.inflate(R.layout.search_layout, listView, false);
            ((TextView)searchView.findViewById(R.id.search_tip)).setText(R.string.contact_search_hint);
            listView.addHeaderView(searchView);
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactSearchActivity.actionStart(getActivity());
                }
            });
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logging.i(this + " onActivityCreated");
        // Paired with onUninstallFragment in onDestroy.
        UiUtilities.onInstallFragment(this);

        // Prebuilt data is rendered at once; otherwise the content is hidden and a fetch starts.
        // The favorites loader starts in both cases.
        if (uiData != null) {
            loadFinish(uiData);
        } else {
            setContentShown(false);
            loadData();
        }
        loadFavorite();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logging.i(this + " onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logging.i(this + " onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logging.i(this + " onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logging.i(this + " onStop");
    }

    /**
     * The department name passed in the arguments, possibly null.
     */
    public CharSequence getDisplayTitle() {
        return deptName;
    }

    public void setCallback(Callback callback) {
        this.callback = callback == null ? Callback.EMPTY_INSTANCE : callback;
    }

    /**
     * True only after a successful load listed at least one person with IM flag 1.
     */
    public boolean isShowCreateGroup() {
        return createGroupEnabled;
    }

    /**
     * Initial load with no minimum duration.
     */
    private void loadData() {
        loadData(0);
    }

    private void loadData(long time) {
        // Asks the tracker to cancel the tasks it holds, then starts a task whose only parameter
        // is deptId; time is the minimum duration the task waits before returning.
        tracker.cancellAllInterrupt();
        LoadAsyncTask loadAsyncTask = new LoadAsyncTask(getActivity(), tracker, time);
        loadAsyncTask.executeParallel(deptId);
    }

    private void loadFavorite() {
        // The first call creates a FavoritesLoader; later calls with the same id reuse the
        // existing loader and its last result.
        getLoaderManager().initLoader(LOADER_FAVORITE, null,
                new LoaderManager.LoaderCallbacks<HashSet<String>>() {
                    @Override
                    public Loader<HashSet<String>> onCreateLoader(int id, Bundle args) {
                        return new FavoritesLoader(getActivity());
                    }

                    @Override
                    public void onLoadFinished(Loader<HashSet<String>> loader,
                            HashSet<String> result) {
                        // If the adapter does not exist yet, loadFinish hands it this set when it
                        // is created.
                        favorites = result;
                        if (adapter != null) {
                            adapter.setFavorites(favorites);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    public void onLoaderReset(Loader<HashSet<String>> loader) {

                    }
                });
    }

    /**
     * Runs on the UI thread with the result of a fetch or the prebuilt data; a non-null e selects
     * the error panel, whose text comes from MessagingExceptionParser, otherwise the list is
     * filled.
     */
    private void loadFinish(UiData result) {
        setContentShown(true, true);
        if (result.e != null) {
            UiUtilities.setVisibilitySafe(errorView, View.VISIBLE);
            UiUtilities.setVisibilitySafe(listContainer, View.GONE);
            String error =
                    new MessagingExceptionParser(result.e).getErrorMessage(getActivity());
            errorTipView.setText(error);
        } else {
            UiUtilities.setVisibilitySafe(errorView, View.GONE);
            UiUtilities.setVisibilitySafe(listContainer, View.VISIBLE);
            // The adapter is created once per list view and reused across reloads; setDate swaps
            // in the new rows.
            if (adapter == null || adapter.listView != listView) {
                adapter = new ContactAdapter(getActivity(), listView, slideEnabled);
                listView.setAdapter(adapter);
            }
            // Favorites are set before setDate because setDate redraws at once, and the redraw
            // must see the current set.
            adapter.setFavorites(favorites);
            adapter.setDate(result.cs);

            // group creation is offered when at least one listed person has IM enabled
            createGroupUids = result.imEnabledUids;
            // imEnabledUids is read without a null check, so it must be non-null on a successful
            // result.
            createGroupEnabled = !result.imEnabledUids.isEmpty();

            // a list holding just one person opens that person's details directly
            if (result.cs.size() == 1 && result.cs.get(0).type == 1) {
                callback.onContactDetailChange(result.cs.get(0).umId, result.cs.get(0).name);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from parent.getAdapter(), not the field, so positions are resolved by
        // whatever adapter the list holds, including header or footer rows; a null item is
        // ignored.
        UiContact c = (UiContact) parent.getAdapter().getItem(position);
        if (c != null) {
            // Type 0 rows are org units and open the sub-department; type 1 rows are people and
            // open details; type 2 headers are disabled by isEnabled.
            if (c.type == 0) {
                callback.onContactChange(c.deptId, c.name);
            } else if (c.type == 1) {
                callback.onContactDetailChange(c.umId, c.name);
            }
        }
    }

    /**
     * Renders all three row kinds from one layout by toggling containers; each action button
     * carries its UiContact as a tag, which onClick reads back.
     */
    static class ContactAdapter extends BaseAdapter implements View.OnClickListener {
        Activity context;
        private List<UiContact> datas;
        HashSet<String> favorites;
        SideListView listView;

        /**
         * listView is kept so the fragment can tell whether this adapter belongs to the current
         * list, and so favorite changes can call scrollBack on it.
         */
        ContactAdapter(Activity context, SideListView listView, boolean needSlide) {
            this.context = context;
            this.listView = listView;
        }

        /**
         * Keeps the caller's set itself, so later add and remove calls change the fragment's
         * favorites as well.
         */
        public void setFavorites(HashSet<String> favorites) {
            this.favorites = favorites;
        }

        /**
         * Replaces the rows and redraws; a null list makes getCount return zero.
         */
        public void setDate(List<UiContact> result) {
            this.datas = result;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas != null ? datas.size() : 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Section headers (type 2) cannot be tapped; a missing item is treated as disabled.
            UiContact c = (UiContact) getItem(position);
            // group headers are not clickable
            return c == null ? false : (c.type != 2);
        }

        @Override
        public Object getItem(int position) {
            return datas != null ? datas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids change when the rows change.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Holder holder;
            // View-holder pattern: child lookups and click listeners are set up once per inflated
            // row, then reused through the tag.
            if (view == null) {
                view =
                        LayoutInflater.from(context).inflate(R.layout.fragment_contact_item, parent,
                                false);
                holder = new Holder();
                holder.root = (SideListItemView) view;
                holder.personContainer = (SideView) view.findViewById(R.id.person_container);
                holder.orgContainer = (SideView) view.findViewById(R.id.org_container);
                holder.groupContainer = (TextView) view.findViewById(R.id.group_container);

                holder.nameView = (TextView) view.findViewById(R.id.org_name);
                holder.personNameView = (TextView) view.findViewById(R.id.person_name);
                holder.subNameView = (TextView) view.findViewById(R.id.person_subname);

                holder.emailView = view.findViewById(R.id.contact_item_email);
                holder.telphoneView = view.findViewById(R.id.contact_item_telphone);
                holder.cellphoneView = view.findViewById(R.id.contact_item_cellphone);

                holder.emailContainer = view.findViewById(R.id.contact_item_email_container);
                holder.emailContainer.setOnClickListener(this);
                holder.telphoneContainer = view.findViewById(R.id.contact_item_telphone_container);
                holder.telphoneContainer.setOnClickListener(this);
                holder.cellphoneContainer =
                        view.findViewById(R.id.contact_item_cellphone_container);
                holder.cellphoneContainer.setOnClickListener(this);

                holder.favoriteContainer = view.findViewById(R.id.contact_item_favorite_container);
                holder.favoriteContainer.setOnClickListener(this);
                holder.favoriteCancelContainer =
                        view.findViewById(R.id.contact_item_favorite_cancel_container);
                holder.favoriteCancelContainer.setOnClickListener(this);

                view.setTag(holder);

            } else {
                holder = (Holder) view.getTag();
            }

            UiContact c = datas.get(position);

            // Tags and visibilities are reset on every bind because a recycled row may last have
            // shown another contact or row kind.
            holder.root.setType(c.type);
            holder.emailContainer.setTag(c);
            holder.telphoneContainer.setTag(c);
            holder.cellphoneContainer.setTag(c);
            holder.favoriteContainer.setTag(c);
            holder.favoriteCancelContainer.setTag(c);

            // Org rows show either the add button or the cancel button, depending on whether the
            // org's deptId is in the favorites set.
            if (c.type == 0) {
                holder.nameView.setText(c.name);

                UiUtilities.setVisibilitySafe(holder.groupContainer, View.GONE);
                UiUtilities.setVisibilitySafe(holder.orgContainer, View.VISIBLE);
                UiUtilities.setVisibilitySafe(holder.personContainer, View.GONE);

                if (isFavorite(c)) {
                    UiUtilities.setVisibilitySafe(holder.favoriteContainer, View.GONE);
                    UiUtilities.setVisibilitySafe(holder.favoriteCancelContainer, View.VISIBLE);
                } else {
                    UiUtilities.setVisibilitySafe(holder.favoriteContainer, View.VISIBLE);
                    UiUtilities.setVisibilitySafe(holder.favoriteCancelContainer, View.GONE);
                }
            } else if (c.type == 1) {
                holder.personNameView.setText(c.name);
                if (TextUtils.isEmpty(c.subName)) {
                    UiUtilities.setVisibilitySafe(holder.subNameView, View.GONE);
                } else {
                    UiUtilities.setVisibilitySafe(holder.subNameView, View.VISIBLE);
                    holder.subNameView.setText(c.subName);
                }
                // Each action is enabled and shown only when its data exists; example: an empty
                // email makes the email view and container disabled and GONE, while two office
                // numbers keep the phone action visible, though a tap uses only the first.
                UiUtilities.setEnabledSafe(holder.emailView, !TextUtils.isEmpty(c.email));
                UiUtilities.setEnabledSafe(holder.telphoneView,
                        c.telphones != null && !c.telphones.isEmpty());
                UiUtilities.setEnabledSafe(holder.cellphoneView,
                        c.cellphones != null && !c.cellphones.isEmpty());

                UiUtilities.setEnabledSafe(holder.emailContainer, holder.emailView.isEnabled());
                UiUtilities.setEnabledSafe(holder.telphoneContainer,
                        holder.telphoneView.isEnabled());
                UiUtilities.setEnabledSafe(holder.cellphoneContainer,
                        holder.cellphoneView.isEnabled());

                UiUtilities.setVisibilitySafe(holder.emailContainer,
                        TextUtils.isEmpty(c.email) ? View.GONE : View.VISIBLE);
                UiUtilities.setVisibilitySafe(holder.telphoneContainer,
                        c.telphones == null || c.telphones.isEmpty() ? View.GONE : View.VISIBLE);
                UiUtilities.setVisibilitySafe(holder.cellphoneContainer,
                        c.cellphones == null || c.cellphones.isEmpty() ? View.GONE : View.VISIBLE);

                UiUtilities.setVisibilitySafe(holder.orgContainer, View.GONE);
                UiUtilities.setVisibilitySafe(holder.personContainer, View.VISIBLE);
                UiUtilities.setVisibilitySafe(holder.groupContainer, View.GONE);
                UiUtilities.setVisibilitySafe(holder.orgContainer, View.GONE);
                UiUtilities.setVisibilitySafe(holder.personContainer, View.VISIBLE);
                // The person container carries its contact as a tag like the action buttons.
                holder.personContainer.setTag(c);
            } else {
                // Any other type, in practice the type 2 header, shows only its name.
                holder.groupContainer.setText(c.name);
                UiUtilities.setVisibilitySafe(holder.groupContainer, View.VISIBLE);
                UiUtilities.setVisibilitySafe(holder.orgContainer, View.GONE);
                UiUtilities.setVisibilitySafe(holder.personContainer, View.GONE);
            }

            return view;
        }

        private boolean isFavorite(UiContact c) {
            // Org rows are matched by deptId; before the loader delivers, a null set makes every
            // row non-favorite.
            return favorites != null && favorites.contains(c.deptId);
        }

        @Override
        public void onClick(View v) {
            // Every clickable container carries its row's UiContact as a tag, and the view id
            // picks the action.
            UiContact c = (UiContact) v.getTag();

            if (c != null) {
                switch (v.getId()) {
                    case R.id.contact_item_favorite_container:
                        addFavorite(c);
                        break;
                    case R.id.contact_item_favorite_cancel_container:
                        deleteFavorite(c);
                        break;
                    case R.id.contact_item_email_container:
                        MoUtilites.onSendEmail(context, c.email);
                        break;
                    case R.id.contact_item_telphone_container:
                        // Only the first parsed number is used; the popup is anchored on the
                        // window's decor view with that number and the contact name.
                        List<PhoneNumber> tpns = c.telphones;
                        int count = tpns == null ? 0 : tpns.size();
                        if (count > 0) {
                            String no = tpns.get(0).value;
                            MoUtilites.showPop(context, context.getWindow().getDecorView(), no, c.name);
                        }
                        break;
                    case R.id.contact_item_cellphone_container:
                        List<PhoneNumber> cpns = c.cellphones;
                        count = cpns == null ? 0 : cpns.size();
                        if (count > 0) {
                            MoUtilites.showPop(context, context.getWindow().getDecorView(), cpns.get(0).value, c.name);
                        }
                        break;
                }
            }
        }

        private void deleteFavorite(final UiContact c) {
            // Removes the org from the current account's favorites in the background; the callback
            // shows a progress dialog first, and afterwards dismisses it, drops the id from the
            // shared set on success, shows a toast either way and redraws so the row's toggle
            // follows the set.
            long accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
            FavoriteDeleteTask task =
                    new FavoriteDeleteTask(null, context, accountId, c.deptId);
            task.setCallback(new TaskCallback() {
                private CommonProgressDialog dialog;

                @Override
                public void onPreExecute() {
                    dialog = new CommonProgressDialog(context);
                    dialog.setMessage(R.string.contact_favorite_deleting);
                    dialog.show();
                }

                @Override
                public void onSuccess(boolean result) {
                    UiUtilities.dismissDialog(dialog);
                    int resId = R.string.contact_favorite_delete_failed;
                    if (result) {
                        resId = R.string.contact_favorite_delete_successful;
                        favorites.remove(c.deptId);
                    }
                    Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
                    listView.scrollBack();
                    ContactAdapter.this.notifyDataSetChanged();
                }
            });
            task.executeParallel();
        }

        private void addFavorite(final UiContact c) {
            // Mirrors deleteFavorite but also sends the org name, and adds the id to the shared
            // set on success.
            long accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
            FavoriteAddTask task =
                    new FavoriteAddTask(null, context, accountId, c.deptId, c.name);
            task.setCallback(new TaskCallback() {
                private CommonProgressDialog dialog;

                @Override
                public void onPreExecute() {
                    dialog = new CommonProgressDialog(context);
                    dialog.setMessage(R.string.contact_favorite_adding);
                    dialog.show();
                }

                @Override
                public void onSuccess(boolean result) {
                    UiUtilities.dismissDialog(dialog);
                    int resId = R.string.contact_favorite_add_failed;
                    if (result) {
                        favorites.add(c.deptId);
                        resId = R.string.contact_favorite_add_successful;
                    }
                    Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
                    listView.scrollBack();
                    ContactAdapter.this.notifyDataSetChanged();
                }
            });
            task.executeParallel();
        }

        /**
         * Child views cached per row so getView skips repeated lookups.
         */
        static class Holder {
            SideListItemView root;
            SideView orgContainer;
            SideView personContainer;
            TextView groupContainer;
            TextView nameView;

            TextView personNameView;
            TextView subNameView;

            View emailView;
            View telphoneView;
            View cellphoneView;

            View emailContainer;
            View telphoneContainer;
            View cellphoneContainer;

            View favoriteContainer;
            View favoriteCancelContainer;
        }
    }

    /**
     * Inner class so onSuccess can reach the fragment's state and loadFinish; the application
     * context is kept for the controller and string lookups.
     */
    private class LoadAsyncTask extends MoAsyncTask<String, Void, UiData> {
        private Context context;
        private long minTime;

        public LoadAsyncTask(Context context, MoAsyncTask.Tracker tracker, long time) {
            super(tracker);
            this.context = context.getApplicationContext();
            this.minTime = time;
        }

        @Override
        protected UiData doInBackground(String... params) {
            long startTime = SystemClock.uptimeMillis();
            UiData data = new UiData();
            List<UiContact> results = new ArrayList<UiContact>();
            data.cs = results;
            try {
                MessagingController mc = MessagingControllerImpl.getInstance(context);
                OrgAndPersonListResult result = mc.fetchOrgAndPersonList(params[0], null, null);

                boolean hasOrg =
                        result.getOrgInfos() != null && !result.getOrgInfos().isEmpty();
                boolean hasPerson =
                        result.getUserInfos() != null && !result.getUserInfos().isEmpty();
                boolean hasAddGroup = hasOrg && hasPerson;
                if (hasOrg) {
                    // Add group org name
                    if (hasAddGroup) {
                        UiContact c = new UiContact();
                        c.type = 2;
                        c.name = context.getString(R.string.contact_item_group_org);
                        results.add(c);
                    }
                    // Add org item
                    for (OrgInfo info : result.getOrgInfos()) {
                        // An org without ORG_CODE is skipped, since its deptId would be needed to
                        // open it or favorite it.
                        if (info.getORG_CODE() != null) {
                            UiContact c = new UiContact();
                            c.type = 0;
                            c.deptId = info.getORG_CODE();
                            c.name = info.getORG_NAME();
                            results.add(c);
                        }
                    }
                }
                if (hasPerson) {
                    // Add group person name
                    if (hasAddGroup) {
                        UiContact c = new UiContact();
                        c.type = 2;
                        c.name = context.getString(R.string.contact_item_group_person);
                        results.add(c);
                    }
                    // Add person item
                    for (PersonInfo info : result.getUserInfos()) {
                        UiContact c = new UiContact();
                        c.type = 1;
                        c.umId = info.getUID();
                        c.name = info.getSURNAME();
                        c.email = info.getEMAIL();
                        c.telphones = PhoneNumberParser.parserTelphone(info.getIP_NO_OFFICE());
                        // Raw office and mobile fields are parsed into lists of PhoneNumber, which
                        // the adapter uses for enabling and dialing.
                        c.cellphones = PhoneNumberParser.parserCellphone(info.getMOBILE_NO());

                        // The job title, when present, is formatted through a string resource into
                        // the secondary line.
                        if (!TextUtils.isEmpty(info.getTITLE())) {
                            c.subName =
                                    context.getString(R.string.contact_item_job_tip,
                                            info.getTITLE());
                        }
                        results.add(c);
                        // Persons with IM flag 1 are collected for group creation as well as
                        // listed.
                        if (info.getImFlag() == 1) {
                            data.imEnabledUids.add(info.getUID());
                        }
                    }
                }

            } catch (MessagingException e) {
                // A MessagingException is kept as is; any other failure is wrapped with code 4000.
                // Rows added before a failure remain, but a non-null e makes loadFinish show the
                // error panel instead.
                Logging.w("failed to load contact(" + params[0] + ") list.", e);
                data.e = e;
            } catch (Exception e) {
                Logging.w("failed to load data(" + params[0] + ").", e);
                data.e = new MessagingException(4000, e);
            }
            long endTime = SystemClock.uptimeMillis();
            // keep the progress shown for at least minTime
            long time = Math.max(0, (minTime - (endTime - startTime)));
            if (time > 0) {
                try {
                    Logging.i("query wait for " + time + "ms");
                    // An interrupt ends the wait early, and the data is still returned.
                    Thread.sleep(time);
                } catch (InterruptedException e) {
                }
            }

            return data;
        }

        @Override
        protected void onSuccess(UiData result) {
            // The result is dropped once the fragment has left its activity or lost its view.
            if (getActivity() != null && getView() != null) {
                loadFinish(result);

            }
        }
    }

    /**
     * Static, so it holds no fragment reference; the account id is read once when the loader is
     * created.
     */
    private static class FavoritesLoader extends AsyncTaskLoader<HashSet<String>> {
        private ForceLoadContentObserver observer = new ForceLoadContentObserver();
        private long accountId;

        public FavoritesLoader(Context context) {
            super(context);
            accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
        }

        @Override
        protected void onStartLoading() {
            ContentResolver cr = getContext().getContentResolver();

            // Watches the notify URI and its descendants; ForceLoadContentObserver triggers a
            // fresh load on change while the loader is started. Every start forces a new query.
            cr.registerContentObserver(Favorite.NOTIFY_CONTENT_URI, true, observer);
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            // Stops watching changes while the loader is stopped.
            getContext().getContentResolver().unregisterContentObserver(observer);
        }

        @Override
        public HashSet<String> loadInBackground() {
            // Runs off the UI thread and returns every favorite id of the account as a new set.
            HashSet<String> favorites = Favorite.queryAll2Set(getContext(), accountId);
            return favorites;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the tracker to cancel any running load, so no result is delivered after destroy.
        tracker.cancellAllInterrupt();
        UiUtilities.onUninstallFragment(this);
    }

    /**
     * callback when contact change
     */
    public interface Callback {
        /**
         * Receives an org row's deptId and name when that row is tapped.
         */
        void onContactChange(String deptId, String deptName);

        /**
         * Receives a person's uid and name, from a tap or from the single-person shortcut in
         * loadFinish.
         */
        void onContactDetailChange(String uid, String name);

        /**
         * Interface fields are implicitly public static final; this no-op instance is the default
         * listener.
         */
        static Callback EMPTY_INSTANCE = new Callback() {

            @Override
            public void onContactChange(String deptId, String deptName) {
                // do nothing
            }

            @Override
            public void onContactDetailChange(String uid, String name) {
                // do nothing
            }
        };

    }

    /**
     * Returns the list held from the last successful result, or null before one arrives.
     */
    public List<String> getCreateGroupUids() {
        return createGroupUids;
    }

}
