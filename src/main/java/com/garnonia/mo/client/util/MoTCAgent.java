/*
 * Holds the analytics event and label strings used across the client and passes them to the
 * TalkingData agent (TCAgent) through static helpers. Call init once with a Context before any
 * event is recorded. It reads the app id and channel from MoEnvironment and turns on crash
 * reporting. Each onEvent overload forwards an event name, and optionally a label and an attribute
 * map, using the caller's application context. onEvent2 and setParam build one-entry attribute
 * maps. The class keeps no state of its own beyond compile-time string constants.
 */
package com.garnonia.mo.client.util;

import android.content.Context;

import com.garnonia.mo.client.MoEnvironment;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so the class is used without instances. Constants are grouped by screen
 * under the banner comments. Event strings often spell a navigation path joined with ">", while
 * labels name one action inside it. Only the string value reaches TCAgent, so two constants with
 * equal text are counted as the same event or label in reports.
 */
public class MoTCAgent {
	/***********************************埋点常量定义，请按照编写代码的顺序进行追加*************************************************/


	
	public static final String LABEL_USER_CENTER_XIAOAN_REBOT="小安机器人";
	
	/**
	 * Declared outside any module group, like the robot label above it, and usable with any event.
	 */
	public static final String LABEL_WEBVIEW_REFRESH="刷新";

	/************************************手机MO登录模块******************************************************************/
	public final static String EVENT_LOGIN="登录界面";
	
	//MO登录账户输入完成/密码输入完成
	public final static String EVENT_MO_LOGIN="MO登录";
	public final static String LABEL_MO_LOGIN_SUCCESS="登录成功";
	public final static String LABEL_MO_LOGIN_FAILURE="登录失败";
	
	//OTP验证成功/失败
	public final static String EVENT_OTP_CHECK="OTP验证";
	public final static String LABEL_OTP_BIND_SUCCESS="OTP绑定成功";
	public final static String LABEL_OTP_BIND_FAILURE="OTP绑定失败";
	
	//音视频注册成功/失败
	public final static String EVENT_AUDIO_REGIST="音视频注册";
	public final static String LABEL_AUDIO_REGIST_SUCCESS="音视频注册成功";
	public final static String LABEL_AUDIO_REGIST_FAILURE="音视频注册失败";
	
	//MO登录成功IM登录成功/点击[快乐天地]
	public final static String EVENT_IM_LOGIN="IM登录";
	public final static String LABEL_HAPPY_WORLD="快乐天地";
	
	
	/************************************工作台模块******************************************************************/
	//工作台>
	public static final String EVENT_WORKER="工作台";
	
	//企业通讯录
	public static final String LABEL_WORKER_QYTXL="企业通讯录";
	/**
	 * Has the same text as LABEL_WORKER_QYTXL, so using either as an event name records the same
	 * event.
	 */
	public static final String EVENT_CONTACT="企业通讯录";
	
	//会议
	public static final String LABEL_WORKER_MEETING="会议";
	/**
	 * Has the same text as LABEL_WORKER_MEETING, and it is also the start of every meeting-path
	 * event below.
	 */
	public static final String EVENT_MEETING="会议";
	//签报
	public static final String LABEL_WORKER_QIANBAO="签报";
	//签报>自定义菜单
	public static final String LABEL_WORKER_CUSTOM="自定义菜单";
	
	//考勤
	public static final String LABEL_WORKER_KAOQIN="考勤";
	
	//财酷
	public static final String LABEL_WORKER_CAIKU="财酷";
	//财酷>广告位
	public static final String LABEL_WORKER_ADVERTS="广告位>";
	
	//问卷调查点击
	public static final String EVENT_WORKER_INTERACTION_AREA="工作台>员工互动区";
	public static final String LABEL_WJDC="问卷调查";

	//公文公告
	public static final String LABEL_WORKER_GWGG="公文公告";
	//员工专享
	public static final String LABEL_WORKER_YGZS="员工专享";
	//员工互动区
	public static final String LABEL_WORKER_INTERACTION_AREA="员工互动区";
	
	//查工资
	public static final String LABEL_WORKER_CGZ="查工资";
	//绩效管理
	public static final String LABEL_WORKER_JXGL="绩效管理";
	
