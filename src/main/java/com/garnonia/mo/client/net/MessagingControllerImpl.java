/*
 * Acts as the app's single entry point for server calls. Each public method builds a request
 * object from its arguments, creates a new service object bound to the application context and a
 * host read from MoEnvironment, then returns or reports that service's result. Most calls go to
 * the main Mo host; the notification calls use the notification host and the map searches use the
 * Caiku host. Only verifyUm, verifyOtp, bind, login and loginByPattern notify the shared listener
 * group, with a start event at progress 0, a success event at progress 100 with the result, or a
 * failure event carrying the exception. Every other method lets service exceptions reach its
 * caller directly. Callers share one instance obtained through getInstance.
 */
package com.garnonia.mo.client.net;

import android.content.Context;

import com.garnonia.mo.client.MoEnvironment;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.fcs.map.MapSearchResult;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.pojo.AddMoFriendRequest;
import com.garnonia.mo.client.net.pojo.AddMoFriendResult;
import com.garnonia.mo.client.net.pojo.AdvertismentResult;
import com.garnonia.mo.client.net.pojo.BaseResult;
import com.garnonia.mo.client.net.pojo.BindRequest;
import com.garnonia.mo.client.net.pojo.BindResult;
import com.garnonia.mo.client.net.pojo.CallPhoneSettingRequest;
import com.garnonia.mo.client.net.pojo.DeleteCallLogResult;
import com.garnonia.mo.client.net.pojo.DeleteMeetingRequest;
import com.garnonia.mo.client.net.pojo.DeleteMoFriendRequest;
import com.garnonia.mo.client.net.pojo.DeleteMoFriendResult;
import com.garnonia.mo.client.net.pojo.DeletePointRequest;
import com.garnonia.mo.client.net.pojo.DisplayName;
import com.garnonia.mo.client.net.pojo.FavoriteAddRequest;
import com.garnonia.mo.client.net.pojo.FavoriteDeleteRequest;
import com.garnonia.mo.client.net.pojo.FavoriteResult;
import com.garnonia.mo.client.net.pojo.FindPraiseResult;
import com.garnonia.mo.client.net.pojo.GetCallRequest;
import com.garnonia.mo.client.net.pojo.GetCallResult;
import com.garnonia.mo.client.net.pojo.HappyCoinResult;
import com.garnonia.mo.client.net.pojo.HeartResult;
import com.garnonia.mo.client.net.pojo.ImTokenResult;
import com.garnonia.mo.client.net.pojo.InteractionResult;
import com.garnonia.mo.client.net.pojo.LoginPatternRequest;
import com.garnonia.mo.client.net.pojo.LoginRequest;
import com.garnonia.mo.client.net.pojo.LoginResult;
import com.garnonia.mo.client.net.pojo.MeetingDetaiInfoResult;
import com.garnonia.mo.client.net.pojo.MoFriendResult;
import com.garnonia.mo.client.net.pojo.MoNotificationRequest;
import com.garnonia.mo.client.net.pojo.MoNotificationResult;
import com.garnonia.mo.client.net.pojo.NewVersionRequest;
import com.garnonia.mo.client.net.pojo.NewVersionResult;
import com.garnonia.mo.client.net.pojo.NotificationResult;
import com.garnonia.mo.client.net.pojo.OrgAndPersonListRequest;
import com.garnonia.mo.client.net.pojo.OrgAndPersonListResult;
import com.garnonia.mo.client.net.pojo.OrganiseRequest;
import com.garnonia.mo.client.net.pojo.OrganiseResult;
import com.garnonia.mo.client.net.pojo.OtpCodeResult;
import com.garnonia.mo.client.net.pojo.PatternRequest;
import com.garnonia.mo.client.net.pojo.PermissionResult;
import com.garnonia.mo.client.net.pojo.PersonInfoRequest;
import com.garnonia.mo.client.net.pojo.PersonInfoResult;
import com.garnonia.mo.client.net.pojo.PointDetailInfoResult;
import com.garnonia.mo.client.net.pojo.RpadInfoRequest;
import com.garnonia.mo.client.net.pojo.RpadInfoResult;
import com.garnonia.mo.client.net.pojo.SaveCallLog;
import com.garnonia.mo.client.net.pojo.SearchOrgOrPersonRequest;
import com.garnonia.mo.client.net.pojo.SearchOrgOrPersonResult;
import com.garnonia.mo.client.net.pojo.SendShortMessageRequest;
import com.garnonia.mo.client.net.pojo.UpgradeInfoRequest;
import com.garnonia.mo.client.net.pojo.UpgradeInfoResult;
import com.garnonia.mo.client.net.pojo.UserDeployResult;
import com.garnonia.mo.client.net.pojo.UserInfoResult;
import com.garnonia.mo.client.net.pojo.UserSuggestRequest;
import com.garnonia.mo.client.net.pojo.VerifyADRequest;
import com.garnonia.mo.client.net.pojo.VerifyADResult;
import com.garnonia.mo.client.net.pojo.VerifyOTPRequest;
import com.garnonia.mo.client.net.pojo.VerifyOTPResult;
import com.garnonia.mo.client.net.pojo.VerifyUmRequest;
import com.garnonia.mo.client.net.pojo.VerifyUmResult;
import com.garnonia.mo.client.net.pojo.VirtualDouBean;
import com.garnonia.mo.client.net.pojo.VoteInfoResult;
import com.garnonia.mo.client.net.pojo.VoteListResult;
import com.garnonia.mo.client.net.pojo.VotePublishResult;
import com.garnonia.mo.client.net.pojo.VoteRequest;
import com.garnonia.mo.client.net.service.AddMoContactToFriend;
import com.garnonia.mo.client.net.service.AddMoContactToFriendImpl;
import com.garnonia.mo.client.net.service.AdvertService;
import com.garnonia.mo.client.net.service.AdvertServiceImpl;
import com.garnonia.mo.client.net.service.BindService;
import com.garnonia.mo.client.net.service.BindServiceImpl;
import com.garnonia.mo.client.net.service.ContactService;
import com.garnonia.mo.client.net.service.ContactServiceImpl;
import com.garnonia.mo.client.net.service.DelMoFriendService;
import com.garnonia.mo.client.net.service.DelMoFriendServiceImpl;
import com.garnonia.mo.client.net.service.DeleteCallLogService;
import com.garnonia.mo.client.net.service.DeleteCallLogServiceImpl;
import com.garnonia.mo.client.net.service.GetCallLogService;
import com.garnonia.mo.client.net.service.GetCallLogServiceImpl;
import com.garnonia.mo.client.net.service.GetMeetingInfoService;
import com.garnonia.mo.client.net.service.GetMeetingInfoServiceImpl;
import com.garnonia.mo.client.net.service.GetMoFriendsService;
import com.garnonia.mo.client.net.service.GetMoFriendsServiceImpl;
import com.garnonia.mo.client.net.service.GetNameBySipCode;
import com.garnonia.mo.client.net.service.GetNameBySipCodeImpl;
import com.garnonia.mo.client.net.service.GetNotificationService;
import com.garnonia.mo.client.net.service.GetPointInfoService;
import com.garnonia.mo.client.net.service.GetPointInfoServiceImpl;
import com.garnonia.mo.client.net.service.HappyCoinService;
import com.garnonia.mo.client.net.service.HappyCoinServiceImpl;
import com.garnonia.mo.client.net.service.ImTokenServiceImpl;
import com.garnonia.mo.client.net.service.InteractionAreaService;
import com.garnonia.mo.client.net.service.InteractionAreaServiceImpl;
import com.garnonia.mo.client.net.service.LoginService;
import com.garnonia.mo.client.net.service.LoginServiceImpl;
import com.garnonia.mo.client.net.service.MoNotificationServiceImpl;
import com.garnonia.mo.client.net.service.PraiseService;
import com.garnonia.mo.client.net.service.PraiseServiceImpl;
import com.garnonia.mo.client.net.service.PushMessageReqest;
import com.garnonia.mo.client.net.service.PushMessageSettingService;
import com.garnonia.mo.client.net.service.PushMessageSettingServiceImpl;
import com.garnonia.mo.client.net.service.SaveCallLogService;
import com.garnonia.mo.client.net.service.SaveCallLogServiceImpl;
import com.garnonia.mo.client.net.service.SearchMapDataService;
import com.garnonia.mo.client.net.service.SearchMapDataServiceImpl;
import com.garnonia.mo.client.net.service.SettingInfoService;
import com.garnonia.mo.client.net.service.SettingInfoServiceImpl;
import com.garnonia.mo.client.net.service.ShortMessageService;
import com.garnonia.mo.client.net.service.ShortMessageServiceImpl;
import com.garnonia.mo.client.net.service.UploadFaceService;
import com.garnonia.mo.client.net.service.UploadFaceServiceImpl;
import com.garnonia.mo.client.net.service.UserInfoService;
import com.garnonia.mo.client.net.service.UserInfoServiceImpl;
import com.garnonia.mo.client.net.service.VerifyADService;
import com.garnonia.mo.client.net.service.VerifyADServiceImpl;
import com.garnonia.mo.client.net.service.VirtualDouService;
import com.garnonia.mo.client.net.service.VirtualDouServiceImpl;
import com.garnonia.mo.client.net.service.VoteServiceImpl;
import com.garnonia.mo.client.util.Digest;
import com.garnonia.mo.client.util.Logging;

