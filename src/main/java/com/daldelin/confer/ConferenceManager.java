/*
 * Serves as the single process-wide entry point for conference server calls: one eagerly created
 * instance holds the conference being edited and wraps each remote operation. Every fetch method
 * gives NetControl an operation name, the request object and the response class. It then turns the
 * typed success or failure callback into one OnFetchListener.onFetchFinish call, with true and
 * null on success or false and the failure message on failure. List operations append results to a
 * list the caller supplies before reporting success, and fetchStartConfer stores the returned id
 * on the current conference, so newMeeting must have been called first.
 */
package com.daldelin.confer;

import com.daldelin.net.NetControl;
import com.daldelin.net.bean.AddTermIn;
import com.daldelin.net.bean.AddTermOut;
import com.daldelin.net.bean.ApproveConfIn;
import com.daldelin.net.bean.ApproveConfOut;
import com.daldelin.net.bean.AuthorizeConfIn;
import com.daldelin.net.bean.AuthorizeConfOut;
import com.daldelin.net.bean.BookingConferListByMobileIn;
import com.daldelin.net.bean.BookingConferListByMobileOut;
import com.daldelin.net.bean.DeleteConferIn;
import com.daldelin.net.bean.DeleteConferOut;
import com.daldelin.net.bean.ExtendTimeIn;
import com.daldelin.net.bean.ExtendTimeOut;
import com.daldelin.net.bean.GetConfInfoIn;
import com.daldelin.net.bean.HisConferListIn;
import com.daldelin.net.bean.PendingApproveConfListIn;
import com.daldelin.net.bean.PendingApproveConfListOut;
import com.daldelin.net.bean.StartConferIn;
import com.daldelin.net.bean.StartConferOut;
import com.daldelin.net.bean.StopConferIn;
import com.daldelin.net.bean.StopConferOut;
import com.daldelin.net.bean.TermConferListIn;
import com.daldelin.net.bean.TermConferListOut;
import com.daldelin.net.bean.UpdateConferIn;
import com.daldelin.net.bean.UpdateConferOut;
import com.daldelin.net.fetch.OnFetchListener;
import com.daldelin.place.RoomInfo;

import java.util.List;

public class ConferenceManager {

    /**
     * Created during class initialisation, so getInstance always returns this same non-null
     * object.
     */
    private static ConferenceManager instance = new ConferenceManager();
    /**
     * Null until newMeeting runs. Each newMeeting call replaces it, and this manager keeps no
     * reference to the previous conference.
     */
    private Conference currentMeeting;

    /**
     * Private, so the only ConferenceManager is the one built for instance.
     */
    private ConferenceManager() {
    }

    public void init() {

    }

    public static ConferenceManager getInstance() {
        return instance;
    }

    public Conference getCurrentConference() {
        return currentMeeting;
    }

    /**
     * Makes a fresh Conference with default field values the current one, and the id from a later
     * successful fetchStartConfer is written onto it.
     */
    public Conference newMeeting() {
        currentMeeting = new Conference();
        return currentMeeting;
    }

    /**
     * On success the server's conferId is stored on whichever conference is current when the
     * response arrives, not when the request was sent, so calling newMeeting in between moves the
     * id to the new meeting. newMeeting must have run, since the success path calls setConferId on
     * the current conference without a null check.
     */
    public void fetchStartConfer(StartConferIn in, final OnFetchListener listener) {
        NetControl.getInstance().request("startConfer", in, StartConferOut.class, new NetControl.OnRequestListener<StartConferOut>() {
            @Override
            public void onSuccess(StartConferOut t) {
                Conference confer = ConferenceManager.getInstance().getCurrentConference();
                confer.setConferId(t.conferId);
                // The listener is optional, and with a null listener the outcome is not reported
                // to anyone.
                if (listener != null) {
                    listener.onFetchFinish(true, null);
                }
            }

            // Passes the failure message from NetControl to the listener unchanged.
            @Override
            public void onFail(String msg) {
                if (listener != null) {
                    listener.onFetchFinish(false, msg);
                }
            }
        });
    }

