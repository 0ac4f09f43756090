/*
 * Runs instant-messaging work on a shared background looper. Public methods wrap each request in a
 * Message with an integer code, and performHandlerMessage sends it either to an asynchronous call
 * on the ImManager or to a routine that merges a server reply into the local database. Setup must
 * come first: the constructor puts either code 100 or an init Runnable at the front of the queue,
 * so im and the adapters are set before any later queued work runs. Server replies come back
 * through the on...Result methods as packets and are reconciled against the rows stored for
 * accountId. Methods that call handleMessage directly run on the caller's thread instead.
 */
package com.garnonia.mo.client.im;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garnonia.mo.client.MoEnvironment;
import com.garnonia.mo.client.im.adapter.MoCotactAdapter;
import com.garnonia.mo.client.im.adapter.MoGroupAdapter;
import com.garnonia.mo.client.im.adapter.MoMessageAdapter;
import com.garnonia.mo.client.im.provider.entity.MoAccount;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.im.provider.entity.MoGroup;
import com.garnonia.mo.client.im.provider.entity.MoGroupMemeber;
import com.garnonia.mo.client.im.provider.entity.MoMessage;
import com.garnonia.mo.client.im.provider.entity.MoSession;
import com.garnonia.mo.client.im.provider.entity.ValidateMessage;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.pojo.PersonDetail;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.im.common.ImManager;
import com.garnonia.mo.im.common.ImManagerFatory;
import com.garnonia.mo.im.common.util.JidManipulator;
import com.garnonia.smack.packet.PAIQ;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Packet;

public class SendHandler extends Handler implements MessageHandler {
	protected ImManager im;
	protected JidManipulator jidManipulator;
	protected Context context;
	/**
	 * Scopes every database read and write. It stays 0 if code 100 finds no default account.
	 */
	protected long accountId;

	protected MoCotactAdapter moCotactAdapter;
	protected MoGroupAdapter moGroupAdapter;
	protected MoMessageAdapter moMessageAdapter;

	/**
	 * Delay in ms for fetch requests. Codes 2002, 2006 and 2010 clear their queued copies when
	 * handled, so bursts collapse. For example, fetchFriendsAsyn at 0 ms and again at 100 ms gives
	 * one handling at 250 ms, which removes the copy due at 350 ms, so only one fetch goes out.
	 */
	private static final long FETCH_DELAYED = 250;

	public SendHandler(Context context) {
		// -1 means no account was given, which makes the constructor queue code 100.
		this(context, -1);
	}