	/************************************会议模块******************************************/
	public static final String EVENT_MEETING_HISTORY_MOBLIE="会议>最近通话>拨打手机";
	/**
	 * Each of these event names carries the full three-level path, so a call with a dial outcome
	 * label needs no further context.
	 */
	public static final String EVENT_MEETING_HISTORY_CELLPHONE="会议>最近通话>拨打座机";
	public static final String EVENT_MEETING_HISTORY_SIP="会议>最近通话>拨打SIP号";
	public static final String EVENT_MEETING_DAILER_MOBLIE="会议>拨号>拨打手机";
	public static final String EVENT_MEETING_DAILER_CELLPHONE="会议>拨号>拨打座机";
	public static final String EVENT_MEETING_DAILER_SIP="会议>拨号>拨打SIP号";
	public static final String EVENT_MEETING_HANGUP="会议>会议>挂断";
	public static final String LABEL_MEETING_PHONE="电话会议";
	public static final String LABEL_MEETING_HISTORY="最近通话";
	public static final String LABEL_MEETING_DAILER="拨号";
	public static final String LABEL_MEETING_VIDEO="视频会议";
	public static final String LABEL_MEETING_INCOMING="被呼叫";
	public static final String LABEL_MEETING_DAILER_SUCCESS="拨打成功";
	public static final String LABEL_MEETING_DAILER_FAILURE="拨打失败";
	public static final String LABEL_MEETING_HANGUP_SUCCESS="挂断成功";
	public static final String LABEL_MEETING_HANGUP_FAILED="挂断失败";
	public static final String LABEL_MEETING_DIALER_ENDCALL="结束通话";
	
	/************************************个人中心模块******************************************/
	public static final String EVENT_USER_CENTER="个人中心";
	//Center_个人资料
	public static final String EVENT_USER_CENTER_PERSONAL="个人中心>个人资料";
	public static final String LABEL_USER_CENTER_CARD="个人名片";
	public static final String LABEL_USER_CENTER_QR_CODE="二维码";
	
	//Center_壹钱包账号
	public static final String LABEL_USER_CENTER_YIQIANBAO="壹钱包账号";
	
	//Center_权限与安全
	public static final String LABEL_USER_CENTER_AUTHORITY="权限与安全";
	
	//Center_使用手册
	public static final String EVENT_USER_CENTER_USER_EXPLAIN_APP="个人中心>使用手册>快乐平安";
	public static final String EVENT_USER_CENTER_USER_UNLOCK="个人中心>使用手册>解锁指南";
	public static final String EVENT_USER_CENTER_USER_VIDEO="个人中心>使用手册>视频会议";
	public static final String LABEL_USER_CENTER_USER_EXPLAIN="使用手册";
	public static final String LABEL_USER_CENTER_APP="快乐平安";
	public static final String LABEL_USER_CENTER_UNLOCK="解锁指南";
	/**
	 * Has the same text as LABEL_MEETING_VIDEO, so the two are indistinguishable once recorded.
	 */
	public static final String LABEL_USER_CENTER_VIDEO="视频会议";
	
	//center_意见反馈
	public static final String LABEL_USER_CENTER_FEEDBACK="意见反馈";
	public static final String EVENT_USER_CENTER_FEEDBACK="个人中心>意见反馈>发送";
	public static final String LABEL_FEEDBACK_SEND_SUCCESS="发送成功";
	public static final String LABEL_FEEDBACK_SEND_FAILURE="发送失败";
	
	//center_版本更新
	public static final String EVENT_USER_CENTER_ABOUT_UPDATE="个人中心>关于>版本更新";
	public static final String LABEL_USER_CENTER_UPDATE="版本更新";
	
	//center_最新版本说明
	public static final String EVENT_USER_CENTER_ABOUT_NEW_VERSION="个人中心>关于>最新版本说明";
	public static final String LABEL_USER_CENTER_NEW_VERSION="最新版本说明";
	
	//center_关于>二维码
	public static final String EVENT_USER_CENTER_ABOUT_QR_CODE="个人中心>关于>二维码";
	
	//center_设置
	public static final String EVENT_USER_CENTER_SETTING="个人中心>设置";
	public static final String LABEL_USER_CENTER_SETTING_QUIT="退出";
	
	//centet_我的群投票
	public static final String EVENT_USER_CENTER_MY_VOTE="个人中心>我的群投票";
	public static final String LABEL_USER_CENTER_MY_VOTE="我的群投票";
	
