/*
 * Shows a read-only detail view of one conference passed in through Extra, with an optional title
 * button that opens MeFragConferModify on the same object. init must run before onCreateContent,
 * because the content reads the conference field that init sets. The content fills the fixed
 * fields, then adds one row per room with its approval state. For non-local conferences it also
 * adds one row per IP phone and per mobile terminal. Each of these rows is followed by a divider.
 */
package com.daldelin.ui.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldelin.R;
import com.daldelin.confer.Conference;
import com.daldelin.context.CoreContext;
import com.daldelin.place.RoomInfo;
import com.daldelin.ui.frag.FragManager;
import com.daldelin.ui.frag.MyFragment;

import java.util.List;

@SuppressLint("InflateParams")
public class MeFragConferDetail extends MyFragment {

    @Override
    protected void checkAndFresh() {
        passCheck();
    }

    private Conference conference;
    private boolean isCanModify;

    /**
     * obj must be an Extra: another type throws ClassCastException, and null fails on the field
     * read. The conference is kept by reference; this assignment makes no copy.
     */
    @Override
    public void init(Object obj) {
        super.init(obj);

        Extra extra = (Extra) obj;

        this.conference = extra.conference;
        this.isCanModify = extra.isCanModify;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.me_confer_detail;
    }

    @Override
    protected void onCreateContent() {
        super.onCreateContent();

        ((TextView) view.findViewById(R.id.name)).setText(conference.getConferName());

        String type = null;
        // Media types 1 to 4 map to fixed labels; any other value leaves type null.
        switch (conference.getMediaType()) {
            case 1:
                type = "两方会议";
                break;
            case 2:
                type = "多方会议";
                break;
            case 3:
                type = "多媒体会议";
                break;
            case 4:
                type = "本地会议";
                break;
        }
        ((TextView) view.findViewById(R.id.type)).setText(type);

        ((TextView) view.findViewById(R.id.isImmediately)).setText((conference.getStatus() == 3) ? "是" : "否");
        ((TextView) view.findViewById(R.id.startTimeText)).setText(conference.getStartTime());
        ((TextView) view.findViewById(R.id.endTimeText)).setText(conference.getEndTime());

        // Each holder keeps the views of one row. The row is inflated with attachToRoot false, so
        // it is not in the container until addView is called.
        class RoomViewHolder {
            private View root;

            private View needApprove;
            private TextView name;

            private TextView approver;

            private TextView approveStatus;

            public RoomViewHolder(ViewGroup container) {
                root = inflater.inflate(R.layout.me_room_item, container, false);
                this.needApprove = root.findViewById(R.id.needApprove);
                this.name = (TextView) root.findViewById(R.id.name);

                this.approver = (TextView) root.findViewById(R.id.approver);
                this.approveStatus = (TextView) root.findViewById(R.id.approveStatus);
            }
        }

        ViewGroup roomsView = (ViewGroup) view.findViewById(R.id.rooms);
        List<RoomInfo> rooms = conference.getRoomDetailList();
        System.out.println(rooms.size() + "!!!!!!!!!!!!");
        // Each room adds its row and then a divider. The divider is inflated with attachToRoot
        // true, so it is appended to roomsView directly.
        for (RoomInfo room : rooms) {
            RoomViewHolder holder = new RoomViewHolder(roomsView);

            // status 0 means the room needs no approval
            boolean isNeedApprove = room.getStatus() != 0;
            holder.needApprove.setVisibility(isNeedApprove ? View.VISIBLE : View.GONE);
            holder.name.setText(room.getRoomName());

            holder.approver.setVisibility(isNeedApprove ? View.VISIBLE : View.GONE);
            holder.approver.setText("审批人 : " + room.getApproveUserName1());
            holder.approveStatus.setVisibility(isNeedApprove ? View.VISIBLE : View.GONE);

            // These defaults give an empty black label, which is what a status outside 1 to 3
            // shows. Status 0 also hides the label through the visibility set above.
            String approveStatus = "";
            int approveTextColor = R.color.black;

            switch (room.getStatus()) {
                case 1:
                    approveStatus = "审批通过";
                    approveTextColor = R.color.green;
                    break;
                case 2:
                    approveStatus = "等待审批";
                    approveTextColor = R.color.yellow;
                    break;
                case 3:
                    approveStatus = "审批否决";
                    approveTextColor = R.color.red1;
                    break;
            }
            holder.approveStatus.setText(approveStatus);
            holder.approveStatus.setTextColor(CoreContext.getInstance().getContext().getResources().getColor(approveTextColor));

            roomsView.addView(holder.root);
            LayoutInflater.from(CoreContext.getInstance().getContext()).inflate(R.layout.divider, roomsView, true);
        }

        // IP and mobile rows exist only for non-local conferences; local ones hide both groups
        // instead.
        if (!conference.isLocal()) {
            class IpViewHolder {
                private View root;
                private TextView ip;

                public IpViewHolder(ViewGroup container) {
                    root = LayoutInflater.from(CoreContext.getInstance().getContext()).inflate(R.layout.ip_item, container, false);
                    this.ip = (TextView) root.findViewById(R.id.ip);
                }
            }

            ViewGroup ipsView = (ViewGroup) view.findViewById(R.id.ips);
            List<Conference.Ipphone> ips = conference.getIpphoneList();
            // Each row is attached before its text is set; the order does not matter because the
            // holder keeps the TextView.
            for (Conference.Ipphone ip : ips) {
                IpViewHolder holder = new IpViewHolder(ipsView);
                ipsView.addView(holder.root);

                holder.ip.setText(ip.getNumber());

                LayoutInflater.from(CoreContext.getInstance().getContext()).inflate(R.layout.divider, ipsView, true);
            }

            class MobileViewHolder {
                private View root;
                private TextView name;
                private TextView um;
                private TextView number;

                public MobileViewHolder(ViewGroup container) {
                    root = LayoutInflater.from(CoreContext.getInstance().getContext()).inflate(R.layout.book_mobile_item, container, false);
                    this.name = (TextView) root.findViewById(R.id.name);
                    this.um = (TextView) root.findViewById(R.id.um);
                    this.number = (TextView) root.findViewById(R.id.number);

                    // The mobile row layout carries a select control, which is hidden on this
                    // screen.
                    root.findViewById(R.id.select).setVisibility(View.GONE);
                }
            }

            ViewGroup mobilesView = (ViewGroup) view.findViewById(R.id.mobiles);
            List<RoomInfo> mobiles = conference.getMobileTermList();
            for (RoomInfo mobile : mobiles) {
                MobileViewHolder holder = new MobileViewHolder(mobilesView);
                mobilesView.addView(holder.root);

                // room name holds "name/um/number"
                String desc = mobile.getRoomName();
                // The split needs at least three parts; fewer makes ss[1] or ss[2] throw. Example:
                // "a/b/c" shows a as the name, UM:b, and the number label followed by c.
                String[] ss = desc.split("/");
                holder.name.setText(ss[0]);
                holder.um.setText("UM:" + ss[1]);
                holder.number.setText("号码:" + ss[2]);

                LayoutInflater.from(CoreContext.getInstance().getContext()).inflate(R.layout.divider, mobilesView, true);
            }
        } else {
            view.findViewById(R.id.ipGroup).setVisibility(View.GONE);
            view.findViewById(R.id.mobileGroup).setVisibility(View.GONE);
        }
    }

