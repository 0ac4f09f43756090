/*
 * Manages a stack of contact cards, each a ContactFragment added to one container under a tag
 * equal to its department id, with a matching ContactNode kept in CardController. Tapping a
 * department pushes a card and the back key pops one. The count view switches to a card mode that
 * lists the stack and lets the user jump back to any card, dropping those above it. The activity
 * title is set to the current card's name as cards are added or popped. It also collects user ids
 * from the current card and looks up their IM ids in the background before opening group creation.
 */
package com.garnonia.mo.client.contact;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.contact.view.CardCountTipView;
import com.garnonia.mo.client.contact.view.CardVerticalScrollView;
import com.garnonia.mo.client.fragment.BaseProgressFragment;
import com.garnonia.mo.client.im.CommonProgressDialog;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.im.ui.MoContactDetailActivity;
import com.garnonia.mo.client.im.ui.QuickCreateGroupActivity;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.client.util.UiUtilities;

import java.util.ArrayList;
import java.util.List;

public class ContactTotalFragment extends BaseProgressFragment implements ContactFragment.Callback, View.OnClickListener {

    /**
     * Cards are added into this container; ContactSearchFragment swaps its visibility with
     * errorView.
     */
    protected ViewGroup totalContainer;
    protected TextView errorView;
    private CardVerticalScrollView cardContainer;
    /**
     * Holds one ContactNode per card in order; this code treats the node peek returns as the
     * current card and expects poll to remove that same node.
     */
    protected CardController cardController;
    protected CardCountTipView cardCountView;
    /**
     * cardMode keeps card mode from being entered twice; dataLoaded keeps the root card from being
     * added again when onActivityCreated runs another time.
     */
    private boolean cardMode,dataLoaded;
    