	public SendHandler(Context context, long accountId) {
		// All queued work runs on BackgroundHandler's looper, not on the thread that built this
		// handler.
		super(BackgroundHandler.getLooper());

		this.context = context.getApplicationContext();

		if (accountId == -1) {
			// no account given: initialize on the handler thread first
			sendMessageAtFrontOfQueue(obtainMessage(100));
		} else {
			// With an explicit id, the manager is still created on the looper thread, but the id
			// is set at once on the caller's thread.
			postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					init(ImManagerFatory.createManager(SendHandler.this.context));
				}
			});
			setAccountId(accountId);
		}
	}

	/**
	 * Has to run before any code that touches im or an adapter. Each adapter wraps the adapter of
	 * the matching manager.
	 */
	private void init(ImManager im) {
		this.im = im;
		this.jidManipulator = im.getJidManipulator();
		this.moCotactAdapter = new MoCotactAdapter(im.getFriendManager()
				.getAdapter());
		this.moGroupAdapter = new MoGroupAdapter(im.getGroupManager()
				.getAdapter());
		this.moMessageAdapter = new MoMessageAdapter(im.getMessageManager()
				.getAdapter());
	}

	@Override
	public String toString() {
		// Used as the log prefix in setAccountId and handleMessage. The identity hash tells
		// instances apart.
		return "Handler (" + getClass().getSimpleName() + ") {"
				+ Integer.toHexString(System.identityHashCode(this)) + "}";
	}

	public void setAccountId(long accountId) {
		Logging.i(this + " accountId:" + accountId);

		this.accountId = accountId;
	}

	// handle all message
	@Override
	public void handleMessage(Message msg) {
		String key = Convert.convert2String(msg.what);

		// Exceptions from any routine are logged here and not rethrown, so one bad message cannot
		// kill the looper thread. The same catch covers direct callers such as
		// sendMessage(MoMessage).
		try {
			Logging.i(this + " handle message " + key);

			performHandlerMessage(msg);
		} catch (Exception e) {
			Logging.e("failed to handle message(" + key + ") on handler.", e);
		}
	}

	// handle message what int type
	protected void performHandlerMessage(Message msg) {
		// Subclasses override this and pass codes they don't handle back here through super, as
		// ServiceHandler does.
		switch (msg.what) {
		case 100: {
			// Drops any other queued setup request so the manager is created once per run of this
			// case.
			removeMessages(100);

			init(ImManagerFatory.createManager(context));

			MoAccount account = MoAccount.restoreDefault(context);

			// Without a default account, accountId keeps whatever value it had before.
			if (account != null) {
				setAccountId(account.getId());
			}
			break;
		}

		case 2000: {
			performSendMessage((MoMessage) msg.obj);
			break;
		}

		case 2002: {
			removeMessages(2002);
			performFetchFriends();
			break;
		}

		case 2003: {
			saveContacts2Db((PAIQ) msg.obj);
			break;
		}

		case 2004: {
			removeMessages(2004);
			break;
		}

		case 2005: {
			savePublicAccount2Db((PAIQ) msg.obj);
			break;
		}

		case 2006: {
			removeMessages(2006);
			performUpdateRoster();
			break;
		}

		case 2007: {
			performAddFriend((ValidateMessage) msg.obj);
			break;
		}

		case 2008: {
			performRemoveFriend((MoContact) msg.obj);
			break;
		}

		case 2009: {
			// from and to are passed to the friend manager in that order, and then to the
			// validate-message lookup.
			ValidateMessage m = (ValidateMessage) msg.obj;
			performAccepteSubscribe(m.getFrom(), m.getTo());
			break;
		}

		case 2010: {
			removeMessages(2010);
			performFetchGroups();
			break;
		}

		case 2011: {
			saveGroups2Db((PAIQ) msg.obj);
			break;
		}

		case 2012: {
			performAccepteGroupInvite((ValidateMessage) msg.obj);
			break;
		}

		case 2013: {
			performQuitGroup((MoGroup) msg.obj);
			break;
		}

		case 2014: {
			// Packed by fetchUserDetail as {value, type}.
			String[] args = (String[]) msg.obj;
			performFetchUserDetail(args[0], args[1]);
			break;
		}

		case 2015: {
			// The contact adapter turns the reply packet into a list. saveUserDetail and
			// saveMyDetail read only its first element.
			saveUserDetail(moCotactAdapter.change((PAIQ) msg.obj));
			break;
		}

		case 2016: {
			saveGroupMemeber((PAIQ) msg.obj);
			break;
		}

		case 2017: {
			im.fetchFileUploadTokenAsync(im.getJid());
			break;
		}

		case 2018: {
			im.getQueryManager().queryMyDetailAsync();
			break;
		}

		case 2019: {
			saveMyDetail(moCotactAdapter.change((PAIQ) msg.obj));
			break;
		}

		case 2020: {
			removeMessages(2020, msg.obj);
			// This removes the queued 2020 messages that hold this same group id object; the
			// other groups are still fetched.
			im.getGroupManager().fetchGroupMembersAsync((String) msg.obj);
			break;
		}

		case 2024: {
			// true switches the group's message notifications on.
			im.getGroupManager().setMessageSwitchAsync((String) msg.obj, true);
			break;
		}

		case 2001: {
			performSyncMessage();
			break;
		}

		default:
			break;
		}
	}

	private void performFetchUserDetail(String value, String type) {
		im.getQueryManager().queryUserDetailAsync(value, type);
	}

	private void performFetchGroups() {
		im.getGroupManager().fetchGroupListAsync();
	}

	private void performFetchFriends() {
		im.getFriendManager().fetchFriendsAsync();
	}

	private void performUpdateRoster() {
		notifyContactChange();
	}

	private void performQuitGroup(MoGroup group) {
	}

	private void performAccepteGroupInvite(ValidateMessage vm) {
	}

	/*-********************** data transfer ***************************/
	/** save groups **/
	private void saveGroups2Db(PAIQ iq) {
		// Reconciles the server group list with stored rows keyed by MUC id. Each match is removed
		// from the map, so only stored groups missing from the reply are left for the delete loop.
		// For example, stored {A,B} and reply {A,C}: A is saved only if it differs, C is inserted,
		// and B is deleted.
		List<MoGroup> groups = moGroupAdapter.change2Groups(iq);
		Map<String, MoGroup> dbGroups = MoGroup.queryAll(context, accountId);

		for (MoGroup group : groups) {
			MoGroup dbGroup = dbGroups.remove(group.getMucId());

			if (dbGroup == null) {
				group.setAccountId(accountId);
				group.save(context);
			} else if (!group.equals(dbGroup)) {
				group.setAccountId(accountId);
				// Taking the stored row id makes save update that row, and the local topped flag
				// wins over the reply's value.
				group.setId(dbGroup.getId());
				group.setTopped(dbGroup.isTopped());
				group.save(context);
			}
		}

		for (MoGroup c : dbGroups.values()) {
			c.delete(context);
		}
	}

	private void savePublicAccount2Db(PAIQ iq) {
	}

