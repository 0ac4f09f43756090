/*
 * Shows the signed-in user's booked conferences under two tabs and hosts them in a
 * MeFragConferList child placed in the meetings container. Each tab has its own list and a status
 * value. A tab click recolors the header and rebuilds the child through refreshConfersView. That
 * method wires three pieces: a menu chooser that narrows the actions as the start time nears, an
 * action handler for authorize, modify and delete, and a fetcher that asks ConferenceManager for
 * bookings from the start of today. Server calls report back through OnFetchListener, and the
 * dialogs and navigation that follow a reply are posted through the CoreContext handler. The left
 * tab is shown on creation.
 */
package com.daldelin.ui.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldelin.R;
import com.daldelin.confer.Conference;
import com.daldelin.confer.ConferenceManager;
import com.daldelin.context.CoreContext;
import com.daldelin.net.bean.AuthorizeConfIn;
import com.daldelin.net.bean.BookingConferListByMobileIn;
import com.daldelin.net.bean.DeleteConferIn;
import com.daldelin.net.bean.GetConfInfoIn;
import com.daldelin.net.fetch.OnFetchListener;
import com.daldelin.ui.frag.FragManager;
import com.daldelin.ui.frag.MyFragment;
import com.daldelin.ui.view.dlg.DialogTool;
import com.daldelin.ui.view.item.ItemMaker1;
import com.daldelin.user.User;
import com.daldelin.user.UserManager;
import com.ql.tool.ReflectTool;
import com.ql.tool.TimeTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint({"InflateParams", "SimpleDateFormat"})
public class MeFragAlreadyReserve extends MyFragment {

    // These two lists back the left and right tabs and live as long as the fragment, so switching
    // tabs hands the same list object to a new MeFragConferList. The delete action removes entries
    // from whichever list the active tab passed in.
    private List<Conference> bookSuccessConfers = new ArrayList<>();
    private List<Conference> needApproveConfers = new ArrayList<>();

    @Override
    protected void checkAndFresh() {
        // This fragment adds no check of its own and calls passCheck unconditionally.
        passCheck();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.me_already_reserve;
    }

