package com.garnonia.mo.client.fragment;

import android.app.Fragment;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.displayingbitmaps.util.ImageData;
import com.daldelin.util.LoginUtil;
import com.garnonia.mo.client.MoEnvironment;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.VerifyDialog;
import com.garnonia.mo.client.activity.SlidingActivity;
import com.garnonia.mo.client.contact.ContactActivity;
import com.garnonia.mo.client.im.provider.entity.MoAccountSetting;
import com.garnonia.mo.client.im.ui.InteractionAreaActivity;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.movc.activity.MettingActivity;
import com.garnonia.mo.client.navigation.Navigation;
import com.garnonia.mo.client.navigation.NavigationFactory;
import com.garnonia.mo.client.navigation.NavigationSortActivity;
import com.garnonia.mo.client.net.MessagingController;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.AdvertData;
import com.garnonia.mo.client.net.pojo.AdvertismentResult;
import com.garnonia.mo.client.net.pojo.HappyCoinResult;
import com.garnonia.mo.client.net.pojo.VerifyADRequest;
import com.garnonia.mo.client.net.pojo.VerifyADResult;
import com.garnonia.mo.client.util.DensityUtil;
import com.garnonia.mo.client.util.Digest;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.LoadCacheImageView;
import com.garnonia.mo.client.view.NavigationGridLayout;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 工作台
 * 
 */
public class MainFragment extends Fragment implements NavigationGridLayout.OnItemClickListener{
    public static final int LOADER_MAIN = 0;
    public static final int LOADER_ADVERT = 1;
    private static final int MSG_SHOW_NEXT = 0;
    
    private View navigationSortView;
    private NavigationGridLayout gridLayout;
    private ViewGroup viewIdentify;//viewPage指示标签
    private ViewPager viewPager;
    private View viewPagerContainer;
    private ViewPagerAdapter adapter;
    private LinkedList<AdvertData> advertDatas; //存储广告的数据
    private MoAsyncTask.Tracker tracker;
    private ProgressDialog pd;
    private long accountId;
    private int defualtResId = R.drawable.advert_defualt_bg;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created only here and nulled in onDestroyView, which cancels its tasks first.
        tracker = new MoAsyncTask.Tracker();
        // Read once at creation; the navigation loader keeps using this account id.
        accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        Logging.i(this + " onCreateView");
        View root = inflater.inflate(R.layout.fragment_main, container,false);
        
        gridLayout = (NavigationGridLayout) root.findViewById(R.id.main_grid_layout);
        gridLayout.setOnItemClickListener(this);
        
        navigationSortView = root.findViewById(R.id.navigation_sort);
        navigationSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("自定义菜单",LoginStatusProxy.Factory.getInstance().getUid());
                MoTCAgent.onEvent(getActivity(), "工作台", "自定义菜单", map);
                
