/*
 * Shows the meeting screen. The first onCreateView builds a two-tab pane that swaps a dialer
 * fragment and a history fragment into the content area, adds a hidden loading overlay, and asks
 * the user to register when the shared MeetingStausProxy reports status 0. The fragment then
 * observes that proxy. Statuses 1 and 2 hide the overlay and show a toast one second later, and
 * status 1 also notifies the optional Callback. onCreate must fetch the proxy before onCreateView
 * uses it, and onDestroyView removes the observer.
 */
package com.garnonia.mo.client.movc.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garnonia.mo.client.CommonDialog;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.movc.MeetingStausProxy;
import com.garnonia.mo.client.movc.view.TopPaneView;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.CommonLoadingView;

import java.util.HashMap;

public class MeetingFragment extends Fragment
        implements TopPaneView.TabListener, MeetingStausProxy.Observer {

    /**
     * Cached content view, so the tabs, the overlay and the registration prompt are built only
     * once.
     */
    private ViewGroup root;
    private Activity mActivity;
    /**
     * dailer_top
     */
    private static final int[] DIALER_IDS = new int[] {
            R.layout.layout_dialer_top,
            R.drawable.dialer_keypane_n,
            R.drawable.dialer_keypane_h,
            R.color.dialer_text_color_n,
            R.color.dialer_text_color_h,
            R.string.meeting_dialer,
            R.drawable.tab_bg_n,
            R.drawable.tab_bg_h
    };

    /**
     * dailer_history
     */
    private static final int[] HISTORY_IDS = new int[] {
            R.layout.layout_dialer_top_right,
            R.drawable.dialer_keypane_history_n,
            R.drawable.dialer_keypane_history_h,
            R.color.dialer_text_color_n,
            R.color.dialer_text_color_h,
            R.string.meeting_history,
            R.drawable.tab_bg_n,
            R.drawable.tab_bg_h
    };

    private MeetingStausProxy proxy;
    /**
     * Added to root by inflateLoadingView. Both the dialog's positive button and the delayed
     * runnables in onStatusChange call methods on it, so it has to exist before either runs.
     */
    private CommonLoadingView loadingView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDestroyView() {
        proxy.removeObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        proxy = MeetingStausProxy.Factory.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the view; later calls return the same root without adding
        // tabs or registering the observer again.
        if(root == null){
            root = (ViewGroup) inflater.inflate(R.layout.layout_meeting, container,false);
            TopPaneView paneView = (TopPaneView) root.findViewById(R.id.dialer_top_id);
            //dailer tab
            TopPaneView.ViewHolder holder = new TopPaneView.ViewHolder(DIALER_IDS);
            // The same ViewHolder is passed as both holder arguments, so the button the Tab
            // creates from it is the one it later highlights. DIALER_IDS feeds the eight-argument
            // ViewHolder constructor in this order: layout, icon normal and highlight, text colour
            // normal and highlight, label, tab background normal and highlight. The tag
            // "DialerFragment" must equal DialerFragment's simple class name for onTabSelected to
            // match it.
            TopPaneView.Tab<DialerFragment> dialerTab = new TopPaneView.Tab<DialerFragment>(mActivity,
                    R.id.meeting_content,
                    "DialerFragment",
                    holder,
                    com.garnonia.mo.client.movc.fragment.DialerFragment.class,
                    this,
                    holder,
                    null);
            paneView.addTab(mActivity, dialerTab);
            //history tab
            TopPaneView.ViewHolder holder1 = new TopPaneView.ViewHolder(HISTORY_IDS);
            TopPaneView.Tab<HistoryFragment> historyTab = new TopPaneView.Tab<HistoryFragment>(mActivity,
                    R.id.meeting_content,
                    "HistoryFragment",
                    holder1,
                    com.garnonia.mo.client.movc.fragment.HistoryFragment.class,
                    this,
                    holder1,
                    null);
            paneView.addTab(mActivity, historyTab);
            // Index 0 runs the dialer tab's onTabSelected, which creates and adds DialerFragment
            // and then reports the first analytics event back to this fragment.
            paneView.setSelectedTab(0);
            // Must run before doRegister, because the dialog's positive button calls
            // loadingView.showLoading().
            inflateLoadingView();
            doRegister();
            proxy.addObserver(this);
        }
        return root;
    }

    /**
     * Lets the host react to a successful registration; the success runnable in onStatusChange
     * calls it only when a callback has been set.
     */
    public interface Callback{
        void  registedSuccee();
    }

    private Callback callback;

    public void setCallback(Callback callback){
        this.callback = callback;
    }

    /**
     * 获取loading view
     * @return
     */
    private CommonLoadingView inflateLoadingView(){
        if(loadingView == null){
            loadingView = (CommonLoadingView) getActivity()
                    .getLayoutInflater().inflate(R.layout.common_loading_view,root,false);
            loadingView.setMessage("正在注册");
            loadingView.hideLoading();
            //add to root
            root.addView(loadingView);
        }
        return loadingView;
    }

    private void doRegister(){
        // The status values follow the proxy's convention noted in this class: 0 not registered, 1
        // success, 2 failed, 3 registering.
        int status = proxy.getRegistedStaus();
        // 0: not registered
        if (status == 0){
            //注册
            CommonDialog dialog = new CommonDialog(mActivity);
            dialog.setTitle("提示");
            dialog.setMessage("音视频服务未注册，请先注册");
            // Tapping outside cannot dismiss the dialog, so the user must press a button; any
            // button other than positive leaves the service unregistered.
            dialog.setCanceledOnTouchOutside(false);
            dialog.showNegativeButton(true);
            dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            loadingView.showLoading();
                            // 3: registering
                            proxy.setRegistedStaus(3);
                            proxy.unRegisted();
                            proxy.registed();
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UiUtilities.onInstallFragment(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UiUtilities.onUninstallFragment(this);
    }

    @Override
    public void onTabSelected(TopPaneView.Tab<?> tab, FragmentTransaction ft) {
        // Events are matched by tag name. The tags given in onCreateView equal the simple class
        // names, so "HistoryFragment" takes the second branch, and a tab with any other tag sends
        // no event.
        if(tab.mTagName.equals(DialerFragment.class.getSimpleName())){
            HashMap<String , String> pamas = new HashMap<String , String>();
            pamas.put("拨号",LoginStatusProxy.Factory.getInstance().getUid());
            MoTCAgent.onEvent(mActivity, "会议", "拨号",pamas);
        }else if (tab.mTagName.equals(HistoryFragment.class.getSimpleName())){
            HashMap<String , String> pamas = new HashMap<String , String>();
            pamas.put("最近通话",LoginStatusProxy.Factory.getInstance().getUid());
            MoTCAgent.onEvent(mActivity, "会议", "最近通话",pamas);
        }
    }

    @Override
    public void onTabUnSelected(TopPaneView.Tab<?> tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReSelected(TopPaneView.Tab<?> tab, FragmentTransaction ft) {

    }

    @Override
    public void onStatusChange(int status) {
        // Status 3 and unknown values change nothing; results are applied after a 1000 ms delay on
        // this fragment's handler.
        switch (status){
            case 1:
                // success
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity,"注册成功",Toast.LENGTH_SHORT).show();
                        loadingView.hideLoading();
                        if(callback != null){
                            callback.registedSuccee();
                        }
                    }
                },1000);
                break;
            case 2:
                //failed
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.hideLoading();
                        Toast.makeText(mActivity,"注册失败",Toast.LENGTH_SHORT).show();
                    }
                },1000);
                break;
            case 3:
                // doing
                break;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this fragment, so
     * the delayed runnables run on that thread.
     */
    private Handler handler = new Handler();
}