import java.util.Random;

/**
 * The only instance state is the listener group and the application context; requests and service
 * objects are created inside each method and never kept, so calls do not depend on one another.
 */
public class MessagingControllerImpl implements MessagingController {
	/**
	 * Assigned only by the first getInstance call and never reset by this class, so every later
	 * caller gets that same object.
	 */
	private static MessagingController sInstance = null;

	/**
	 * Receives the start, success and failure callbacks fired by the verify, bind and login
	 * methods; addListener and removeListener pass straight through to it.
	 */
	private final GroupMessagingListener listeners = new GroupMessagingListener();
	private final Context context;

	private MessagingControllerImpl(Context _context) {
		// Stores the application context rather than the one passed in, so a short-lived Activity
		// handed to the long-lived singleton is not kept reachable by it.
		context = _context.getApplicationContext();
	}

	/**
	 * Gets or creates the singleton instance of MessagingController.
	 * 
	 * @param _context
	 */
	public synchronized static MessagingController getInstance(Context _context) {
		// The method is synchronized on the class, so the null check and creation happen as one
		// step and two threads racing on the first call cannot build two instances. Only the first
		// call's context is used; contexts passed later are ignored.
		if (sInstance == null) {
			sInstance = new MessagingControllerImpl(_context);
		}
		return sInstance;
	}

