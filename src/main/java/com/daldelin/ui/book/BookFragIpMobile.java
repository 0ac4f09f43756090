/*
 * Collects the IP phone numbers and mobile terminals for the conference being booked, then hands
 * them on to the submit screen. IP numbers live in `ips`: the add button and a long-press
 * edit/delete action mode change them through `showIpDialog`, and the add button is disabled once
 * the count reaches the user's `getIpMax()`. Mobile terminals live in `mobiles` as `MobileInfo`
 * entries with a selection flag. `BookFragAddMobile` receives that list, and `choosedMobiles` is
 * rebuilt from the flags when the content is created and on every resume. The title's right button
 * appends both sets to the current `Conference` and opens `BookFragSubmit`.
 */
package com.daldelin.ui.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldelin.R;
import com.daldelin.confer.Conference;
import com.daldelin.confer.ConferenceManager;
import com.daldelin.context.CoreContext;
import com.daldelin.place.RoomInfo;
import com.daldelin.ui.frag.FragManager;
import com.daldelin.ui.frag.MyFragment;
import com.daldelin.user.User;
import com.daldelin.user.UserManager;
import com.ql.tool.DeviceTool;
import com.ql.tool.ViewTool;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class BookFragIpMobile extends MyFragment {
	@Override
	protected void checkAndFresh() {
		passCheck();
	}
	//IP
	private List<String> ips = new ArrayList<String>();
	/**
	 * Receives the edit field's text, and only when the dialog's positive button is pressed.
	 */
	private interface OnShowIpDialog{
		public void postOk(String string);
	}
	/**
	 * `text` must be non-null because its length places the cursor. Cancel does nothing, and the
	 * raw text goes to `postOk` without trimming or checks, so an empty entry is accepted.
	 */
	private void showIpDialog(String title, String text,String hintString, final OnShowIpDialog onShowIpDialog){
		final View dialogContent = inflater.inflate(R.layout.book_add_modify_ip_dlg, null);
		final EditText contentView = (EditText) dialogContent.findViewById(R.id.content);
		contentView.setText(text);
		contentView.setHint(hintString);
		// Puts the cursor after any prefilled value; for an empty add it lands at 0.
		contentView.setSelection(text.length());
		AlertDialog dialog = new AlertDialog.Builder(CoreContext.getInstance().getActivity()).setTitle(title)
				.setView(dialogContent)
				.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton("确定", new android.content.DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						onShowIpDialog.postOk(contentView.getText().toString());
					}								
				}).create();
		ViewTool.getInstance().animateDialog(dialog, R.style.dialogInOutStyle);
		dialog.show();
		// Asks for the soft keyboard 100 ms after `show()` on the shared handler, so the edit
		// field already belongs to the shown dialog.
		CoreContext.getInstance().getHandler().postDelayed(new Runnable() {
			public void run() {
				DeviceTool.getInstance().visibleInputMethod(CoreContext.getInstance().getContext(), dialogContent.findViewById(R.id.content), true);
			}
		}, 100);
	}
	/**
	 * With an IP limit of 3 and 3 entries the button is disabled, and deleting one re-enables it;
	 * edit keeps the count, so only add and delete call this.
	 */
	private void checkCanAddMoreIp(){
		User user = UserManager.getInstance().getCurrentUser();
		view.findViewById(R.id.addIp).setEnabled(ips.size() < user.getIpMax());
	}
	@Override
	protected void onCreateContent() {
		super.onCreateContent();
		User user = UserManager.getInstance().getCurrentUser();
		// The whole IP section is hidden for users who cannot book IP phones.
		view.findViewById(R.id.ipGroup).setVisibility(user.isCanBookIp() ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.addIp).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showIpDialog("添加IP电话", "", "请输入真实的IP电话", new OnShowIpDialog() {
					@Override
					public void postOk(String string) {
						ips.add(string);
						((BaseAdapter)((ListView)view.findViewById(R.id.ips)).getAdapter()).notifyDataSetChanged();
						checkCanAddMoreIp();
					}
				});
			}
		});
		final ListView ipsView = (ListView) view.findViewById(R.id.ips);
		ipsView.setAdapter(new BaseAdapter() {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Each row view gets one holder, created once and stored as its tag, so a recycled
				// `convertView` only has its text replaced.
				if (convertView == null){
					ViewHolder viewHolder = new ViewHolder();
					convertView = viewHolder.root;
					convertView.setTag(viewHolder);
				}
				ViewHolder viewHolder = (ViewHolder) convertView.getTag();
				String string = ips.get(position);
				viewHolder.ip.setText(string);
				return convertView;
			}			
			@Override
			public long getItemId(int position) {
				// Rows are drawn straight from `ips` by position, so item id and item object are
				// not used.
				return 0;
			}
			@Override
			public Object getItem(int position) {
				return null;
			}
			@Override
			public int getCount() {
				return ips.size();
			}
			class ViewHolder{
				private View root = inflater.inflate(R.layout.ip_item, null); 
				private TextView ip = (TextView) root.findViewById(R.id.ip);
				public ViewHolder() {
				}
			}
		});
		// A long press opens an edit/delete action mode for that row and highlights it;
		// `onDestroyActionMode` clears the highlight.
		ipsView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				ipsView.startActionMode(new ActionMode.Callback() {
					@Override
					public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
						// Returning false leaves the menu built in `onCreateActionMode` unchanged.
						return false;
					}					
					@Override
					public void onDestroyActionMode(ActionMode mode) {
						view.setBackgroundColor(CoreContext.getInstance().getContext().getResources().getColor(R.color.none));
					}					
					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						CoreContext.getInstance().getActivity().getMenuInflater().inflate(R.menu.edit_delete, menu);
						return true;
					}
					@Override
					public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
						switch (item.getItemId()) {
							case R.id.edit:
								// Prefills the current value and replaces it at the same index, so
								// the order of `ips` is kept.
								showIpDialog("编辑ip", ips.get(position), "请输入真实的IP电话", new OnShowIpDialog() {
									@Override
									public void postOk(String string) {
										ips.set(position, string);
										((BaseAdapter)ipsView.getAdapter()).notifyDataSetChanged();
									}
								});
								break;								
							case R.id.delete:
								// Removing shifts later entries down one index; the adapter is
								// refreshed and the add limit rechecked.
								ips.remove(position);
								((BaseAdapter)ipsView.getAdapter()).notifyDataSetChanged();
								checkCanAddMoreIp();
								break;							
							default:
								break;
						}
						// Ends the mode after any item, which triggers `onDestroyActionMode` and
						// the highlight reset.
						mode.finish();
						return true;
					}
				});
				view.setBackgroundColor(CoreContext.getInstance().getContext().getResources().getColor(R.color.blue2));
				// Returning true consumes the long press.
				return true;
			}
		});
		//会场
		view.findViewById(R.id.mobileGroup).setVisibility(user.isCanBookMobile() ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.addMobile).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the `mobiles` list and the conference window to the add-mobile screen,
				// with ":00" appended so minute-precision times gain a seconds field.
				BookFragAddMobile.Extra extra = new BookFragAddMobile.Extra();
				extra.setMobiles(mobiles);
				extra.setStartTime(ConferenceManager.getInstance().getCurrentConference().getStartTime() + ":00");
				extra.setEndTime(ConferenceManager.getInstance().getCurrentConference().getEndTime() + ":00");
				extra.setTitle("会议预定");
				FragManager.getInstance().in(BookFragAddMobile.class, 0, extra, R.id.content, null, true);
			}
		});
		final ListView mobilesView = (ListView) view.findViewById(R.id.mobiles);
		// Builds the selected subset before the adapter is attached, so the first `getCount`
		// reflects the current flags.
		chooseMobiles();
		mobilesView.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null){
					ViewHolder viewHolder = new ViewHolder();
					convertView = viewHolder.root;
					convertView.setTag(viewHolder);
				}
				ViewHolder viewHolder = (ViewHolder) convertView.getTag();
				MobileInfo mobileInfo = choosedMobiles.get(position);
				// The room name is split on "/" and needs at least three parts; "A/12/345" shows
				// name "A", "UM:12" and "号码:345".
				String[] strings = mobileInfo.getMobile().getRoomName().split("/");
				viewHolder.name.setText(strings[0]);
				viewHolder.um.setText("UM:" + strings[1]);
				viewHolder.number.setText("号码:" + strings[2]);
				return convertView;
			}
			class ViewHolder{
				private View root = inflater.inflate(R.layout.book_mobile_item, null);
				private TextView name = (TextView) root.findViewById(R.id.name);
				private TextView um = (TextView) root.findViewById(R.id.um);
				private TextView number = (TextView) root.findViewById(R.id.number);
				public ViewHolder() {
					// INVISIBLE hides the selection control while keeping its space in the row
					// layout.
					root.findViewById(R.id.select).setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}
			@Override
			public Object getItem(int position) {
				return null;
			}
			@Override
			public int getCount() {
				return choosedMobiles.size();
			}
		});
		// A long press on a mobile row offers only delete.
		mobilesView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				mobilesView.startActionMode(new ActionMode.Callback() {					
					@Override
					public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
						return false;
					}					
					@Override
					public void onDestroyActionMode(ActionMode mode) {
						view.setBackgroundColor(getResources().getColor(R.color.none));
					}					
					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						CoreContext.getInstance().getActivity().getMenuInflater().inflate(R.menu.delete, menu);
						return true;
					}					
					@Override
					public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
						switch(item.getItemId()){
							case R.id.delete:
								// The entry in `choosedMobiles` is the same object held in
								// `mobiles`, so clearing its flag unselects it there. Rebuilding
								// then drops it from this list, while it stays in `mobiles` as
								// unselected.
								choosedMobiles.get(position).isSelect = false;
								chooseMobiles();
								((BaseAdapter)mobilesView.getAdapter()).notifyDataSetChanged();
								break;
							default:
								break;
						}
						mode.finish();
						return true;
					}
				});
				view.setBackgroundColor(getResources().getColor(R.color.blue2));
				return true;
			}
		});
	}
	/**
	 * The selected subset of `mobiles`, refilled in place so the adapter keeps reading the same
	 * list instance.
	 */
	List<MobileInfo> choosedMobiles = new ArrayList<BookFragIpMobile.MobileInfo>();
	private List<MobileInfo> mobiles = new ArrayList<MobileInfo>();
	/**
	 * Clears and refills in the order of `mobiles`, returning that same list.
	 */
	private List<MobileInfo> chooseMobiles(){
		choosedMobiles.clear();
		for (MobileInfo mobileInfo : mobiles){
			if (mobileInfo.isSelect){
				choosedMobiles.add(mobileInfo);
			}
		}	
		return choosedMobiles;
	}
	@Override
	protected void inResume() {
		// Recomputes the selection each time the fragment resumes, so any `isSelect` changes made
		// while another fragment was shown appear in the list.
		chooseMobiles();
		((BaseAdapter)((ListView)view.findViewById(R.id.mobiles)).getAdapter()).notifyDataSetChanged();
	}
	@Override
	public int getTitleLayoutId() {
		return R.layout.title;
	}
	@Override
	public void onMakeTitle(View view, final Activity activity) {
		((TextView)view.findViewById(R.id.title)).setText("会议预定");
		view.findViewById(R.id.leftText).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		view.findViewById(R.id.leftImg).setVisibility(View.GONE);
		// Appends rather than replaces: each IP becomes a new `Ipphone`, and each selected
		// mobile's `RoomInfo` is added to the conference's terminal list.
		// `BookFragSubmit.remove()` clears those two lists again.
		view.findViewById(R.id.rightText).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Conference conference = ConferenceManager.getInstance().getCurrentConference();
				for (String ip : ips){
					// The phone is added to the list before its number is set; it is the same
					// object, so the number still shows in the list.
					Conference.Ipphone ipphone = new Conference.Ipphone();
					conference.getIpphoneList().add(ipphone);
					ipphone.setNumber(ip);
				}
				for (MobileInfo mobileInfo : mobiles){
					if (mobileInfo.isSelect){
						conference.getMobileTermList().add(mobileInfo.getMobile());
					}
				}
				FragManager.getInstance().in(BookFragSubmit.class, 0, null, R.id.content, null, true);
			}
		});
	}
	/**
	 * Pairs a mobile terminal's `RoomInfo` with whether it is chosen; the outer class reads
	 * `isSelect` directly.
	 */
	public static class MobileInfo{
		private RoomInfo mobile;
		private boolean isSelect;
		public void setMobile(RoomInfo mobile) {
			this.mobile = mobile;
		}
		public void setSelect(boolean isSelect) {
			this.isSelect = isSelect;
		}
		public RoomInfo getMobile() {
			return mobile;
		}
		public boolean isSelect() {
			return isSelect;
		}
	}
	@Override
	protected int getLayoutId() {
		return R.layout.book_ip_mobile;
	}
}
