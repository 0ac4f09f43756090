/*
 * Hosts a three-tab screen whose tabs each load one fragment type into the same content container.
 * All three fragments get the same location arguments taken from the launching intent. When a
 * fragment is installed, it gets this activity as its FCSMapActivityCallBack and reports search
 * results through setSearchData, which keeps only the latest list and type. The right-hand title
 * button opens the map screen with the last reported list. It picks between two
 * FCSMapActivity.actionStart overloads depending on whether a type was given.
 */
package com.garnonia.mo.client.fcs.map;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.activity.FragmentInstallable;

import java.util.ArrayList;

public class FCSFindPinganActivity extends BackActivity implements MapPanerView.TabListener, FragmentInstallable, FCSMapActivityCallBack {

    /**
     * Used as the final entry of each tab's resource array.
     */
    private static int DEFUALT_IDS = -1;

    /**
     * Resource ids handed to MapPanerView.ViewHolder in a fixed order: a layout, two drawables,
     * two colors, the tab label, a background drawable and DEFUALT_IDS. The three arrays differ
     * only in the first two drawables and the label.
     */
    private static final int[] ZHICHANG_IDS = new int[]{
            R.layout.layout_map_paner,
            R.drawable.dialer_keypane_n,
            R.drawable.dialer_keypane_h,
            R.color.list_item_word_color,
            R.color.list_item_word_color,
            R.string.pinganzhichang,
            R.drawable.tab_bg_n,
            DEFUALT_IDS,
    };

    private static final int[] JIUDIAN_IDS = new int[]{
            R.layout.layout_map_paner,
            R.drawable.dialer_keypane_history_n,
            R.drawable.dialer_keypane_history_h,
            R.color.list_item_word_color,
            R.color.list_item_word_color,
            R.string.xieyijiudian,
            R.drawable.tab_bg_n,
            DEFUALT_IDS,
    };

    private static final int[] YIKAHUI_IDS = new int[]{
            R.layout.layout_map_paner,
            R.drawable.dialer_keypane_history_n,
            R.drawable.dialer_keypane_history_h,
            R.color.list_item_word_color,
            R.color.list_item_word_color,
            R.string.yikahui,
            R.drawable.tab_bg_n,
            DEFUALT_IDS,
    };
    /**
     * Starts empty, so the map button works before any fragment reports. Each setSearchData call
     * replaces it outright rather than merging.
     */
    private ArrayList<MapSearchEntity> mseList = new ArrayList<MapSearchEntity>();
    private String type;
    private double myLatitude = 0;
    private double myLongitude = 0;
    private String geoCity;
    public static final String PARAM_LATITUDE = "latitude";
    public static final String PARAM_LONGITUDE = "longitude";
    public static final String PARAM_GEO_CITY = "geoCity";

    /**
     * This overload puts no geoCity extra, so onCreate reads null for it and passes null on to
     * every fragment.
     */
    public static void actionStart(Context context, double latitude, double longitude) {
        Intent intent = new Intent(context, FCSFindPinganActivity.class);
        intent.putExtra(PARAM_LATITUDE, latitude);
        intent.putExtra(PARAM_LONGITUDE, longitude);
        context.startActivity(intent);
    }

    public static void actionStart(Context context, String geoCity, double gLat, double gLon) {
        Intent intent = new Intent(context, FCSFindPinganActivity.class);
        intent.putExtra(PARAM_GEO_CITY, geoCity);
        intent.putExtra(PARAM_LATITUDE, gLat);
        intent.putExtra(PARAM_LONGITUDE, gLon);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_pingan_new);
        // Each coordinate defaults to 0 when its extra is absent.
        myLatitude = getIntent().getDoubleExtra(PARAM_LATITUDE, 0);
        myLongitude = getIntent().getDoubleExtra(PARAM_LONGITUDE, 0);
        geoCity = getIntent().getStringExtra(PARAM_GEO_CITY);

        initRight();
        // One Bundle instance is shared by all three tabs, so every fragment receives the same
        // latitude, longitude and geoCity.
        Bundle args = new Bundle();
        args.putDouble(PARAM_LATITUDE, myLatitude);
        args.putDouble(PARAM_LONGITUDE, myLongitude);
        args.putString(PARAM_GEO_CITY, geoCity);

