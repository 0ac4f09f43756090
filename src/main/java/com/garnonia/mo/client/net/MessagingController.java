/*
 * Declares the calls the client makes for device binding, verification and login, and for
 * contacts, call logs, favorites, votes, face checks and map search. Most methods return a typed
 * result object from the pojo package directly to the caller. The void methods, such as verifyUm,
 * login, sendPattern and sendFeedback, return nothing. addListener and removeListener register
 * MessagingListener objects whose callbacks share the names verifyUm, login, bind, verifyOtp,
 * heart and fetchPersonInfo.
 */
package com.garnonia.mo.client.net;

import com.garnonia.mo.client.fcs.map.MapSearchResult;
import com.garnonia.mo.client.net.pojo.AddMoFriendResult;
import com.garnonia.mo.client.net.pojo.AdvertismentResult;
import com.garnonia.mo.client.net.pojo.BaseResult;
import com.garnonia.mo.client.net.pojo.BindResult;
import com.garnonia.mo.client.net.pojo.DeleteCallLogResult;
import com.garnonia.mo.client.net.pojo.DeleteMeetingRequest;
import com.garnonia.mo.client.net.pojo.DeleteMoFriendResult;
import com.garnonia.mo.client.net.pojo.DeletePointRequest;
import com.garnonia.mo.client.net.pojo.DisplayName;
import com.garnonia.mo.client.net.pojo.FavoriteResult;
import com.garnonia.mo.client.net.pojo.FindPraiseResult;
import com.garnonia.mo.client.net.pojo.GetCallRequest;
import com.garnonia.mo.client.net.pojo.GetCallResult;
import com.garnonia.mo.client.net.pojo.HappyCoinResult;
import com.garnonia.mo.client.net.pojo.HeartResult;
import com.garnonia.mo.client.net.pojo.ImTokenResult;
import com.garnonia.mo.client.net.pojo.InteractionResult;
import com.garnonia.mo.client.net.pojo.MeetingDetaiInfoResult;
import com.garnonia.mo.client.net.pojo.MoFriendResult;
import com.garnonia.mo.client.net.pojo.MoNotificationRequest;
import com.garnonia.mo.client.net.pojo.MoNotificationResult;
import com.garnonia.mo.client.net.pojo.NewVersionResult;
import com.garnonia.mo.client.net.pojo.NotificationResult;
import com.garnonia.mo.client.net.pojo.OrgAndPersonListResult;
import com.garnonia.mo.client.net.pojo.OrganiseResult;
import com.garnonia.mo.client.net.pojo.OtpCodeResult;
import com.garnonia.mo.client.net.pojo.PermissionResult;
import com.garnonia.mo.client.net.pojo.PersonInfoResult;
import com.garnonia.mo.client.net.pojo.PointDetailInfoResult;
import com.garnonia.mo.client.net.pojo.RpadInfoResult;
import com.garnonia.mo.client.net.pojo.SaveCallLog;
import com.garnonia.mo.client.net.pojo.SearchOrgOrPersonResult;
import com.garnonia.mo.client.net.pojo.UpgradeInfoResult;
import com.garnonia.mo.client.net.pojo.UserDeployResult;
import com.garnonia.mo.client.net.pojo.UserInfoResult;
import com.garnonia.mo.client.net.pojo.VerifyADRequest;
import com.garnonia.mo.client.net.pojo.VerifyADResult;
import com.garnonia.mo.client.net.pojo.VerifyOTPResult;
import com.garnonia.mo.client.net.pojo.VirtualDouBean;
import com.garnonia.mo.client.net.pojo.VoteInfoResult;
import com.garnonia.mo.client.net.pojo.VoteListResult;
import com.garnonia.mo.client.net.pojo.VotePublishResult;
import com.garnonia.mo.client.net.pojo.VoteRequest;

public interface MessagingController {

    /**
     * 绑定应用到设备
     */
    BindResult bind();

    /**
     * 使用手机号及用户唯一标识认证，获取信令服务器的地址
     *
     * @param umPhoneNumber
     * @param deviceId
     */
    void verifyUm(String umPhoneNumber, String deviceId, boolean isFromOuter);

    /**
     * 登录&&连接
     *
     * @param forcedRefresh 是否强制刷新
     */
    void login(boolean forcedRefresh);

    /**
     * 根据手机号、设备号获取OTP验证码
     */
    OtpCodeResult generateOtpCode();

    /**
     * Takes a phone number and an OTP code and returns a VerifyOTPResult, the same type that
     * MessagingListener.verifyOtp receives as its value.
     */
    VerifyOTPResult verifyOtp(String phoneNumber, String otpCode);

    /**
     * Returns a HeartResult, while MessagingListener.heart receives only a BaseResult.
     */
    HeartResult heart();

    DisplayName getNameBySipCode(String sipCode);

    ImTokenResult fetchImToken();

    /**
     * Takes the MessagingListener type that both GroupMessagingListener and
     * ControllerResultUiThreadWrapper implement, so either of them can be registered.
     */
    void addListener(MessagingListener listener);

    void removeListener(MessagingListener listener);