	@Override
	public void addListener(MessagingListener listener) {
		listeners.addListener(listener);
	}

	@Override
	public void removeListener(MessagingListener listener) {
		listeners.removeListener(listener);
	}

	/**
	 * Read from MoEnvironment on every call instead of being cached, so a host change there
	 * applies to the next request built here.
	 */
	private String getRequestUrl() {
		return MoEnvironment.getInstance().getMoHost();
	}

	/**
	 * Used only by the two map-search methods; every other call goes to the Mo host or the
	 * notification host.
	 */
	private String getCaikuHost() {
		return MoEnvironment.getInstance().getCaikuHost();
	}

	@Override
	public void verifyUm(String account, String password, boolean forceOTP) {
		// Failures are logged and reported to listeners but not rethrown, and the method returns
		// nothing, so a caller learns the outcome only through the verifyUm callbacks.
		try {
			// start
			listeners.verifyUm(null, 0, null);

			// data required
			VerifyUmRequest req = new VerifyUmRequest();
			req.setUmAccount(account);
			// The password is passed through Digest.encryptWithRsa before it is set, so the
			// plain-text password is never placed on the request object.
			req.setUmPassword(Digest.encryptWithRsa(context, password));
			req.setForceOTP(forceOTP);

			// call service
			BindService service = new BindServiceImpl(context, getRequestUrl());
			VerifyUmResult value = service.verifyUm(req);
			// The account is copied onto the result so the success callback tells listeners which
			// account was verified.
			value.setUmAccount(account);

			// success
			listeners.verifyUm(null, 100, value);
		} catch (MessagingException e) {
			Logging.w(e.getMessage(), e);
			listeners.verifyUm(e, 0, null);
		}
	}

