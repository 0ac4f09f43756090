/*
 * Base fragment that tracks the logged-in account id and the IM jid while its view exists. In
 * onActivityCreated it registers an IM status observer, reads the account id, uid and jid from the
 * login and IM proxies, and calls onJidChange if a jid is already known, then showContent. Later
 * jid updates from the observer are stored and the onJidChange hook is rerun on the UI thread.
 * onDestroyView removes the observer and cancels the tracked async tasks.
 */
package com.garnonia.mo.client.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;

import com.garnonia.mo.client.im.ImStatusProxy;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;

public class ImBaseFragment extends Fragment {
    protected Activity activity;
    //IM异步任务
    protected MoAsyncTask.Tracker tracker;

    private String jid;
    private long accountId;
    private String uid;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tracker is created here because onDestroyView cancels through it.
        tracker = new MoAsyncTask.Tracker();
    }

    private void initData(Bundle savedInstanceState){
        accountId =LoginStatusProxy.Factory.getInstance().getAccountId();
        uid =LoginStatusProxy.Factory.getInstance().getUid();
        jid = ImStatusProxy.Factory.getInstance().getJid();
        Logging.i("initData accountId:"+accountId+",jid:"+jid);
        // A null or empty jid skips the hook, so subclasses wait for the observer to report one.
        if(!TextUtils.isEmpty(jid)){
            onJidChange(jid);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImStatusProxy.Factory.getInstance().addObserver(observer);
        initData(savedInstanceState);

        showContent();
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected void restoreInstanceState(Bundle savedInstanceState) {

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the addObserver call in onActivityCreated.
        ImStatusProxy.Factory.getInstance().removeObserver(observer);
        tracker.cancellAllInterrupt();
    }

    /**
     * Subclass hook with an empty default.
     */
    protected void onJidChange(String jid){

    }

    private Runnable jidRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the field rather than a captured value, so the hook gets the jid current when
            // the runnable runs.
            onJidChange(getJid());
        }
    };
    private ImStatusProxy.Observer observer = new ImStatusProxy.Observer() {
        @Override
        public void onStatusChange(int statusCode) {

        }

        @Override
        public void onJidChange(String jid) {
            ImBaseFragment.this.jid = jid;
            // When detached, the jid is still stored but the hook is not run.
            if(getActivity()!=null){
                getActivity().runOnUiThread(jidRunnable);
            }
        }

        @Override
        public void onDownTokenChange() {

        }




    };

    public long getAccountId() {
        return accountId;
    }

    public String getJid() {
        return jid;
    }

    protected void showContent(){

    }


}