    /**
     * settingContent is a single string whose format this interface does not fix.
     */
    BaseResult updateCallPhoneSetting(String settingContent);


    /**
     * 获取应用的用户权限配置
     */
    PermissionResult fetchPermission();

    /**
     * 根据版本信息，获取用户的部署情况
     */
    UserDeployResult fetchUserDeploy();

    /**
     * 初始化登录校验手势密码
     *
     * @param pattern 手势数据
     */
    void sendPattern(String pattern);

    /**
     * 初始化登录校验手势密码
     */
    void loginByPattern();

    /**
     * 用户反馈
     */
    void sendFeedback(String content);

    void sendShortMessage(String sipcode, String groupId, String content);

    /**
     * Varargs, so callers may pass any number of sip codes, including none, or an existing String
     * array.
     */
    void pushMessageSwitchRemove(String... sipcode);

    void pushMessageSwitchAdd(String... sipcode);

    /**
     * 检查版本升级
     */
    UpgradeInfoResult fetchUpgradeInfo(final String appId, final String version);

    /**
     * Unlike fetchUpgradeInfo, this takes only the version, with no app id, and returns its own
     * result type.
     */
    NewVersionResult fetchNewVersion(String version);

    DeleteCallLogResult deleteMeetingHistory(DeleteMeetingRequest request);

    /**
     * 查询通讯录
     */
    OrgAndPersonListResult fetchOrgAndPersonList(String userUid,String localVersion,String dealId);

    /**
     * 删除点对点历史记录
     */
    DeleteCallLogResult deletePointHistory(DeletePointRequest deleteRequest);

    /**
     * 添加点对点历史记录
     */
    BaseResult saveCallLogToServer(SaveCallLog requestBean);

    /**
     * 获取点对点通话记录
     */
    GetCallResult getCallLogResult(GetCallRequest request);

    SearchOrgOrPersonResult searchOrgOrPerson(String key, String flag);

    /**
     * Takes both a sip code and a user uid, while MessagingListener.fetchPersonInfo reports back
     * with a single uid.
     */
    PersonInfoResult fetchPersonInfo(String sipCode, String userUid);

    MeetingDetaiInfoResult getMeetingDetailInfo(String groupChatId, String imsiHash);

    /**
     * 收藏文件列表
     */
    FavoriteResult fetchFavorites();


    /**
     * Adding and deleting return only a BaseResult, not the list that fetchFavorites returns.
     */
    BaseResult addMyFavorites(String myFavorited, String groupId);

    BaseResult deleteMyFavorites(String favoriteId);

    MoNotificationResult getNewNotification(MoNotificationRequest result);

    OrganiseResult fetchOrganise(String lastUpdateTime, String uid);

    PointDetailInfoResult getPointDetailInfo(String sipcCode, String type);

    /**
     * 获取金币接口
     */
    HappyCoinResult prizeForOperation(String execution);

    InteractionResult getInteractionArea(String areaCode, String areaType);

    RpadInfoResult fetchRpadInfo(String fileId);

    /**
     * 获取广告信息
     */
    AdvertismentResult getAdvertisment();

    /**
     * 获取PA上虚拟豆相关信息
     */
    VirtualDouBean getVirtualDou();

    /**
     * 获取AD验证Code和FaceCode
     */
    VerifyADResult verifyAD(VerifyADRequest request);


    FindPraiseResult findPraiseByClient();

    BaseResult doPraiseByClient();

    /**
     * 添加个人中心好友接口
     */
    AddMoFriendResult addMoContactToFriend(String sipCode, String realName, String realeId);

    /**
     * 获取MO个人中心好友列表
     */
    MoFriendResult getMoFriends( String empId);

    /**
     * 删除MO个人中心好友
     */
    DeleteMoFriendResult deleteMoFriend(String sipCode, String empIds);

    /**
     * 获取个人中心信息
     * */
    UserInfoResult searchPersionByPinyin(String pinyin);

    /**
     * Publishing takes a VoteInfoResult.VoteInfo, while vote, deleteVote and queryMyVoteList all
     * take a VoteRequest.
     */
    VotePublishResult votePublish(VoteInfoResult.VoteInfo voteInfo);

    BaseResult vote(VoteRequest request);

    BaseResult deleteVote(VoteRequest request);

    VoteListResult queryVoteListByGroupChatId(String groupChatId);
    
    VoteInfoResult queryVoteInfoByVoteId(String voteId);

    VoteListResult queryMyVoteList(VoteRequest request);

    /**
     * detectFace and compareFace take the image both as a base64 string and as raw bytes.
     */
    BaseResult detectFace(String base64, byte[] imageContent);

    BaseResult compareFace(String base64, byte[] imageContent);


    MapSearchResult searchMapData(String currentSearch, String city);

    /**
     * Paged form of searchMapData that also takes a longitude, a latitude and a page number, all
     * as strings.
     */
    MapSearchResult searchMapDataByPage(String currentSearch, String city, String longitude,String latitude,String page);
    
    /**
     * Sets readState for the notification with the given id and returns a NotificationResult.
     */
    NotificationResult updateNotifictionState(String id, String readState);
}
