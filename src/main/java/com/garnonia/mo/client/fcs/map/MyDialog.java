/*
 * Shows a titled list of map search places and reports the one picked. Each row shows a place's
 * name and address. A click dismisses the dialog and, if a handler is set, sends it a message with
 * what set to msg_what, arg1 set to mIdentifying, and obj set to a comma-joined string of the
 * place's fields.
 */
package com.garnonia.mo.client.fcs.map;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.garnonia.mo.client.R;

import java.util.List;

public class MyDialog extends Dialog{

	private TextView tv_title_content;
	private ListView mListView;
	private MyAdapter adapter;
	private Context mContext;
	private String mTitle;
	private int msg_what;
    private int mIdentifying;
    private List<PoiInfo> mkPoiInfos;
    private Handler mHandler;
    
    /**
     * Replaces the handler and message code after construction; this is the only way to set them
     * with the two-argument constructor, which also leaves the title and list null.
     */
    public void setMsg_Handle(Handler handler , int msg){
        mHandler = handler;
        msg_what = msg;
    }
    
	public MyDialog(Context context, int theme , String title ,int msg_what, int mIdentifying,Handler Handler, List<PoiInfo> mkPoiInfos) {
		super(context, theme);
		this.mContext = context;
		this.mTitle = title;
		this.msg_what = msg_what;
		this.mIdentifying = mIdentifying;
		this.mHandler = Handler;
		this.mkPoiInfos = mkPoiInfos;
	}
	
	public MyDialog(Context context , int theme){
		super(context, theme);
		this.mContext = context;
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.setContentView(R.layout.address_dialog);
    	tv_title_content = (TextView)findViewById(R.id.tv_title_content);
    	tv_title_content.setText(mTitle);
    	mListView = (ListView)findViewById(R.id.lv_address);
    	// A null list gives an empty adapter, since getCount then returns 0.
    	adapter = new MyAdapter(mContext, mkPoiInfos);
    	mListView.setAdapter(adapter);
    	mListView.setOnItemClickListener(new AddressInfoItem());
    }
    
    class AddressInfoItem implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The dialog is dismissed first, and the message is queued to the handler afterwards,
			// so the pick is handled outside the click.
			dismiss();
			if(mHandler != null){
                Message message = mHandler.obtainMessage(msg_what);
                message.arg1 = mIdentifying;
                // obj joins name, address, latitude and longitude with commas, for example "Park,1
                // Main St,39.9,116.4".
                message.obj = mkPoiInfos.get(position).name +","+mkPoiInfos.get(position).address+","+mkPoiInfos.get(position).location.latitude +","+mkPoiInfos.get(position).location.longitude;

                message.sendToTarget();
            }
		}
    }
    
	class MyAdapter extends BaseAdapter{
		 List<PoiInfo> mList;
		Context mMyContext;   
		LayoutInflater mInflater;
		
		public MyAdapter(Context context ,List<PoiInfo> list) {
			mList = list;
			mMyContext = context;
			mInflater = LayoutInflater.from(context);   
		}

		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// Row views are recycled and their two text views are cached in the tag, so
			// findViewById runs only when a row is first inflated.
			if(convertView == null){
				mHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.address_dialog_item, null);
				mHolder.title = (TextView)convertView.findViewById(R.id.tv_title);
				mHolder.address = (TextView)convertView.findViewById(R.id.tv_address);
				convertView.setTag(mHolder);
			}else{
				mHolder = (ViewHolder)convertView.getTag();
			}
			
			mHolder.title.setText(mList.get(position)
					.name+"");
			// The address is shown after a fixed Chinese label that means address.
			mHolder.address.setText("地址："+mList.get(position)
					.address);
			
			return convertView;
		}
		
	}
	
	class ViewHolder{
		TextView title;
		TextView address;
	}

}
