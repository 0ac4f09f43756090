/*
 * Fills a room-booking style conference row with the room name, conference name, start and end
 * strings, and applicant account name. The holder inflates the layout and looks up its views once,
 * and onMake then only sets their text.
 */
package com.daldelin.ui.view.item;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daldelin.R;
import com.daldelin.confer.Conference;
import com.daldelin.context.CoreContext;

@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class ItemMaker2 implements ItemMaker {

	@Override
	public AbstractViewHolder newViewHolder() {
		AbstractViewHolder viewHolder = new ViewHolder2(LayoutInflater.from(CoreContext.getInstance().getContext()));
		return viewHolder;
	}

	@Override
	public void onMake(View convertView, AbstractViewHolder viewHolder, Conference confer) {
		// The cast needs a holder made by this class's newViewHolder; any other holder type throws
		// ClassCastException.
		ViewHolder2 itemViewHolder = (ViewHolder2) viewHolder;
		itemViewHolder.roomName.setText(confer.getRoomName());
		itemViewHolder.name.setText(confer.getConferName());
		// Unlike ItemMaker1, the times are shown exactly as stored, with no parsing, so this line
		// never fails on a badly formed time.
		itemViewHolder.time.setText("会议时间 : " + confer.getStartTime() + " 至 " + confer.getEndTime());
		itemViewHolder.account.setText("申请人 : " + confer.getAccountName());
	}
	
	public static class ViewHolder2 implements AbstractViewHolder {
		private View root;
		private TextView roomName;
		private TextView name;
		private TextView time;
		private TextView account;
		private TextView leader;
		
		/**
		 * Each view is looked up here once, so the repeated onMake calls on a recycled row do no
		 * tree searches.
		 */
		public ViewHolder2(LayoutInflater inflater) {
			root = inflater.inflate(R.layout.me_confer_item2, null);
			roomName = (TextView) root.findViewById(R.id.roomName);
			name = (TextView) root.findViewById(R.id.name);
			time = (TextView) root.findViewById(R.id.time);
			account = (TextView) root.findViewById(R.id.account);
			leader = (TextView) root.findViewById(R.id.leader);
		}
		
		@Override
		public View getRoot() {
			return root;
		}
	}
}
