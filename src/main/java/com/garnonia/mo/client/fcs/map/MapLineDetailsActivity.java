/*
 * Shows the step-by-step details of one route plan (transit, driving or walking) in a list.
 * actionStart packs the plan type, the start and end names and a coordinate into an Intent, and
 * onCreate reads them back. initView binds the views and the adapter, then initdata fetches that
 * plan's stored route line from the shared LoginStatusProxy instance. Each init*RouteData method
 * builds a list of string maps with "type" and "content" keys, framed by a start and an end entry,
 * and hands it to the adapter. The title-bar right action opens a navigation map for transit plans
 * and closes the screen for the others.
 */
package com.garnonia.mo.client.fcs.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteLine.DrivingStep;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep.TransitRouteStepType;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine.WalkingStep;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.login.LoginStatusProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行车详情页面
 * 
 */

public class MapLineDetailsActivity extends BackActivity {
	private ListView detailList;
	private LineDetailsItemAdapter adapter;
	private TextView clockTv;
	private TextView milesTv;
	private TextView feetTv;
	private TextView timeTv;
	private LinearLayout contentLl;
	private View busView;
	private RelativeLayout taxiView;
	private TextView valueTv;
	private TextView priceTv;

	private static final String PARAM_PLAN_TYPE = "planType";
	private static final String PARAM_START_PONIT = "startPonit";
	private static final String PARAM_END_PONIT = "endPonit";
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";
	/**
	 * Selects the plan shown: 0 transit, 1 driving, 2 walking, matching the switch cases in
	 * initdata and onClickRight. It is 0 when the extra is absent, so a missing extra falls into
	 * the transit branch.
	 */
	private int planType = 0;
	/**
	 * Request code that onActivityResult must see before it accepts a returned plan type.
	 */
	private static final int TO_MAP = 88;
	private String startPonit;
	private String endPonit;
	/**
	 * Latitude and longitude default to 0 when the extras are absent and are only passed on to the
	 * navigation map.
	 */
	private double latitude;
	private double longitude;
    private static final String PARAM_INDEX = "index";
	/**
	 * The extra keys written here must match the ones onCreate reads, or the screen falls back to
	 * the defaults: plan 0, null names and coordinate 0.
	 */
	public static void actionStart(Context ctx,final int index,final int planType, final String start, final String end, double lat, double lon) {
		final Intent intent = new Intent(ctx, MapLineDetailsActivity.class);
		intent.putExtra(PARAM_INDEX, index);
		intent.putExtra(PARAM_PLAN_TYPE, planType);
		intent.putExtra(PARAM_START_PONIT, start);
		intent.putExtra(PARAM_END_PONIT, end);
		intent.putExtra(LATITUDE, lat);
		intent.putExtra(LONGITUDE, lon);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_line_details);
		planType = getIntent().getIntExtra(PARAM_PLAN_TYPE, 0);
		startPonit = getIntent().getStringExtra(PARAM_START_PONIT);
		endPonit = getIntent().getStringExtra(PARAM_END_PONIT);
		latitude = getIntent().getDoubleExtra(LATITUDE, 0);
		longitude = getIntent().getDoubleExtra(LONGITUDE, 0);
		// initView must run before initdata, because initdata writes to the bound views and the
		// adapter and would hit null fields otherwise.
		setTitleRight();
		initView();
		initdata();
	}

	private void setTitleRight() {
		setRightTextVisibility(View.VISIBLE);
		setRightText(getString(R.string.fcs_map_str));
	}
	
	public void initView() {
		detailList = (ListView) findViewById(R.id.listView1);
		contentLl = (LinearLayout) findViewById(R.id.content);
		clockTv = (TextView) findViewById(R.id.textView3);
		timeTv = (TextView) findViewById(R.id.textView5);
		milesTv = (TextView) findViewById(R.id.textView6);
		feetTv = (TextView) findViewById(R.id.textView4);
		valueTv = (TextView) findViewById(R.id.value);
		priceTv = (TextView) findViewById(R.id.price);
		busView = findViewById(R.id.bus_include);
		taxiView = (RelativeLayout) findViewById(R.id.top);

		adapter = new LineDetailsItemAdapter(this);
		detailList.setAdapter(adapter);
	}

	private void initdata() {
		// If a plan type matches no case, or the stored route line is null, nothing is filled in
		// and the list stays empty.
		switch (planType) {
		case 0:// 公车
			// Reads a route line that other code stored in the shared proxy; this screen never
			// sets it.
			MyTransitRouteLine myTransitRouteLine = LoginStatusProxy.Factory.getInstance().getMyTransitRouteLine();
			if (myTransitRouteLine != null) {
				busView.setVisibility(View.VISIBLE);
				taxiView.setVisibility(View.GONE);
				clockTv.setText(myTransitRouteLine.getArrivedTime());
				timeTv.setText(myTransitRouteLine.getDurationTime());
				milesTv.setText(myTransitRouteLine.getTotalDistance());
				feetTv.setText(myTransitRouteLine.getFeetDistance());
				// Splits the title on "_" into segments. For "A_B_C" the loop adds three TextViews
				// with two arrow images between them.
				String[] texts = myTransitRouteLine.getTitle().split("_");
				contentLl.removeAllViews();
				for (int i = 0; i < texts.length; i++) {
					TextView tv = new TextView(this);
					tv.setTextColor(getResources().getColor(R.color.black));
					tv.setTextSize(16);
					tv.setText(texts[i]);
					contentLl.addView(tv);
					// Stops after the last segment so no arrow trails the final text.
					if (texts.length <= i + 1)
						break;
					ImageView iv = new ImageView(this);
					iv.setBackgroundResource(R.drawable.dz_go_line);
					contentLl.addView(iv);
				}

				List<TransitStep> allStep = myTransitRouteLine.getTransitRouteLine().getAllStep();
				initBusRouteData(allStep);
			}
			break;
		case 1:// 驾车
			MyDrivingRouteLine myDrivingRouteLine = LoginStatusProxy.Factory.getInstance().getMyDrivingRouteLine();
			if (myDrivingRouteLine != null) {
				busView.setVisibility(View.GONE);
				taxiView.setVisibility(View.VISIBLE);
				valueTv.setText("自驾方案");
				// Header shows duration and distance joined by "/".
				priceTv.setText(myDrivingRouteLine.getDurationTime() + "/" + myDrivingRouteLine.getTotalDistance());
				initDrivingRouteData(myDrivingRouteLine.getDrivingRouteLine());
			}
			break;
		case 2:// 步行
			MyWalkingRouteLine myWalkingRouteLine = LoginStatusProxy.Factory.getInstance().getMyWalkingRouteLine();
			if (myWalkingRouteLine != null) {
				busView.setVisibility(View.GONE);
				taxiView.setVisibility(View.VISIBLE);
				// Unlike the driving case, valueTv is left with whatever text the layout gives it.
				priceTv.setText(myWalkingRouteLine.getDurationTime() + "/" + myWalkingRouteLine.getTotalDistance());
				initwalkingRouteData(myWalkingRouteLine.getWalkingRouteLine());
			}
			break;
		}
	}

	private void initwalkingRouteData(WalkingRouteLine walkingRouteLine) {
		List<WalkingStep> allStep = walkingRouteLine.getAllStep();
		if (null == allStep) {
			return;
		}
		List<Map<String, String>> Mapdata = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "start");
		map.put("content", "起点(" + startPonit + ")");
		Mapdata.add(map);
		for (int i = 0; i < allStep.size(); i++) {
			Map<String, String> smap = new HashMap<String, String>();
			String content = allStep.get(i).getInstructions();
			// Steps with empty instructions are dropped, so a route made only of such steps shows
			// just the start and end rows.
			if (!TextUtils.isEmpty(content)) {
				// Checks left/west (左/西) first, then right/east (右/东), then straight/forward
				// (直/向前). An instruction containing both 左 and 右 is tagged "left". One matching
				// none is still added, but with no "type" key.
				if (content.contains("左") || content.contains("西")) {
					smap.put("type", "left");
				} else if (content.contains("右") || content.contains("东")) {
					smap.put("type", "right");
				} else if (content.contains("直") || content.contains("向前")) {
					smap.put("type", "straight");
				}
				smap.put("content", content);
				Mapdata.add(smap);
			}
		}
		Map<String, String> emap = new HashMap<String, String>();
		emap.put("type", "end");
		emap.put("content", "终点(" + endPonit + ")");
		Mapdata.add(emap);
		adapter.setData(Mapdata);

	}

	/**
	 * Builds the list the same way as the walking version, from DrivingStep instructions.
	 */
	private void initDrivingRouteData(DrivingRouteLine drivingRouteLine) {
		List<DrivingStep> allStep = drivingRouteLine.getAllStep();
		if (null == allStep) {
			return;
		}
		List<Map<String, String>> Mapdata = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "start");
		map.put("content", "起点(" + startPonit + ")");
		Mapdata.add(map);
		for(int i=0;i<allStep.size();i++){
			Map<String, String> smap = new HashMap<String, String>();
			String content = allStep.get(i).getInstructions();
			if(!TextUtils.isEmpty(content)){
				if(content.contains("左")||content.contains("西")){
					smap.put("type", "left");
				}else if(content.contains("右")||content.contains("东")){
					smap.put("type", "right");
				}else if(content.contains("直")||content.contains("向前")){
					smap.put("type", "straight");
				}
				smap.put("content",content );
				Mapdata.add(smap);
			}
		}
	
		Map<String, String> emap = new HashMap<String, String>();
		emap.put("type", "end");
		emap.put("content", "终点(" + endPonit + ")");
		Mapdata.add(emap);
		adapter.setData(Mapdata);
	}

	private void initBusRouteData(List<TransitStep> TransitStep) {
		// A null step list leaves the adapter unchanged, so the start and end rows are not shown
		// either.
		if (null == TransitStep) {
			return;
		}
		List<Map<String, String>> Mapdata = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "start");
		map.put("content", "起点(" + startPonit + ")");
		Mapdata.add(map);
		for (int i = 0; i < TransitStep.size(); i++) {
			// Walking legs are tagged "walk" and every other step type is tagged "transit". Unlike
			// the driving and walking lists, instructions are added without an emptiness check.
			if (TransitStep.get(i).getStepType().equals(TransitRouteStepType.WAKLING)) {
				Map<String, String> smap = new HashMap<String, String>();
				smap.put("type", "walk");
				smap.put("content", TransitStep.get(i).getInstructions());
				Mapdata.add(smap);
			} else {
				Map<String, String> smap = new HashMap<String, String>();
				smap.put("type", "transit");
				smap.put("content", TransitStep.get(i).getInstructions());
				Mapdata.add(smap);
			}
		}
		Map<String, String> emap = new HashMap<String, String>();
		emap.put("type", "end");
		emap.put("content", "终点(" + endPonit + ")");
		Mapdata.add(emap);
		adapter.setData(Mapdata);
	}
	@Override
	public void onClickRight(View view) {
		switch (planType) {
		case 0:// 公交->导航
			MapNavigationMapActivity.actionStart(this, "", planType, startPonit, endPonit, latitude, longitude);
			break;
		case 1:// 驾车
			finish();
			break;
		case 2://步行
			finish();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Accepts a result only when the request code is TO_MAP, the result is RESULT_OK and data
		// is present. A result without the extra sets planType to -1, which no switch case
		// matches.
		if(requestCode == TO_MAP && resultCode == RESULT_OK && data != null){
			int planType = data.getIntExtra(PARAM_PLAN_TYPE, -1);
				this.planType = planType;
				// Only redraws the adapter's existing list. The header views and step data are not
				// rebuilt for the new plan type until initdata runs again.
				adapter.notifyDataSetChanged();
		}
	}
}
