/*
 * Shows a single-choice list of options for one search filter and returns the picked option to the
 * calling fragment. The launcher packs title, type and value into the extras. initAdapter compares
 * the type with string resources to pick an option array, and for four types also a parallel key
 * array. It builds one map per option holding the option's text and a select flag. Tapping a row
 * moves the flag to that row and writes the text, the position and, where keys exist, a key into
 * the extras bundle. The activity then finishes with RESULT_OK.
 */
package com.garnonia.mo.client.fcs.map;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSelectorActivity extends BackActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private ZDAdapter adapter;
	private List<Map<String, String>> mdata;
	private Intent intent;
	private Bundle bundle;
	private String titleStr;
	/**
	 * Runs parallel to the option array for the four keyed types and stays null for the range
	 * type. For those four types, position 0 never reads it, because position 0 always yields an
	 * empty key.
	 */
	private String[] keyset;

	/**
	 * The result arrives in the fragment's onActivityResult under requestCode. If any of the three
	 * strings is empty, the screen opens with no list.
	 */
	public static void actionStartForResult(Fragment fragment, int requestCode, String title, String type, String value) {
		Intent intent = new Intent(fragment.getActivity(), DataSelectorActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("type", type);
		bundle.putString("value", value);
		intent.putExtras(bundle);
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_search_select_act);
		listView = (ListView) this.findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
		initdata();
	}

	private void initdata() {
		intent = this.getIntent();
		bundle = intent.getExtras();
		initAdapter();
	}

	private void initAdapter() {
		mdata = new ArrayList<Map<String, String>>();
		if (intent != null) {
			String title = getBundleValue(this, "title");
			titleStr = getBundleValue(this, "type");
			String value = getBundleValue(this, "value");
			// This early return leaves adapter unset and the list without an adapter, so there are
			// no rows to click.
			if (TextUtils.isEmpty(titleStr) || TextUtils.isEmpty(value) || TextUtils.isEmpty(title)) {
				return;
			}
			setTitle(titleStr);
			String[] strs = null;
			if (titleStr.equals(getString(R.string.fanwei_str))) {
				strs = getResources().getStringArray(R.array.fanwei_array);
			} else if (titleStr.equals(getString(R.string.xilie_str))) {
				strs = getResources().getStringArray(R.array.xilie_array);
				keyset = getResources().getStringArray(R.array.xilie_array_key);
			} else if (titleStr.equals(getString(R.string.jibie_str))) {
				strs = getResources().getStringArray(R.array.jibie_array);
				keyset = getResources().getStringArray(R.array.jibie_array_key);
			} else if (getString(R.string.xingji_str).equals(titleStr)) {
				strs = getResources().getStringArray(R.array.xingji_array);
				keyset = getResources().getStringArray(R.array.xingji_array_key);
			} else if (getString(R.string.leibie_str).equals(titleStr)) {
				strs = getResources().getStringArray(R.array.leibie_array);
				keyset = getResources().getStringArray(R.array.leibie_array_key);
			}
			// A type that matches none of the five, or an array with a single entry, leaves mdata
			// empty and the list shows no rows.
			if (strs != null && strs.length > 1) {
				for (int i = 0; i < strs.length; i++) {
					Map<String, String> item = new HashMap<String, String>();
					// If the incoming value equals one of five fixed literals, the first option is
					// marked. Otherwise the option whose text equals value is marked, and if none
					// matches, no row is marked.
					if(value.equals("范围") || value.equals("系列") || value.equals("级别") || value.equals("星级") || value.equals("类别")){
						if(i==0){
							item.put("isSelect", "1");
						}else{
							item.put("isSelect", "0");
						}
					}else{
						if(value.equals(strs[i])){
							item.put("isSelect", "1");
						}else{
							item.put("isSelect", "0");
						}
					}
					item.put("value", strs[i]);
					mdata.add(item);
				}
			}
			adapter = new ZDAdapter(mdata, this);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Reads from the given activity's intent and returns null when the intent, its extras or the
	 * key is missing.
	 */
	private String getBundleValue(Activity act, String key) {
		Intent intent = act.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.containsKey(key)) {
					return bundle.getString(key);
				}
			}
		}
		return null;
	}

	class ZDAdapter extends BaseAdapter {
		private List<Map<String, String>> data;
		private LayoutInflater mInflater;

		public ZDAdapter(List<Map<String, String>> data, Context context) {
			this.data = data;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0, so onItemClick relies on position instead.
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			Holder holder;
			if (arg1 == null) {
				arg1 = mInflater.inflate(R.layout.zd_list_item, null);
				holder = new Holder();
				holder.content = (TextView) arg1.findViewById(R.id.tiaojian_tv);
				holder.gogo = (ImageView) arg1.findViewById(R.id.baoxian_bt);
				arg1.setTag(holder);
			} else {
				holder = (Holder) arg1.getTag();
			}
			holder.content.setText(data.get(arg0).get("value"));
			// INVISIBLE rather than GONE keeps the mark's space in the layout, so selected and
			// unselected rows line up.
			if ("1".equals(data.get(arg0).get("isSelect"))) {
				holder.gogo.setVisibility(View.VISIBLE);
			} else {
				holder.gogo.setVisibility(View.INVISIBLE);
			}
			return arg1;
		}
	}

	class Holder {
		TextView content;
		ImageView gogo;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The tapped map is taken first. The loop then leaves exactly one flag set, and the redraw
		// shows it before the activity closes.
		Map<String, String> item = mdata.get(position);

		for (int i = 0; i < mdata.size(); i++) {
			if (position == i) {
				mdata.get(i).put("isSelect", "1");
			} else {
				mdata.get(i).put("isSelect", "0");
			}
		}
		adapter.notifyDataSetChanged();
		if (bundle != null) {
			bundle.putString("value", item.get("value"));
			// The branch below overwrites this: distanceIndex keeps the position only for the
			// range type and becomes 0 for every other type.
			bundle.putInt("distanceIndex", position);
			if (titleStr.equals(getString(R.string.xilie_str))) {
				if(position==0){
					bundle.putString("key","");
				}else{
					// If the key array is too short for this position, no key entry is written.
					if (keyset != null && keyset.length > position) {
						bundle.putString("key", keyset[position]);
					}
				}
			}
			if (titleStr.equals(getString(R.string.jibie_str)) || titleStr.equals(getString(R.string.xingji_str)) || titleStr.equals(getString(R.string.leibie_str))) {
				if(position==0){
					bundle.putString("key","");
				}else{
					if (keyset != null && keyset.length > position) {
						bundle.putString("key", keyset[position]);
					}
				}
			}

			if (titleStr.equals(getString(R.string.fanwei_str))) {
				bundle.putInt("distanceIndex", position);
			} else {
				bundle.putInt("distanceIndex", 0);
			}
			// Writes the edited bundle back into the launching intent, which is then returned as
			// the result. The original title, type and value keys travel back with the new
			// entries.
			if (intent != null) {
				intent.putExtras(bundle);
			}
		}
		this.setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
