/*
 * Shows a contact's detail screen by merging two sources: a directory profile fetched by user id
 * (uid) and an IM contact record looked up by jid. loadData starts background tasks that share one
 * tracker. LoadMoDataTask fills name, organisation, phones and email. FetchJidTask resolves a
 * missing jid from the uid. LoadImDataTask fills avatar and signature, and when only a jid was
 * given it supplies the uid that starts the profile load. A content observer reloads the IM data
 * after the contact changes, results go to a Callback, and the loaded profile drives the dial,
 * chat, email, SMS and add-to-phone actions.
 */
package com.garnonia.mo.client.im.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.mo.client.CommonListDialog;
import com.garnonia.mo.client.FreeShortMessageDialog;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.contact.PhoneNumber;
import com.garnonia.mo.client.contact.PhoneNumberParser;
import com.garnonia.mo.client.fragment.BaseProgressFragment;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.MessagingExceptionParser;
import com.garnonia.mo.client.net.pojo.MoFriend;
import com.garnonia.mo.client.net.pojo.PersonInfo;
import com.garnonia.mo.client.net.pojo.PersonInfoResult;
import com.garnonia.mo.client.net.pojo.RoomCornet;
import com.garnonia.mo.client.net.pojo.RpadInfo;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.client.util.MoUtilites;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.LoadCacheImageView;
import com.garnonia.mo.im.common.util.JidManipulator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MoContactDetailFragment extends BaseProgressFragment {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String PARAM_UM_ID = "umid";
    public static final String PARAM_JID = "jid";
    public static final String PARAM_ACCOUNT_ID = "accountId";

    /**
     * Message id the handler uses to collapse bursts of observer notifications into one IM reload.
     */
    private static final int MSG_LOAD_IM_DATA = 1;

	/**
	 * Every background task is built with this tracker, so one cancellAllInterrupt call in
	 * loadData or onDestroy stops all of them together.
	 */
	private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
    /**
     * Never null: setCallback swaps null for the no-op instance, so callers can invoke it without
     * checks.
     */
    private Callback callback = Callback.EMPTY_INSTANCE;
    /**
     * Only the latest IM load is kept, so the next reload can cancel it.
     */
    private LoadImDataTask loadImDataTask;

    private View root;
    private LoadCacheImageView headImageView;
    private TextView signatureView;
    private TextView surNameView;
    private TextView depNameView;
    private TextView compNameView;
    private TextView emailView;

    private View secContainer;
    private TextView secPhoneNum;
    /**
     * Parsed from TEL_NO in setUiMoData and handed to the list dialog opened from secContainer; it
     * is assigned only when a profile with a non-empty TEL_NO has loaded.
     */
    private List<PhoneNumber> secPhones;

    private long accountId;
    private String jid;
    private String uid;
    /**
     * Set only after a successful profile load; the click handlers and addContact2phone read it.
     */
    private PersonInfo personInfo;

    /**
     * Created only after a successful profile load, so a non-null value means a count receiver was
     * registered, which onBackPressed checks.
     */
    private ActivityCountHelper.ActivityCountReceiver receiver;

    /**
     * First parsed mobile number and first office number; the SMS dialog and addContact2phone use
     * them.
     */
    private String firstCellphone;
    private String firstTelphone;

    /**
     * Either jid or umId may be null here, but onCreate needs at least one of them to be
     * non-empty.
     */
    public static MoContactDetailFragment newInstance(long accountId, String jid, String umId) {
        MoContactDetailFragment fragment = new MoContactDetailFragment();

        Bundle args = new Bundle();
        args.putLong(PARAM_ACCOUNT_ID, accountId);
        args.putString(PARAM_JID, jid);
        args.putString(PARAM_UM_ID, umId);

        fragment.setArguments(args);

        return fragment;
    }

    public void setCallback(Callback cb) {
        callback = cb == null ? Callback.EMPTY_INSTANCE : cb;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            accountId = args.getLong(PARAM_ACCOUNT_ID);
            jid = args.getString(PARAM_JID);
            uid = args.getString(PARAM_UM_ID);
        }

        // With neither id nothing can be looked up, so the screen shows the error toast and closes
        // its host activity.
        if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(jid)) {
            onError(getString(R.string.im_load_contact_failed));
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.my_contact_detail, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only once the activity exists, because the tasks use activity and their
        // results write into views that initView has bound.
        loadData();
    }

    private void initView(View view) {
        headImageView = (LoadCacheImageView) view.findViewById(R.id.contact_head_view);
        signatureView = (TextView) view.findViewById(R.id.signature_text);
        surNameView = (TextView) view.findViewById(R.id.contact_name);
        depNameView = (TextView) view.findViewById(R.id.contact_department_text);
        compNameView = (TextView) view.findViewById(R.id.contact_company_text);
        emailView = (TextView) view.findViewById(R.id.contact_email_text);
        // Opens a mail composer for the profile's email, then logs an analytics event that carries
        // the current user's uid.
        view.findViewById(R.id.contact_email_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoUtilites.onSendEmail(activity, personInfo.getEMAIL());
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("\u90ae\u4ef6", LoginStatusProxy.Factory.getInstance().getUid());
                MoTCAgent.onEvent(getActivity(), "\u8054\u7cfb\u4eba>\u8be6\u7ec6\u8d44\u6599",
                		"\u90ae\u4ef6", map);
            }
        });
        view.findViewById(R.id.contact_im_chat_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback gets the tap first; if it returns true it has handled it, and no
                // chat is opened and no event is logged.
                if (!callback.onAddFriend(accountId, jid)) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("\u804a\u5929", LoginStatusProxy.Factory.getInstance().getUid());
                    MoTCAgent.onEvent(getActivity(), "\u8054\u7cfb\u4eba>\u8be6\u7ec6\u8d44\u6599",
                    		"\u804a\u5929", map);
                    goToChat(v);
                    // Finishing the host after starting the chat keeps this detail screen from
                    // staying behind it.
                    getActivity().finish();
                }
            }
        });
        view.findViewById(R.id.send_short_message).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FreeShortMessageDialog d = new FreeShortMessageDialog(getActivity());
                // Sends to firstCellphone, the first number that addCellPhoneView parsed from the
                // latest mobile string.
                d.setData(getActivity(), firstCellphone, personInfo.getSURNAME());
                d.show();
            }
        });
        view.findViewById(R.id.contact_organise_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrganiseActivity.actionStart(getActivity(), accountId, uid, personInfo.getORG_ID(), personInfo.getSURNAME());
            }
        });

        secContainer = view.findViewById(R.id.search_contact_detail_sec_container);
        secPhoneNum = (TextView) view.findViewById(R.id.contact_sec_phone);
        secContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the numbers parsed from TEL_NO together with the SEC value, anchored to
				// root.
				CommonListDialog dialog = new CommonListDialog(activity, root,
						secPhones, personInfo.getSEC());
				dialog.setTitle(getString(R.string.search_contact_sec_phone_list));
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});
    }

    protected void goToChat(View v) {
        // Protected so a subclass can open the chat some other way; the chat is keyed by accountId
        // and jid.
        ChatActivity.actionStart(activity, accountId, jid, 1, true);
    }

    private void loadData() {
        // Cancels any tasks still running, so results from an earlier load cannot land after the
        // new ones.
        tracker.cancellAllInterrupt();

        // Three entry cases. Only uid: profile load plus FetchJidTask, whose result later
        // registers the observer and loads IM data. Only jid: observer plus IM load, and
        // LoadImDataTask then supplies the uid for the profile. Both: profile and IM loads run in
        // parallel.
        if (!TextUtils.isEmpty(uid)) {
            loadMoData(uid);

            if (TextUtils.isEmpty(jid)) {
                fetchJid(uid);
            }
        }
        if (!TextUtils.isEmpty(jid)) {
            // Registered with descendants included, so a change to any URI under this contact's
            // notify URI reaches the observer.
            activity.getContentResolver().registerContentObserver(
                    MoContact.getNotifyUri(jid), true, observer);
            loadImData(jid);
        }
    }

    private void loadImData(String jid) {
        // Cancels the previous load so that only the newest IM load stays running when the
        // observer fires repeatedly.
        if (loadImDataTask != null) {
            loadImDataTask.cancel(true);
        }
        loadImDataTask = new LoadImDataTask(tracker, activity);
        loadImDataTask.executeParallel(jid);
    }

    private void loadMoData(String uid) {
        LoadMoDataTask task = new LoadMoDataTask(tracker, activity);
        task.executeParallel(uid);
    }

    private void fetchJid(String uid) {
        FetchJidTask task = new FetchJidTask(tracker, activity);
        task.executeParallel(uid);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the observer and cancels the tasks, so no pending reload or task result
        // works on a destroyed fragment.
        activity.getContentResolver().unregisterContentObserver(observer);
        tracker.cancellAllInterrupt();
        ActivityCountHelper.unregisterReceiver(activity, receiver);
    }

    /**
     * Shared failure path for missing ids and failed loads: a short toast, then the host activity
     * is finished.
     */
    private void onError(String error) {
        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    /**
     * Called by the host. For the user's own profile, chat and the non-user tip are both hidden.
     * For others without a jid, chat is hidden and the tip shows only when notLoginedMo is true.
     * With a jid, chat shows and the tip is hidden.
     */
    public void setViewStatus(boolean mySelf, boolean notLoginedMo) {
        if (mySelf) {
            UiUtilities.setVisibilitySafe(root, R.id.contact_im_chat_container, View.GONE);
            UiUtilities.setVisibilitySafe(root, R.id.contact_no_mo_user_tip_container, View.GONE);
        } else {
            if (TextUtils.isEmpty(jid)) {
                UiUtilities.setVisibilitySafe(root, R.id.contact_im_chat_container, View.GONE);
                UiUtilities.setVisibilitySafe(root, R.id.contact_no_mo_user_tip_container,
                        !notLoginedMo ? View.GONE : View.VISIBLE);
            } else {
                UiUtilities.setVisibilitySafe(root, R.id.contact_im_chat_container, View.VISIBLE);
                UiUtilities.setVisibilitySafe(root, R.id.contact_no_mo_user_tip_container, View.GONE);
            }
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOAD_IM_DATA:
                // Drops copies still queued, so one handled message covers every change that
                // arrived during its delay.
                removeMessages(MSG_LOAD_IM_DATA);
                if (!TextUtils.isEmpty(jid)) {
                    loadImData(jid);
                }
                break;
            }
        }
    };

    private ContentObserver observer = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            // Each change schedules a reload 250 ms later. Example: five changes within 100 ms
            // queue five messages; the first to run at about 250 ms removes the other four, so
            // only one reload happens.
            handler.sendEmptyMessageDelayed(MSG_LOAD_IM_DATA, 250);
        }
    };

    /**
     * The avatar falls back to the default drawable when the URL is empty, and the head icon opens
     * a full view only when a URL exists.
     */
    private void setUiImData(final UiImInfo result) {
        final String iconUrl = result.iconUrl;
        headImageView.loadImage(iconUrl, R.drawable.man);

        if (TextUtils.isEmpty(iconUrl)) {
            root.findViewById(R.id.head_icon_container).setOnClickListener(null);
        } else {
            root.findViewById(R.id.head_icon_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HeadIconLookActivity.actionStart(activity, iconUrl);
                }
            });
        }

        if (TextUtils.isEmpty(result.signature)) {
            UiUtilities.setVisibilitySafe(root, R.id.signature_container, View.GONE);
        } else {
            UiUtilities.setVisibilitySafe(root, R.id.signature_container, View.VISIBLE);
        }
        // The text is set even when empty, which clears a signature from an earlier load.
        signatureView.setText(result.signature);
    }

    /**
     * Fills the profile views. Each phone group is hidden when no row was added to it, and the SIP
     * group is shown only when meetings are enabled and at least one SIP row exists.
     */
    private void setUiMoData(PersonInfo info) {
        surNameView.setText(info.getSURNAME());
        depNameView.setText(info.getORG_NAME());
        compNameView.setText(info.getTITLE());
        emailView.setText(info.getEMAIL());
        if(TextUtils.isEmpty(info.getEMAIL())){
        	UiUtilities.setVisibilitySafe(root, R.id.contact_email_container, View.GONE);
        }
        // The dedupe sets are cleared before each fill, so duplicates are checked only within one
        // profile.
        telPhones.clear();
        // Office and IP numbers share one set, so a number present in both fields gets one row.
        // Both calls are made into separate variables, so the second still runs when the first
        // adds rows.
        boolean b1 = addTelPhoneView(info.getIP_NO_OFFICE(), telPhones);
        boolean b2 = addTelPhoneView(info.getIP_TEL(), telPhones);
        if(!b1 && !b2){
        	UiUtilities.setVisibilitySafe(root, R.id.contact_telphone_container, View.GONE);
        }
        cellPhones.clear();
        if (!addCellPhoneView(info.getMOBILE_NO(), cellPhones)){
        	UiUtilities.setVisibilitySafe(root, R.id.contact_phone_container, View.GONE);
        }
        
        // The flags are reused for the SIP rows; without meetings both stay false and the SIP
        // container is hidden.
        b1 = false;
        b2 = false;
        if(LoginStatusProxy.Factory.getInstance().isMettingEnable()){
        	b1 = addIpTelView(info.getUserSIP());
        	b2 = addIpTelView(info.getRoomCornet());
        }
        if(!b1 && !b2){
        	UiUtilities.setVisibilitySafe(root, R.id.contact_sip_container, View.GONE);
        }else{
        	UiUtilities.setVisibilitySafe(root, R.id.contact_sip_container, View.VISIBLE);
        }

        if(TextUtils.isEmpty(info.getSEC())){
        	UiUtilities.setVisibilitySafe(secContainer, View.GONE);
        }else{
        	UiUtilities.setVisibilitySafe(secContainer, View.VISIBLE);
        	secPhoneNum.setText(info.getSEC());
        }
        // secPhones is refreshed only when TEL_NO is present; otherwise it keeps its earlier
        // value.
        if(!TextUtils.isEmpty(info.getTEL_NO())){
        	secPhones = PhoneNumberParser.parserSecphone(info.getTEL_NO());
        }
    }

    /**
     * Values already shown as rows, used to skip repeats; setUiMoData clears both before
     * refilling.
     */
    private HashSet<String> telPhones = new HashSet<String>();
    private HashSet<String> cellPhones = new HashSet<String>();

    /**
     * Parses one raw number string into rows, skipping any value already in telPhones. Returns
     * true only if at least one new row was inflated, so an all-duplicate input returns false.
     */
    private boolean addTelPhoneView(String telPhone, HashSet<String> telPhones) {
    	if(TextUtils.isEmpty(telPhone)){
    		return false;
    	}
        boolean added = false;
        ViewGroup telPhoneViewGroup = (ViewGroup) root.findViewById(R.id.tel_phone_item_container);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        List<PhoneNumber> pns = PhoneNumberParser.parserTelphone(telPhone);
        for (PhoneNumber pn : pns) {
            // Recorded before the duplicate check and only while empty, so it holds the first
            // value seen, even if that value gets no row of its own.
            if (TextUtils.isEmpty(firstTelphone)) {
                firstTelphone = pn.value;
            }
            if (!telPhones.contains(pn.value)) {
                telPhones.add(pn.value);
            } else {
                continue;
            }

            View child = inflater.inflate(R.layout.contact_telphone_item, telPhoneViewGroup, false);
            TextView textView = (TextView) child.findViewById(R.id.contact_telphone_text);
            textView.setText(pn.name);
            child.setTag(pn.value);

            // Six-digit numbers are only callable when meetings are enabled
            if (pn.value.length() == 6 && !LoginStatusProxy.Factory.getInstance().isMettingEnable()) {
                // A disabled six-digit row gets no click listener, so tapping it does nothing.
                child.setEnabled(false);
                textView.setEnabled(false);
                UiUtilities.setEnabledSafe(child, R.id.contact_telphone_btn, false);
            } else {
                child.setEnabled(true);
                textView.setEnabled(true);
                child.setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The number comes from the row's tag, set when the row was
                                // inflated, rather than from a captured variable.
                                String no = v.getTag().toString();
                                MoUtilites.showPop(activity, root, no, personInfo.getSURNAME());
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("\u5ea7\u673a", LoginStatusProxy.Factory.getInstance().getUid());
                                MoTCAgent.onEvent(getActivity(), "\u8054\u7cfb\u4eba>\u8be6\u7ec6\u8d44\u6599",
                                		"\u5ea7\u673a", map);
                            }
                        }
                        );
            }
            telPhoneViewGroup.addView(child);

            added = true;
        }

        return added;
    }

    /**
     * Like addTelPhoneView, but for mobile numbers. firstCellphone is set from the first parsed
     * entry before the duplicate check. Example: parsed values A, B, A give rows A and B,
     * firstCellphone A, and a result of true.
     */
    private boolean addCellPhoneView(String mobile, HashSet<String> cellPhones) {
    	if(TextUtils.isEmpty(mobile)){
    		return false;
    	}
    	boolean added = false;
        ViewGroup cellPhoneViewGroup = (ViewGroup) root.findViewById(R.id.cell_phone_item_container);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        int index = 0;
        List<PhoneNumber> pns = PhoneNumberParser.parserCellphone(mobile);
        for (PhoneNumber pn : pns) {
            if (index == 0) {
                firstCellphone = pn.value;
            }
            index++;

            // A value already in cellPhones is skipped; new values are added only after their row
            // is attached.
            if (cellPhones.contains(pn.value)) continue;

            View child = inflater.inflate(R.layout.contact_phone_item, cellPhoneViewGroup, false);
            TextView textView = (TextView) child.findViewById(R.id.contact_phone_text);
            textView.setText(pn.name);
            child.setTag(pn.value);
            child.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MoUtilites.showPop(activity, root, v.getTag().toString(), personInfo.getSURNAME());
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("\u624b\u673a", LoginStatusProxy.Factory.getInstance().getUid());
                            MoTCAgent.onEvent(getActivity(), "\u8054\u7cfb\u4eba>\u8be6\u7ec6\u8d44\u6599",
                            		"\u624b\u673a", map);
                        }
                    }
                    );
            cellPhoneViewGroup.addView(child);
            cellPhones.add(pn.value);
            
            added = true;
        }
        return added;
    }

    /**
     * A plain SIP value has no label prefix.
     */
    private boolean addIpTelView(String sip) {
    	return addIpTelView(sip,null);
    }
    
    /**
     * One group of rows per room cornet, labelled with its board room name; entries with an empty
     * cornet are skipped. Returns true if any cornet added a row; a null or empty list returns
     * false.
     */
    private boolean addIpTelView(List<RoomCornet> rcs){
    	boolean added = false;
    	if(rcs != null && !rcs.isEmpty()){
    		for(RoomCornet rc: rcs){
    			String cornet = rc.getCornet();
    			if(TextUtils.isEmpty(cornet) == false && addIpTelView(cornet,rc.getBoardRoom()) == true){
    				added = true;
    			}
    		}
    	}
    	return added;
    }
    
    /**
     * Every parsed number becomes a row, with no duplicate check. With a prefix the label is the
     * prefix, a space, then the parsed name; for example, prefix "Room 3" and name "800" give
     * "Room 3 800".
     */
    private boolean addIpTelView(String sip, String prefix) {
    	if(TextUtils.isEmpty(sip)){
    		return false;
    	}
    	boolean added = false;
        ViewGroup ipTelViewGroup = (ViewGroup) root.findViewById(R.id.ip_tel_item_container);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        List<PhoneNumber> pns = PhoneNumberParser.parserIpTelphone(sip);
        for (PhoneNumber pn : pns) {
            View child = inflater.inflate(R.layout.contact_sip_item, ipTelViewGroup, false);
            TextView textView = (TextView) child.findViewById(R.id.contact_sip_text);
            if(TextUtils.isEmpty(prefix)){
            	textView.setText(pn.name);
            } else{
            	textView.setText(prefix+" "+pn.name);
            }
            child.setTag(pn.value);
            child.setOnClickListener(
                    new View.OnClickListener() {

                        // One toast per row is created on first use and shown again on later taps,
                        // instead of a new toast each time.
                        private Toast toast = null;
                        @Override
                        public void onClick(View v) {
                            String no = v.getTag().toString();
                            RpadInfo info = LoginStatusProxy.Factory.getInstance().getRpadInfo();
                            String localSip = null;
                            if (info != null) {
                                localSip = info.getCornet();
                            }
                            // Dialing your own cornet, taken from RpadInfo, is refused with a
                            // toast. When there is no RpadInfo, localSip stays null, equals
                            // returns false, and the dial popup opens.
                            if (no.equals(localSip)) {
                                if (toast == null) {
                                    toast = Toast.makeText(activity, R.string.contact_dialer_error_myself, Toast.LENGTH_LONG);
                                }
                                toast.show();
                            } else {
                                MoUtilites.showPop(activity, root, no, personInfo.getSURNAME());
                            }
                        }
                    }
                    );
            ipTelViewGroup.addView(child);
            added = true;
        }
        return added;
    }

    /**
     * Does nothing until a profile has loaded. Builds an insert intent for the system contacts app
     * from the first mobile, first office number, email, name and title.
     */
    public void addContact2phone() {
        if (personInfo != null) {
            Uri uri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "contacts");
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType("vnd.android.cursor.dir/person");
            intent.setData(uri);

            // index picks the next free phone slot. Mobile takes PHONE and is marked primary. The
            // office number takes PHONE and primary if there is no mobile, otherwise
            // SECONDARY_PHONE. Example: both present gives mobile in PHONE (primary) and office in
            // SECONDARY_PHONE.
            int index = 0;
            String[] phones = new String[] {
                ContactsContract.Intents.Insert.PHONE, ContactsContract.Intents.Insert.SECONDARY_PHONE
            };
            String[] phoneTypes = new String[] {
                ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE
            };

            if (!TextUtils.isEmpty(firstCellphone)) {
                intent.putExtra(phones[index], firstCellphone);
                intent.putExtra(phoneTypes[index], ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE_ISPRIMARY, true);
                index++;
            }

            if (!TextUtils.isEmpty(firstTelphone)) {
                intent.putExtra(phones[index], firstTelphone);
                intent.putExtra(phoneTypes[index], ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                if (index == 0) {
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE_ISPRIMARY, true);
                }
                index++;
            }

            String email = personInfo.getEMAIL();
            if (!TextUtils.isEmpty(email)) {
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
            }

            String name = personInfo.getSURNAME();
            if (!TextUtils.isEmpty(name)) {
                intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
            }
            String title = personInfo.getTITLE();
            if(!TextUtils.isEmpty(title)){
            	intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, title);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            try {
                startActivity(intent);

            } catch (ActivityNotFoundException e) {
                // No activity can handle the insert, so the failure is logged and a toast is shown
                // instead of crashing.
                Logging.w("", e);
                Toast.makeText(activity, R.string.contact_add_phone_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Decrements the shared activity count only if a receiver was registered by a successful
     * profile load. Returns false, so back is not reported as handled.
     */
    public boolean onBackPressed() {
        if (receiver != null) {
            ActivityCountHelper.decrement();
        }

        return false;
    }

    /**
     * Notifications to the host about load results, plus the chance to take over the chat tap.
     */
    public interface Callback {
        void onLoadImSuccess(String other, boolean friendFlag);
        void onLoadImFailed();
        void onLoadMoSuccess(String umId, boolean friendFlag, String name, String parentDepId, int isIm);
        boolean onAddFriend(long accountId, String jid);

        /**
         * No-op default; onAddFriend returns false, so the chat tap always opens the chat.
         */
        public static final Callback EMPTY_INSTANCE = new Callback() {
            @Override
            public void onLoadImSuccess(String other, boolean friendFlag) { }
            @Override
            public void onLoadImFailed() { }
            @Override
            public void onLoadMoSuccess(String umId, boolean friendFlag, String name, String parentDepId, int isIm) { }
            @Override
            public boolean onAddFriend(long accountId, String jid) { return false; };
        };
    }

    /**
     * Background result of the IM load; a non-null e marks a failure, and the other fields may
     * then be unset.
     */
    private static class UiImInfo {
        String uid;
        String iconUrl;
        String signature;
        boolean friendFlag;
        Exception e;
    }

    /**
     * Loads the IM contact for a jid, refreshing it from the server when needed, and on success
     * may start the profile load.
     */
    private class LoadImDataTask extends MoAsyncTask<String, Void, UiImInfo> {
		private Context context;

        public LoadImDataTask(MoAsyncTask.Tracker tracker, Context context) {
			super(tracker);
			// Holds the application context rather than the activity, because the task runs off
			// the UI thread.
			this.context = context.getApplicationContext();
		}

        @Override
        protected UiImInfo doInBackground(String... params) {
            UiImInfo info = new UiImInfo();
            try {
                String jid = params[0];
                ImController im = ImController.getInstance(context);
                MoContact c = MoContact.restoreWithJid(context, accountId, jid);
                long existId = -1;
                boolean query = false;
                // The server is queried when there is no local record, or when the record is not a
                // friend and was last modified more than 24 hours ago. Friends are never refetched
                // here. Example: a stranger modified 25 hours ago is refetched, and its row id is
                // carried over.
                if (c == null) {
                    query = true;
                } else if (!MoContact.isFriend(c) && System.currentTimeMillis() - c.getLastModification() > 24 * DateUtils.HOUR_IN_MILLIS) {
                    query = true;
                    existId = c.getId();
                }
                if (query) {
                    // The server lookup uses the username part of the jid.
                    c = im.fetchUserDetail("username", JidManipulator.Factory.create().getUsername(jid));
                    if (c != null && c.getJid() != null) {
                        if (existId != -1) {
                            c.setId(existId);
                        }
                        c.setAccountId(accountId);
                        // Fetched contacts are stored in the "strangers" team with the current
                        // time, which restarts the 24-hour window.
                        c.setTeamName("strangers");
                        c.setLastModification(System.currentTimeMillis());
                        c.save(context);
                    }
                }

                if (c != null) {
                    if (c.getCustomId() != null) {
                        info.uid = c.getCustomId();
                    }
                    info.friendFlag = MoContact.isFriend(c);
                    info.iconUrl = c.getImageUrl();
                    info.signature = c.getSignature();
                }
            } catch (Exception e) {
                info.e = e;
                Logging.w("", e);
            }
            return info;
        }

        @Override
        protected void onSuccess(UiImInfo result) {
            // If the fragment is no longer attached, the result is ignored.
            if (getActivity() != null) {
                if (result.e != null) {
					callback.onLoadImFailed();
				} else {
					setUiImData(result);
					callback.onLoadImSuccess(jid, result.friendFlag);

					// Opened with only a jid: the IM record's custom id becomes the uid for the
					// profile load. Without one, the screen closes with an error.
					if (TextUtils.isEmpty(uid)) {
						if (TextUtils.isEmpty(result.uid)) {
							onError(getString(R.string.im_load_contact_failed));
						} else {
							uid = result.uid;
							loadMoData(result.uid);
						}
					}
				}
            }
        }
    }

    /**
     * Resolves a jid from a uid, first from the local store and then from the server by custom id.
     * Returns null when neither has a jid or when an exception occurs.
     */
    private class FetchJidTask extends MoAsyncTask<String, Void, String> {

        private Context context;

        public FetchJidTask(MoAsyncTask.Tracker tracker, Context context) {
            super(tracker);
            this.context = context.getApplicationContext();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String uid = params[0];
                ImController im = ImController.getInstance(context);
                MoContact c = MoContact.restoreWithUid(context, accountId, uid);
                if (c != null) {
                    return c.getJid();
                }

                // A server result is saved like in LoadImDataTask, under "strangers" with a fresh
                // modification time, so later lookups find it locally.
                c = im.fetchUserDetail("customid", uid);
                if (c != null && c.getJid() != null) {
                    c.setAccountId(accountId);
                    c.setTeamName("strangers");
                    c.setLastModification(System.currentTimeMillis());
                    c.save(context);
                    return c.getJid();
                }
            } catch (Exception e) {
                Logging.w("", e);
            }

            return null;
        }

        @Override
        protected void onSuccess(String result) {
            if (getActivity() != null) {
                if (result == null) {
                    callback.onLoadImFailed();
                } else {
                    // Same steps as the jid branch of loadData: store the jid, watch its notify
                    // URI, then load the IM data.
                    jid = result;
                    activity.getContentResolver().registerContentObserver(
                            MoContact.getNotifyUri(jid), true, observer);
                    loadImData(result);
                }
            }
        }
    }

    /**
     * Background result of the profile load; a non-null error marks a failure.
     */
    private static class UiMoInfo {
        PersonInfo info;
        String error;
        boolean friendFlag;
    }

    /**
     * Fetches the directory profile for a uid and works out the friend flag; on success it
     * registers the activity-count receiver.
     */
    private class LoadMoDataTask extends MoAsyncTask<String, Void, UiMoInfo> {
        private Context context;

        public LoadMoDataTask(MoAsyncTask.Tracker tracker, Context context) {
            super(tracker);
            this.context = context.getApplicationContext();
        }

        @Override
        protected UiMoInfo doInBackground(String... params) {
            long startTime = SystemClock.uptimeMillis();

            UiMoInfo uiInfo = new UiMoInfo();
            String uid = null;
            try {
                uid = params[0];
                // Friendship comes only from a local friend record; the server result does not
                // affect it.
                MoFriend f = MoFriend.getMoFriendByUmId(context, uid);
                if (f != null) {
                    uiInfo.friendFlag = true;
                }
                PersonInfoResult result = MessagingControllerImpl.getInstance(context).fetchPersonInfo(uid, null);
                uiInfo.info = result.getValue();
                // A response without a value is treated as a failure with the generic load
                // message.
                if(uiInfo.info == null){
                	uiInfo.error = context.getString(R.string.im_load_contact_failed);
                }

            } catch (MessagingException e) {
                uiInfo.error = new MessagingExceptionParser(e).getErrorMessage(context);
                
            } catch (Exception e) {
                Logging.w("failed to load contact(" + uid + ") detail.", e);
                // Other exceptions are wrapped so the same parser can produce a user-facing
                // message.
                uiInfo.error = new MessagingExceptionParser(new MessagingException(e)).getErrorMessage(context);
            }
            // On failure, keep the progress visible for at least 1.5 seconds
            if (uiInfo.error != null) {
                // Example: a failure after 400 ms sleeps 1100 ms; after 2000 ms the max gives 0,
                // and the task returns at once.
                long time = Math.max(0, 1500 - (SystemClock.uptimeMillis() - startTime));
                if (time > 0) {
                    try {
                        Thread.sleep(time);
                    } catch (InterruptedException e) { }
                }
            }

            return uiInfo;
        }

        @Override
        protected void onSuccess(UiMoInfo result) {
            if (getActivity() != null) {
                if (result.error == null) {
                    setContentShown(true, true);
                    personInfo = result.info;
                    setUiMoData(personInfo);
                    // Passes the profile's BORROW_ORG as the parent department id, along with its
                    // IM flag.
                    callback.onLoadMoSuccess(uid, result.friendFlag, personInfo.getSURNAME(), personInfo.getBORROW_ORG(), personInfo.getImFlag());

                    // Registers the receiver and then sends the count broadcast; onBackPressed
                    // decrements and onDestroy unregisters it.
                    receiver = new ActivityCountHelper.ActivityCountReceiver(activity);
                    ActivityCountHelper.registerReceiver(activity, receiver);
                    ActivityCountHelper.sendBroadcast(activity);
                } else {
                    onError(result.error);
                }
            }
        }
    }
}