    @Override
    protected void onCreateContent() {
        super.onCreateContent();
        // Each tab click first recolors the header, then rebuilds the list fragment with that
        // tab's list and status value: 1 for the left tab and 6 for the right. The fetcher later
        // sends that value as in.status.
        view.findViewById(R.id.reserveSuccess).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUpperTab(TAB_LEFT);
                refreshConfersView(bookSuccessConfers, 1, true);
            }
        });

        view.findViewById(R.id.needApprove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUpperTab(TAB_RIGHT);
                refreshConfersView(needApproveConfers, 6, true);
            }
        });


        // The initial state matches a click on the left tab, so the header and the list agree
        // before any user input.
        updateUpperTab(TAB_LEFT);
        refreshConfersView(bookSuccessConfers, 1, true);
    }

    // Every refreshConfersView call reassigns this field. Callbacks read it when they run, so a
    // refresh after a delete acts on the most recently built list.
    private MeFragConferList meFragConferList;

    private static final int TAB_LEFT = 0;
    private static final int TAB_RIGHT = 1;

    // Only TAB_LEFT and TAB_RIGHT select ids. The chosen tab gets white text on the titleBg color,
    // and every other tab gets the inverse, titleBg text on white. Because unfocusIds is a list, a
    // case can name several unfocused tabs without changing the loop.
    private void updateUpperTab(int which) {
        int focusId = -1;
        List<Integer> unfocusIds = new ArrayList<>();

        switch (which) {
            case TAB_LEFT: {
                focusId = R.id.reserveSuccess;
                unfocusIds.add(R.id.needApprove);
                break;
            }
            case TAB_RIGHT: {
                focusId = R.id.needApprove;
                unfocusIds.add(R.id.reserveSuccess);
                break;
            }
        }

        TextView textView = (TextView) view.findViewById(focusId);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(CoreContext.getInstance().getContext().getResources().getColor(R.color.titleBg));

        for (int unfocusId : unfocusIds) {
            TextView textView1 = (TextView) view.findViewById(unfocusId);
            textView1.setTextColor(CoreContext.getInstance().getContext().getResources().getColor(R.color.titleBg));
            textView1.setBackgroundColor(Color.WHITE);
        }
    }

    // Builds a fresh MeFragConferList for the given list on every call, so a tab switch replaces
    // the previous child in the meetings container. conferStatus is captured for the fetcher, and
    // isCanModifyConfer is passed straight through.
    private void refreshConfersView(final List<Conference> conferences, final int conferStatus, boolean isCanModifyConfer) {
        final int containerId = R.id.meetings;
        ViewGroup container = (ViewGroup) view.findViewById(containerId);
        FragmentManager fm = getChildFragmentManager();

        // The window is computed once here and captured by the fetcher, so every later fetch from
        // this list reuses the same start and end even if the day changes. The end is the TimeTool
        // result 100 steps after the start of today.
        final Date start = TimeTool.getInstance().getTodayBegin();
        final Date end = TimeTool.getInstance().getLaterOrEarlier(start, 100, true);

        meFragConferList = MeFragConferList.in(
                container,
                containerId,
                fm,
                conferences,
                new ItemMaker1(),
                isCanModifyConfer,
                R.menu.for_already_book_confer,
                new MeFragConferList.ActionResMaker() {
                    // the closer the conference start, the fewer actions are offered
                    @Override
                    public int makeActionRes(Conference conference) {
                        // A new formatter is made on each call. The start time string must carry
                        // the date and the time to the second in this pattern, or parsing fails.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        // If parsing throws, startTime stays -1, so startTime - now is a large
                        // negative number. With non-negative minute settings, that picks the most
                        // restricted menu.
                        long startTime = -1;
                        try {
                            System.out.println(conference.getStartTime() + "!!!!!");
                            startTime = sdf.parse(conference.getStartTime()).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        long now = System.currentTimeMillis();
                        System.out.println(now - startTime);
                        System.out.println(UserManager.getInstance().getCurrentUser().getModifyConfPreMinutes());

                        int res;
                        // Both thresholds are minutes before the start, converted to milliseconds;
                        // the L suffix keeps the product in long arithmetic. Example: with a
                        // modify limit of 30 and a delete limit of 10, a start 20 minutes away
                        // gives 1,200,000 ms. That is under 1,800,000 but not under 600,000, so
                        // the menu without modify but with delete is returned. At 5 minutes both
                        // tests pass; at 40 minutes neither does and the full menu is used. The
                        // delete test is reached only inside the modify window.
                        if (startTime - now < UserManager.getInstance().getCurrentUser().getModifyConfPreMinutes() * 60000L) {
                            if (startTime - now < UserManager.getInstance().getCurrentUser().getDelConfPreMinutes() * 60000L)
                                res = R.menu.for_already_book_confer_not_modify_not_delete;
                            else
                                res = R.menu.for_already_book_confer_not_modify;
                        } else
                            res = R.menu.for_already_book_confer;

                        return res;
                    }
                },
                new MeFragConferList.OnActionListener() {
                    @Override
                    public void onAction(final Conference conference, int actionId) {
                        if (actionId == R.id.auth) {
                            // The dialog content is inflated once per auth action, and both the
                            // Check button and the confirm runnable read the UM field from this
                            // same view.
                            final View view = inflater.inflate(R.layout.me_confer_auth_dlg, null);
                            view.findViewById(R.id.check).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Check runs a login with the entered UM and shows a notice
                                    // only on success. A failure shows nothing. The signed-in user
                                    // stays the current one.
                                    final User me = UserManager.getInstance().getCurrentUser();
                                    // The UM text is read at click time, so each press checks what
                                    // the field holds at that moment.
                                    UserManager.getInstance().login(((TextView) view.findViewById(R.id.um)).getText().toString(), "1", new OnFetchListener() {
                                        @Override
                                        public void onFetchFinish(boolean isSuccess, String errorMsg) {
                                            UserManager.getInstance().setCurrentUser(me);
                                            if (isSuccess) {
                                                CoreContext.getInstance().getHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        DialogTool.instance.show("UM号正确", null, null, false, null, null);
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            });
                            // The runnable runs on confirm. It sends the typed UM as userNames
                            // together with this conference's id, and only a successful reply
                            // shows a notice; a failure shows nothing.
                            DialogTool.instance.show("请填写UM号", null, view, true, new Runnable() {
                                @Override
                                public void run() {
                                    AuthorizeConfIn in = new AuthorizeConfIn();
                                    in.token = UserManager.getInstance().getCurrentUser().getToken();
                                    in.conferIds = conference.getConferId();
                                    in.userNames = ((TextView) view.findViewById(R.id.um)).getText().toString();

                                    ConferenceManager.getInstance().fetchAuthorizeConf(in, new OnFetchListener() {
                                        @Override
                                        public void onFetchFinish(boolean isSuccess, String errorMsg) {
                                            if (isSuccess) {
                                                CoreContext.getInstance().getHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        DialogTool.instance.show("授权成功", null, null, false, null, null);
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }, null);
                        } else if (actionId == R.id.modify) {
                            // Before the modify screen opens, the full conference is fetched by
                            // its id into cs.
                            final GetConfInfoIn in = new GetConfInfoIn();
                            in.token = UserManager.getInstance().getCurrentUser().getToken();
                            in.conferId = conference.getConferId();

                            final List<Conference> cs = new ArrayList<>();
                            ConferenceManager.getInstance().fetchConfInfo(in, cs, new OnFetchListener() {
                                @Override
                                public void onFetchFinish(boolean isSuccess, String errorMsg) {
                                    if (isSuccess) {
                                        CoreContext.getInstance().getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Copies the fetched fields onto the object held by
                                                // the list, so the modify screen and the list share
                                                // the same updated instance. On success cs must hold
                                                // at least one entry, or get(0) throws.
                                                ReflectTool.instance.lightCopy(conference, cs.get(0));

                                                MeFragConferModify.Extra extra = new MeFragConferModify.Extra();
                                                extra.setConference(conference);
                                                FragManager.getInstance().in(MeFragConferModify.class, 1, extra, R.id.content, null, true);
                                            }
                                        });
                                    }
                                }
                            });
                        } else if (actionId == R.id.delete) {
                            // Deletion runs only after the confirm dialog. The conference leaves
                            // the local list only when the server reports success and the success
                            // notice's callback runs; a failed request changes nothing on screen.
                            DialogTool.instance.show("删除会议", "确定要删除本次会议吗？", null, true, new Runnable() {
                                @Override
                                public void run() {
                                    DeleteConferIn in = new DeleteConferIn();
                                    in.token = UserManager.getInstance().getCurrentUser().getToken();
                                    in.conferId = conference.getConferId();

                                    ConferenceManager.getInstance().fetchDeleteConf(in, new OnFetchListener() {
                                        @Override
                                        public void onFetchFinish(boolean isSuccess, String errorMsg) {
                                            if (isSuccess) {
                                                CoreContext.getInstance().getHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        DialogTool.instance.show("删除会议成功", null, null, false, new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                conferences.remove(conference);
                                                                meFragConferList.fresh();
                                                            }
                                                        }, null);
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }, null);
                        }
                    }
                }
        );

        // The fetcher fills the list that MeFragConferList passes in, which shadows the outer
        // conferences. onSuccess comes from ConferFetcher and is called only on success, so a
        // failed fetch reports nothing.
        meFragConferList.setFetcher(meFragConferList.new ConferFetcher() {

            @Override
            public void fetch(final List<Conference> conferences) {
                BookingConferListByMobileIn in = new BookingConferListByMobileIn();
                in.token = UserManager.getInstance().getCurrentUser().getToken();

                // Only the date part is sent, so the window runs by whole days from the start of
                // today.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                in.startTime = sdf.format(start);
                in.endTime = sdf.format(end);

                in.status = conferStatus;

                ConferenceManager.getInstance().fetchBookingConferListByMobile(in, conferences, new OnFetchListener() {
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

    // The title bar swaps the left text for a back image that triggers the activity's back
    // handling. It also hides the right text, so this screen offers no title action.
    @Override
    public void onMakeTitle(View view, final Activity activity) {
        ((TextView) view.findViewById(R.id.title)).setText("已预定的会议");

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