    public void fetchAddTerm(AddTermIn in, final OnFetchListener listener) {
        NetControl.getInstance().request("addTerm", in, AddTermOut.class, new NetControl.OnRequestListener<AddTermOut>() {
            @Override
            public void onSuccess(AddTermOut t) {
                if (listener != null) {
                    listener.onFetchFinish(true, null);
                }
            }

            @Override
            public void onFail(String msg) {
                if (listener != null) {
                    listener.onFetchFinish(false, msg);
                }
            }
        });
    }


    /**
     * Appends every conference in the response to the caller's list without clearing it first, so
     * a list reused across calls gathers entries; the list is touched only on success. addAll runs
     * without a check, so the response and its conferenceList must be non-null.
     */
    public void fetchBookingConferListByMobile(BookingConferListByMobileIn in, final List<Conference> conferences, final OnFetchListener listener) {
        NetControl.getInstance().request("bookingConferListByMobile", in, BookingConferListByMobileOut.class, new NetControl.OnRequestListener<BookingConferListByMobileOut>() {
            @Override
            public void onSuccess(BookingConferListByMobileOut t) {
                conferences.addAll(t.conferenceList);
                if (listener != null) {
                    listener.onFetchFinish(true, null);
                }
            }

            @Override
            public void onFail(String msg) {
                if (listener != null) {
                    listener.onFetchFinish(false, msg);
                }
            }
        });
    }

    /**
     * Parses the response body straight into a Conference and appends it to the caller's list as
     * one entry, leaving the current conference untouched.
     */
    public void fetchConfInfo(GetConfInfoIn in, final List<Conference> conferences, final OnFetchListener listener) {
        NetControl.getInstance().request("getConfInfo", in, Conference.class, new NetControl.OnRequestListener<Conference>() {
            @Override
            public void onSuccess(Conference t) {
                conferences.add(t);
                if (listener != null) {
                    listener.onFetchFinish(true, null);
                }
            }

            @Override
            public void onFail(String msg) {
                if (listener != null) {
                    listener.onFetchFinish(false, msg);
                }
            }
        });
    }

    /**
     * Success brings no data back: the ExtendTimeOut is ignored and only the true flag is
     * reported. fetchStopConfer, fetchAuthorizeConf, fetchDeleteConf, fetchApproveConf and
     * fetchUpdateConfer work the same way.
     */
    public void fetchExtendTime(ExtendTimeIn in, final OnFetchListener listener) {
        NetControl.getInstance().request("extendTime", in, ExtendTimeOut.class, new NetControl.OnRequestListener<ExtendTimeOut>() {
            @Override
            public void onSuccess(ExtendTimeOut t) {
                if (listener != null) {
                    listener.onFetchFinish(true, null);
                }
            }

            @Override
            public void onFail(String msg) {
                if (listener != null) {
                    listener.onFetchFinish(false, msg);
                }
            }
        });
    }

    public void fetchStopConfer(StopConferIn in, final OnFetchListener listener) {
        NetControl.getInstance().request("stopConfer", in, StopConferOut.class, new NetControl.OnRequestListener<StopConferOut>() {
            @Override
            public void onSuccess(StopConferOut t) {
                if (listener != null) {
                    listener.onFetchFinish(true, null);
                }
            }

            @Override
            public void onFail(String msg) {
                if (listener != null) {
                    listener.onFetchFinish(false, msg);
                }
            }
        });
    }

    /**
     * Uses BookingConferListByMobileOut as the response type for the hisConferList operation, so
     * history results are read from the same conferenceList field and appended as in
     * fetchBookingConferListByMobile.
     */
    public void fetchHisConferList(HisConferListIn in, final List<Conference> conferences, final OnFetchListener listener) {
        NetControl.getInstance().request("hisConferList", in, BookingConferListByMobileOut.class, new NetControl.OnRequestListener<BookingConferListByMobileOut>() {
            @Override
            public void onSuccess(BookingConferListByMobileOut t) {
                conferences.addAll(t.conferenceList);
                if (listener != null) {
                    listener.onFetchFinish(true, null);
                }
            }

            @Override
            public void onFail(String msg) {
                if (listener != null) {
                    listener.onFetchFinish(false, msg);
                }
            }
        });
    }