	@Override
	public VerifyOTPResult verifyOtp(String mobile, String otp) {
		// Unlike verifyUm, this both notifies listeners and returns the result; on failure it
		// reports the exception to listeners and then rethrows it, so callers must be ready for
		// MessagingException as well.
		try {
			// start
			listeners.verifyOtp(null, 0, null);
			// data required
			VerifyOTPRequest req = new VerifyOTPRequest();
			req.setMobile(mobile);
			req.setOtp(otp);
			// call service
			BindService service = new BindServiceImpl(context, getRequestUrl());
			VerifyOTPResult value = service.verifyOtp(req);
			// Copies the request's account onto the result before listeners see it, in the same
			// way verifyUm stamps the account it verified.
			value.setUmAccount(req.getUmAccount());
			// success
			listeners.verifyOtp(null, 100, value);

			return value;
		} catch (MessagingException e) {
			Logging.w(e.getMessage(), e);
			listeners.verifyOtp(e, 0, null);
			throw e;
		}
	}

	/**
	 * Has no listener events and no catch, so a service failure propagates straight to the caller.
	 */
	@Override
	public OtpCodeResult generateOtpCode() {
		// call service
		BindService service = new BindServiceImpl(context, getRequestUrl());
		return service.generateOtpCode();
	}

	@Override
	public BindResult bind() {
		// Follows the same notify-then-rethrow flow as verifyOtp: listeners see the failure first,
		// then the caller receives the same exception.
		try {
			// start
			listeners.bind(null, 0, null);
			// data required
			BindRequest req = new BindRequest();
			// call service
			BindService service = new BindServiceImpl(context, getRequestUrl());
			// The request is sent as constructed; this method sets no fields on it.
			BindResult value = service.bind(req);
			value.setUmAccount(req.getUmAccount());
			// success
			listeners.bind(null, 100, value);
			return value;
		} catch (MessagingException e) {
			Logging.w(e.getMessage(), e);
			listeners.bind(e, 0, null);
			throw e;
		}
	}

	@Override
	public void login(boolean force) {
		// Like verifyUm, this swallows MessagingException after logging and notifying, so success
		// or failure is visible only through the login callbacks.
		try {
			// start
			listeners.login(null, 0, null);
			// data required
			LoginRequest req = new LoginRequest();
			// The caller's flag becomes the request's force-login setting; loginByPattern always
			// sets it to true instead.
			req.setForceLogin(force);
			// call service
			LoginService service = new LoginServiceImpl(context, getRequestUrl());
			LoginResult value = service.login(req);
			// success
			listeners.login(null, 100, value);
		} catch (MessagingException e) {
			Logging.w(e.getMessage(), e);
			listeners.login(e, 0, null);
		}
	}