/** save friends */
private void saveContacts2Db(PAIQ iq) {

	// Same reconciliation as for groups, keyed by JID. Leftovers are demoted rather than deleted.
	List<MoContact> contacts = moCotactAdapter.change(iq);
	Map<String, MoContact> dbContacts = MoContact.queryAll(context, accountId);
			
	// Logs account id, reply count, stored count and own JID.
	Logging.i(String.format("saveContacts2Db %d/%d/%d/%s",accountId,contacts.size(),dbContacts.size(),im.getJid()) );
	
	for (MoContact c : contacts) { 
				
		// 如果team属性为空的，设置为朋友
		if(TextUtils.isEmpty(c.getTeamName())){
			c.setTeamName("friends");
		}
		
		//排除自己
		if (c.getJid().equals(im.getJid())){
			// Runs after the empty-team default, so the own entry ends up as strangers either way.
			c.setTeamName("strangers");
		}			
		
		MoContact dbContact = dbContacts.remove(c.getJid());

		if (dbContact == null) {	
			c.setAccountId(accountId);
			c.save(context);
			
			// Only inserted or changed contacts trigger a per-JID notification. Unchanged ones
			// stay silent.
			MoContact.notifyChange(context, c.getJid()); 
		} else if (!c.equals(dbContact)) { 
			c.setId(dbContact.getId());
			c.setAccountId(accountId);
			c.save(context);
			
			MoContact.notifyChange(context, c.getJid());
		}
	} 
	Logging.i(String.format("saveContacts2Db over %d",dbContacts.size()));
	// move the rest of the db contacts to strangers and hide their sessions
 
	for (MoContact c : dbContacts.values()) {
		// Leftovers already under strangers are not rewritten or notified, but the session of
		// every leftover is hidden.
		if(!"strangers".equals(c.getTeamName())){
			c.setTeamName("strangers");
			c.setSubscription("none");
			c.save(context);
			
			MoContact.notifyChange(context, c.getJid());
		}
		
		MoSession.update2hide(context, accountId, c.getJid());
	}
}

	/** save user */
	private void saveMyDetail(List<MoContact> cs) {
		if (cs == null || cs.size() < 1){
			return;
		}
		
		MoContact c = cs.get(0);
		// The own profile is forced to strangers with subscription none before the comparison, so
		// these fields never count as a difference against the stored row.
		c.setTeamName("strangers");
		c.setSubscription("none");
		
		MoContact dbContact = MoContact.restoreWithJid(context, accountId, c.getJid());

		if (dbContact == null) { 
			c.setAccountId(accountId);
			c.save(context); 
			
			MoContact.notifyChange(context, c.getJid()); 
			// Own-profile changes also notify the self URI, not just the JID.
			MoContact.notifyChange(context, MoContact.NOTIFY_MY_SELF_URI); 
		} else if (!c.equals(dbContact)) { 
			c.setId(dbContact.getId());
			c.setAccountId(accountId);
			c.save(context);
			
			MoContact.notifyChange(context, dbContact.getJid());
			MoContact.notifyChange(context, MoContact.NOTIFY_MY_SELF_URI); 
		}
		
		// Only when MoEnvironment reports isStg: if the login person's UmName differs from the
		// received nickname, that UmName is pushed to the server as the nickname.
		if (MoEnvironment.getInstance().isStg()){
			PersonDetail pd = LoginStatusProxy.Factory.getInstance().getPersonDetail();
			if (pd != null && pd.getUmName()!=null && !pd.getUmName().equals(c.getNickName())){
				im.editUserNickname(pd.getUmName());
			}
		}
	}
	
	/** save user */
	private void saveUserDetail(List<MoContact> cs){
		if (cs == null || cs.size() < 1) {
			return;
		}
		
		MoContact c = cs.get(0);
		MoContact dbContact = MoContact.restoreWithJid(context, accountId, c.getJid());
		
		if(dbContact == null){
			// A user seen for the first time is stored as a stranger with no subscription.
			c.setTeamName("strangers");
			c.setSubscription("none");
			c.setAccountId(accountId);
			c.save(context); 
			
			MoContact.notifyChange(context, c.getJid()); 
		}else{
			// Copying team, subscription and notify switch from the stored row keeps those local
			// values, so only fields from the reply decide whether to save.
			c.setTeamName(dbContact.getTeamName());
			c.setSubscription(dbContact.getSubscription());
			c.setNotifySwitchOn(dbContact.isNotifySwitchOn());
			
			if(!c.equals(dbContact)){
				c.setId(dbContact.getId());
				c.setAccountId(accountId);
				c.save(context); 
				
				MoContact.notifyChange(context, dbContact.getJid()); 
			}
		}
	}
	
	/**
	 * Captures accountId and own JID when it is posted, so the save uses those values even if
	 * setAccountId runs before the task does.
	 */
	private class SaveGroupMemeberTask implements Runnable{
		private long accountId;
		private String myJid;
		private PAIQ iq;
		
		public SaveGroupMemeberTask(long accountId, String myJid, PAIQ iq) {
			this.accountId = accountId;
			this.myJid = myJid;
			this.iq = iq;
		}
		
		@Override
		public void run() {
			try{
				saveGroupMemeber(accountId, myJid, iq);
			}catch(Exception e){
				// Runs outside handleMessage's catch, so it must catch and log its own exceptions.
				Logging.w("", e);
			}
		}
	}

	private void saveGroupMemeber(PAIQ iq) {
		// Posted as a separate task rather than saved inline within this message's handling.
		BackgroundHandler.post(new SaveGroupMemeberTask(accountId, im.getJid(), iq));
	}

	/**
	 * 保存群信息，群成员，自身是否在群中
	 * **/
	private void saveGroupMemeber(long accountId, String myJid, PAIQ iq) {
		// changeDatail fills both the group and the member list from the packet.
		MoGroup group = new MoGroup();
		group.setAccountId(accountId);
		List<MoGroupMemeber> members = new ArrayList<MoGroupMemeber>();

		moGroupAdapter.changeDatail(iq, group, members);

		String groupJid = group.getMucId();
		// A reply without a MUC id is ignored entirely, and no notification is sent.
		if (groupJid != null) {
			// Stamps every member written in this pass. The same time is then passed to
			// MoGroupMemeber.delete, tying the cleanup to this pass.
			long updateTime = System.currentTimeMillis();
			// 记录当前用户是否在群内标志
			boolean hasMySelf = false;
			for (MoGroupMemeber m : members) {
				// Members without a JID are neither written nor checked against own JID.
				if (m.getJid() != null) {
					if (!hasMySelf && m.getJid().equals(myJid)) {
						hasMySelf = true;
					}

					m.setMucId(groupJid);
					m.setAccountId(accountId);
					m.setLastUpdateTime(updateTime);
					m.replace(context);
				}
			}

			// Members are written whether or not the own JID was among them. The group row is kept
			// only when it was; otherwise it is deleted by JID.
			if (hasMySelf) {
				MoGroup dbGroup = MoGroup.restoreWithJid(context, accountId, groupJid);
				if (dbGroup == null) {
					group.save(context);
				} else {
					// The stored notify switch is copied first so it does not count as a
					// difference.
					group.setNotifySwitchOn(dbGroup.isNotifySwitchOn());

					if (!group.equals(dbGroup)) {
						group.setId(dbGroup.getId());
						group.setTopped(dbGroup.isTopped());
						group.save(context);
					}
				}
				MoGroupMemeber.delete(context, accountId, group.getMucId(), updateTime);
			} else {
				MoGroup.deleteByJid(context, accountId, groupJid);
			}

			// Observers of the group are notified in both branches.
			MoGroup.notifyChange(context, groupJid);
		}
	}

	private void performSyncMessage() {
		// Restores unsent messages for own JID and runs each one through performSendMessage in
		// turn.
		List<MoMessage> messages = MoMessage.restoreUnSendWithJid(context,im.getJid());

		for (MoMessage localMessage : messages) {
			performSendMessage(localMessage);
		}
	}

	private void performSendMessage(MoMessage localMessage) {
		// An empty JID is thrown into the catch, so the message gets state 1. Otherwise its sender
		// fields are filled and it gets state 3. It is saved in both cases.
		try {
			if (TextUtils.isEmpty(im.getJid())) {
				throw new RuntimeException();
			}

			localMessage.setFrom(im.getJid());
			localMessage.setMsgFrom(im.getUsername());
			localMessage.setStates(3);
		} catch (Exception e) {
			localMessage.setStates(1);
		}

		localMessage.save(context);

	}

	/** ******************* friends handle ***************************** */
	private void performAddFriend(ValidateMessage vm) {
	}

	private void performRemoveFriend(MoContact c) {
	}

	protected void performAccepteSubscribe(String from, String to) {
		// Confirms the subscription, then records status 2 for the from/to pair with type 0.
		im.getFriendManager().subscribedFriend(from, to);

		changeValidateMessageStatus(from, to, 2);
	}

	protected void changeValidateMessageStatus(String from, String to, int status) {
		changeValidateMessageStatus(from, to, 0, status);
	}

	protected void changeValidateMessageStatus(String from, String to, int type, int status) {
		// Works as an upsert keyed by from and to. An existing row is saved, and made visible
		// again, only when its status differs.
		ValidateMessage vm = ValidateMessage.restoreByFromAndTo(context, from, to);

		if (vm != null) {
			if (vm.getStatus() != status) {
				vm.setStatus(status);
				vm.setVisible(true);
				vm.save(context);
			}
		} else {
			ValidateMessage newVm = new ValidateMessage();
			newVm.setFrom(from);
			newVm.setTo(to);
			newVm.setStatus(status);
			newVm.setType(type);
			newVm.setVisible(true);
			newVm.save(context);
		}
	}

	protected void performSendRecipt(String msgId, org.jivesoftware.smack.packet.Message.Type type) {
		im.getMessageManager().sendRecipt(msgId, type);
	}

	private void notifyContactChange() {
		// A null observer means every observer of the contact URI is notified.
		context.getContentResolver().notifyChange(MoContact.CONTENT_URI, null);
	}

	/**
	 * Reads im directly on the caller's thread, so im is null until init has run on the looper.
	 */
	public boolean isConnected() {
		return im.isConnected();
	}

	public boolean isAuthenticated() {
		return im.isAuthenticated();
	}

	/** *************** fetch publics ********** */
	public void fetchPublicAccountsAsyn() {
		sendEmptyMessageDelayed(2004, FETCH_DELAYED);
	}

	/** *************** fetch groups ********** */
	public void fetchGroupsAsyn() {
		sendEmptyMessageDelayed(2010, FETCH_DELAYED);
	}

	public void fetchGroupMemebersAsyn(String groupJid) {
		// One message per group id, delayed like the other fetches.
		sendMessageDelayed(obtainMessage(2020, groupJid),
				FETCH_DELAYED);
	}
	
	public void sendGroupMessageSwitchOnAsyn(String groupJid){
		sendMessageDelayed(obtainMessage(2024, groupJid), FETCH_DELAYED);
	}

	public void onGroupsQueryResult(Packet packet) {
		// Server results are queued without delay. The handler casts the packet to PAIQ.
		sendMessage(obtainMessage(2011, packet));
	}

	public void onGroupMemberQueryResult(Packet packet) {
		sendMessage(obtainMessage(2016, packet));
	}

	public void onFetchUserDetailResult(Packet packet) {
		sendMessage(obtainMessage(2015, packet));
	}

	public void onFriendsQueryResult(Packet packet) {
		sendMessage(obtainMessage(2003, packet));
	}
	
	public void onFetchMyDetailResult(Packet packet){
		sendMessage(obtainMessage(2019, packet));
	}

	/** *************** group end *************** */

	/** *************** fetch rosters ********** */
	public void fetchFriendsAsyn() {
		sendEmptyMessageDelayed(2002, FETCH_DELAYED);
	}

	public void updateRosterAsyn() {
		sendEmptyMessageDelayed(2006, FETCH_DELAYED);
	}

	public void addFriendAsyn(ValidateMessage vm) {
		sendMessage(obtainMessage(2007, vm));
	}

	public void removeFriend(MoContact contact) {
		// Synchronous variant: runs on the caller's thread through handleMessage, whereas
		// removeFriendAsyn queues.
		handleMessage(obtainMessage(2008, contact));
	}

	public void removeFriendAsyn(MoContact contact) {
		sendMessage(obtainMessage(2008, contact));
	}

	public void accepteSubscribe(ValidateMessage message) {
		handleMessage(obtainMessage(2009, message));
	}

	/** *************** roster end *********** */

	/** *************** accounts ********* */
	public void accepteSubscribeAsyn(ValidateMessage message) {
		sendMessage(obtainMessage(2009, message));
	}

	/** *************** accounts end ********* */

	/** *************** group chat ********* */
	public void accepteGroupInviteAsyn(ValidateMessage message) {
		sendMessage(obtainMessage(2012, message));
	}

	public void quitGroupAsyn(MoGroup group) {
		sendMessage(obtainMessage(2013, group));
	}

	/** *************** group chat end ********* */

	public void onFetchUploadToken() {
		sendMessage(obtainMessage(2017));
	}

	public void fetchMyDetailAsyn() {
		sendMessage(obtainMessage(2018));
	}

	public void fetchUserDetail(String value, String type) {
		// A 0 ms delay queues it like an immediate send.
		sendMessageDelayed(obtainMessage(2014, new String[] { value, type }), 0L);
	}

	/** ************ message ***************** */
	public void syncMessageAsyn() {
		// Code 2001 is never deduplicated, so each call syncs again.
		sendEmptyMessage(2001);
	}

	public void sendMessage(MoMessage localMessage) {
		// An overload of Handler.sendMessage taking a MoMessage that runs on the caller's thread.
		// sendMessageAsyn below passes a Message, so its call resolves to Handler.sendMessage and
		// queues.
		handleMessage(obtainMessage(2000, localMessage));
	}

	public void sendMessageAsyn(MoMessage localMessage) {
		sendMessage(obtainMessage(2000, localMessage));
	}
}
