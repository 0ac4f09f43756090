/*
 * Hosts one full-screen content pane and shows the fragment chosen by an integer navigation type
 * from the launching intent, under a title bar with refresh, search, filter and menu controls. The
 * static starters pack the type and optional host, url, title, url parameter and return-icon
 * extras. onCreate reads them into fields, builds one Tab per fragment class with its startup
 * bundle, then calls onNavigationChange, which runs one fragment transaction that attaches the
 * matching Tab and detaches the rest. When a fragment is installed, onInstallFragment sets the
 * title and the currentType code that the refresh popup later reads for its labels, icons, tags
 * and online-service target. Fragments implementing the web callback get this activity, so they
 * can retitle it, close it and swap the filter and contact-menu controls.
 */
package com.garnonia.mo.client.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvilio.chinapay.util.Utils;
import com.garnonia.mo.client.BusinessType;
import com.garnonia.mo.client.MoEnvironment;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.contact.ContactSearchActivity;
import com.garnonia.mo.client.contact.ContactTotalFragment;
import com.garnonia.mo.client.fragment.AdvertisementFragment;
import com.garnonia.mo.client.fragment.AttendanceFragment;
import com.garnonia.mo.client.fragment.BackAvailable;
import com.garnonia.mo.client.fragment.BossBlessingFragment;
import com.garnonia.mo.client.fragment.CholCoolFragment;
import com.garnonia.mo.client.fragment.EapFragment;
import com.garnonia.mo.client.fragment.GroupEfragment;
import com.garnonia.mo.client.fragment.InteractionFragment;
import com.garnonia.mo.client.fragment.MeetingWebFragment;
import com.garnonia.mo.client.fragment.MoCoreFragment;
import com.garnonia.mo.client.fragment.NotificationCaikuFragment;
import com.garnonia.mo.client.fragment.NotificationEoaFragment;
import com.garnonia.mo.client.fragment.NotificationHrFragment;
import com.garnonia.mo.client.fragment.OfficialAnnouncementFragment;
import com.garnonia.mo.client.fragment.OnlineCsFragment;
import com.garnonia.mo.client.fragment.PerformanceFragment;
import com.garnonia.mo.client.fragment.SignedReportFragment;
import com.garnonia.mo.client.fragment.TestFragment;
import com.garnonia.mo.client.fragment.WageFragment;
import com.garnonia.mo.client.fragment.WebCommonFragment;
import com.garnonia.mo.client.fragment.WorkerShareFragment;
import com.garnonia.mo.client.fragment.XiaoAnRebotFragment;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.pojo.MoNotification;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.client.util.UiUtilities;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * {@link SlidingActivity} hosts the content pane and switches between the
 * {@link Fragment}s selected by the navigation type.
 * 
 */
public class SlidingActivity extends BaseActivity implements FragmentInstallable, WebActivityCallback.Callback {

    /**
     * Code of the fragment last installed, assigned only in onInstallFragment. It stays 0 until a
     * known fragment is installed, so a popup opened before then is configured as the type 0 case.
     */
    private int currentType;

    /**
     * Extra holding a drawable resource id. When present, it replaces the popup's return icon and
     * switches that entry's label to close or to the helper title.
     */
    private static final String PARAM_MENU_RES_ID = "param_menu_res_id";
    /**
     * Sentinel that getIntExtra returns when no return icon was passed; setReturnIcon and
     * setVoiceHelperReturnIcon compare returnResId against it.
     */
    private static final int DEFAULT_VALUE = -1;

    /**
     * Extra with the integer code that onNavigationChange maps to a fragment; a missing extra
     * reads as 0.
     */
    private static final String PARAM_NAVIGATION_TYPE = "param_navigation_type";
    /**
     * Host, url and title extras feed the tabs whose page is supplied by the caller rather than by
     * MoEnvironment; for those fragments the title is shown as passed.
     */
    private static final String PARAM_SYSTEM_HOST = "param_system_host";
    private static final String PARAM_SYSTEM_URL = "param_system_url";
    private static final String PARAM_SYSTEM_TITLE = "param_system_title";
    /**
     * Optional extra that is passed as the param entry of several tab bundles and also decides
     * whether the advertisement tab allows refresh.
     */
    private static final String PARAM_URL_PARAM = "param_url_param";

    private TextView slidingTitle;
    private View searchView;
    private View refreshView;
    private View filterView;
    private TextView filterText;
    /**
     * Script name stored by showMenu and run by the current fragment when the filter control is
     * clicked; it is null until showMenu has been called.
     */
    private String jscallback;
    /**
     * System key chosen in setPopMenuViews for the current type and used to build the
     * online-service url. Cases that assign nothing leave the previous value in place.
     */
    private String businessType;
    private ImageView titleMenu;
    private String systemHost;
    private String systemUrl;
    private String systemTitle;
    /**
     * The initial empty string is replaced in onCreate by getStringExtra, which yields null when
     * the extra is missing.
     */
    private String urlParam = "";
    /**
     * User id captured once at creation and reused when the online-service url is built.
     */
    private String umId;
    private int returnResId;

    /**
     * Starts the activity with only a navigation type, so host, url, title and return icon stay
     * absent.
     */
    public static void actionStart(Context from, int navigationType) {
        Intent intent = new Intent(from, SlidingActivity.class);
        intent.putExtra(PARAM_NAVIGATION_TYPE, navigationType);
        from.startActivity(intent);
    }

    /**
     * Same as above plus a return icon resource, which the popup's return entry then shows in
     * place of its default icon.
     */
    public static void actionStart(Context from, int navigationType, int returnResId) {
        Intent intent = new Intent(from, SlidingActivity.class);
        intent.putExtra(PARAM_NAVIGATION_TYPE, navigationType);
        intent.putExtra(PARAM_MENU_RES_ID, returnResId);
        from.startActivity(intent);
    }

    /**
     * Variant for tabs that load a caller-supplied page: initFragmentTabs joins host and url, and
     * for those fragments the title becomes the bar text.
     */
    public static void actionStart(Context from, int navigationType, String host, String url, String title) {
        Intent intent = new Intent(from, SlidingActivity.class);
        intent.putExtra(PARAM_NAVIGATION_TYPE, navigationType);
        intent.putExtra(PARAM_SYSTEM_HOST, host);
        intent.putExtra(PARAM_SYSTEM_URL, url);
        intent.putExtra(PARAM_SYSTEM_TITLE, title);
        from.startActivity(intent);
    }

    /**
     * Adds a url parameter string to the host, url and title extras; the bundles of the EOA, HR,
     * blessing and advertisement tabs carry it as param.
     */
    public static void actionStart(Context from, int navigationType, String host, String url, String title, String param) {
        Intent intent = new Intent(from, SlidingActivity.class);
        intent.putExtra(PARAM_NAVIGATION_TYPE, navigationType);
        intent.putExtra(PARAM_SYSTEM_HOST, host);
        intent.putExtra(PARAM_SYSTEM_URL, url);
        intent.putExtra(PARAM_SYSTEM_TITLE, title);
        intent.putExtra(PARAM_URL_PARAM, param);
        from.startActivity(intent);
    }