	@Override
	public void loginByPattern() {
		// Reports through the same listeners.login callbacks as login, so a listener receives
		// identical events and cannot tell which of the two methods made the attempt.
		try {
			// start
			listeners.login(null, 0, null);
			// call service
			LoginService service = new LoginServiceImpl(context, getRequestUrl());
			// data required
			LoginPatternRequest request = new LoginPatternRequest();
			// The token stored in Preferences is sent as the pattern string; the caller supplies
			// no pattern, so this depends on a token having been saved beforehand.
			request.setPatternString(Preferences.Factory.getInstance(context).getToken());
			// A new Random on each call gives an arbitrary int, possibly negative, which is sent
			// as its decimal text; for example -42 becomes "-42". The value differs from one
			// request to the next.
			request.setRandomString(String.valueOf(new Random().nextInt()));
			request.setForceLogin(true);
			// call service
			LoginResult value = service.loginByPattern(request);
			// success
			listeners.login(null, 100, value);
		} catch (MessagingException e) {
			Logging.w(e.getMessage(), e);
			listeners.login(e, 0, null);
		}
	}

	/**
	 * A bare pass-through with no listener events; the service result or its exception goes
	 * directly to the caller.
	 */
	@Override
	public HeartResult heart() {
		// call service
		LoginService service = new LoginServiceImpl(context, getRequestUrl());
		return service.heart();
	}

	@Override
	public PersonInfoResult fetchPersonInfo(String uid, String borrowOrg) {
		ContactService service = new ContactServiceImpl(context, getRequestUrl());
		// data required
		PersonInfoRequest request = new PersonInfoRequest();
		// The uid fills the request's UmId field and borrowOrg is passed on unchanged, including
		// when it is null.
		request.setUmId(uid);
		request.setBorrowOrg(borrowOrg);
		return service.fetchPersonInfo(request);
	}

	@Override
	public OrgAndPersonListResult fetchOrgAndPersonList(String deptId, String currentPage, String pageSize) {
		ContactService service = new ContactServiceImpl(context, getRequestUrl());
		// data required
		OrgAndPersonListRequest request = new OrgAndPersonListRequest();
		request.setDeptId(deptId);
		request.setCurrentPage(currentPage);
		request.setPageSize(pageSize);
		return service.fetchOrgAndPersonList(request);
	}

	@Override
	public SearchOrgOrPersonResult searchOrgOrPerson(String query, String pageSize) {
		ContactService service = new ContactServiceImpl(context, getRequestUrl());
		// data required
		SearchOrgOrPersonRequest request = new SearchOrgOrPersonRequest();
		request.setQuery(query);
		request.setPageSize(pageSize);
		return service.searchOrgOrPerson(request);
	}

	@Override
	public RpadInfoResult fetchRpadInfo(String deviceType) {
		SettingInfoService service = new SettingInfoServiceImpl(context, getRequestUrl());
		// data required
		RpadInfoRequest request = new RpadInfoRequest();
		request.setDeviceType(deviceType);
		return service.fetchRpadInfo(request);
	}

	@Override
	public UserDeployResult fetchUserDeploy() {
		SettingInfoService service = new SettingInfoServiceImpl(context, getRequestUrl());
		return service.fetchUserDeploy();
	}

	@Override
	public BaseResult updateCallPhoneSetting(String callPhoneFlag) {
		SettingInfoService service = new SettingInfoServiceImpl(context, getRequestUrl());
		// data required
		CallPhoneSettingRequest request = new CallPhoneSettingRequest();
		request.setCallPhoneFlag(callPhoneFlag);
		return service.updateCallPhoneSetting(request);
	}

	@Override
	public NewVersionResult fetchNewVersion(String deviceType) {
		SettingInfoService service = new SettingInfoServiceImpl(context, getRequestUrl());
		// data required
		NewVersionRequest request = new NewVersionRequest();
		request.setDeviceType(deviceType);
		return service.fetchNewVersion(request);
	}

	@Override
	public BaseResult saveCallLogToServer(SaveCallLog callLog) {
		SaveCallLogService service = new SaveCallLogServiceImpl(context, getRequestUrl());
		return service.saveContactLogToServer(callLog);
	}

