/*
 * Shows a grid of shortcut tiles and opens the screen that each tile stands for. onCreate seeds
 * the shared list with one built-in tile, so the grid has content at once. Each onResume then runs
 * MainLoader on a background thread, which turns the account's saved Navigation entries into
 * UiData tiles. onLoadFinished rebuilds the list as the built-in tile followed by the loaded ones.
 * GridAdapter holds that same list, picks the column count from its size and routes taps by the
 * tile's type; type 2 may first ask for a password and check it on a background task. A header
 * button swaps the grid for a hotline panel, and a back button swaps it back.
 */
package com.garnonia.mo.client.helper;

import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelin.util.LoginUtil;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.garnonia.mo.client.MoEnvironment;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.VerifyDialog;
import com.garnonia.mo.client.activity.SlidingActivity;
import com.garnonia.mo.client.contact.ContactActivity;
import com.garnonia.mo.client.im.ui.InteractionAreaActivity;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.movc.activity.MettingActivity;
import com.garnonia.mo.client.navigation.Navigation;
import com.garnonia.mo.client.navigation.NavigationFactory;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.pojo.VerifyADRequest;
import com.garnonia.mo.client.net.pojo.VerifyADResult;
import com.garnonia.mo.client.util.Digest;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.voice.VoiceHelperActivity;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class HelperActivity extends Activity {

    private GridView gridView;
    private View dialogBack;
    private GridAdapter adapter;
    /**
     * Read once in onCreate and handed to each MainLoader, so tiles are loaded for the account
     * that was logged in when this screen was created.
     */
    private long accountId;
    /**
     * Shared by reference with GridAdapter through setDate. It is cleared and refilled in place,
     * so the adapter sees each change once notifyDataSetChanged runs.
     */
    private List<UiData> list = new ArrayList<UiData>();

    /**
     * These header controls are toggled together with the two containers, so that either the grid
     * view or the hotline panel is visible, never both.
     */
    private View dialogEdit;
    private View dialogTitle;
    private View dialogHotline;

    private View hotlineContainer;
    private View gridContainer;

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of this screen forward instead of
     * stacking a second one.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, HelperActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before GridAdapter is built, because the adapter keeps the gridView
        // reference to change its column count.
        setContentView(R.layout.activity_helper_dialog);
        accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
        initViews();
        adapter = new GridAdapter(this, gridView);
        gridView.setAdapter(adapter);
        // 加载数据
        initDatas();
        dialogEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HelperEditActivity.actionStart(HelperActivity.this);
            }
        });
        // Hides the title, the edit and hotline buttons and the grid, and shows the back button
        // and the hotline panel; the back listener below sets exactly the opposite visibility on
        // the same six views.
        dialogHotline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiUtilities.setVisibilitySafe(dialogTitle, View.GONE);
                UiUtilities.setVisibilitySafe(dialogEdit, View.GONE);
                UiUtilities.setVisibilitySafe(dialogHotline, View.GONE);
                UiUtilities.setVisibilitySafe(gridContainer, View.GONE);
                UiUtilities.setVisibilitySafe(dialogBack, View.VISIBLE);
                UiUtilities.setVisibilitySafe(hotlineContainer, View.VISIBLE);
            }
        });

        dialogBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtilities.setVisibilitySafe(dialogTitle, View.VISIBLE);
                UiUtilities.setVisibilitySafe(dialogEdit, View.VISIBLE);
                UiUtilities.setVisibilitySafe(dialogHotline, View.VISIBLE);
                UiUtilities.setVisibilitySafe(gridContainer, View.VISIBLE);
                UiUtilities.setVisibilitySafe(dialogBack, View.GONE);
                UiUtilities.setVisibilitySafe(hotlineContainer, View.GONE);
            }
        });
        findViewById(R.id.customer_hotline_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.unlock_hotline_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Looks up the header controls, both containers and the grid; onCreate needs all of them
     * before it creates the adapter and attaches listeners.
     */
    private void initViews() {
        dialogEdit = findViewById(R.id.dialog_edit);
        dialogTitle = findViewById(R.id.dialog_title);
        dialogHotline = findViewById(R.id.dialog_hotline);
        dialogBack = findViewById(R.id.dialog_back);

        hotlineContainer = findViewById(R.id.function_hotline_container);
        gridContainer = findViewById(R.id.function_grid_container);
        gridView = (GridView)findViewById(R.id.helper_grid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loader id 0 is reused on later resumes, and startLoading is called explicitly so that
        // MainLoader.onStartLoading forces a new background load each time the screen resumes. The
        // callbacks passed here replace the ones from the previous resume.
        getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<List<UiData>>() {

            @Override
            public Loader<List<UiData>> onCreateLoader(int id, Bundle args) {
                return new MainLoader(HelperActivity.this, accountId);
            }

            @Override
            public void onLoadFinished(Loader<List<UiData>> loader, List<UiData> arg1) {
                // Clears the list before filling it, so repeated loads never duplicate tiles, and
                // the built-in tile, whose type stays -1, is always first.
                list.clear();
                UiData d = new UiData();
                d.resId = R.drawable.bg_voice_helper;
                d.title = getString(R.string.helper_edite_voicer);
                list.add(d);
                // loadInBackground always builds a new list, even when nothing is saved, so an
                // empty result leaves only the built-in tile and one column. Three saved entries
                // give four tiles, and setDate picks 3 columns.
                list.addAll(arg1);
                adapter.setDate(list);
            }

            @Override
            public void onLoaderReset(Loader<List<UiData>> loader) {

            }
        }).startLoading();
    }

    /**
     * Puts the built-in tile on screen before the first background load finishes; onLoadFinished
     * later replaces the whole list.
     */
    private void initDatas() {
        UiData data = new UiData();
        data.resId = R.drawable.bg_voice_helper;
        data.title = getString(R.string.helper_edite_voicer);
        list.add(data);
        adapter.setDate(list);
    }

    /**
     * One grid tile. type keeps -1 only for the built-in tile, which the click listener uses to
     * open the voice helper; loaded tiles copy Navigation.type. resId is the drawable id.
     */
    private static class UiData {
        int type = -1;
        String title;
        int resId;
    }

    /**
     * Static nested loader, so it holds no reference to the activity: it keeps only the account id
     * and reaches a Context through getContext().
     */
    private static class MainLoader extends AsyncTaskLoader<List<UiData>> {
        private long accountId;

        /**
         * Stores away the application context associated with context. Since
         * Loaders can be used across multiple activities it's dangerous to
         * store the context directly; always use {@link #getContext()} to
         * retrieve the Loader's Context, don't use the constructor argument
         * directly. The Context returned by {@link #getContext} is safe to use
         * across Activity instances.
         * 
         * @param context used to retrieve the application context.
         */
        public MainLoader(Context context, long accountId) {
            super(context);
            this.accountId = accountId;
        }

        @Override
        protected void onStartLoading() {
            // Nothing from earlier loads is kept to deliver, so every start begins a new
            // background load.
            forceLoad();
        }

        @Override
        public List<UiData> loadInBackground() {
            List<UiData> datas = new ArrayList<UiData>();
            Context context = getContext();
            // Tiles keep the order of the list that createHelperEdited returns.
            List<Navigation> list = NavigationFactory.createHelperEdited(context, accountId);
            for (Navigation n : list) {
                UiData data = new UiData();
                data.title = n.titleText;
                data.type = n.type;
                setBgIconResId(data, n);
                datas.add(data);
            }
            return datas;
        }

        /**
         * Maps a Navigation type to its background drawable. Types with no case here, such as 10,
         * 11 and 12, leave resId at its default 0.
         */
        private void setBgIconResId(UiData data, Navigation n) {
            switch (n.type) {
                case 0:
                    data.resId = R.drawable.bg_qianbao_helper;
                    break;
                case 1:
                    data.resId = R.drawable.bg_meeting_helper;
                    break;
                case 2:
                    data.resId = R.drawable.bg_gongzi_helper;
                    break;
                case 3:
                    data.resId = R.drawable.bg_kaoqin_helper;
                    break;
                case 4:
                    data.resId = R.drawable.bg_caiku_helper;
                    break;
                case 5:
                    data.resId = R.drawable.bg_jixiao_helper;
                    break;
                case 6:
                    data.resId = R.drawable.bg_gongwen_helper;
                    break;
                case 7:
                    data.resId = R.drawable.bg_tongxunlu_helper;
                    break;
                case 8:
                    data.resId = R.drawable.bg_share_helper;
                    break;
                case 9:
                    data.resId = R.drawable.bg_eap_helper;
                    break;
                case 13:
                    data.resId = R.drawable.bg_phone_meeting_helper;
                    break;
                case 14:// 互动专区
                    data.resId = R.drawable.bg_interaction_area_helper;
                    break;
                case 15: //会议预约
                    data.resId = R.drawable.bg_book_meeting;
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports each start and each stop to the monitoring library's application-state monitor,
        // one call per lifecycle callback.
        NBSApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NBSApplicationStateMonitor.getInstance().activityStopped();
    }

    /**
     * Inner (non-static) adapter, so its listeners can finish the enclosing activity. It keeps the
     * grid to change the column count and a progress dialog for the password check.
     */
    private class GridAdapter extends BaseAdapter {
        private GridView gridView;
        private Activity context;
        /**
         * Null until the first setDate; until then getCount returns 0 and getItem returns null.
         */
        private List<UiData> datas = null;
        private ProgressDialog pd;

        /**
         * Reads the UiData that getView stored as the tapped icon's tag and branches on its type.
         * Most branches open another screen and finish this one. Type 2 hands off to redirectWage,
         * and type 15 calls LoginUtil.login without finishing.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                final UiData uiData = (UiData)v.getTag();
                if (uiData.type == -1) {
                    VoiceHelperActivity.actionStart(context);
                    HelperActivity.this.finish();
                } else if (uiData.type == 7) {//通讯录
                    ContactActivity.actionStart(context);
                    HelperActivity.this.finish();
                } else if (uiData.type == 1) {//会议电话快速接入
                    LoginStatusProxy proxy=LoginStatusProxy.Factory.getInstance();
                    boolean isMettingEnable=proxy.isMettingEnable();
                    if(isMettingEnable){
                       //到MEETING concact 界面
                        MettingActivity.actionStart(context);
                    }
                    // The screen finishes whether or not meetings are enabled; when they are
                    // disabled, the tap only closes this screen.
                    HelperActivity.this.finish();
                } else if (uiData.type == 2) {//我的考勤-》我的工资
                    redirectWage(uiData.type);
                }else if(uiData.type== 14){//互动专区
                    InteractionAreaActivity.actionStart(context);
                    HelperActivity.this.finish();
                } else if(uiData.type== 15){
                    //会议预约
                    LoginUtil.login(context, LoginStatusProxy.Factory.getInstance().getUid(), MoEnvironment.getInstance().getMoHost()  + "/svcm/servlet/");
                }else {
                    // Any type without its own branch, including most of those with drawables in
                    // setBgIconResId, opens SlidingActivity with that type.
                    SlidingActivity.actionStart(context, uiData.type);
                    HelperActivity.this.finish();
                }
            }
        };

        public GridAdapter(Activity context, GridView gridView) {
            this.context = context;
            this.gridView = gridView;
        }

        public int getCount() {
            return datas != null ? datas.size() : 0;
        }

        public Object getItem(int position) {
            return datas != null ? datas.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through ViewHolder, but sets the tag, listener, image and text on
         * every call, because a recycled view may last have shown a different tile.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_helper_grid_item,
                    parent,
                    false);
                holder.icon = (ImageView)convertView.findViewById(R.id.function_icon);
                holder.title = (TextView)convertView.findViewById(R.id.function_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            UiData uiData = datas.get(position);
            // Stores the tile data on the icon itself, which is the view clickListener is attached
            // to and reads the tag from.
            holder.icon.setTag(uiData);
            holder.icon.setOnClickListener(clickListener);
            holder.icon.setImageResource(uiData.resId);
            holder.title.setText(uiData.title);
            return convertView;
        }

        /**
         * Picks columns from the tile count: 1 tile gives 1 column, 2 give 2, and 3 or more give
         * 3, so seven tiles fill rows of 3, 3 and 1. An empty list matches no branch and keeps the
         * previous column count. The list is kept by reference.
         */
        public void setDate(List<UiData> list) {
            this.datas = list;//设置gridview的列数只有在手机上这样用，对于不同的分辨率比如ipad就不准了
            if (this.datas.size() == 1) {
                gridView.setNumColumns(1);
            } else if (this.datas.size() == 2) {
                gridView.setNumColumns(2);
            } else if (this.datas.size() >= 3) {
                gridView.setNumColumns(3);
            }
            notifyDataSetChanged();
        }

        class ViewHolder {
            ImageView icon;
            TextView title;
        }

        /**
         * When isCgzOn() is true, shows a VerifyDialog that asks for the account password before
         * opening the screen; otherwise it opens SlidingActivity with the type at once and
         * finishes. In the dialog, an empty password shows an inline error and keeps the dialog
         * open. A non-empty password is passed to validate together with the logged-in uid.
         */
        private void redirectWage(int type) {
            LoginStatusProxy proxy = LoginStatusProxy.Factory.getInstance();
            if (proxy.isCgzOn()) {// CGZ on
                final VerifyDialog verifyDialog = new VerifyDialog(context);
                verifyDialog.showCancelButton(true);
                verifyDialog.setTitle(context.getString(R.string.verify_ad_title));
                verifyDialog.setMessage(context.getString(R.string.verify_ad_message));
                verifyDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                UiUtilities.hideInputMethod(verifyDialog);
                                String umId = proxy.getUid();
                                String password = verifyDialog.getVerifyPassword();
                                if (TextUtils.isEmpty(password)) {// Verify
                                    verifyDialog.setError(context
                                        .getString(R.string.verify_ad_error_hint));
                                    break;
                                }
                                validate(type, verifyDialog, umId, password);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                            default:
                                break;
                        }
                    }
                });
                verifyDialog.show();
            } else {// CGZ off
                SlidingActivity.actionStart(context, type);
                HelperActivity.this.finish();
            }
        }

        /**
         * Sends the uid and the RSA-encrypted password to verifyAD on a background thread, and
         * handles the reply on the main thread in onSuccess. A progress dialog stays on screen
         * from onPreExecute until onSuccess.
         */
        private void validate(final int type, final VerifyDialog dialog, final String umId,
                final String password) {
            new MoAsyncTask<Void, Void, VerifyADResult>(null) {
                protected void onPreExecute() {
                    showProgress();
                }

                @Override
                protected VerifyADResult doInBackground(Void... params) {
                    // Starts from a new empty result, so a request that throws is only logged and
                    // onSuccess still receives a non-null object.
                    VerifyADResult result = new VerifyADResult();
                    try {
                        VerifyADRequest request = new VerifyADRequest();
                        request.setUmAccount(umId);
                        request.setUmPassword(Digest.encryptWithRsa(context, password));
                        result = MessagingControllerImpl.getInstance(context).verifyAD(request);
                    } catch (Exception e) {
                        Logging.w("", e);
                    }
                    return result;
                }

                @Override
                protected void onSuccess(VerifyADResult result) {
                    hideProgress();
                    // Only code 400100 dismisses the dialog, opens SlidingActivity and finishes.
                    // Every other code keeps the dialog open with its hint view shown, so the user
                    // can try again. 400106 shows the server's own result message; all other codes
                    // show the fixed failure string.
                    if (result.getResultCode() == 400100) {
                        Toast
                            .makeText(
                                context,
                                context.getString(R.string.verify_ad_successful),
                                Toast.LENGTH_SHORT)
                            .show();
                        dialog.dismiss();
                        SlidingActivity.actionStart(context, type);
                        HelperActivity.this.finish();
                    } else if (result.getResultCode() == 400105) {
                        dialog.showMessageHintView(true);
                        Toast
                            .makeText(
                                context,
                                context.getString(R.string.verify_ad_failure),
                                Toast.LENGTH_SHORT)
                            .show();
                    } else if (result.getResultCode() == 400106) {
                        dialog.showMessageHintView(true);
                        Toast.makeText(context, result.getResultMessage(), Toast.LENGTH_SHORT)
                            .show();
                    } else {
                        dialog.showMessageHintView(true);
                        Toast
                            .makeText(context,
                                context.getString(R.string.verify_ad_failure),
                                Toast.LENGTH_SHORT)
                            .show();
                    }
                }
            }.executeParallel();
        }

        /**
         * Creates a new non-cancelable dialog only when none is showing, so a second call during a
         * request does not stack dialogs.
         */
        private void showProgress() {
            if (pd == null || !pd.isShowing()) {
                pd = new ProgressDialog(context);
                pd.setCancelable(false);
                pd.setMessage(getString(R.string.verify_ad_loading));
                pd.show();
            }
        }

        /**
         * Does nothing if no dialog was ever created or the current one is already dismissed.
         */
        private void hideProgress() {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
    }
}
