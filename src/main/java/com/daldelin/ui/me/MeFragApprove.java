/*
 * Lists the conferences waiting for the signed-in user's approval in a MeFragConferList child and
 * lets each be agreed or refused. onCreateContent builds the list once, with a fresh empty list
 * and no modify permission. The fetcher loads the pending list from ConferenceManager using only
 * the user's token. An agree or refuse action sends one request and shows its outcome through the
 * CoreContext handler. On success it also removes the conference from the shared list and
 * refreshes the child.
 */
package com.daldelin.ui.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldelin.R;
import com.daldelin.confer.Conference;
import com.daldelin.confer.ConferenceManager;
import com.daldelin.context.CoreContext;
import com.daldelin.net.bean.ApproveConfIn;
import com.daldelin.net.bean.PendingApproveConfListIn;
import com.daldelin.net.fetch.OnFetchListener;
import com.daldelin.ui.frag.MyFragment;
import com.daldelin.ui.view.dlg.DialogTool;
import com.daldelin.ui.view.item.ItemMaker2;
import com.daldelin.user.UserManager;
import com.ql.tool.TimeTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint({"InflateParams", "SimpleDateFormat"})
public class MeFragApprove extends MyFragment {
    @Override
    protected void checkAndFresh() {
        passCheck();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.me_approve;
    }

    @Override
    protected void onCreateContent() {
        super.onCreateContent();

        // A new empty list is made on each creation, so nothing from an earlier instance carries
        // over; content comes only from the fetcher.
        refreshConfersView(new ArrayList<Conference>(), false);
    }

    // Set in refreshConfersView and read inside the result-dialog callback, which runs after the
    // list has been built.
    private MeFragConferList conferListFrag;

    private void refreshConfersView(final List<Conference> conferences, boolean isCanModifyConfer) {
        final int containerId = R.id.meetings;
        ViewGroup container = (ViewGroup) view.findViewById(containerId);
        FragmentManager fm = getChildFragmentManager();

        final Date start = TimeTool.getInstance().getTodayBegin();
        TimeTool.getInstance().getLaterOrEarlier(start, 100, true);

        // Passes null where MeFragConferList takes an action-menu chooser, unlike the
        // booked-conference screen, which supplies one.
        conferListFrag = MeFragConferList.in(
                container,
                containerId,
                fm,
                conferences,
                new ItemMaker2(),
                isCanModifyConfer,
                R.menu.for_approve_confer,
                null,
                new MeFragConferList.OnActionListener() {
                    @Override
                    public void onAction(final Conference conference, int actionId) {
                        // Any action id other than agree ends with approveStatus 0, the same value
                        // a refusal sends.
                        boolean isApprove = false;

                        if (actionId == R.id.agree) {
                            isApprove = true;
                        } else if (actionId == R.id.disagree) {
                            isApprove = false;
                        }

                        ApproveConfIn in = new ApproveConfIn();
                        in.token = UserManager.getInstance().getCurrentUser().getToken();
                        // Joins three ids with commas in the order room, board room, conference;
                        // for example, 12, 34 and 56 give "12,34,56".
                        in.confBoardroomIds = conference.getRoomId() + "," + conference.getConfBoardroomId() + "," + conference.getConferId();
                        in.approveStatus = isApprove ? 1 : 0;

                        ConferenceManager.getInstance().fetchApproveConf(in, new OnFetchListener() {

                            @Override
                            public void onFetchFinish(final boolean isSuccess, final String errorMsg) {
                                // Unlike the booked screen, a dialog is shown on failure too, with
                                // the server's errorMsg as its body. The list changes only on
                                // success, after the dialog callback runs.
                                CoreContext.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogTool.instance.show(isSuccess ? "操作成功" : "操作失败:", isSuccess ? "" : errorMsg, null, false, new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isSuccess) {
                                                    conferences.remove(conference);
                                                    conferListFrag.fresh();
                                                }
                                            }
                                        }, null);
                                    }
                                });
                            }
                        });
                    }
                }
        );

        // The fetcher fills the list supplied by MeFragConferList and calls onSuccess only when
        // the request succeeds.
        conferListFrag.setFetcher(conferListFrag.new ConferFetcher() {

            @Override
            public void fetch(final List<Conference> conferences) {
                PendingApproveConfListIn in = new PendingApproveConfListIn();
                in.token = UserManager.getInstance().getCurrentUser().getToken();

                ConferenceManager.getInstance().fetchPendingApproveConfList(in, conferences, new OnFetchListener() {
                    @Override
                    public void onFetchFinish(boolean isSuccess, String errorMsg) {
                        if (isSuccess) {
                            onSuccess();
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getTitleLayoutId() {
        return R.layout.title;
    }

    // Same title pattern as the booked screen: a back image on the left and the right text hidden.
    @Override
    public void onMakeTitle(View view, final Activity activity) {
        ((TextView) view.findViewById(R.id.title)).setText("需要我审批的会议");

        view.findViewById(R.id.leftText).setVisibility(View.GONE);
        view.findViewById(R.id.leftImg).setVisibility(View.VISIBLE);
        view.findViewById(R.id.leftImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        view.findViewById(R.id.rightText).setVisibility(View.GONE);
    }
}