    /**
     * Builds the intent without starting it and leaves the launch to the caller; it carries host,
     * url, title and return icon.
     */
    public static Intent getIntent(Context from, int navigationType, String host, String url, String title, int returnResId) {
        Intent intent = new Intent(from, SlidingActivity.class);
        intent.putExtra(PARAM_NAVIGATION_TYPE, navigationType);
        intent.putExtra(PARAM_SYSTEM_HOST, host);
        intent.putExtra(PARAM_SYSTEM_URL, url);
        intent.putExtra(PARAM_SYSTEM_TITLE, title);
        intent.putExtra(PARAM_MENU_RES_ID, returnResId);
        return intent;
    }

    /**
     * Same intent as above with the url parameter extra included.
     */
    public static Intent getIntent(Context from, int navigationType, String host, String url, String title, int returnResId,
            String param) {
        Intent intent = new Intent(from, SlidingActivity.class);
        intent.putExtra(PARAM_NAVIGATION_TYPE, navigationType);
        intent.putExtra(PARAM_SYSTEM_HOST, host);
        intent.putExtra(PARAM_SYSTEM_URL, url);
        intent.putExtra(PARAM_SYSTEM_TITLE, title);
        intent.putExtra(PARAM_MENU_RES_ID, returnResId);
        intent.putExtra(PARAM_URL_PARAM, param);
        return intent;
    }

    /**
     * Holds the Tabs that initFragmentTabs creates, one per fragment class. Tab does not override
     * equals, so each added instance is kept. Iteration order is unspecified, which does not
     * matter because showFragment visits every entry.
     */
    private Set<Tab> tags = new HashSet<SlidingActivity.Tab>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs whether a saved state exists; with one, the Tab constructors can find fragments
        // already held by the fragment manager.
        Logging.i(this + " onCreate has bundle " + (null != savedInstanceState));

        setContentView(R.layout.activity_sliding_pane);
        Utils.setPackageName(getPackageName());
        
        umId = LoginStatusProxy.Factory.getInstance().getUid();
        // The extras must be read before initFragmentTabs, because the bundles for the
        // notification, online-service, blessing, advertisement, core and interaction tabs are
        // built from these fields.
        systemHost = getIntent().getStringExtra(PARAM_SYSTEM_HOST);
        systemUrl = getIntent().getStringExtra(PARAM_SYSTEM_URL);
        systemTitle = getIntent().getStringExtra(PARAM_SYSTEM_TITLE);
        // Yields -1 when the caller passed no return icon.
        returnResId = getIntent().getIntExtra(PARAM_MENU_RES_ID, DEFAULT_VALUE);
        urlParam = getIntent().getStringExtra(PARAM_URL_PARAM);

        // Builds the Tabs and detaches any restored fragments before the first selection below.
        initFragmentTabs();

        // The views must be bound before onNavigationChange, because showFragment toggles
        // searchView and refreshView and setTitle writes to slidingTitle.
        slidingTitle = (TextView) findViewById(R.id.sliding_title);
        searchView = findViewById(R.id.sliding_search);
        refreshView = findViewById(R.id.sliding_refresh);
        filterView = findViewById(R.id.sliding_filter_container);
        filterText = (TextView) findViewById(R.id.sliding_filter_text);
        titleMenu = (ImageView) findViewById(R.id.sliding_menu_image);