	/************************************首页模块******************************************/
	//mo_tab
	public static final String EVENT_MO_HOME="首页";
	public static final String LABEL_MO_HOME_MESSAGE="消息";
	public static final String LABEL_MO_HOME_CONTACT="联系人";
	public static final String LABEL_MO_HOME_WORKER="工作台";
	/**
	 * These tab labels repeat the text of EVENT_IM_MESSAGE, EVENT_WORKER and EVENT_USER_CENTER, so
	 * a value can serve as a label here and as an event name elsewhere.
	 */
	public static final String LABEL_MO_HOME_USER_CENTER="个人中心";
	
	//login_解锁指南
	public static final String LABEL_LOGIN_UNLOCK_TIPS="解锁指南";
	
	//login_账号解锁
	public static final String LABEL_LOGIN_UNLOCK_PHONE="账号解锁";
	
	/************************************消息模块 START******************************************/
	public static final String EVENT_IM_MESSAGE="消息";
	public static final String EVENT_IM_MESSAGE_MSG="消息>消息";
	public static final String LABEL_IM_MESSAGE_LIST="点击消息列表";
	public static final String LABEL_IM_MESSAGE_CLICK="单击";
	public static final String LABEL_IM_MESSAGE_BIAOQING="表情";
	public static final String LABEL_IM_MESSAGE_SEND="发送";
	public static final String LABEL_IM_MESSAGE_START_RECORD="开始录音";
	public static final String LABEL_IM_MESSAGE_END_RECORD="结束录音";
	public static final String LABEL_IM_MESSAGE_RECORDING="录音";
	/**
	 * This value ends with a space, so it is recorded as a different label from
	 * LABEL_MESSAGE_MORE_VIDEO even though the visible text matches.
	 */
	public static final String LABEL_IM_MESSAGE_LONG_VIDIO="视频 ";
	
	public static final String EVENT_IM_MESSAGE_NOTIFICATION="消息>通知";
	public static final String LABEL_IM_NOTIFICATION="点击通知列表";
	
	public static final String EVENT_IM_MESSAGE_SEARCH_LIST="消息>搜索>点击搜索消息列表";
	public static final String LABEL_IM_MESSAGE_SEARCH="搜索";
	/**
	 * Has the same text as LABEL_MO_HOME_CONTACT, and the two differ only by the event they are
	 * sent with.
	 */
	public static final String LABEL_IM_MESSAGE_SEARCH_LIST="联系人";
	
	public static final String EVENT_MESSAGE_LONG_PRESS="消息>消息>长按消息";
	public static final String LABEL_IM_MESSAGE_LONG_PRESS="长按";
	public static final String LABEL_MESSAGE_LONG_PRESS_COPY="复制";
	public static final String LABEL_MESSAGE_LONG_PRESS_EMAIL="转发邮件";
	public static final String LABEL_MESSAGE_LONG_PRESS_TOSEND="转发";
	public static final String LABEL_MESSAGE_LONG_PRESS_RESEND="重发";
	public static final String LABEL_MESSAGE_LONG_PRESS_DELETE="删除";
	
	public static final String EVENT_MESSAGE_MORE="消息>消息>更多";
	public static final String LABEL_IM_MESSAGE_MORE="更多";
	
	public static final String LABEL_MESSAGE_MORE_PHOTO="拍照";
	public static final String LABEL_MESSAGE_MORE_NATIVE="本地图片";
	public static final String LABEL_MESSAGE_MORE_VIDEO="视频";
	public static final String LABEL_MESSAGE_MORE_VOTE="群投票";
	public static final String LABEL_MESSAGE_MORE_VOTE_EMAIL="群投票转邮件";
	public static final String LABEL_MESSAGE_MORE_VOTE_PUBLISH="发布投票";
	public static final String LABEL_MESSAGE_MORE_POSITION="地理位置";
	public static final String LABEL_MESSAGE_MORE_AUDIO="语音";
	public static final String LABEL_MESSAGE_MORE_SEND_AUDIO="发送智能语音";
	public static final String LABEL_MESSAGE_MORE_CANCEL_AUDIO="清除智能语音";
	
	/**
	 * Unlike the other event names in this group, this one carries no module path.
	 */
	public static final String EVENT_IM_MESSAGE_MSG_CLICK="点击";
	public static final String LABEL_IM_MESSAGE_SETTING="聊天设置";
	
