/*
 * Lets the user reorder navigation entries in a draggable grid and bring hidden ones back from a
 * scrolling list, saving the result for the logged-in account. A loader reads the saved and hidden
 * lists off the main thread. The fragment passes them to DraggableGridLayout and
 * NavigationVerticalScrollView and registers itself as the Callback of both. After each drag end,
 * and after each add from the list, it rebuilds two comma-separated type strings, the visible
 * order and the hidden rest, and hands them to MoAccountSetting on a background task. The
 * right-hand toolbar button only finishes the activity.
 */
package com.garnonia.mo.client.navigation;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.fragment.BaseProgressFragment;
import com.garnonia.mo.client.im.provider.entity.MoAccountSetting;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.util.MoAsyncTask;

import java.util.HashSet;
import java.util.List;

/**
 * 排序
 */
public class NavigationSortActivity extends BackActivity {

    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses an instance that is already on top of the task instead of
     * stacking a second one.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, NavigationSortActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private NavigationSortFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightTextVisibility(View.VISIBLE);
        setRightText(R.string.action_complete);
        setLeftVisibility(View.INVISIBLE);

        // After recreation the fragment manager restores the fragment into the content container,
        // so it is looked up first and only created when absent.
        fragment = (NavigationSortFragment) getFragmentManager().findFragmentById(getContentId());
        if (fragment == null) {
            fragment = new NavigationSortFragment();
        }
        showFragment(getContentId(), fragment);
    }

    @Override
    protected boolean needAddObserver() {
        return true;
    }

    @Override
    public void onClickRight(View v) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the navigation exit animation replaces the default
        // transition.
        overridePendingTransition(R.anim.navigation_enter, R.anim.navigation_exit);
    }


    public static class NavigationSortFragment extends BaseProgressFragment implements Callback {
        DraggableGridLayout draggableContainer;
        NavigationVerticalScrollView moreContainer;
        long accountId;
        /**
         * True until the first loader result is delivered, then false for every later reload.
         */
        boolean firstLoaded = true;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
            // Medium animation duration, used to wait before an added entry is moved into the
            // grid.
            delayMillis = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        }

        @Override
        protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.activity_navigation_sort, container, false);
            draggableContainer = (DraggableGridLayout) root.findViewById(R.id.draggable_grid);
            // Both containers report clicks, adds and drag ends back to this fragment through
            // Callback.
            draggableContainer.setCallback(this);

            moreContainer = (NavigationVerticalScrollView) root.findViewById(R.id.more_container);
            moreContainer.setCallback(this);
            return root;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<UiData>() {
                @Override
                public Loader<UiData> onCreateLoader(int id, Bundle args) {
                    // Loader id 0 takes no args; the account id read in onCreate scopes both
                    // lists.
                    return new MainLoader(getActivity(), accountId);
                }

                @Override
                public void onLoadFinished(Loader<UiData> loader, UiData data) {
                    // The second argument is true only for the first result, and later reloads
                    // pass false.
                    setContentShown(true, firstLoaded);
                    firstLoaded = false;

                    draggableContainer.updateData(activity, data.myDatas);
                    // moreContainer clears its rows before adding, so each result fully replaces
                    // the hidden list.
                    moreContainer.updateData(activity, data.moreDatas);
                }

                @Override
                public void onLoaderReset(Loader<UiData> loader) {

                }
            });
        }

        @Override
        public void onViewNavigation(Navigation data) {
            NavigationFactory.onClickNavigation(getActivity(), data);
        }

        @Override
        public void onAddNavigation(View view, Navigation n) {
            // The add button sits two levels below the row that
            // NavigationVerticalScrollView.addData inflated, so its grandparent is that row. The
            // row is removed at once, and the entry appears in the grid only after delayMillis.
            moreContainer.removeData((View) view.getParent().getParent());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    draggableContainer.addData(activity, n, true);
                    // Saves straight away so the newly added entry becomes part of the stored
                    // visible order.
                    onDragFinish();
                }
            }, delayMillis);
        }

        private Handler handler = new Handler();
        private long delayMillis;

        @Override
        public void onDragFinish() {
            // Example: grid children of types 1, 5, 3, with groups disabled and no type 11 shown,
            // give sorts "1,5,3,11". If the default set is {1,3,5,7,11}, the removals leave
            // {7,11}. Type 11 is then skipped because it already went into sorts, so hiden is "7".
            StringBuilder sorts = new StringBuilder();
            StringBuilder hiden = new StringBuilder();

            // The set starts with the default types, and each type shown in the grid is removed,
            // so whatever remains is treated as hidden.
            HashSet<String> defaultSaved = NavigationFactory.createDefaultSet();
            boolean groupeEnabled = LoginStatusProxy.Factory.getInstance().isGroupeEnabled();
            boolean hasGroupe = false;

            for (int i = 0, childCount = draggableContainer.getChildCount(); i < childCount; i++) {
                View childAt = draggableContainer.getChildAt(i);
                Navigation n = (Navigation) childAt.getTag();
                // A child without a Navigation tag is skipped and counts toward neither string.
                if (n == null) {
                    continue;
                }
                // 11 为群组类型
                if (n.type == 11) {
                    hasGroupe = true;
                }
                //移除已显示的类型
                defaultSaved.remove(String.valueOf(n.type));
                sorts.append(n.type).append(",");
            }
            if (sorts.length() > 0) {
                // Drops the trailing comma left by the loop.
                sorts.deleteCharAt(sorts.length() - 1);
            }
            // With groups disabled and no group entry in the grid, type 11 is still added to the
            // visible order rather than listed as hidden.
            boolean groupeAdd2saved = !groupeEnabled && !hasGroupe;
            if (groupeAdd2saved) {
                sorts.append(",").append(11);
            }

            //剩下的就是隐藏的
            String typeGroupe = String.valueOf(11);
            // HashSet iteration order is unspecified, so the order inside the hidden string can
            // differ between runs.
            for (String type : defaultSaved) {
                if (groupeAdd2saved && typeGroupe.equals(type)) {
                    continue;
                }
                hiden.append(type).append(",");
            }
            if (hiden.length() > 0) {
                hiden.deleteCharAt(hiden.length() - 1);
            }

            //提交到线程保存
            MoAsyncTask.runAsyncParallel(new Runnable() {
                @Override
                public void run() {
                    // Runs off the UI thread; sorts and hiden are complete before the task is
                    // submitted and are not changed afterwards.
                    MoAccountSetting.saveNavigationSort(activity, accountId, sorts.toString(), hiden.toString());
                }
            });
        }

        /**
         * Carries the two lists from one load: myDatas for the grid and moreDatas for the hidden
         * list.
         */
        static class UiData {
            List<Navigation> myDatas;
            List<Navigation> moreDatas;

            private UiData() {}
        }

        static class MainLoader extends AsyncTaskLoader<UiData> {
            private long accountId;

            public MainLoader(Context context, long accountId) {
                super(context);
                this.accountId = accountId;
            }

            @Override
            protected void onStartLoading() {
                // Nothing is cached, so every start of loading reads both lists again.
                forceLoad();
            }

            @Override
            public UiData loadInBackground() {
                Context context = getContext();
                UiData data = new UiData();
                // Reads the saved visible order, then the hidden entries, both for the same
                // account.
                data.myDatas = NavigationFactory.createSavedNavigationSort(context, accountId);
                data.moreDatas = NavigationFactory.createHidenNavigationSort(context, accountId);
                return data;
            }
        }
    }
}