                NavigationSortActivity.actionStart(getActivity());
            }
        });
        // initViewPager must run first, since setViewPager reads advertDatas and viewPager. With
        // the still-empty list, the adapter is installed at position 0 and no pages or dots are
        // produced.
        initViewPager(root);//初始化Viewpager
        setViewPager();
        
        return root;
    }
    
    
    /** 初始化ViewPager控件*/
    private void initViewPager(View root){
        viewPagerContainer = root.findViewById(R.id.viewpager_container);
        viewPager = (ViewPager) root.findViewById(R.id.viewpager);
        viewIdentify = (ViewGroup) root.findViewById(R.id.pager_identity);
        
        advertDatas = new LinkedList<AdvertData>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        getLoaderManager().initLoader(LOADER_MAIN, null, new LoaderManager.LoaderCallbacks<List<Navigation>>() {
            @Override
            public Loader<List<Navigation>> onCreateLoader(int id, Bundle args) {
                return new MainLoader(getActivity(),accountId);
            }

            @Override
            public void onLoadFinished(Loader<List<Navigation>> loader, List<Navigation> data) {
                long start = SystemClock.uptimeMillis();
                gridLayout.setData(data);
                long end = SystemClock.uptimeMillis();
                Logging.i("LOADER_MAIN onLoadFinished "+(end-start));
            }

            @Override
            public void onLoaderReset(Loader<List<Navigation>> arg0) {}
        });
        
        // A null result leaves the banner as it is. An empty list hides it, and a non-empty list
        // replaces the ads and shows it.
        getLoaderManager().initLoader(LOADER_ADVERT, null, new LoaderManager.LoaderCallbacks<AdvertismentResult>() {
            @Override
            public Loader<AdvertismentResult> onCreateLoader(int id, Bundle args) {
                return new AdvertLoader(getActivity());
            }

            @Override
            public void onLoadFinished(Loader<AdvertismentResult> loader, AdvertismentResult data) {
                if (data != null) {
                    if (data.getValue() != null && data.getValue().size() > 0) {
                        // The adapter already exists from onCreateView, so setViewPager only
                        // refreshes pages and the timer here. The start position is not moved to
                        // size*1000 again.
                        advertDatas = data.getValue();
                        setViewPager();//设置viewpager
                        UiUtilities.setVisibilitySafe(viewPagerContainer, View.VISIBLE);
                    } else {
                        UiUtilities.setVisibilitySafe(viewPagerContainer, View.GONE);
                    }
                }
            }
            @Override
            public void onLoaderReset(Loader<AdvertismentResult> arg0) {}
        });
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(tracker != null){
            tracker.cancellAllInterrupt();
        }
        gridLayout.setOnItemClickListener(null);
        gridLayout = null;
        navigationSortView.setOnClickListener(null);
        navigationSortView = null;
        
        tracker = null;
        hideProgress();
        pd = null;
        viewPager.setOnPageChangeListener(null);
        // Drop pending auto-advance messages before viewPager is nulled below, because
        // handleMessage dereferences viewPager.
        mHandler.removeMessages(MSG_SHOW_NEXT);
        advertDatas = null;
        viewPager = null;
        viewIdentify = null;
        adapter = null;
    }

    @Override
    public void onItemClick(View view, Navigation data) {
        if (data != null) {
            int type = data.type;
            // Types 7, 1, 2, 14 and 15 have their own handling. Everything else opens
            // SlidingActivity with the type, and only the types listed below log an analytics
            // event.
            if(type == 7){
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("企业通讯录",LoginStatusProxy.Factory.getInstance().getUid());
                MoTCAgent.onEvent(getActivity(), "工作台", "企业通讯录", map);
                ContactActivity.actionStart(getActivity());//企业通讯录
            }else if(type == 1){
                //开启会议功能后进入movc
                boolean mettingEnabled = LoginStatusProxy.Factory.getInstance().isMettingEnable();
                // With meetings disabled the tap does nothing.
                if (mettingEnabled) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("会议",LoginStatusProxy.Factory.getInstance().getUid());
                    MoTCAgent.onEvent(getActivity(), "工作台", "会议", map);
                    MettingActivity.actionStart(getActivity());
                }
            }else if(type == 2) {
                redirectWage(type);
            } else if(type == 14){
                InteractionAreaActivity.actionStart(getActivity());
                
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("员工互动区",LoginStatusProxy.Factory.getInstance().getUid());
                MoTCAgent.onEvent(getActivity(), "工作台", "员工互动区", map);
            } else if(type == 15){
                // The login entry URL is the configured host plus a fixed servlet path.
                String url = MoEnvironment.getInstance().getMoHost() + "/svcm/servlet/";
                LoginUtil.login(getActivity(), LoginStatusProxy.Factory.getInstance().getUid(),url);
            }else{
                SlidingActivity.actionStart(getActivity(), type);
                if (type == 0) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("签报",LoginStatusProxy.Factory.getInstance().getUid());
                    MoTCAgent.onEvent(getActivity(), "工作台", "签报", map);
                } else if(type == 6) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("公文公告",LoginStatusProxy.Factory.getInstance().getUid());
                    MoTCAgent.onEvent(getActivity(), "工作台", "公文公告", map);
                } else if(type == 3) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("考勤",LoginStatusProxy.Factory.getInstance().getUid());
                    MoTCAgent.onEvent(getActivity(), "工作台", "考勤", map);
                } else if(type == 4) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("财酷",LoginStatusProxy.Factory.getInstance().getUid());
                    MoTCAgent.onEvent(getActivity(), "工作台", "财酷", map);
                } else if(type == 5) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("绩效管理",LoginStatusProxy.Factory.getInstance().getUid());
                    MoTCAgent.onEvent(getActivity(), "工作台", "绩效管理", map);
                } else if(type == 2) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("查工资",LoginStatusProxy.Factory.getInstance().getUid());
                    MoTCAgent.onEvent(getActivity(), "工作台", "查工资", map);
                } else if(type == 8) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("员工专享",LoginStatusProxy.Factory.getInstance().getUid());
                    MoTCAgent.onEvent(getActivity(), "工作台", "员工专享", map);
                }
            }
        }
    }
    
    /**点击广告后领取乐币奖励*/
    private class MyTask extends MoAsyncTask<String,Void,HappyCoinResult>{
        private Context context;
        public MyTask(MoAsyncTask.Tracker tracker,Context ctx) {
            super(tracker);
            this.context = ctx;
        }

        @Override
        protected HappyCoinResult doInBackground(String... params) {
            try {
                MessagingController mc = MessagingControllerImpl.getInstance(context);
                HappyCoinResult result = mc.prizeForOperation(HappyCoinResult.TYPE_ADVERTISEMENT);
                // Only result code 200 is passed on. Other codes and messaging failures yield
                // null, which onSuccess ignores.
                if(result.getResultCode()==200){
                    return result;
                }
            } catch (MessagingException e) {
                Logging.w("", e);
            }
            return null;
        }
        
        @Override
        protected void onSuccess(HappyCoinResult result) {
            if(result!=null){
                Logging.d("HappyCoin count:"+result.getValue());
            }
        }
        
    }

    /**验证广告密码*/
    private void validate(final int type, final VerifyDialog dialog, final String umId, final String password) {
        final Context context = getActivity();
        new MoAsyncTask<Void, Void, VerifyADResult>(tracker) {
            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected VerifyADResult doInBackground(Void... params) {
                // Starts from an empty result so onSuccess never gets null. An exception leaves
                // this default result to be judged by its code.
                VerifyADResult result = new VerifyADResult();
                try {
                    VerifyADRequest request = new VerifyADRequest();
                    request.setUmAccount(umId);
                    // The password is RSA-encrypted before it leaves the device.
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
                // 400100 accepts the password and opens the page. 400106 shows the server's own
                // message. 400105 and every other code show the generic failure text and keep the
                // dialog open.
                if (result.getResultCode() == 400100) {
                    Toast.makeText(getActivity(),getActivity().getString(R.string.verify_ad_successful), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    SlidingActivity.actionStart(getActivity(), type);
                } else if (result.getResultCode() == 400105) {
                    dialog.showMessageHintView(true);
                    Toast.makeText(getActivity(),
                            getActivity().getString(R.string.verify_ad_failure),
                            Toast.LENGTH_SHORT).show();
                } else if (result.getResultCode() == 400106) {
                    dialog.showMessageHintView(true);
                    Toast.makeText(getActivity(),
                            result.getResultMessage(), Toast.LENGTH_SHORT)
                            .show();
                } else{
                    dialog.showMessageHintView(true);
                    Toast.makeText(getActivity(),getActivity().getString(R.string.verify_ad_failure), Toast.LENGTH_SHORT).show();
                } 
            }
        }.executeParallel();
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logging.w(this + " onLowMemory");
        // Only while detached and with cached drawables: destroying the navigation loader releases
        // the Drawables it created.
        if (isDetached()) {
            if (NavigationFactory.isCacheDrawable()) {
            // 释放图片资源
                getLoaderManager().destroyLoader(LOADER_MAIN);
            }
        }
    }
    

    private void redirectWage(final int type){
        final LoginStatusProxy proxy = LoginStatusProxy.Factory.getInstance();
        boolean isCgzOn = proxy.isCgzOn();
        // When this switch is on, the wage page is gated behind a password dialog; otherwise it
        // opens directly.
        if(isCgzOn){
            final VerifyDialog verifyDialog = new VerifyDialog(getActivity());
            verifyDialog.showCancelButton(true);
            verifyDialog.setTitle(getActivity().getString(R.string.verify_ad_title));
            verifyDialog.setMessage(getActivity().getString(R.string.verify_ad_message));
            verifyDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        UiUtilities.hideInputMethod(verifyDialog);
                        String umId = proxy.getUid();
                        String password = verifyDialog.getVerifyPassword();
                        // An empty password only shows an error and sends no request.
                        if(TextUtils.isEmpty(password)){
                            verifyDialog.setError(getActivity().getString(R.string.verify_ad_error_hint));
                            return;
                        }
                        
                        validate(type, verifyDialog, umId, password);
                        break;
                    default:
                        break;
                    }
                }
            });
            verifyDialog.show();
        } else{
            SlidingActivity.actionStart(getActivity(), type);
        }
    }
    
    private void showProgress() {
        // A new dialog is created only when none is showing, so repeated calls do not stack
        // dialogs.
        if (pd == null || !pd.isShowing()) {
            pd = new ProgressDialog(getActivity());
            // Not cancelable, so the user cannot dismiss it while verification is running;
            // hideProgress in onSuccess closes it.
            pd.setCancelable(false);
            pd.setMessage(getString(R.string.verify_ad_loading));
            pd.show();
        }
    }
    
    private void hideProgress() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }
    
    private void setViewPager(){
        if(adapter==null){
            adapter = new ViewPagerAdapter();
            viewPager.setAdapter(adapter);
            
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
                }
                @Override
                public void onPageSelected(int position) {
                    setIdentification(position);
                }
                @Override
                public void onPageScrollStateChanged(int state) {
                    // Dragging stops auto-advance. Every other state (settling or idle) restarts
                    // the 6-second countdown. This is also what keeps the carousel looping after
                    // each automatic page change.
                    if(ViewPager.SCROLL_STATE_DRAGGING == state){
                        cancelTimer();//取消定时
                    }else{
                        startTimer();//开启定时
                    }
                }
            });
            // Start deep in the virtual range so the user can swipe left at once; with 3 ads this
            // is position 3000, and 3000 % 3 = 0 shows the first ad.
            viewPager.setCurrentItem(advertDatas.size()*1000);//初始位子可以向左滑动
        }
        adapter.notifyDataSetChanged();
        startTimer();
        setIdentification(viewPager.getCurrentItem());
    }
    
    /**
     * ViewPager适配器
     * 
     */
    class ViewPagerAdapter extends PagerAdapter{
       
        @Override
        public int getCount() {
            // One ad gives a single page with no looping. Any other size, including zero, gives
            // Integer.MAX_VALUE virtual pages that are mapped back to real ads by modulo.
            return advertDatas.size()==1?1:Integer.MAX_VALUE;
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LoadCacheImageView imageView = null;
            if (advertDatas.size() > 0) {
                imageView = new LoadCacheImageView(getActivity(), null);//路径无效可以显示默认图片
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Map the virtual position to a real ad, e.g. position 3004 with 3 ads gives index
                // 1.
                final AdvertData advertData = advertDatas.get(position%advertDatas.size());
                ImageData data = new ImageData();
                data.url = advertData.getImage();
                // The image is fetched through the image action endpoint, with the ad's image URL
                // appended as the imageUrl query parameter.
                data.downloadUrl = MoEnvironment.getInstance().getImageAction()+"?imageUrl="+data.url;
                data.resId = defualtResId;
                data.needCookie=true;
                imageView.loadImage(data);
                
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 广告跳转的url
                        if (advertData.getStaticPageFag().equalsIgnoreCase("N")) {
                            SlidingActivity.actionStart(getActivity(), 99992,"", advertData.getRedirectUrl(), "");
                        } else {
                            SlidingActivity.actionStart(getActivity(),99992,"", advertData.getRedirectUrl(),"","staticpagefag");
                        }
                        
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("广告位>"+advertData.getTitie(),LoginStatusProxy.Factory.getInstance().getUid());
                        MoTCAgent.onEvent(getActivity(), "工作台", "广告位>"+advertData.getTitie(), map);
                        
                        //使用happyCoin
                        new MyTask(tracker,getActivity()).executeParallel();
                    }
                });
                container.addView(imageView);
            }
            
            // Returns null when there are no ads, so nothing is added to the container.
            return imageView;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View root = (View) object;
            container.removeView(root);
        }
        
        /**实现notifyDataSetChanged()方法改变位置,return -2表示需要改变*/
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, so a newly
            // loaded ad list replaces the old images.
            return POSITION_NONE;
        }
    }
    
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_SHOW_NEXT:
                    // Only moves one page forward. No new message is posted here; the scroll-state
                    // listener schedules the next one.
                    setCurrentItem(viewPager.getCurrentItem());
                    break;
            }
        };
    };
    
    /**在消息响应后自动循环显示另一张图*/
    protected void setCurrentItem(int currentItem) {
        int index = viewPager.getCurrentItem() + 1;//向左滑动，列表依次加「1」
        viewPager.setCurrentItem(index);
    }
    
    /**
     * 设置引导图标标识
     * @param index
     */
    protected void setIdentification(int index) {
        int limit = advertDatas.size();
        // A single ad gets no indicator dots, and existing dots are not cleared in that case. An
        // empty list just clears them.
        if (limit != 1) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            viewIdentify.removeAllViews();
            for (int i = 0; i < limit; i++) {
                ImageView image = new ImageView(getActivity());
                // One LayoutParams instance is shared by all dots, each with a 5dp left margin.
                params.setMargins(DensityUtil.dip2px(getActivity(), 5),0,0,0);
                image.setLayoutParams(params);
                
                // Highlight the dot for the real ad index, e.g. index 3002 with 3 ads focuses the
                // third dot.
                if (i == index%limit) {
                    image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.boot_page_focused));
                } else {
                     image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.boot_page_unfocused));
                }

                viewIdentify.addView(image);
            }
        }
    }
    
    /**
     * 取消定时
     */
    private void cancelTimer(){
        mHandler.removeMessages(MSG_SHOW_NEXT);
    }

    /**
     * 开启定时
     */
    private void startTimer() {
        // Clear any earlier message first so at most one advance is ever pending.
        cancelTimer();
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_NEXT, 6000);
    }

    private static class MainLoader extends AsyncTaskLoader<List<Navigation>>{
        private ForceLoadContentObserver observer;
        private long accountId;
        
        public MainLoader(Context context, long accountId) {
            super(context);
            this.accountId = accountId;
            this.observer = new ForceLoadContentObserver();
        }

        @Override
        protected void onStartLoading() {
            // Registered while started and unregistered on stop. Any change at or below the sort
            // URI forces a reload.
            ContentResolver cr = getContext().getContentResolver();
            cr.registerContentObserver(MoAccountSetting.NOTIFY_NAVIGATION_SORT_URI, true, observer);
            // Always reloads on start; no previously delivered result is reused.
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            getContext().getContentResolver().unregisterContentObserver(observer);
        }

        //在线程中运行的方法
        @Override
        public List<Navigation> loadInBackground() {
            Logging.i(this +" loadInBackground");
            Context context = getContext();
            List<Navigation> datas = NavigationFactory.createSavedNavigationSort(context,accountId);
            
            // STG环境下额外加入一个导航项
            if(MoEnvironment.getInstance().isStg()){
                datas.add(NavigationFactory.create(context, 99999));
            }
            
            // 数量为奇数时补一个空项，保持排列整齐
            if (datas.size() % 2 != 0) {
                datas.add(NavigationFactory.create(context, 99998));
            }
            
            // Drawables are preloaded on the loader thread so the grid does not decode them while
            // binding.
            if(NavigationFactory.isCacheDrawable()){
                for (Navigation n : datas) {
                        n.backgroundDrawable = context.getResources().getDrawable(n.backgroundImageResId);
                        n.centerDrawable = context.getResources().getDrawable(n.centerImageResId);
                }
            }
            
            return datas;
        }
    }
    
    private static class AdvertLoader extends AsyncTaskLoader<AdvertismentResult> {
        private ForceLoadContentObserver observer;

        public AdvertLoader(Context context) {
            super(context);
            this.observer = new ForceLoadContentObserver();
        }

        @Override
        protected void onStartLoading() {
            ContentResolver cr = getContext().getContentResolver();
            // Any change at or below the advert URI forces a reload; the result may be null.
            cr.registerContentObserver(AdvertData.ADVERT_URI, true, observer);
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            getContext().getContentResolver().unregisterContentObserver(observer);
        }

        // 在线程中运行的方法
        @Override
        public AdvertismentResult loadInBackground() {
            return LoginStatusProxy.Factory.getInstance().getAdvertisement();
        }
    }
}