    public void fetchAuthorizeConf(AuthorizeConfIn in, final OnFetchListener listener) {
        NetControl.getInstance().request("authorizeConf", in, AuthorizeConfOut.class, new NetControl.OnRequestListener<AuthorizeConfOut>() {
            @Override
            public void onSuccess(AuthorizeConfOut t) {
                if (listener != null) {
                    listener.onFetchFinish(true, null);
                }
            }

            @Override
            public void onFail(String msg) {
                if (listener != null) {
                    listener.onFetchFinish(false, msg);
                }
            }
        });
    }

    /**
     * A successful delete does not take the conference out of any list filled earlier by the list
     * fetches, so such lists keep it until they are fetched again.
     */
    public void fetchDeleteConf(DeleteConferIn in, final OnFetchListener listener) {
        NetControl.getInstance().request("deleteConfer", in, DeleteConferOut.class, new NetControl.OnRequestListener<DeleteConferOut>() {
            @Override
            public void onSuccess(DeleteConferOut t) {
                if (listener != null) {
                    listener.onFetchFinish(true, null);
                }
            }

            @Override
            public void onFail(String msg) {
                if (listener != null) {
                    listener.onFetchFinish(false, msg);
                }
            }
        });
    }

    /**
     * fetchApproveConf changes no local list, so a list filled here still holds an approved
     * conference until it is fetched again.
     */
    public void fetchPendingApproveConfList(PendingApproveConfListIn in, final List<Conference> conferences, final OnFetchListener listener) {
        NetControl.getInstance().request("pendingApproveConfList", in, PendingApproveConfListOut.class, new NetControl.OnRequestListener<PendingApproveConfListOut>() {
            @Override
            public void onSuccess(PendingApproveConfListOut t) {
                conferences.addAll(t.conferenceList);
                if (listener != null) {
                    listener.onFetchFinish(true, null);
                }
            }

            @Override
            public void onFail(String msg) {
                if (listener != null) {
                    listener.onFetchFinish(false, msg);
                }
            }
        });
    }

    public void fetchApproveConf(ApproveConfIn in, final OnFetchListener listener) {
        NetControl.getInstance().request("approveConf", in, ApproveConfOut.class, new NetControl.OnRequestListener<ApproveConfOut>() {
            @Override
            public void onSuccess(ApproveConfOut t) {
                if (listener != null) {
                    listener.onFetchFinish(true, null);
                }
            }

            @Override
            public void onFail(String msg) {
                if (listener != null) {
                    listener.onFetchFinish(false, msg);
                }
            }
        });
    }

    /**
     * Requests termConferListByMobile and appends its roomList to roomInfos. A null response or a
     * null roomList adds nothing but still reports success.
     */
    public void fetchTermConferList(TermConferListIn in, final List<RoomInfo> roomInfos, final OnFetchListener listener) {
        NetControl.getInstance().request("termConferListByMobile", in, TermConferListOut.class, new NetControl.OnRequestListener<TermConferListOut>() {
            @Override
            public void onSuccess(TermConferListOut t) {
                if (t != null && t.roomList != null) {
                    roomInfos.addAll(t.roomList);
                }
                if (listener != null) {
                    listener.onFetchFinish(true, null);
                }
            }

            @Override
            public void onFail(String msg) {
                if (listener != null) {
                    listener.onFetchFinish(false, msg);
                }
            }
        });
    }

    /**
     * Reports only the outcome. The current conference is not updated from the UpdateConferOut.
     */
    public void fetchUpdateConfer(UpdateConferIn in, final OnFetchListener listener) {
        NetControl.getInstance().request("updateConfer", in, UpdateConferOut.class, new NetControl.OnRequestListener<UpdateConferOut>() {
            @Override
            public void onSuccess(UpdateConferOut t) {
                if (listener != null) {
                    listener.onFetchFinish(true, null);
                }
            }

            @Override
            public void onFail(String msg) {
                if (listener != null) {
                    listener.onFetchFinish(false, msg);
                }
            }
        });
    }

}