	@Override
	public GetCallResult getCallLogResult(GetCallRequest request) {
		GetCallLogService service = new GetCallLogServiceImpl(context, getRequestUrl());
		return service.getCallLogInfo(request);
	}

	@Override
	public UpgradeInfoResult fetchUpgradeInfo(String deviceType, String deviceVersion) {
		SettingInfoService service = new SettingInfoServiceImpl(context, getRequestUrl());
		// data required
		UpgradeInfoRequest request = new UpgradeInfoRequest();
		request.setDeviceType(deviceType);
		request.setDeviceVersion(deviceVersion);
		return service.fetchUpgradeInfo(request);
	}

	@Override
	public DeleteCallLogResult deleteMeetingHistory(DeleteMeetingRequest request) {
		DeleteCallLogService service = new DeleteCallLogServiceImpl(context, getRequestUrl());
		return service.deleteMeetingHistory(request);
	}

	@Override
	public DeleteCallLogResult deletePointHistory(DeletePointRequest request) {
		DeleteCallLogService service = new DeleteCallLogServiceImpl(context, getRequestUrl());
		return service.deletePointHistory(request);
	}

	@Override
	public MeetingDetaiInfoResult getMeetingDetailInfo(String hostUm, String meetingID) {
		GetMeetingInfoService service = new GetMeetingInfoServiceImpl(context, getRequestUrl());
		return service.getMeetingInfo(hostUm, meetingID);
	}

	@Override
	public PointDetailInfoResult getPointDetailInfo(String hostUm, String guestCode) {
		GetPointInfoService service = new GetPointInfoServiceImpl(context, getRequestUrl());
		return service.getPointInfoService(hostUm, guestCode);
	}

	@Override
	public DisplayName getNameBySipCode(String sipCode) {
		GetNameBySipCode service = new GetNameBySipCodeImpl(context, getRequestUrl());
		return service.getNameBySipCode(sipCode);
	}

	@Override
	public void sendFeedback(String suggest) {
		SettingInfoService service = new SettingInfoServiceImpl(context, getRequestUrl());
		// data required
		UserSuggestRequest request = new UserSuggestRequest();
		request.setSuggest(suggest);
		service.sendUserSuggest(request);
	}

	@Override
	public void sendPattern(String patternString) {
		SettingInfoService service = new SettingInfoServiceImpl(context, getRequestUrl());
		// data requried
		PatternRequest request = new PatternRequest();
		request.setPatternString(patternString);
		service.sendPattern(request);
	}

	@Override
	public ImTokenResult fetchImToken() {
		ImTokenServiceImpl service = new ImTokenServiceImpl(context, getRequestUrl());
		return service.fetchImToken();
	}

	@Override
	public AddMoFriendResult addMoContactToFriend(String uid, String name, String borrowOrg) {
		// data required
		AddMoFriendRequest request = new AddMoFriendRequest();
		request.setFriendUm(uid);
		request.setSurName(name);
		request.setBorrowOrg(borrowOrg);
		request.setHostUm(LoginStatusProxy.Factory.getInstance().getUid());
		// call service
		AddMoContactToFriend service = new AddMoContactToFriendImpl(context, getRequestUrl());
		return service.addMoContactToFriend(request);
	}

	@Override
	public MoFriendResult getMoFriends(String hostUm) {
		GetMoFriendsService service = new GetMoFriendsServiceImpl(context, getRequestUrl());
		return service.getMoFriends(hostUm);
	}

	@Override
	public DeleteMoFriendResult deleteMoFriend(String uid, String borrowOrg) {
		// data required
		DeleteMoFriendRequest request = new DeleteMoFriendRequest();
		// As in addMoContactToFriend, the host side is the currently logged-in uid, so both calls
		// act for whoever is logged in when they run.
		request.setHostUm(LoginStatusProxy.Factory.getInstance().getUid());
		request.setFriendUm(uid);
		request.setBorrowOrg(borrowOrg);
		// call service
		DelMoFriendService service = new DelMoFriendServiceImpl(context, getRequestUrl());
		return service.deleteMoFriend(request);
	}