        MapPanerView paneView = (MapPanerView) findViewById(R.id.find_pingan_paner);
        // The same holder instance serves as both tab indicator and tab holder
        MapPanerView.ViewHolder zhichangHolder = new MapPanerView.ViewHolder(ZHICHANG_IDS);
        // All three tabs target the same container id. This activity is passed as both the first
        // and the sixth constructor argument.
        MapPanerView.Tab<ZhichangFragment> oBase = new MapPanerView.Tab<ZhichangFragment>(this,
                R.id.map_data_content,
                "ZhichangFragment",
                zhichangHolder,
                ZhichangFragment.class,
                this,
                zhichangHolder,
                args
        );
        paneView.addTab(this, oBase);

        MapPanerView.ViewHolder jiudianHolder = new MapPanerView.ViewHolder(JIUDIAN_IDS);
        MapPanerView.Tab<JiudianFragment> oSecond = new MapPanerView.Tab<JiudianFragment>(this,
                R.id.map_data_content,
                "JiudianFragment",
                jiudianHolder,
                JiudianFragment.class,
                this,
                jiudianHolder,
                args
        );
        paneView.addTab(this, oSecond);

        MapPanerView.ViewHolder yikahuiHolder = new MapPanerView.ViewHolder(YIKAHUI_IDS);
        MapPanerView.Tab<YikahuiFragment> oTrhid = new MapPanerView.Tab<YikahuiFragment>(this,
                R.id.map_data_content,
                "YikahuiFragment",
                yikahuiHolder,
                YikahuiFragment.class,
                this,
                yikahuiHolder,
                args
        );
        paneView.addTab(this, oTrhid);

        // Selects index 0, the first tab added, once all three are in place.
        paneView.setSelectedTab(0);
    }

    private void initRight() {
        setRightTextVisibility(View.VISIBLE);
        setRightText(R.string.fcs_map_str);
    }

    /**
     * An empty or null type uses the three-argument overload. Any other type passes the literal
     * "1", whatever the type's actual value.
     */
    @Override
    public void onClickRight(View view) {
        if(TextUtils.isEmpty(type)){
            FCSMapActivity.actionStart(this, mseList, true);
        }else{
            FCSMapActivity.actionStart(this, mseList, "1", true);
        }
    }


    /**
     * Tab switches need no work here, because the fragments update shared state through the
     * callback instead.
     */
    @Override
    public void onTabSelected(MapPanerView.Tab<?> tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabUnSelected(MapPanerView.Tab<?> tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReSelected(MapPanerView.Tab<?> tab, FragmentTransaction ft) {
    }

    /**
     * Registers this activity as the callback of whichever of the three fragment types is
     * installed. Other fragments and null are ignored.
     */
    @Override
    public void onInstallFragment(Fragment fragment) {
        if (fragment != null && fragment instanceof ZhichangFragment) {
            ((ZhichangFragment) fragment).setCallback(this);
        } else if (fragment != null && fragment instanceof JiudianFragment) {
            ((JiudianFragment) fragment).setCallback(this);
        } else if (fragment != null && fragment instanceof YikahuiFragment) {
            ((YikahuiFragment) fragment).setCallback(this);
        }
    }

    /**
     * Clears the callback when a fragment is removed, so a detached fragment no longer holds this
     * activity.
     */
    @Override
    public void onUninstallFragment(Fragment fragment) {
        if (fragment != null && fragment instanceof ZhichangFragment) {
            ((ZhichangFragment) fragment).setCallback(null);
        } else if (fragment != null && fragment instanceof JiudianFragment) {
            ((JiudianFragment) fragment).setCallback(null);
        } else if (fragment != null && fragment instanceof YikahuiFragment) {
            ((YikahuiFragment) fragment).setCallback(null);
        }
    }

    /**
     * Keeps the caller's list reference, not a copy. The latest report wins, whichever tab sent
     * it.
     */
    @Override
    public void setSearchData(ArrayList<MapSearchEntity> list, String type) {
        mseList = list;
        this.type = type;
    }
}
