/*
 * Lets the user pick up to five Navigation entries for the helper grid and saves the choice per
 * account. NavigationSortFragment loads all default entries into HelperEditGridLayout on a
 * background task, together with the account's saved picks, and marks the saved ones as activated.
 * Taps then add to or remove from the navigations list. The right-hand button joins the picked
 * types into a comma-separated string, saves it off the main thread and closes. Adding or dragging
 * entries in the layout separately rebuilds the order and hidden-type strings and saves them as
 * the navigation sort.
 */
package com.garnonia.mo.client.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.fragment.BaseProgressFragment;
import com.garnonia.mo.client.im.provider.entity.MoAccountSetting;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.navigation.Navigation;
import com.garnonia.mo.client.navigation.NavigationFactory;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.UiUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class HelperEditActivity extends BackActivity {

    private NavigationSortFragment fragment;
    private long accountId;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, HelperEditActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP reuses the instance already at the top of the task instead of
        // creating another.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightTextVisibility(View.VISIBLE);
        setRightText(R.string.action_complete);
        setLeftVisibility(View.INVISIBLE);
        accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
        // Reuses a fragment already in the content container, such as one restored after
        // recreation, and creates a new one only when none is found.
        fragment = (NavigationSortFragment)getFragmentManager().findFragmentById(getContentId());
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
    public void onClickRight(View view) {
        // Follows the order of navigations: saved picks in layout order, then taps. Each type is
        // followed by a comma, so types 3 and 7 give "3,7," with the trailing comma kept.
        ArrayList<Navigation> navigations = fragment.getDatas();
        final StringBuilder edited = new StringBuilder();
        for (Navigation n : navigations) {
            edited.append(n.type).append(",");
        }
        MoAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                MoAccountSetting.saveHelperEdited(HelperEditActivity.this, accountId, edited
                    .toString());
            }
        });
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the navigation exit animation to every finish, including the one triggered by
        // the right-hand button.
        overridePendingTransition(R.anim.navigation_enter, R.anim.navigation_exit);
    }

    /**
     * 自定义菜单栏
     */
    public static class NavigationSortFragment extends BaseProgressFragment implements Callback {
        /**
         * Passed to setContentShown as true only for the first delivered result, then cleared.
         */
        private boolean firstLoaded = true;
        long accountId;
        /**
         * The platform's medium animation duration, which onAddNavigation waits before adding an
         * entry.
         */
        private long delayMillis;
        HelperEditGridLayout helperEditGridLayout;
        private Handler handler = new Handler();
        /**
         * 已经选择的菜单
         */
        private ArrayList<Navigation> navigations = new ArrayList<Navigation>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
            delayMillis = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        }

        @Override
        protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View root = inflater
                .inflate(R.layout.activity_helper_grid_sort, container, false);
            helperEditGridLayout = (HelperEditGridLayout)root.findViewById(R.id.edit_grid);
            helperEditGridLayout.setCallback(this);
            return root;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Loading starts only once the activity exists, because LoadDataTask uses
            // this.activity as its Context.
            new LoadDataTask(null, this.activity).executeParallel();
        }

        private class LoadDataTask extends MoAsyncTask<Void, Void, UiData> {
            private Context context;

            public LoadDataTask(MoAsyncTask.Tracker tracker, Context context) {
                super(tracker);
                this.context = context;
            }

            @Override
            protected UiData doInBackground(Void... params) {
                UiData data = new UiData();
                // myDatas holds every default entry shown in the layout; editDatas holds the
                // account's saved picks, which are only compared against, not displayed
                // separately.
                data.myDatas = NavigationFactory.createDefaultNavigation(context);
                data.editDatas = NavigationFactory.createHelperEdited(context, accountId);
                return data;
            }

            @Override
            protected void onSuccess(UiData data) {
                if (context != null) {
                    setContentShown(true, firstLoaded);
                    firstLoaded = false;
                    helperEditGridLayout.updateData(activity, data.myDatas);
                    int count = helperEditGridLayout.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View v = helperEditGridLayout.getChildAt(i);
                        Navigation n = (Navigation)(v.getTag());
                        // contains matches by Navigation.equals. Each layout child whose tag
                        // matches a saved pick is activated and appended to navigations in child
                        // order, with no five-entry limit applied here.
                        if (data.editDatas.contains(n)) {
                            v.setActivated(true);
                            navigations.add(n);
                        }
                    }
                }
            }
        }

        /**
         * Toggles a tapped entry. A picked entry is deactivated and removed. An unpicked one is
         * added only while fewer than five are picked, so with five already chosen the tap only
         * shows a toast.
         */
        public void onViewNavigation(View v, Navigation data) {
            if (navigations.contains(data)) {
                UiUtilities.setActivatedSafe(v, false);
                navigations.remove(data);
            } else {
                if (navigations.size() < 5) {
                    UiUtilities.setActivatedSafe(v, true);
                    navigations.add(data);
                } else {
                    Toast.makeText(activity, getString(R.string.helper_edite_select_max),
                        Toast.LENGTH_SHORT).show();
                }
            }
        }

        public ArrayList<Navigation> getDatas() {
            return navigations;
        }

        private static class UiData {
            List<Navigation> myDatas;
            List<Navigation> editDatas;
        }

        /**
         * Waits delayMillis on the fragment's handler, then adds n to the layout and saves the new
         * order and hidden types through onDragFinish.
         */
        @Override
        public void onAddNavigation(View view, final Navigation n) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    helperEditGridLayout.addData(activity, n, true);
                    onDragFinish();
                }
            }, delayMillis);
        }

        /**
         * Builds sorts from the tagged layout children in order; children of types 2 and 5 give
         * "2,5". When isGroupeEnabled() is false and no child has type 11, ",11" is appended,
         * giving "2,5,11". Every type from createDefaultSet that no child carries goes into hiden,
         * except 11 in that appended case.
         */
        @Override
        public void onDragFinish() {
            final StringBuilder sorts = new StringBuilder();
            // hinden
            final StringBuilder hiden = new StringBuilder();
            HashSet<String> defaultSaved = NavigationFactory.createDefaultSet();
            boolean groupeEnabled = LoginStatusProxy.Factory.getInstance().isGroupeEnabled();
            boolean hasGroupe = false;
            int childCount = helperEditGridLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = helperEditGridLayout.getChildAt(i);
                Navigation n = (Navigation)view.getTag();
                if (n != null) {
                    if (n.type == 11) {
                        hasGroupe = true;
                    }
                    defaultSaved.remove(String.valueOf(n.type));
                    sorts.append(n.type).append(",");
                }
            }
            // Drops the trailing comma; nothing is removed when no child carried a Navigation tag.
            if (sorts.length() > 0) {
                sorts.deleteCharAt(sorts.length() - 1);
            }

            // 未启用集团且用户未添加时，默认添加一个入口
            boolean groupeAdd2saved = !groupeEnabled && !hasGroupe;
            if (groupeAdd2saved) {
                sorts.append(",").append(11);
            }
            // 计算隐藏的item

            final String typeGroupe = String.valueOf(11);
            // defaultSaved is a HashSet, so the hidden types are appended in no fixed order.
            for (String item : defaultSaved) {
                if (groupeAdd2saved && typeGroupe.equals(item)) { // 这个不能增加到hinden中
                    continue;
                } else {
                    hiden.append(item).append(",");
                }
            }
            if (hiden.length() > 0) {
                hiden.deleteCharAt(hiden.length() - 1);
            }
            MoAsyncTask.runAsyncParallel(new Runnable() {
                @Override
                public void run() {
                    MoAccountSetting.saveNavigationSort(activity, accountId, sorts.toString(),
                        hiden.toString());
                }
            });
        }
    }
}