    @Override
    public int getTitleLayoutId() {
        return R.layout.title;
    }

    @Override
    public void onMakeTitle(View view, final Activity activity) {
        ((TextView) view.findViewById(R.id.title)).setText("会议信息");

        view.findViewById(R.id.leftText).setVisibility(View.GONE);
        view.findViewById(R.id.leftImg).setVisibility(View.VISIBLE);
        view.findViewById(R.id.leftImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        // When modification is allowed, the right text becomes a button that opens
        // MeFragConferModify with this same conference object. Otherwise it is made INVISIBLE,
        // which, unlike GONE, keeps its layout space.
        if (isCanModify) {
            view.findViewById(R.id.rightText).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.rightText)).setText("修改");
            view.findViewById(R.id.rightText).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MeFragConferModify.Extra extra = new MeFragConferModify.Extra();
                    extra.setConference(conference);
                    FragManager.getInstance().in(MeFragConferModify.class, 1, extra, R.id.content, null, true);
                }
            });
        } else
            view.findViewById(R.id.rightText).setVisibility(View.INVISIBLE);
    }


    /**
     * Carries arguments into init, where the outer class reads these private fields directly.
     * isCanModify stays false unless setCanModify is called.
     */
    public static class Extra {
        private Conference conference;
        private boolean isCanModify;

        public void setConference(Conference conference) {
            this.conference = conference;
        }

        public void setCanModify(boolean isCanModify) {
            this.isCanModify = isCanModify;
        }
    }
}
