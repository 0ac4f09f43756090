/*
 * Fills a compact conference row with the conference name, start and end times cut down to hour
 * and minute, and whether the conference is local or video. The holder inflates the layout and
 * finds its text views once, and onMake only sets their text.
 */
package com.daldelin.ui.view.item;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daldelin.R;
import com.daldelin.confer.Conference;
import com.daldelin.context.CoreContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;

@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class ItemMaker1 implements ItemMaker {

	@Override
	public AbstractViewHolder newViewHolder() {
		AbstractViewHolder viewHolder = new ViewHolder1(LayoutInflater.from(CoreContext.getInstance().getContext()));
		return viewHolder;
	}

	@Override
	public void onMake(View convertView, AbstractViewHolder viewHolder, Conference confer) {
		// The holder must come from this class's newViewHolder; a holder of any other type makes
		// this cast throw ClassCastException.
		ViewHolder1 itemViewHolder = (ViewHolder1) viewHolder;
		itemViewHolder.name.setText(confer.getConferName());
		// Stored times are read as "yyyy-MM-dd HH:mm" and written back as "HH:mm", so a start
		// whose clock part is 09:30 shows as just 09:30.
		SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		try {
			itemViewHolder.time.setText("会议时间 : " + sdf.format(sdf0.parse(confer.getStartTime())) + " - " + sdf.format(sdf0.parse(confer.getEndTime())));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The type line shows the local label when isLocal is true and the video label otherwise.
		itemViewHolder.type.setText(new StringBuilder("会议类型 : ").append(confer.isLocal() ? "本地会议" : "视频会议").toString());
	}
	
	public static class ViewHolder1 implements AbstractViewHolder {
		private View root;
		private TextView name;
		private TextView time;
		private TextView type;
		
		public ViewHolder1(LayoutInflater inflater) {
			root = inflater.inflate(R.layout.me_confer_item1, null);
			name = (TextView) root.findViewById(R.id.name);
			time = (TextView) root.findViewById(R.id.time);
			type = (TextView) root.findViewById(R.id.type);
		}
		
		@Override
		public View getRoot() {
			return root;
		}
	}
}