	@Override
	public MoNotificationResult getNewNotification(MoNotificationRequest request) {
		// Notification calls use the notification host from MoEnvironment instead of
		// getRequestUrl(), so they can reach a different server.
		GetNotificationService service = new MoNotificationServiceImpl(context, MoEnvironment.getInstance().getNotificationHost());
		return service.getNewNotification(request);
	}

	@Override
	public NotificationResult updateNotifictionState(String deviceID, String date) {
		// Shares the notification host and service type with getNewNotification; deviceID and date
		// are passed through unchanged.
		GetNotificationService service = new MoNotificationServiceImpl(context, MoEnvironment.getInstance().getNotificationHost());
		return service.updateNotifictionState(deviceID, date);
	}

	@Override
	public void pushMessageSwitchAdd(String... sysName) {
		// data required
		PushMessageReqest request = new PushMessageReqest();
		request.setSysNames(sysName);
		// call service
		PushMessageSettingService service = new PushMessageSettingServiceImpl(context, getRequestUrl());
		service.add(request);
	}

	@Override
	public void pushMessageSwitchRemove(String... sysName) {
		// data required
		PushMessageReqest request = new PushMessageReqest();
		request.setSysNames(sysName);
		// call service
		PushMessageSettingService service = new PushMessageSettingServiceImpl(context, getRequestUrl());
		service.remove(request);
	}

	@Override
	public void sendShortMessage(String phoneNo, String tofriendId, String tofriendName) {
		// data required
		SendShortMessageRequest request = new SendShortMessageRequest();
		request.setPhoneNO(phoneNo);
		request.setTofriendId(tofriendId);
		request.setTofriendName(tofriendName);
		// call service
		ShortMessageService service = new ShortMessageServiceImpl(context, getRequestUrl());
		service.sendShortMessage(request);
	}

	@Override
	public VerifyADResult verifyAD(VerifyADRequest request) {
		VerifyADService service = new VerifyADServiceImpl(context, getRequestUrl());
		return service.verifyAD(request);
	}

	@Override
	public FindPraiseResult findPraiseByClient() {
		PraiseService service = new PraiseServiceImpl(context, getRequestUrl());
		return service.findPraiseByClient();
	}

	@Override
	public BaseResult doPraiseByClient() {
		PraiseService service = new PraiseServiceImpl(context, getRequestUrl());
		return service.doPraiseByClient();
	}

	@Override
	public AdvertismentResult getAdvertisment() {
		AdvertService service = new AdvertServiceImpl(context, getRequestUrl());
		return service.getAdvertisment();
	}

	@Override
	public VirtualDouBean getVirtualDou() {
		VirtualDouService service = new VirtualDouServiceImpl(context, getRequestUrl());
		return service.getVirtualDou();
	}

	@Override
	public FavoriteResult fetchFavorites() {
		// Favorites use the concrete ContactServiceImpl type, while the contact list and search
		// methods above hold the ContactService interface.
		ContactServiceImpl service = new ContactServiceImpl(context, getRequestUrl());
		return service.fetchFavorites();
	}

	@Override
	public BaseResult addMyFavorites(String orgCode, String orgName) {
		// Both code and name are sent when adding, while deletion below sends only the code.
		FavoriteAddRequest request = new FavoriteAddRequest();
		request.setOrgCode(orgCode);
		request.setOrgName(orgName);
		ContactServiceImpl service = new ContactServiceImpl(context, getRequestUrl());
		return service.addMyFavorites(request);
	}

	@Override
	public BaseResult deleteMyFavorites(String orgCode) {
		FavoriteDeleteRequest request = new FavoriteDeleteRequest();
		request.setOrgCode(orgCode);
		ContactServiceImpl service = new ContactServiceImpl(context, getRequestUrl());
		return service.deleteMyFavorites(request);
	}