    public static ContactTotalFragment newInstance () {
        ContactTotalFragment fragment = new ContactTotalFragment();
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view, since onCreateContentView hands it to the count view.
        cardController = new CardController(getActivity());
    }
    
    
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_contact_total, container, true);
        cardCountView = (CardCountTipView)root.findViewById(R.id.contact_card_count);
        cardCountView.setOnClickListener(this);
        cardCountView.setCardController(cardController);
        totalContainer = (ViewGroup)root.findViewById(R.id.contact_total_container);
        cardContainer = (CardVerticalScrollView)root.findViewById(R.id.contact_card_container);
        errorView = (TextView)root.findViewById(R.id.contact_total_error_panel);
        return root;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadDefaultData();
    }


    protected void loadDefaultData() {
        setContentShown(true);
        if (!dataLoaded) {
            // The root card uses an empty department id as its tag.
            addContactCard("", getString(R.string.main_contact));
            dataLoaded = true;
        }
    }
    

    /**
     * Removes every card's fragment in one transaction and empties the controller;
     * commitAllowingStateLoss lets this run even after the state was saved.
     */
    public void clear(){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        while (!cardController.isEmpty()) {
            ContactNode node = cardController.poll();
            Fragment f = getFragmentManager().findFragmentByTag(node.id);
            if (f != null) {
                ft.remove(f);
            }
        }
        ft.commitAllowingStateLoss();
    }

    private void addContactCard ( String deptId, String deptName ) {
        if (getView() == null || getActivity() == null) {
            return ;
        }
        
        ContactFragment fragment = createContactFragment(deptId, deptName);
        addContactCard(fragment, deptId, deptName);
    }
    
    protected ContactFragment createContactFragment ( String deptId, String deptName ) {
        return ContactFragment.newInstance(deptId, deptName, true);
    }
    
    /**
     * The node is pushed and the title changed only when addFragment reports a new tag, so
     * reopening a department that already has a card replaces its fragment without adding a second
     * node.
     */
    protected void addContactCard ( Fragment fragment,String id,String name ) {
        if (addFragment(R.id.contact_total_container, fragment, id)) {
            cardController.offer(new ContactNode(id, name));
            getActivity().setTitle(name);
        }
    }
    
    /**
     * Replaces any fragment under the tag with fg in one transaction and returns true only when
     * none was there. Example: adding tag A twice returns true, then false.
     */
    protected boolean addFragment(int resId, Fragment fg, String tag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment f = getFragmentManager().findFragmentByTag(tag);
        Logging.i("addFragment "+tag+" f:"+f);
        if (f != null) {
            ft.remove(f);
        }
        ft.add(resId, fg, tag);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();
        
        return f == null;
    }

    /**
     * Does nothing when no fragment has the tag.
     */
    private void removeFragment(String tag,boolean animate) {
        Fragment f = getFragmentManager().findFragmentByTag(tag);
        if (f != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(f);
            if (animate) {
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            }
            ft.commitAllowingStateLoss();
        }
    }

    //==============================================
    //            ContactFragment.Callback
    //==============================================
    @Override
    public void onContactChange(String deptId, String deptName) {
        // A department tap inside a card opens a new card for it.
        addContactCard(deptId, deptName);
    }

    @Override
    public void onContactDetailChange(String umId, String name) {
        long accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
        MoContactDetailActivity.actionStart(activity, accountId, null, umId);
    }
    
    public boolean onBackPressed() {
        // Back order: leave card mode first; else pop the top card if more than one exists and its
        // id is not empty. With only one card left, false is returned so the activity handles the
        // key.
        boolean handled = true;
        if (isCardMode()) {
            change2ListMode(true);
        } else {
            if (cardController.size() > 1) {
                ContactNode node = cardController.poll();
                if (node != null && !TextUtils.isEmpty(node.id)) {
                    removeFragmentInner(node, true);
                } else {
                    handled = false;
                }
            } else {
                handled = false;
            }
        }
        
        return handled;
    }
    
    /**
     * Card mode is read from the card view's visibility, not from cardMode, which stays true until
     * the fade-out ends.
     */
    public boolean isCardMode() {
        return cardContainer.getVisibility() == View.VISIBLE;
    }
    
    private void removeFragmentInner(ContactNode node,boolean animate) {
        removeFragment(node.id,animate);
        // The title then shows the new top card, or the default contact title if the stack is
        // empty.
        updateCurrentFragmentState();
    }
    
    private void updateCurrentFragmentState() {
        ContactNode node = cardController.peek();
        getActivity().setTitle(node == null ? getString(R.string.main_contact) : node.name);
    }

    @Override
    public void onClick(View v) {
        // Only the count view enters card mode, and not while it is already active.
        if (v.getId() == R.id.contact_card_count && !cardMode) {
            cardMode = true;
            change2CardMode();
        }
    }
    
    public void change2ListMode(boolean animate) {
        Context context = getActivity();
        cardContainer.clear();
        // With animation, the title and cardMode are reset when the fade-out ends, while the
        // visibility below changes at once.
        if (animate) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    ContactTotalFragment.this.updateCurrentFragmentState();
                    ContactTotalFragment.this.cardMode = false;
                }
            });
            cardContainer.startAnimation(animation);
        } else {
            updateCurrentFragmentState();
            cardMode = false;
        }
        UiUtilities.setVisibilitySafe(cardContainer, View.GONE);
        UiUtilities.setVisibilitySafe(cardCountView, View.VISIBLE);
    }
    
    private void change2CardMode() {
        UiUtilities.setVisibilitySafe(cardCountView, View.GONE);
        // The card list is rebuilt from the controller; each card view carries its ContactNode as
        // tag.
        cardContainer.update(getActivity(), cardController,new View.OnClickListener(){
            
            @Override
            public void onClick(View v) {
                ContactNode node = (ContactNode) v.getTag();
                if (node != null) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // Pops nodes from the top until the tapped one is current, removing their
                    // fragments in one transaction. Example: stack root, A, B and a tap on A
                    // removes B and leaves A on top. If the tapped id is not found, the loop
                    // empties the whole stack.
                    while (cardController.size() > 0) {
                        ContactNode n = cardController.peek();
                        if (n.id.equals(node.id)) {
                            break;
                        } else {
                            cardController.poll();
                            Fragment f = getFragmentManager().findFragmentByTag(n.id);
                            if (f != null) {
                                ft.remove(f);
                            }
                        }
                    }
                    ft.commit();
                    change2ListMode(true);
                }
            }
        });
        Context context = getActivity();
        cardContainer.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        UiUtilities.setVisibilitySafe(cardContainer, View.VISIBLE);
        getActivity().setTitle(getString(R.string.contact_card_title));
    }
    
    /**
     * Pops every card but the bottom one, removing their fragments in one transaction.
     */
    public void clear2top() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        while (cardController.size() > 1) {
            ContactNode node = cardController.poll();
            Fragment f = getFragmentManager().findFragmentByTag(node.id);
            Logging.i("clear2top "+node.id+" f:"+f);
            if (f != null) {
                ft.remove(f);
            } 
        }
        ft.commit();
    }
    
    /**
     * Unlike addContactCard, pushes the node and sets the title even when a card with this id
     * already existed.
     */
    public void addFragment2(String deptId, String deptName) {
        if (getView() == null || getActivity() == null) {
            return ;
        }
        
        ContactFragment fragment = createContactFragment(deptId, deptName);
        addFragment(R.id.contact_total_container, fragment, deptId);
        cardController.offer(new ContactNode(deptId, deptName));
        
        //update ui
        getActivity().setTitle(deptName);
    }


    /**
     * Asks the current card's fragment whether group creation applies; false when that fragment is
     * gone.
     */
    public boolean isShowCreateGroupMenu() {
        ContactNode node = cardController.peek();
        ContactFragment f = (ContactFragment)getFragmentManager().findFragmentByTag(node.id);
        return f != null ? f.isShowCreateGroup() : false;
    }

    public void onCreateGroup() {
        ContactNode node = cardController.peek();
        ContactFragment f = (ContactFragment)getFragmentManager().findFragmentByTag(node.id);
        if (f != null) {
            List<String> uids = f.getCreateGroupUids();
            if (uids != null && !uids.isEmpty()) {
                // More than 100 ids shows a failure toast instead of starting the lookup.
                if (uids.size() > 100) {
                    Toast.makeText(activity, R.string.quick_create_group_failed_more, Toast.LENGTH_LONG).show();
                } else {
                    MoTCAgent.onEvent2(activity, "企业通讯录", "快速建群");
                    AsyncTaskCompat.executeParallel(new FetchJidTask(activity, uids), new Void[]{});
                }
            }
        }
    }
    
    /**
     * Shows a progress dialog while it resolves user ids to IM ids, then opens group creation with
     * the ids found.
     */
    private class FetchJidTask extends AsyncTask<Void, Void, ArrayList<String>> {
        private Activity activity;
        private CommonProgressDialog dialog;
        private List<String> uids;
        
        public FetchJidTask(Activity activity,List<String> uids) {
            this.activity = activity;
            this.uids = uids;
        }

        @Override
        protected void onPreExecute() {
            dialog = new CommonProgressDialog(activity);
            dialog.setMessage(R.string.quick_create_group_pre_tip);
            dialog.show();
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            long startTime = SystemClock.uptimeMillis();
            // Joins the ids with ';', e.g. u1 and u2 give "u1;u2"; onCreateGroup only starts the
            // task with a non-empty list, so a last separator always exists to delete.
            StringBuilder value = new StringBuilder();
            for (String s : uids) {
                value.append(s).append(";");
            }
            value.delete(value.length() - 1, value.length());//delete last ;
            ImController ic = ImController.getInstance(activity);
            List<MoContact> contacts = ic.fetchUsersDetail("customid", value.toString());
            
            ArrayList<String> jids = null;
            if (contacts != null && !contacts.isEmpty()) {
                jids = new ArrayList<String>();
                for (MoContact c : contacts) {
                    if (!c.isDimission()) {//过滤离职用户
                        jids.add(c.getJid());
                    }
                }
            }
            
            //保证至少2s
            long time = Math.max(0, 2000 - (SystemClock.uptimeMillis() - startTime));
            // Keeps the dialog up for at least 2 seconds: a 500 ms lookup sleeps 1500 ms, one over
            // 2000 ms does not sleep, and an interrupt just ends the wait early.
            if (time > 0) {
                try {
                    Thread.sleep(time);
                } catch (InterruptedException e) {
                }
            }
            return jids;
        }
        
        @Override
        protected void onPostExecute(ArrayList<String> result) {
            UiUtilities.dismissDialog(dialog);
            // null means the lookup returned nothing; a list where every user was filtered out is
            // empty but not null, so group creation still opens.
            if (result != null) {
                QuickCreateGroupActivity.actionStart(activity, result);
            } else {
                Toast.makeText(activity, R.string.quick_create_group_pre_failed, Toast.LENGTH_LONG).show();
            }
        }
    }
    
    
}
