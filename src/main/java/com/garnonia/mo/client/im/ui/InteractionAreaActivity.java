/*
 * Shows a list of interaction entries fetched from the messaging controller and opens the tapped
 * entry in a SlidingActivity. The activity only hosts InteractionAreaFragment. The fragment builds
 * the list with a footer and starts MyTask once its activity exists. MyTask's result either fills
 * MyAdapter or, on any error or an empty list, shows a toast and closes the activity. A shared
 * Tracker lets onDestroy cancel a load that is still running, and each row's icon is loaded
 * through the environment's image action.
 */
package com.garnonia.mo.client.im.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.displayingbitmaps.util.ImageData;
import com.garnonia.mo.client.MoEnvironment;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.activity.SlidingActivity;
import com.garnonia.mo.client.fragment.BaseProgressFragment;
import com.garnonia.mo.client.net.MessagingController;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.MessagingExceptionParser;
import com.garnonia.mo.client.net.pojo.InteractionResult;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.client.view.MyCornerImageView;

import java.util.List;

/**
 * 员工互动区
 */
public class InteractionAreaActivity extends BackActivity {
	private InteractionAreaFragment fragment; 
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, InteractionAreaActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses a fragment already attached to the content area, such as one restored after
		// recreation, so a second copy is not added.
		fragment = (InteractionAreaFragment) getFragmentManager()
				.findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = new InteractionAreaFragment();
		}
		showFragment(android.R.id.content, fragment);
	}
	
	public void footerClick(View v){
		
	}
	public static class InteractionAreaFragment extends BaseProgressFragment implements AdapterView.OnItemClickListener{
		private MyAdapter adapter;
		/**
		 * Every MyTask started by this fragment is registered here, so onDestroy can cancel it.
		 */
		private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
		private ListView listView;
		/**
		 * One request is made, for page 1 with up to 500 rows; this class never asks for further
		 * pages.
		 */
		private String page = "1";
		private String rows = "500";
		@Override
		protected View onCreateContentView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View root = inflater.inflate(R.layout.fragment_interaction_area,
					container, false);
			listView = (ListView) root.findViewById(android.R.id.list);
			View footView = inflater.inflate(R.layout.interaction_foot_view, null,false);
			// The footer is added before setAdapter, which older ListView versions require. It
			// also makes the list wrap the adapter, so onItemClick reads items through
			// parent.getAdapter() rather than the adapter field.
			listView.addFooterView(footView);
			adapter = new MyAdapter(getActivity());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			return root;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState){
			super.onActivityCreated(savedInstanceState);
			// Runs once per fragment creation; the list stays empty until MyTask delivers a
			// result.
			loadData();
		}
		
		private void loadData(){
			// page and rows arrive in doInBackground as params[0] and params[1].
			new MyTask(tracker, activity).executeParallel(page,rows);
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Cancels, through the shared tracker, any MyTask still running when the fragment is
			// destroyed.
			tracker.cancellAllInterrupt();
		}
		
		private class MyTask extends MoAsyncTask<String, Void, UiData>{
			private Context context;
			public MyTask(MoAsyncTask.Tracker tracker, Context context) {
				super(tracker);
				this.context = context;
			}

			@Override
			protected UiData doInBackground(String... params) {
				// error is set on an empty list or on any failure, and onSuccess checks error
				// before it uses datas.
				UiData uiData = new UiData();
				try{
					MessagingController mc = MessagingControllerImpl.getInstance(context);
					InteractionResult result = mc.getInteractionArea(params[0], params[1]);
					uiData.datas = result.value.rows;
					// An empty result is treated like a failure, so the user sees the
					// empty-contact message and the screen closes.
					if (uiData.datas.isEmpty()) {
						uiData.error = context.getString(R.string.contact_error_empty);
					}
				}catch(MessagingException e){
					uiData.error = new MessagingExceptionParser(e).getErrorMessage(context);
				}catch(Exception e){
					Logging.w("",e);
					uiData.error = new MessagingExceptionParser(new MessagingException(e)).getErrorMessage(context);
				}
				return uiData;
			}
			
			@Override
			protected void onSuccess(UiData result) {
				// The fragment may be detached by the time the result arrives; in that case
				// nothing is shown or changed.
				if (getActivity() != null) {
					if (result.error != null) {
						Toast.makeText(getActivity(), result.error, Toast.LENGTH_LONG)
								.show();
						getActivity().finish();
					}else{
						setContentShown(true, true);
						adapter.setData(result.datas);
					}
				}
			}
		}
		
		/**
		 * Carries the result from the background thread to onSuccess.
		 */
		public static class UiData{
			public List<InteractionResult.Row> datas;
			public String error;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			InteractionResult.Row data = (InteractionResult.Row) ((Adapter)parent.getAdapter()).getItem(position);
			SlidingActivity.actionStart(getActivity(), 14, "",data.redirectUrl, data.titie);
			// The analytics label is chosen by comparing the row title with the app_happy_world
			// string; any other title is recorded under the second label.
			if (data.titie.equals(getString(R.string.app_happy_world))) {
				MoTCAgent.onEvent2(activity, "工作台>员工互动区", "快乐天地");
			}else{
				MoTCAgent.onEvent2(activity, "工作台>员工互动区", "问卷调查");
			}
		}
	}
	
	/**
	 * setData replaces the rows wholesale; until it is called, getCount reports 0 and the list
	 * shows nothing.
	 */
	private static class MyAdapter extends BaseAdapter{
		private List<InteractionResult.Row> datas;
		private Activity activity;
		
		public MyAdapter(Activity activity) {
			this.activity = activity;
		}
		public void setData(List<InteractionResult.Row> datas) {
			this.datas = datas;
            notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return datas==null?0:datas.size();
		}
		
		@Override
		public Object getItem(int position) {
			return datas==null?null:datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		private static class ViewHolder{
			MyCornerImageView icon;
			TextView title;
			TextView description;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. A view is inflated and its holder stored as the tag only when
			// convertView is null; otherwise the saved holder is reused.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = activity.getLayoutInflater().inflate(R.layout.interaction_area_item, parent, false);
				convertView.setTag(holder);
				holder.icon = (MyCornerImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.description = (TextView) convertView.findViewById(R.id.description);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			InteractionResult.Row data = datas.get(position);
			ImageData image = new ImageData();
			image.url = data.image;
			// The icon is fetched through the environment's image action, with the row's image URL
			// as a query parameter. For example, an image "a.png" gives action +
			// "?imageUrl=a.png". needCookie is set for every row icon.
			image.downloadUrl = MoEnvironment.getInstance().getImageAction()+"?imageUrl="+image.url;
			image.needCookie = true;
			holder.icon.loadImage(image);
			holder.title.setText(data.titie);
			holder.description.setText(data.description);
			return convertView;
		}
		
	}
	
}