        // A missing type reads as 0, which selects the signed-report tab.
        int navigationType = getIntent().getIntExtra(PARAM_NAVIGATION_TYPE, 0);
        onNavigationChange(navigationType);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Mirrors every title change into the custom bar view; the resource-id overload of
        // setTitle used in onInstallFragment also ends up here.
        super.setTitle(title);
        slidingTitle.setText(title);
    }

    @Override
    public void onBackPressed() {
        // The fragment in the content pane gets the first chance at handling back. Default
        // handling runs only when that fragment is absent, is not BackAvailable, or returns false.
        Fragment f = getFragmentManager().findFragmentById(getContentId());
        if (f == null || (!(f instanceof BackAvailable) || !((BackAvailable) f).onBackPressed())) {
            super.onBackPressed();
        }
    }

    public void onClickMenu(View view) {
        // Applies the same test as onBackPressed, but an unhandled press finishes the activity
        // directly.
        Fragment f = getFragmentManager().findFragmentById(getContentId());
        if (f == null || (!(f instanceof BackAvailable) || !((BackAvailable) f).onBackPressed())) {
            finish();
        }
    }

    public void onClickRefresh(View view) {
        // The refresh button opens the popup menu rather than refreshing at once; refreshing is
        // one of the popup's entries.
        onPopupMenu(view);
    }

    /**
     * 点击刷新按钮时弹出的pop menu页面事件
     * @param view
     */
    private void onPopupMenu(View view) {
        // The popup is built anew on every click, so its entries always reflect the currentType at
        // that moment.
        final PopupWindow p = new PopupWindow(view.getContext());
        View popView = View.inflate(view.getContext(), R.layout.layout_popup, null);
        p.setContentView(popView);

        final TextView returnHomeText = (TextView) popView.findViewById(R.id.workspace_text_id);
        final ImageView returnHomeImg = (ImageView) popView.findViewById(R.id.workspace_img_id);
        View refreshContainer = popView.findViewById(R.id.pop_menu_refresh_container);
        View homeContainer = popView.findViewById(R.id.pop_menu_title_container);
        TextView popTitle = (TextView) popView.findViewById(R.id.pop_menu_title_tv);
        ImageView popImg = (ImageView) popView.findViewById(R.id.pop_menu_title_img);
        View changePwdContainer = popView.findViewById(R.id.pop_menu_change_pass_container);
        View onlineCsContainer = popView.findViewById(R.id.pop_menu_online_cs_container);
        // Sets labels, icons, visibility, the refresh container's tag and businessType. The tag
        // must be set here, because upLoadMoTCAgent reads it when refresh is clicked.
        setPopMenuViews(popTitle, popImg, currentType, refreshContainer, homeContainer, changePwdContainer, returnHomeText,
                returnHomeImg, onlineCsContainer);

        refreshContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh goes to the fragment in the content pane only when it is BackAvailable;
                // the popup closes in either case.
                Fragment f = getFragmentManager().findFragmentById(getContentId());
                if (f != null && f instanceof BackAvailable) {
                    ((BackAvailable) f).onRefresh();
                }
                p.dismiss();
                // Here view is the clicked refresh container, whose tag setPopMenuViews assigned.
                upLoadMoTCAgent(view);
            }
        });

        // The title entry forwards to the fragment's onTitle through onClickTitle, then closes the
        // popup.
        popView.findViewById(R.id.pop_menu_title_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickTitle(view);
                p.dismiss();
            }
        });

        // 我的工作空间
        popView.findViewById(R.id.pop_menu_worker_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notification, helper and blessing pages finish so the user returns to the screen
                // that opened them. Any other type opens MainActivity through actionStart2 with 0.
                // This entry does not dismiss the popup.
                if (currentType == 99995 || currentType == 99996 || currentType == 99994 || currentType == 99993
                        || currentType == 99997) {
                    finish();
                } else {
                    MainActivity.actionStart2(SlidingActivity.this, 0);
                }
            }
        });

        // 修改密码
        changePwdContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password change is delegated to the current fragment. Every listed case of
                // setPopMenuViews hides this entry, so it shows only for types without a case.
                Fragment f = getFragmentManager().findFragmentById(getContentId());
                if (f != null && f instanceof BackAvailable) {
                    ((BackAvailable) f).goModifyPwdPage();
                }
                p.dismiss();
            }
        });

        // 线上客服
        onlineCsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a new instance of this activity with type 10, whose OnlineCsFragment loads
                // the url built from businessType and the user id. businessType holds whatever
                // setPopMenuViews last assigned, or null if no case assigned one.
                SlidingActivity.actionStart(
                        SlidingActivity.this,
                        10,
                        BusinessType.getInstance().getBusinessHost(),
                        BusinessType.getInstance().getBusinessUrl(businessType, umId),
                        getString(R.string.popup_menu_online_cs));
                p.dismiss();
            }
        });

        p.setWidth(LayoutParams.WRAP_CONTENT);
        p.setHeight(LayoutParams.WRAP_CONTENT);

        // Outside-touchable together with focusable lets taps outside the popup reach the
        // interceptor below as ACTION_OUTSIDE events.
        p.setOutsideTouchable(true);
        p.setFocusable(true);
        p.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        // An outside touch is consumed and dismisses the popup; every other event returns false
        // and is dispatched normally.
        p.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    flag = true;
                    p.dismiss();
                }
                return flag;
            }
        });

        // Anchors the popup below the refresh view, shifted left by popup_menu_marging pixels with
        // no vertical offset.
        p.showAsDropDown(view, -getResources().getDimensionPixelSize(R.dimen.popup_menu_marging), 0);

        p.update();
    }

    /**
     * 刷新按钮被点击之后，上报统计事件
     * @param view
     */
    private void upLoadMoTCAgent(View view) {
        // The event attributes map one fixed key to the current user id.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("刷新", LoginStatusProxy.Factory.getInstance().getUid());
        // The tag is a string resource id set in setPopMenuViews; unboxing it gives the value the
        // switch compares against those ids.
        int tag = (Integer) view.getTag();
        // Only these seven modules report a refresh event, each labelled with its own string; any
        // other tag sends nothing.
        switch (tag) {
            case R.string.main_attendance:
                MoTCAgent.onEvent(this, getString(R.string.main_attendance), "刷新", map);
                break;
            case R.string.main_performance:
                MoTCAgent.onEvent(this, getString(R.string.main_performance), "刷新", map);
                break;
            case R.string.main_signed_report:
                MoTCAgent.onEvent(this, getString(R.string.main_signed_report), "刷新", map);
                break;
            case R.string.main_wage:
                MoTCAgent.onEvent(this, getString(R.string.main_wage), "刷新", map);
                break;
            case R.string.main_chol_cool:
                MoTCAgent.onEvent(this, getString(R.string.main_chol_cool), "刷新", map);
                break;
            case R.string.main_official_announcement:
                MoTCAgent.onEvent(this, getString(R.string.main_official_announcement), "刷新", map);
                break;
            case R.string.main_worker_share:
                MoTCAgent.onEvent(this, getString(R.string.main_worker_share), "刷新", map);
                break;

        }
    }

    /**
     * Configures the popup for the current type. Parameter v is the change-password container,
     * hidden in every listed case; homeContainer is the title entry, shown only for types 4, 0 and
     * 6. The online-service entry is made visible only in cases that set a businessType, and an
     * unknown type leaves the layout defaults. Example: type 2 labels the popup main_wage, tags
     * refresh with that id, hides both entries, sets its system key, and shows the worker icon
     * unless the intent carried a return icon.
     */
    private void setPopMenuViews(TextView tv, ImageView imgTitle, int currentType, View refreshContainer, View homeContainer,
            View v, TextView returnText, ImageView returnImg, View onlineCsContainer) {
        switch (currentType) {
            case 3:
                tv.setText(R.string.main_attendance);
                refreshContainer.setTag(R.string.main_attendance);
                imgTitle.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_kaoqin));
                UiUtilities.setVisibilitySafe(v, View.GONE);
                UiUtilities.setVisibilitySafe(homeContainer, View.GONE);
                businessType = "HAPPYPINGAN_HRMS";
                UiUtilities.setVisibilitySafe(onlineCsContainer, View.VISIBLE);
                setVoiceHelperReturnIcon(returnImg, R.drawable.icon_menu_worker, returnText, R.string.main_workspace);
                break;
            case 5:
                tv.setText(R.string.main_performance);
                refreshContainer.setTag(R.string.main_performance);
                imgTitle.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_jixiao));
                UiUtilities.setVisibilitySafe(v, View.GONE);
                UiUtilities.setVisibilitySafe(homeContainer, View.GONE);
                businessType = "HAPPYPINGAN_HREAV";
                UiUtilities.setVisibilitySafe(onlineCsContainer, View.VISIBLE);
                setVoiceHelperReturnIcon(returnImg, R.drawable.icon_menu_worker, returnText, R.string.main_workspace);
                break;
            case 2:
                tv.setText(R.string.main_wage);
                refreshContainer.setTag(R.string.main_wage);
                imgTitle.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_chaqongzi));
                UiUtilities.setVisibilitySafe(v, View.GONE);
                UiUtilities.setVisibilitySafe(homeContainer, View.GONE);
                businessType = "HAPPYPINGAN_SALARY";
                UiUtilities.setVisibilitySafe(onlineCsContainer, View.VISIBLE);
                setVoiceHelperReturnIcon(returnImg, R.drawable.icon_menu_worker, returnText, R.string.main_workspace);
                break;
            case 4:
                tv.setText(R.string.main_chol_cool);
                refreshContainer.setTag(R.string.main_chol_cool);
                imgTitle.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_baoxiao));
                UiUtilities.setVisibilitySafe(v, View.GONE);
                UiUtilities.setVisibilitySafe(homeContainer, View.VISIBLE);
                businessType = "HAPPYPINGAN_FCS";
                UiUtilities.setVisibilitySafe(onlineCsContainer, View.VISIBLE);
                setVoiceHelperReturnIcon(returnImg, R.drawable.icon_menu_worker, returnText, R.string.main_workspace);
                break;
            // Type 0 uses the same businessType string as type 99996 below.
            case 0:
                tv.setText(R.string.main_signed_report);
                refreshContainer.setTag(R.string.main_signed_report);
                imgTitle.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_qianbao));
                UiUtilities.setVisibilitySafe(v, View.GONE);
                UiUtilities.setVisibilitySafe(homeContainer, View.VISIBLE);
                businessType = "HAPPYPINGAN_EOA";
                UiUtilities.setVisibilitySafe(onlineCsContainer, View.VISIBLE);
                setVoiceHelperReturnIcon(returnImg, R.drawable.icon_menu_worker, returnText, R.string.main_workspace);
                break;
            // Types 8, 13, 14 and 9 assign no businessType and leave the online-service entry at
            // its layout visibility.
            case 8:
                tv.setText(R.string.main_worker_share);
                refreshContainer.setTag(R.string.main_worker_share);
                imgTitle.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_share));
                UiUtilities.setVisibilitySafe(v, View.GONE);
                UiUtilities.setVisibilitySafe(homeContainer, View.GONE);
                setVoiceHelperReturnIcon(returnImg, R.drawable.icon_menu_worker, returnText, R.string.main_workspace);
                break;
            case 6:
                tv.setText(R.string.main_official_announcement);
                refreshContainer.setTag(R.string.main_official_announcement);
                imgTitle.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_mwps));
                UiUtilities.setVisibilitySafe(v, View.GONE);
                UiUtilities.setVisibilitySafe(homeContainer, View.VISIBLE);
                businessType = "HAPPYPINGAN_OAS";
                UiUtilities.setVisibilitySafe(onlineCsContainer, View.VISIBLE);
                setVoiceHelperReturnIcon(returnImg, R.drawable.icon_menu_worker, returnText, R.string.main_workspace);
                break;
            case 13:
                tv.setText(R.string.main_phone_meeting);
                refreshContainer.setTag(R.string.main_phone_meeting);
                imgTitle.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_share));
                UiUtilities.setVisibilitySafe(v, View.GONE);
                UiUtilities.setVisibilitySafe(homeContainer, View.GONE);
                setVoiceHelperReturnIcon(returnImg, R.drawable.icon_menu_worker, returnText, R.string.main_workspace);
                break;
            case 14:
                refreshContainer.setTag(R.string.main_interaction_area);
                UiUtilities.setVisibilitySafe(v, View.GONE);
                UiUtilities.setVisibilitySafe(homeContainer, View.GONE);
                setVoiceHelperReturnIcon(returnImg, R.drawable.icon_menu_worker, returnText, R.string.main_workspace);
                break;

            case 9:
                refreshContainer.setTag(R.string.main_eap);
                UiUtilities.setVisibilitySafe(v, View.GONE);
                UiUtilities.setVisibilitySafe(homeContainer, View.GONE);
                setVoiceHelperReturnIcon(returnImg, R.drawable.icon_menu_worker, returnText, R.string.main_workspace);
                break;
            // Notification pages use setReturnIcon, whose override label is close rather than the
            // helper title.
            case 99995:
                refreshContainer.setTag(R.string.main_chol_cool);
                UiUtilities.setVisibilitySafe(v, View.GONE);
                UiUtilities.setVisibilitySafe(homeContainer, View.GONE);
                setReturnIcon(returnImg, R.drawable.icon_menu_baoxiao, returnText, R.string.main_chol_cool);
                break;
            case 99994:
                refreshContainer.setTag(R.string.main_chol_cool);
                UiUtilities.setVisibilitySafe(v, View.GONE);
                UiUtilities.setVisibilitySafe(homeContainer, View.GONE);
                setReturnIcon(returnImg, R.drawable.icon_menu_kaoqin, returnText, R.string.hr_notification_hr_title);
                break;
            // Type 99997 sets the return entry directly and ignores any return icon from the
            // intent. It tags refresh with setting_question, which upLoadMoTCAgent does not
            // report.
            case 99997:
                tv.setText(R.string.main_chol_cool);
                returnImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_user_center));
                returnText.setText(R.string.main_user_center);
                refreshContainer.setTag(R.string.setting_question);
                imgTitle.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_baoxiao));

                UiUtilities.setVisibilitySafe(v, View.GONE);
                UiUtilities.setVisibilitySafe(homeContainer, View.GONE);
                break;
            case 99996:
                // Of the notification types, only 99996 sets a businessType and shows the
                // online-service entry.
                refreshContainer.setTag(R.string.main_signed_report);
                UiUtilities.setVisibilitySafe(v, View.GONE);
                UiUtilities.setVisibilitySafe(homeContainer, View.GONE);
                setReturnIcon(returnImg, R.drawable.icon_menu_message, returnText, R.string.main_session);
                businessType = "HAPPYPINGAN_EOA";
                UiUtilities.setVisibilitySafe(onlineCsContainer, View.VISIBLE);
                break;
            case 10:
                // The online-service page always shows a plain close entry, whatever the intent
                // carried.
                refreshContainer.setTag(R.string.popup_menu_online_cs);
                UiUtilities.setVisibilitySafe(v, View.GONE);
                UiUtilities.setVisibilitySafe(homeContainer, View.GONE);
                setReturnIcon(returnImg, returnText);
                break;
            // Types 99992 and 11 leave the return entry at its layout default.
            case 99992:
                refreshContainer.setTag(R.string.main_advertisement);
                UiUtilities.setVisibilitySafe(v, View.GONE);
                UiUtilities.setVisibilitySafe(homeContainer, View.GONE);
                break;
            case 11:
                refreshContainer.setTag(R.string.main_group_e);
                UiUtilities.setVisibilitySafe(v, View.GONE);
                UiUtilities.setVisibilitySafe(homeContainer, View.GONE);
                break;
            case 1:
                refreshContainer.setTag(R.string.meeting_phone_text);
                UiUtilities.setVisibilitySafe(v, View.GONE);
                UiUtilities.setVisibilitySafe(homeContainer, View.GONE);
                // Type 1 chooses its default return icon by whether meetings are enabled for the
                // logged-in user.
                if (LoginStatusProxy.Factory.getInstance().isMettingEnable()) {
                    setReturnIcon(returnImg, R.drawable.icon_menu_meetting, returnText, R.string.main_metting);
                } else {
                    setReturnIcon(returnImg, R.drawable.icon_menu_worker, returnText, R.string.main_workspace);
                }  
                break;
            default:
                break;
        }
    }

    private void setReturnIcon(ImageView returnImg, TextView returnText) {
        // Shows a fixed close icon and label that do not depend on returnResId.
        returnImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_close));
        returnText.setText(R.string.popup_menu_close);
    }

    private void setReturnIcon(ImageView returnImg, int id, TextView returnText, int returnTextId) {
        // Without a passed return icon, shows the given default icon and label; otherwise shows
        // the passed drawable with the close label. Example: with returnResId -1, the pair
        // icon_menu_baoxiao and main_chol_cool is shown; with a passed resource, that resource is
        // shown beside popup_menu_close.
        if (returnResId == DEFAULT_VALUE) {
            returnImg.setImageDrawable(getResources().getDrawable(id));
            returnText.setText(returnTextId);
        } else {
            returnImg.setImageDrawable(getResources().getDrawable(returnResId));
            returnText.setText(R.string.popup_menu_close);
        }
    }

    private void setVoiceHelperReturnIcon(ImageView returnImg, int id, TextView returnText, int returnTextId) {
        // Makes the same choice as setReturnIcon, but an override icon is paired with
        // xiaozhushou_title instead of close.
        if (returnResId == DEFAULT_VALUE) {
            returnImg.setImageDrawable(getResources().getDrawable(id));
            returnText.setText(returnTextId);
        } else {
            returnImg.setImageDrawable(getResources().getDrawable(returnResId));
            returnText.setText(R.string.xiaozhushou_title);
        }
    }

    // 查找通讯录
    public void onClickSearch(View view) {
        // Opens contact search as a separate activity and leaves the content pane unchanged.
        ContactSearchActivity.actionStart(this);
    }

    public void onClickTitle(View view) {
        // Reached from the popup's title entry; a fragment that is not BackAvailable ignores it.
        Fragment f = getFragmentManager().findFragmentById(getContentId());
        if (f != null && f instanceof BackAvailable) {
            ((BackAvailable) f).onTitle();
        }
    }

    /**
     * Maps a navigation code to a Tab tag and shows that tab, then starts notification processing
     * for codes tied to a system. Types 1 and 13 both select MeetingWebFragment. The title and
     * currentType are not set here but in onInstallFragment. Codes with no case change nothing in
     * the pane but still reach setSessionNotificationStatus.
     */
    public void onNavigationChange(int type) {
        Logging.d("onNavigationChange " + type + ",currentType:" + currentType);

        switch (type) {
            case 0:
                showSignedReportFragment();
                break;
            case 6:
                showOfficialAnnouncementFragment();
                break;
            case 4:
                showFragment(CholCoolFragment.class.getSimpleName());
                break;
            case 5:
                showFragment(PerformanceFragment.class.getSimpleName());
                break;
            case 2:
                showFragment(WageFragment.class.getSimpleName());
                break;
            case 3:
                showFragment(AttendanceFragment.class.getSimpleName());
                break;
            case 8:
                showFragment(WorkerShareFragment.class.getSimpleName());
                break;
            case 1:
                showMeettingFragment();
                break;
            case 7:
                showContactFragment();
                break;
            case 99999:
                showTestFragment();
                break;
            case 99996:
                showFragment(NotificationEoaFragment.class.getSimpleName());
                break;
            case 99995:
                showFragment(NotificationCaikuFragment.class.getSimpleName());
                break;
            case 99994:
                showFragment(NotificationHrFragment.class.getSimpleName());
                break;
            case 9:
                showFragment(EapFragment.class.getSimpleName());
                break;
            case 99997:
                showFragment(XiaoAnRebotFragment.class.getSimpleName());
                break;
            case 10:
                showFragment(OnlineCsFragment.class.getSimpleName());
                break;
            case 99993:
                showFragment(BossBlessingFragment.class.getSimpleName());
                break;
            case 99992:
                showFragment(AdvertisementFragment.class.getSimpleName());
                break;
            case 11:
                showFragment(GroupEfragment.class.getSimpleName());
                break;
            case 13:
                showFragment(MeetingWebFragment.class.getSimpleName());
                break;
            case 99991:
                showFragment(MoCoreFragment.class.getSimpleName());
                break;
            case 14:
                showFragment(InteractionFragment.class.getSimpleName());
                break;
        }
        setSessionNotificationStatus(type);

    }

    /**
     * 更新对应系统的通知未读状态
     * @param type
     */
    private void setSessionNotificationStatus(int type) {
        // 签报页面：处理EOA系统的通知
        if (type == 0) {
            // Runs on the MoAsyncTask helper through executeParallel. It loads each stored
            // notification for the account whose system name is EOA, sets its unread count to 1
            // and saves it, then calls updateNewNotification for the account. Any exception is
            // printed and dropped, so saves made before the failure remain.
            new MoAsyncTask<Void, Void, Void>(null) {

                @Override
                protected Void doInBackground(Void... params) {
                    // The activity itself serves as the context, so the task holds a reference to
                    // it until doInBackground returns.
                    Context context = SlidingActivity.this;

                    try {
                        long accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
                        List<MoNotification> notificationList = MoNotification.getNotificationWithSystemName(context, accountId, "EOA");
                        for (MoNotification notification : notificationList) {
                            notification.setUnreadCount(1);
                            notification.save(context);
                        }
                        MoNotification.updateNewNotification(context, accountId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }
            }.executeParallel();
        }

        // 报销页面：处理FCS系统的通知
        if (type == 4) {
            // Runs the same pass for FCS notifications when type 4 is entered.
            new MoAsyncTask<Void, Void, Void>(null) {

                @Override
                protected Void doInBackground(Void... params) {
                    Context context = SlidingActivity.this;
                    try {
                        long accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
                        List<MoNotification> notificationList = MoNotification.getNotificationWithSystemName(context, accountId, "FCS");
                        for (MoNotification notification : notificationList) {
                            notification.setUnreadCount(1);
                            notification.save(context);
                        }
                        MoNotification.updateNewNotification(context, accountId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }
            }.executeParallel();
        }

        // 工资、绩效、考勤页面：处理HR系统的通知
        if ((type == 2) || (type == 5) || (type == 3)) {
            // One pass over HR notifications serves types 2, 5 and 3, which share that system
            // name.
            new MoAsyncTask<Void, Void, Void>(null) {

                @Override
                protected Void doInBackground(Void... params) {
                    Context context = SlidingActivity.this;
                    try {
                        long accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
                        List<MoNotification> notificationList = MoNotification.getNotificationWithSystemName(context, accountId, "HR");
                        for (MoNotification notification : notificationList) {
                            notification.setUnreadCount(1);
                            notification.save(context);
                        }
                        MoNotification.updateNewNotification(context, accountId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }
            }.executeParallel();
        }
    }

    public void onClickBack(View view) {
        // Finishes without asking the fragment first, unlike onClickMenu.
        finish();
    }

    private String getHost() {
        return MoEnvironment.getInstance().getAsset();
    }

    private String getHrmsHost() {
        return MoEnvironment.getInstance().getAsset();
    }

    private String getCaikuHost() {
        // Base host of the type 4 page url built in initFragmentTabs.
        return MoEnvironment.getInstance().getCaikuHost();
    }

    /**
     * Builds one transaction. The Tab whose tag equals the given simple class name is created or
     * attached, every other Tab is detached, and the search and refresh views follow the selected
     * Tab's flags. If no Tab matches, all are detached and both views keep their state.
     * commitAllowingStateLoss lets this run even after state has been saved, but such a change can
     * be lost if the activity is later restored.
     */
    private void showFragment(String tag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for (Tab t : tags) {
            if (t.tag.equals(tag)) {
                t.onTabSelected(t, ft);
                UiUtilities.setVisibilitySafe(searchView, t.searchEnabled ? View.VISIBLE : View.GONE);
                UiUtilities.setVisibilitySafe(refreshView, t.refreshEnabled ? View.VISIBLE : View.GONE);
            } else {
                t.onTabUnSelected(t, ft);
            }
        }

        ft.commitAllowingStateLoss();
    }

    /**
     * Creates one Tab per fragment class, each with a startup bundle of param_url, param_host and
     * sometimes param. Fixed pages are built from MoEnvironment hosts, and caller-supplied pages
     * from systemHost and systemUrl. Every Tab shares the content pane and uses its class's simple
     * name as its tag, which showFragment matches. This must run after onCreate has read the
     * extras.
     */
    public void initFragmentTabs() {
        Bundle signedReportBundle = new Bundle();
        // param_url is the page to load and param_host is the host with a trailing slash; for a
        // host H this gives H/oas_meoa/indexformeoa.html and H/.
        signedReportBundle.putString("param_url", MoEnvironment.getInstance().getEoaSchemas()
                + "/oas_meoa/indexformeoa.html");
        signedReportBundle.putString("param_host", MoEnvironment.getInstance().getEoaSchemas() + "/");
        Tab signedReportTab = new Tab(SlidingActivity.this, getContentId(), SignedReportFragment.class, signedReportBundle);
        signedReportTab.refreshEnabled = true;
        tags.add(signedReportTab);

        Bundle pubBundle = new Bundle();
        pubBundle.putString("param_url", MoEnvironment.getInstance().getMoHost() + "/mpws/");
        pubBundle.putString("param_host", MoEnvironment.getInstance().getMoHost() + "/");
        Tab pubTab = new Tab(SlidingActivity.this, getContentId(), OfficialAnnouncementFragment.class, pubBundle);
        pubTab.refreshEnabled = true;
        tags.add(pubTab);

        Bundle kaoqinBundle = new Bundle();
        kaoqinBundle.putString("param_url", MoEnvironment.getInstance().getHrSchemas()
                + "/mobile/pamo/mobile/kaoqin/kaoqin.html");
        kaoqinBundle.putString("param_host", MoEnvironment.getInstance().getHrSchemas() + "/");
        Tab kaoqinTab = new Tab(SlidingActivity.this, getContentId(), AttendanceFragment.class, kaoqinBundle);
        kaoqinTab.refreshEnabled = true;
        tags.add(kaoqinTab);

        Bundle salaryBundle = new Bundle();
        salaryBundle.putString("param_url", MoEnvironment.getInstance().getHrSchemas()
                + "/mobile/pamo/mobile/mysalary/gzd-chaxun.html");
        salaryBundle.putString("param_host", MoEnvironment.getInstance().getHrSchemas() + "/");
        Tab salaryTab = new Tab(SlidingActivity.this, getContentId(), WageFragment.class, salaryBundle);
        salaryTab.refreshEnabled = true;
        tags.add(salaryTab);

        Bundle performanceBundle = new Bundle();
        performanceBundle.putString("param_url", MoEnvironment.getInstance().getHrSchemas()
                + "/mobile/pamo/mobile/kpi/kpi-index.html");
        performanceBundle.putString("param_host", MoEnvironment.getInstance().getHrSchemas() + "/");
        Tab performanceTab = new Tab(SlidingActivity.this, getContentId(), PerformanceFragment.class, performanceBundle);
        performanceTab.refreshEnabled = true;
        tags.add(performanceTab);

        Bundle workerShareBundle = new Bundle();
        workerShareBundle.putString("param_url", MoEnvironment.getInstance().getHrSchemas()
                + "/mobile/pamo/mobile/myfund/fund-index.html");
        workerShareBundle.putString("param_host", MoEnvironment.getInstance().getHrSchemas() + "/");
        Tab workerShareTab = new Tab(SlidingActivity.this, getContentId(), WorkerShareFragment.class, workerShareBundle);
        workerShareTab.refreshEnabled = true;
        tags.add(workerShareTab);

        Bundle cholCoolBundle = new Bundle();
        // The user's mobile number is appended as a query value; it is empty when no person detail
        // is loaded.
        cholCoolBundle.putString("param_url", getCaikuHost() + "/fcs/do/common/PamoInfo/getIndex?" + "phoneNumber="
                + getPhoneNumber());
        cholCoolBundle.putString("param_host", getCaikuHost() + "/");
        Tab cholCoolTab = new Tab(SlidingActivity.this, getContentId(), CholCoolFragment.class, cholCoolBundle);
        cholCoolTab.refreshEnabled = true;
        tags.add(cholCoolTab);

        Bundle xiaoanRebotFragment = new Bundle();
        xiaoanRebotFragment.putString("param_url", MoEnvironment.getInstance().getHrSchemas()
                + "/mobile/pamo/mobile/yzx/yzx.html");
        xiaoanRebotFragment.putString("param_host", MoEnvironment.getInstance().getHrSchemas() + "/");
        Tab xiaoanRebotTab = new Tab(SlidingActivity.this, getContentId(), XiaoAnRebotFragment.class, xiaoanRebotFragment);
        xiaoanRebotTab.refreshEnabled = true;
        tags.add(xiaoanRebotTab);

        Bundle EoaFragment = new Bundle();
        // Caller-supplied page: host H and url /x give param_url H/x and param_host H/.
        EoaFragment.putString("param_url", systemHost + systemUrl);
        EoaFragment.putString("param_host", systemHost + "/");
        EoaFragment.putString("param", urlParam);
        Tab EoaTab = new Tab(SlidingActivity.this, getContentId(), NotificationEoaFragment.class, EoaFragment);
        EoaTab.refreshEnabled = true;
        tags.add(EoaTab);

        Bundle caikuNotificationFragment = new Bundle();
        caikuNotificationFragment.putString("param_url", systemHost + systemUrl);
        caikuNotificationFragment.putString("param_host", systemHost + "/");
        Tab caikuNotificationTab = new Tab(SlidingActivity.this, getContentId(), NotificationCaikuFragment.class,
                caikuNotificationFragment);
        caikuNotificationTab.refreshEnabled = true;
        tags.add(caikuNotificationTab);

        Bundle hrNotificationFragment = new Bundle();
        hrNotificationFragment.putString("param_url", systemHost + systemUrl);
        hrNotificationFragment.putString("param_host", systemHost + "/");
        hrNotificationFragment.putString("param", urlParam);
        Tab hrNotificationTab = new Tab(SlidingActivity.this, getContentId(), NotificationHrFragment.class, hrNotificationFragment);
        hrNotificationTab.refreshEnabled = true;
        tags.add(hrNotificationTab);

        Bundle eapFragment = new Bundle();
        eapFragment.putString("param_url", MoEnvironment.getInstance().getHrSchemas()
                + "/mobile/pamo/mobile/hotline/hotline-list.html");
        eapFragment.putString("param_host", MoEnvironment.getInstance().getHrSchemas() + "/");
        Tab eapTab = new Tab(SlidingActivity.this, getContentId(), EapFragment.class, eapFragment);
        eapTab.refreshEnabled = true;
        tags.add(eapTab);

        Bundle feedbackTarget = new Bundle();
        feedbackTarget.putString("param_url", systemHost + systemUrl);
        feedbackTarget.putString("param_host", systemHost + "/");
        Tab feedbacktab = new Tab(SlidingActivity.this, getContentId(), OnlineCsFragment.class, feedbackTarget);
        // The online-service page hides the refresh button.
        feedbacktab.refreshEnabled = false;
        tags.add(feedbacktab);

        Bundle bossBlessingBundle = new Bundle();
        bossBlessingBundle.putString("param_url", systemHost + systemUrl);
        bossBlessingBundle.putString("param_host", systemHost + "/");
        bossBlessingBundle.putString("param", urlParam);
        Tab bossBlessingTab = new Tab(SlidingActivity.this, getContentId(), BossBlessingFragment.class, bossBlessingBundle);
        bossBlessingTab.refreshEnabled = false;
        tags.add(bossBlessingTab);

        Bundle advertisementBundle = new Bundle();
        advertisementBundle.putString("param_url", systemHost + systemUrl);
        advertisementBundle.putString("param_host", systemHost + "/");
        advertisementBundle.putString("param", urlParam);
        Tab advertisementTab = new Tab(SlidingActivity.this, getContentId(), AdvertisementFragment.class, advertisementBundle);
        // isEmpty guards the null that getStringExtra returns when no url parameter was passed;
        // only the exact value staticpagefag hides refresh.
        if (!TextUtils.isEmpty(urlParam) && urlParam.equals("staticpagefag")) {
            advertisementTab.refreshEnabled = false;
        } else {
            advertisementTab.refreshEnabled = true;
        }
        tags.add(advertisementTab);

        Bundle suningCeBundle = new Bundle();
        // The group page is reached through an agent path on the group host, with the target page
        // given in its url query.
        suningCeBundle.putString("param_url", MoEnvironment.getInstance().getGroupEHost()
                + "/passoAgent.do?url=/mobile/moCoreIndexPage.mdo");
        suningCeBundle.putString("param_host", MoEnvironment.getInstance().getGroupEHost() + "/");
        Tab groupETab = new Tab(SlidingActivity.this, getContentId(), GroupEfragment.class, suningCeBundle);
        groupETab.refreshEnabled = true;
        tags.add(groupETab);

        // meeting
        Bundle meeting = new Bundle();
        // The meeting tab serves both types 1 and 13 in onNavigationChange.
        meeting.putString("param_url", MoEnvironment.getInstance().getMoHost() + "/acm/pub/entry.jsp");
        meeting.putString("param_host", MoEnvironment.getInstance().getMoHost() + "/");
        Tab meetingTab = new Tab(SlidingActivity.this, getContentId(), MeetingWebFragment.class, meeting);
        meetingTab.refreshEnabled = true;
        tags.add(meetingTab);

        Bundle coreFragment = new Bundle();
        coreFragment.putString("param_url", systemHost + systemUrl);
        coreFragment.putString("param_host", systemHost + "/");
        Tab coreFragmentTab = new Tab(SlidingActivity.this, getContentId(), MoCoreFragment.class, coreFragment);
        // The core page hides refresh, as the online-service and blessing pages do.
        coreFragmentTab.refreshEnabled = false;
        tags.add(coreFragmentTab);

        Bundle interactionFragment = new Bundle();
        interactionFragment.putString("param_url", systemHost + systemUrl);
        interactionFragment.putString("param_host", systemHost + "/");
        Tab interactionTab = new Tab(SlidingActivity.this, getContentId(), InteractionFragment.class, interactionFragment);
        interactionTab.refreshEnabled = true;
        tags.add(interactionTab);
        
        // Test
        Tab testTab = new Tab(SlidingActivity.this, getContentId(), TestFragment.class, null);
        tags.add(testTab);
    }

    private String getPhoneNumber() {
        // Returns an empty string when no person detail is loaded; otherwise returns its mobile
        // number.
        return LoginStatusProxy.Factory.getInstance().getPersonDetail() == null ? "" : LoginStatusProxy.Factory.getInstance()
                .getPersonDetail().getMobileNo();
    }

    private void showMeettingFragment() {
        showFragment(MeetingWebFragment.class.getSimpleName());
    }

    private void showContactFragment() {
        showFragment(ContactTotalFragment.class.getSimpleName());
    }

    private void showSignedReportFragment() {
        showFragment(SignedReportFragment.class.getSimpleName());
    }

    private void showOfficialAnnouncementFragment() {
        showFragment(OfficialAnnouncementFragment.class.getSimpleName());
    }

    private void showTestFragment() {
        showFragment(TestFragment.class.getSimpleName());
    }

    private int getContentId() {
        // Single container shared by every Tab; findFragmentById on it returns whichever fragment
        // is attached at the time.
        return R.id.content_pane;
    }

    /**
     * Keeps one fragment per class across selections. The fragment is created on first selection
     * and afterwards detached and reattached rather than recreated, so the instance and its
     * arguments persist while its view is rebuilt.
     */
    public static class Tab {
        Activity activity;
        /**
         * searchEnabled defaults to false and initFragmentTabs sets only refreshEnabled, so
         * showFragment hides the search view for every tab built there.
         */
        boolean searchEnabled;
        boolean refreshEnabled;
        /**
         * Simple class name, used both as the fragment manager tag and as the key that
         * showFragment matches.
         */
        String tag;
        Class<? extends Fragment> clazz;
        int contentId;
        Bundle args;
        /**
         * Null until first selection, unless the fragment manager already held a fragment with
         * this tag.
         */
        Fragment fragment;

        public Tab(Activity activity, int contentId, Class<? extends Fragment> clazz, Bundle args) {
            this.activity = activity;
            this.contentId = contentId;
            this.clazz = clazz;
            this.tag = clazz.getSimpleName();
            this.args = args;

            // 复用已存在的fragment，先将其detach
            fragment = activity.getFragmentManager().findFragmentByTag(tag);
            if (fragment != null && !fragment.isDetached()) {
                FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
                ft.detach(fragment);
                ft.commitAllowingStateLoss();
            }
        }

        public void onTabSelected(Tab tab, FragmentTransaction ft) {
            // The first selection instantiates the class with args and adds it under the tag;
            // later selections only attach the existing instance.
            if (fragment == null) {
                fragment = Fragment.instantiate(activity, clazz.getName(), args);
                ft.add(contentId, fragment, tag);
            } else {
                ft.attach(fragment);
            }
        }

        public void onTabUnSelected(Tab tab, FragmentTransaction ft) {
            // Detaching keeps the instance but removes its view; a Tab that was never selected has
            // nothing to detach.
            if (fragment != null) {
                ft.detach(fragment);
            }
        }

        @Override
        public String toString() {
            return "Tab [fragment=" + fragment + ", tag=" + tag + ", clazz=" + clazz + ", args=" + args + "]";
        }
    }

    /**
     * Hands the installed fragment this activity as its web callback, then sets the title and
     * currentType. The instanceof chain gives each known class the code onNavigationChange uses
     * for it, except that MeetingWebFragment always becomes 13. The notification, core and
     * interaction fragments take their title from the intent extra. A fragment of any other class
     * leaves title and currentType unchanged.
     */
    @Override
    public void onInstallFragment(Fragment fragment) {
        if (null != fragment && fragment instanceof WebActivityCallback) {
            ((WebActivityCallback) fragment).setCallback(this);
        }

        if (fragment instanceof SignedReportFragment) {
            setTitle(R.string.main_signed_report);
            currentType = 0;
        } else if (fragment instanceof OfficialAnnouncementFragment) {
            setTitle(R.string.main_official_announcement);
            currentType = 6;
        } else if (fragment instanceof TestFragment) {
            setTitle(R.string.main_test);
            currentType = 99999;
        } else if (fragment instanceof AttendanceFragment) {
            setTitle(R.string.main_attendance);
            currentType = 3;
        } else if (fragment instanceof WageFragment) {
            setTitle(R.string.main_wage_sheed);
            currentType = 2;
        } else if (fragment instanceof PerformanceFragment) {
            setTitle(R.string.main_performance);
            currentType = 5;
        } else if (fragment instanceof WorkerShareFragment) {
            setTitle(R.string.main_worker_share);
            currentType = 8;
        } else if (fragment instanceof CholCoolFragment) {
            setTitle(R.string.main_chol_cool);
            currentType = 4;
        } else if (fragment instanceof XiaoAnRebotFragment) {
            setTitle(R.string.setting_question);
            currentType = 99997;
        } else if (fragment instanceof NotificationEoaFragment) {
            setTitle(systemTitle);
            currentType = 99996;
        } else if (fragment instanceof NotificationCaikuFragment) {
            setTitle(systemTitle);
            currentType = 99995;
        } else if (fragment instanceof NotificationHrFragment) {
            setTitle(systemTitle);
            currentType = 99994;
        } else if (fragment instanceof EapFragment) {
            setTitle(R.string.main_eap);
            currentType = 9;
        } else if (fragment instanceof OnlineCsFragment) {
            setTitle(R.string.popup_menu_online_cs);
            currentType = 10;
        } else if (fragment instanceof BossBlessingFragment) {
            setTitle(R.string.hr_blessing_title);
            currentType = 99993;
        } else if (fragment instanceof AdvertisementFragment) {
            setTitle(R.string.main_advertisement);
            currentType = 99992;
        } else if (fragment instanceof GroupEfragment) {
            setTitle(R.string.main_group_e);
            currentType = 11;
        } else if (fragment instanceof MeetingWebFragment) {
            setTitle(R.string.meeting_phone_text);
            currentType = 13;
        } else if (fragment instanceof MoCoreFragment) {
            setTitle(systemTitle);
            currentType = 99991;
        } else if (fragment instanceof InteractionFragment) {
            setTitle(systemTitle);
            currentType = 14;
        }
    }

    @Override
    public void onUninstallFragment(Fragment fragment) {
        // Clears the callback so a removed fragment no longer calls into this activity.
        if (null != fragment && fragment instanceof WebActivityCallback) {
            ((WebActivityCallback) fragment).setCallback(null);
        }
    }

    @Override
    public void onChangeTitle(String title) {
        setTitle(title);
    }

    @Override
    public void onFinish() {
        finish();
    }

    public void onClickFilter(View view) {
        // Runs the script stored by showMenu in the current fragment; before showMenu has been
        // called it passes null.
        Fragment f = getFragmentManager().findFragmentById(getContentId());
        if (f != null && f instanceof BackAvailable) {
            ((BackAvailable) f).execJavascript(jscallback);
        }
    }

    @Override
    public void showMenu(String filterText, String jscallback) {
        // Replaces the refresh button with a filter control labelled with the given text; hideMenu
        // reverses the swap.
        UiUtilities.setVisibilitySafe(refreshView, View.GONE);
        UiUtilities.setVisibilitySafe(filterView, View.VISIBLE);
        // The filterText parameter shadows the field of the same name, so the field is reached
        // through this.
        this.filterText.setText(filterText);
        this.jscallback = jscallback;
    }

    @Override
    public void hideMenu() {
        UiUtilities.setVisibilitySafe(refreshView, View.VISIBLE);
        UiUtilities.setVisibilitySafe(filterView, View.GONE);
    }

    /**
     * 会议标题菜单弹出框
     * @param view
     */
    private void onPopupTitleMenu(View view) {
        // Popup with three contact-menu entries for the meeting page. Each entry calls contactmenu
        // with 0, 1 or 2 in the current fragment's web view, but only when that fragment is a
        // MeetingWebFragment. Touch and dismiss handling match onPopupMenu.
        final PopupWindow p = new PopupWindow(view.getContext());
        View popView = View.inflate(view.getContext(), R.layout.layout_title_pop_view, null);
        View frientView = popView.findViewById(R.id.title_pop_frient_container);
        View contactView = popView.findViewById(R.id.title_pop_contact_container);
        View phoneView = popView.findViewById(R.id.title_pop_phone_container);

        p.setContentView(popView);

        p.setWidth(LayoutParams.WRAP_CONTENT);
        p.setHeight(LayoutParams.WRAP_CONTENT);

        p.setOutsideTouchable(true);
        p.setFocusable(true);
        p.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        p.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    flag = true;
                    p.dismiss();
                }
                return flag;
            }
        });

        p.showAsDropDown(view, -getResources().getDimensionPixelSize(R.dimen.popup_title_menu_marging), 0);
        p.update();

        // The listeners are attached after the popup is shown; clicks arrive only later, so this
        // order still works.
        frientView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Fragment f = getFragmentManager().findFragmentById(getContentId());
                if (f != null && f instanceof MeetingWebFragment) {
                    ((WebCommonFragment) f).getWebview().loadUrl("javascript:contactmenu(0)");
                }
                p.dismiss();
            }
        });

        contactView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Fragment f = getFragmentManager().findFragmentById(getContentId());
                if (f != null && f instanceof MeetingWebFragment) {
                    ((WebCommonFragment) f).getWebview().loadUrl("javascript:contactmenu(1)");
                }
                p.dismiss();
            }
        });

        phoneView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Fragment f = getFragmentManager().findFragmentById(getContentId());
                if (f != null && f instanceof MeetingWebFragment) {
                    ((WebCommonFragment) f).getWebview().loadUrl("javascript:contactmenu(2)");
                }
                p.dismiss();
            }
        });

    }

    public void onClickTitleMenu(View view) {
        onPopupTitleMenu(view);
    }

    @Override
    public void showcontactmenu() {
        // Shows the title menu icon whose click opens the contact popup; hidecontactmenu hides it
        // again.
        UiUtilities.setVisibilitySafe(titleMenu, View.VISIBLE);
    }

    @Override
    public void hidecontactmenu() {
        UiUtilities.setVisibilitySafe(titleMenu, View.GONE);
    }

}
