/*
 * Shows the per-option results of one vote and offers them as an email. The activity takes a
 * GroupVoteResultUiData from its intent and gives it to a new GroupVoteResultDetailFragment
 * through setData before showing it. Its right-hand image opens a PupDialog whose item 0 calls the
 * fragment's onSendEmail. The fragment inflates one result row per option, saves and restores data
 * under the same key the intent uses, and builds the email body from that data.
 */
package com.garnonia.mo.client.im.vote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.fragment.BaseProgressFragment;
import com.garnonia.mo.client.im.vote.GroupVoteResultUiData.Option;
import com.garnonia.mo.client.im.vote.view.VoteDetailResultItemView;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.client.util.MoUtilites;
import com.garnonia.mo.client.view.PupDialog;

public class GroupVoteResultDetailActivity extends BackActivity {

    private GroupVoteResultDetailFragment fragment;

    /**
     * m travels as a Serializable extra under "com.garnonia.mo.client.ims", and onCreate reads it back
     * under the same key.
     */
    public static void actionStart(Context context, GroupVoteResultUiData m) {
        Intent intent = new Intent(context, GroupVoteResultDetailActivity.class);
        intent.putExtra("com.garnonia.mo.client.ims", m);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightImageVisibility(View.VISIBLE);
        setRightImage(R.drawable.icon_more_bg);
        GroupVoteResultUiData vods = (GroupVoteResultUiData) getIntent().getSerializableExtra(
                "com.garnonia.mo.client.ims");
        fragment = new GroupVoteResultDetailFragment();
        // vods is handed over before showFragment so that onCreateContentView can build one row
        // per option.
        fragment.setData(vods);
        showFragment(getContentId(), fragment);
    }
    

    @Override
	public void onClickRightImage(View v) {
    	PupDialog pup = new PupDialog(this);
		pup.setPup(10, new PupDialog.PupEvent() {

			@Override
			public void onEventItemClick(PupDialog pupDialog, View v,
					int pupMyIcons) {
				// Only item index 0 is handled; any other index does nothing.
				switch (pupMyIcons) {
				case 0:
					fragment.onSendEmail();
					break;

				default:
					break;
				}
			}
		});
		pup.showAtLocation(getWindow().getDecorView(), 	Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

    public static class GroupVoteResultDetailFragment extends BaseProgressFragment {

        private ViewGroup recyclerView;
        private GroupVoteResultUiData data;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // data is restored only when setData has not supplied it, as when the system
            // re-creates the fragment itself.
            if (data == null && savedInstanceState != null) {
                data = (GroupVoteResultUiData) savedInstanceState.getSerializable("com.garnonia.mo.client.ims");
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putSerializable("com.garnonia.mo.client.ims", data);
        }

        @Override
        protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.group_vote_result_detail, container, false);
            recyclerView = (ViewGroup) root.findViewById(R.id.vote_result);
            // data and its options must be set before the view is built; rows are added in list
            // order, one VoteDetailResultItemView per option.
            for (Option op : data.options) {
                recyclerView.addView(createView(inflater, container, op));
            }

            return root;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // All data is already in memory, so the content is shown right away with no loading
            // step.
            setContentShown(true, false);
        }

        private View createView(LayoutInflater inflater, ViewGroup container, Option op) {
            VoteDetailResultItemView v = (VoteDetailResultItemView) inflater.inflate(
                    R.layout.group_vote_detail_result_item, container, false);
            v.setData(op);
            return v;
        }

        public void setData(GroupVoteResultUiData data) {
            this.data = data;
        }
        
        /**
         * Builds a plain-text body: a greeting, the quoted title, then for each option its number,
         * title and ballot count, plus the voters unless ballot is exactly the string 0. With two
         * options whose ballots are 3 and 0, only the first gets a voter line. The recipient stays
         * null and the subject is the quoted title followed by the result suffix.
         */
        public void onSendEmail() {
        	StringBuilder sb = new StringBuilder();
        	sb.append("Dear:").append("\n");
        	sb.append("  \"").append(data.title).append("\"").append("的投票结果如下:").append("\n\n");
        	for(Option m : data.options) {
        		sb.append("  选项").append(m.serialNumber).append(":");
        		sb.append(m.title).append("\n");
        		sb.append("  票数:").append(m.ballot).append("\n");
        		if (!"0".equals(m.ballot)) {
        			sb.append("  投票人:").append(m.voters).append("\n");
        		}
        		sb.append("\n");
        	}
        	String email = null;
        	String subject = "\"" + data.title + "\"的投票结果";
        	String text = sb.toString();
        	MoTCAgent.onEvent2(activity, "消息>消息>更多", "群投票转邮件");
        	MoUtilites.onSendEmail(activity, email, null, subject, text);
        }

    }

}