	/************************************消息模块 end******************************************/
	
	
	/************************************联系人模块******************************************/
	public static final String EVENT_IM_CONTACT="联系人>联系人>添加好友";
	public static final String EVENT_IM_CONTACT_SEARCH="联系人>搜索框";
	public static final String EVENT_IM_CONTACT_DETAIL="联系人>详细资料";
	public static final String EVENT_IM_GROUP="联系人>群组>创建群组";
	public static final String LABEL_CONTACT_QUICK_GROUP="快速建群";
	/**
	 * These two labels name counts rather than actions. Each recorded call adds one to the count
	 * for its event and label.
	 */
	public static final String LABEL_IM_CONTACT_SEARCH_COUNT="搜索次数";
	public static final String LABEL_IM_CONTACT_CLICK_COUNT="点击次数";
	public static final String LABEL_IM_CONTACT_DETAIl_PHONE="座机";
	public static final String LABEL_IM_CONTACT_DETAIl_EMAIL="邮件";
	public static final String LABEL_IM_CONTACT_DETAIL_MOBILE="手机";
	public static final String LABEL_IM_CONTACT_DETAIL_CHAT="聊天";
	
	/**
	 * 初始化TalkingData统计
	 */
	public static void init(Context com) {
		// Both the app id and the channel come from the MoEnvironment singleton at call time, so
		// that environment must be ready first. Unlike the onEvent overloads, the Context given
		// here is passed on unchanged.
		TCAgent.init(com, MoEnvironment.getInstance().getTalkDataId(), MoEnvironment.getInstance().getTalkDataChannel());
		// Asks the same agent to also report exceptions that no handler in the app catches.
		TCAgent.setReportUncaughtExceptions(true);
	}

	/**
	 * 记录事件
	 */
	public static void onEvent(Context context, String event) {
		// Only the application context is handed on, so an Activity passed by a caller is not what
		// the agent receives. A null context fails here with a NullPointerException.
		TCAgent.onEvent(context.getApplicationContext(), event);
	}
	
	/**
	 * 记录事件，并以label为键附带当前用户的uid
	 */
	public static void onEvent2(Context ct, String event, String value){
		// Builds a fresh map on every call, so attributes from earlier events never carry over.
		Map<String, String> map = new HashMap<String, String>();
		// The label text becomes the map key and the current uid its value. For example,
		// onEvent2(ctx, EVENT_WORKER, LABEL_WORKER_KAOQIN) sends label "考勤" with the attribute
		// {"考勤": uid}. The uid is read when the call is made, so events sent before login carry
		// whatever getUid returns at that moment.
		map.put(value, LoginStatusProxy.Factory.getInstance().getUid());
		// Reuses the four-argument overload, which means the value argument is sent both as the
		// label and as the attribute key.
		onEvent(ct, event, value, map);
	}
	
	/**
	 * 记录事件
	 * 
	 * @param context
	 *            上下文
	 * @param event
	 *            事件名 
	 * @param label
	 *            属性名(子模块唯一标识)
	 */
	public static void onEvent(Context context, String event, String label) {
		// The label splits one event into per-action counts under the same event name.
		TCAgent.onEvent(context.getApplicationContext(), event, label);
	}

	/**
	 * 记录事件
	 * 
	 * @param event
	 *            事件名 
	 * @param label
	 *            属性名(子模块唯一标识)
	 * @param map
	 *            属性键值对，可多组（属性名，属性值对应）;
	 *            属性值可设置为int类型或者String类型
	 */
	public static void onEvent(Context context, String event, String label,
			Map<?, ?> map) {
		// The map is typed Map<?, ?>, so both the HashMap<String, String> from setParam and the
		// map built in onEvent2 fit here. According to the doc comment above, values should be
		// ints or Strings.
		TCAgent.onEvent(context.getApplicationContext(), event, label,map);
	}
	
	/**
	 * 生成只含一组键值的参数表
	 */
	public static HashMap<String, String> setParam(String key, String value) {
		// Returns a new mutable HashMap, so a caller can add more pairs before passing it to the
		// four-argument onEvent.
		HashMap<String, String> map = new HashMap<String, String>();
		// A null key or value is stored as given, because HashMap accepts nulls.
		map.put(key, value);
		return map;
	}
}