	@Override
	public PermissionResult fetchPermission() {
		SettingInfoService service = new SettingInfoServiceImpl(context, getRequestUrl());
		return service.getPermission();
	}

	@Override
	public UserInfoResult searchPersionByPinyin(String name) {
		UserInfoService service = new UserInfoServiceImpl(context, getRequestUrl());
		return service.searchPersionByPinyin(name);
	}

	@Override
	public MapSearchResult searchMapData(String city, String type) {
		// Map searches go to the Caiku host from getCaikuHost(), not to the Mo host.
		SearchMapDataService service = new SearchMapDataServiceImpl(context, getCaikuHost());
		return service.searchMapData(city, type);
	}

	@Override
	public MapSearchResult searchMapDataByPage(String city, String type, String page, String latitude, String longitude) {
		SearchMapDataService service = new SearchMapDataServiceImpl(context, getCaikuHost());
		return service.searchMapDataByPage(city, type, page, latitude, longitude);
	}

	@Override
	public OrganiseResult fetchOrganise(String uid, String orgId) {
		OrganiseRequest request = new OrganiseRequest();
		// OrganiseRequest is filled through its public fields rather than setters.
		request.uid = uid;
		request.orgId = orgId;
		ContactServiceImpl service = new ContactServiceImpl(context, getRequestUrl());
		return service.fetchOrganise(request);
	}

	@Override
	public InteractionResult getInteractionArea(String page, String rows) {
		InteractionAreaService service = new InteractionAreaServiceImpl(context, getRequestUrl());
		return service.getInteractionArea(page, rows);
	}

	@Override
	public VotePublishResult votePublish(VoteInfoResult.VoteInfo info) {
		VoteServiceImpl service = new VoteServiceImpl(context, getRequestUrl());
		return service.votePublish(info);
	}

	@Override
	public BaseResult vote(VoteRequest request) {
		VoteServiceImpl service = new VoteServiceImpl(context, getRequestUrl());
		return service.vote(request);
	}

	@Override
	public BaseResult deleteVote(VoteRequest request) {
		VoteServiceImpl service = new VoteServiceImpl(context, getRequestUrl());
		return service.deleteVote(request);
	}

	@Override
	public VoteInfoResult queryVoteInfoByVoteId(String voteId) {
		// Only voteId is set, so any other VoteRequest fields keep whatever values a new instance
		// has.
		VoteRequest request = new VoteRequest();
		request.voteId = voteId;
		VoteServiceImpl service = new VoteServiceImpl(context, getRequestUrl());
		return service.queryVoteInfoByVoteId(request);
	}

	@Override
	public VoteListResult queryVoteListByGroupChatId(String groupChatId) {
		// Only groupChatId is set here, the counterpart of queryVoteInfoByVoteId filling only
		// voteId.
		VoteRequest request = new VoteRequest();
		request.groupChatId = groupChatId;
		VoteServiceImpl service = new VoteServiceImpl(context, getRequestUrl());
		return service.queryVoteListByGroupChatId(request);
	}

	@Override
	public VoteListResult queryMyVoteList(VoteRequest voteRequest) {
		VoteServiceImpl service = new VoteServiceImpl(context, getRequestUrl());
		return service.queryMyVoteList(voteRequest);
	}

	@Override
	public HappyCoinResult prizeForOperation(String type) {
		HappyCoinService service = new HappyCoinServiceImpl(context, getRequestUrl());
		return service.prizeForOperation(type);
	}

	@Override
	public BaseResult detectFace(String umId, byte[] datas) {
		UploadFaceService service = new UploadFaceServiceImpl(context, getRequestUrl());
		return service.detectFace(umId, datas);
	}

	@Override
	public BaseResult compareFace(String umId, byte[] datas) {
		UploadFaceService service = new UploadFaceServiceImpl(context, getRequestUrl());
		return service.compareFace(umId, datas);
	}

}
