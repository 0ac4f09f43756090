/*
 * Holds the string literals for this client's XMPP protocol, grouped in nested interfaces and
 * reached as, for example, Constant.Param.USER_ID. The groups are config keys, namespaces, element
 * names, attribute names, attribute values and IQ query types. Every field is implicitly public
 * static final and every nested interface implicitly public static, so nothing here needs an
 * instance. Several groups share the simple name Value at different depths (Constant.Value,
 * Param.Value, Param.Attribute.Value), so a caller must qualify which one it means. XML names and
 * values are matched case-sensitively, so each literal must be used exactly as written.
 */
package com.garnonia.mo.im.common.util;

public interface Constant {
	/**
	 * Status codes are kept as strings, so they are compared with equals, not parsed into numbers.
	 */
	interface MCU_STATUS {
		/** 平台返回的status（欢迎消息）。 */
		String WELCOME_CODE = "100";
	}

	/**
	 * Default stanza namespace of an XMPP client stream.
	 */
	interface Xmlns {
		/** xml jabber:client */
		String JABBER_CLIENT = "jabber:client";
	}

	/** 用户状态 */
	interface UserStatus {
		/** 在线 */
		String ONLINE = "online";
		/** 忙 */
		String BUSY = "busy";
	}

	/** 音视频语音传输 的UDP OR TCP. */
	interface AudioTransport {
		/** 包通传输 */
		String UDP = "udp";
		/** 面向连接 */
		String TCP = "tcp";
	}

	/**
	 * 配置文件的name和key。
	 */
	interface PAConfig {
		/**
		 * Keys for looking up connection settings by name; they mix upper case, camel case and
		 * lower case, so each must be passed exactly as written.
		 */
		String SERVER_HOST = "SERVER_HOST";
		String SERVER_PORT = "SERVER_PORT";
		String SERVER_NAME = "SERVER_NAME";
		String CONFERENCE_HOST = "ConferenceHost";
		String PUBLIC_SPACE_NAME = "PublicSpaceName";
		String KEEP_ALIVE_INTERVAL = "keepAliveInterval";
		String PACKET_REPLY_TIMEOUT = "packetReplyTimeout";
		String LOCAL_SOCKS5_PROXY_ENABLED = "localSocks5ProxyEnabled";
		String LOCAL_SOCKS5_PROXY_PORT = "localSocks5ProxyPort";
		String RESOURCE = "RESOURCE";
	}

	/** 协议所用到的 值 */
	interface Value {
		/**
		 * Param.JID and Param.Attribute.JID hold the same "jid" literal as JID here, so any of
		 * them matches the same text.
		 */
		String ACCESSTOKEN = "accesstoken";
		String CODE = "code";
		String JID = "jid";
	}

	/**
	 * 跟IM相关的xml namespace声明
	 */
	interface NameSpace {
		/**
		 * Standard XMPP roster and in-band registration namespaces; the paic:iq:* entries that
		 * follow are this client's own IQ namespaces.
		 */
		String JABBER_IQ_ROSTER = "jabber:iq:roster";

		String JABBER_IQ_REGISTER = "jabber:iq:register";

		/** 房间信息，房间管理员在此修改 xep-0045*/
		String MUC_OWNER = "http://jabber.org/protocol/muc#owner";

		String MUC_ADMIN = "http://jabber.org/protocol/muc#admin";

		/** login ,get password uuid etc.*/
		String PAIC_IQ_LOGIN = "paic:iq:login";

		/** relation */
		String PAIC_IQ_ROSTER = "paic:iq:roster";

		/** 请求ID token */
		String PAIC_IQ_REQUESTTOKEN = "paic:iq:requesttoken";
		/**
		 * Each paic:iq namespace names one custom IQ type; the match includes case, so the
		 * camel-case "rosterNotify" in PAIC_IQ_ROSTER_NOTIFY differs from an all-lower spelling.
		 */
		String PAIC_IQ_VIDEOTALK = "paic:iq:videotalk";
		String PAIC_IQ_EDITUSER = "paic:iq:edituser";
		String PAIC_IQ_QUERYUSER = "paic:iq:queryuser";
		String PAIC_IQ_PHONECONTACT = "paic:iq:phonecontact";
		String PAIC_IQ_MESSAGESWITCH = "paic:iq:messageswitch";
		String PAIC_IQ_ROSTER_NOTIFY = "paic:iq:rosterNotify";
		String PAIC_IQ_PUBLICLIST = "paic:iq:publiclist";
		String PAIC_IQ_PUBLICALBUM = "paic:iq:publicalbum";
		String PAIC_IQ_PUBLICSEARCH = "paic:iq:publicsearch";
		
		String PAIC_IQ_PUBLICLINK = "paic:iq:publiclink";
		
		/**
		 * Together with QueryType.PING this gives the name and namespace of the standard XMPP ping
		 * element, <ping xmlns='urn:xmpp:ping'/>.
		 */
		String URN_XMPP_PING = "urn:xmpp:ping";
		String PAIC_IQ_LOGOUT  = "paic:iq:logout";
		
		String PAIC_IQ_NODEREQUEST = "paic:iq:nodeRequest";
		
		String PAIC_IQ_UPLOADMUCPORTRAIT = "paic:iq:uploadmucportrait";
		String PAIC_IQ_DOWNLOADMUCPORTRAIT = "paic:iq:downloadmucportrait";
		String PAIC_IQ_MUCLISTQUERY = "paic:iq:muclistquery";
		String PAIC_IQ_MUCINFOQUERY = "paic:iq:mucinfoquery";
		String PAIC_IQ_MESSAGEQUERY = "paic:iq:messagequery";
	}

	/**
	 * 协议所用到的 element name
	 */
	interface Param {
		/**
		 * Element names in protocol payloads; their case varies from entry to entry, e.g. USER_ID
		 * is "UserID" while USER_NAME is "username".
		 */
		String USER_ID = "UserID";
		/** PLT群组会议室属性 */
		String MUC_EXT = "MucExt";
		/** 普通房间，mucid为jid */
		String MUC_ID = "MucID";
		String PASSWORD = "password";
		/** 房间名称 */
		String NAME = "name";
		String KEY_WORD = "KeyWord";
		/** 是否禁止被邀请 */
		String NO_DISCUSS = "NoDiscuss";
		/**
		 * OP_TYPE and OPTYPE differ only in case, so they are two distinct element names and
		 * cannot stand in for each other.
		 */
		String OP_TYPE = "OpType";
		String OPTYPE = "optype";
		/** 公众列表所有基本属性 */
		String PUBLIC_ACC_ID = "PublicAccID";
		String PUBLIC_ACTION = "Action";
		String FETCH_COUNT = "FetchCount";
		String OFFSET = "Offset";

		/**
		 * ROAM_ROOM_ID ("roomid") and ROOM_ID ("roomId") likewise differ only by case and must not
		 * be swapped.
		 */
		String ROAM_ROOM_ID = "roomid";
		String ROOM_ID = "roomId";
		String USER_NAME = "username";
		String EMAIL = "email";
		String FIELD = "field";
		String REAL_NAME = "realname";
		String JID = "jid";
		String METHOD = "method";
		String PROVIDER = "provider";
		String REGION = "region";
		String STATE = "state";
		String ACTION = "action";
		String OPPOSITE_USER = "oppositeuser";
		String VALUE = "value";
		String GROUP = "group";
		String X = "x";
		String ITEM = "item";
		String DECLINE = "decline";
		String INVITE = "invite";
		String RESOURCE = "resource";
		String LABEL = "label";
		String CONTENT = "content";
		String REASON = "reason";
		String TO_JID = "tojid";
		String LEAVE_JID = "leavejid";
		String PUSH_ID = "pushid";
		String DEVICE_ID = "deviceid";
		String TOKEN = "token";
		String SEX = "sex";
		String MESSAGE_TYPE = "messagetype";
		String OTP_CODE = "otpcode";
		String HEART_ID = "heartid";
		String COMMAND = "command";
		String MESSAGE = "message";
		String CONTACT = "contact";
		String HID = "hid";
		String ALBUM_URL = "albumurl";
		String ALBUM = "album";
		String USER_TYPE = "usertype";
		String MOBILE_PHONE = "mobilephone";
		String PHONE = "phone";
		String SCALE = "scale";
		String SIGNATURE = "signature";
		String DATE_TIME="datetime";
		String START_NUM="snum";
		String END_NUM="enum";
		String IS_AGREE = "isagree";
		String TOUSER = "touser";
		String FROM_JID = "fromjid";
		String PORTRAIT_URL = "portraitUrl";
		String NODE_NAME = "nodeName";
		String NATURAL_NAME = "naturalName";
		String CREATECST = "createcst";
		String NEW_PASSWORD = "newpassword";
		String NEW_ROOMNAME="newroomname";
		String ROOM_TYPE = "roomType";
		String START_TIMESTAMP = "stimestamp";
		String END_TIMESTAMP = "etimestamp";
		String NICK_NAME = "nickname";
		String BODY = "body";
		String SOURCESYS="sourcesys";
		String LATITUDE="latitude";
		String LONGITUDE = "longitude";
		String UM = "um";
		String REF_TYPE = "reftype";
		String REF = "ref";
		String MSGID = "msgID";
		String NOTIFY_TYPE = "notifytype";
		String QTYPE = "qtype";
		String QVALUE = "qvalue";
		String RN = "rn";

		/** 协议所用到的 属性 */
		interface Attribute {
			/**
			 * Attribute names, as opposed to the element names in Param; JID and NAME reuse
			 * literals that Param also uses as element names.
			 */
			String JID = "jid";
			String VAR = "var";
			String ROLE = "role";
			String NICK = "nick";
			/** 删除好友用到 */
			String TO = "to";
			String TYPE = "type";
			String XMLNS = "xmlns";
			String NAME = "name";
			String SUBSCRIPTION = "subscription";

			interface Value {
				String HIDDEN = "hidden";
				String NONE = "none";
				String BOTH = "both";
				/**
				 * Several values share one literal: NO and NO_PASSWORD are both "0", and YES and
				 * PASSWORD are both "1", so a received value is read against the constant for the
				 * field being examined.
				 */
				String NO = "0";
				String YES="1";
				String PASSWORD = "1";
				String NO_PASSWORD = "0";
				/** 默认值，创建群form表单用到。用户输入房间名字后才可修改 */
				String DEFAULT_MAX_USERS = "200";
				/**
				 * Field types and namespace of XMPP data forms (jabber:x:data), the form format
				 * the room configuration entries below are carried in.
				 */
				String BOOLEAN = "boolean";
				String JABBER_X_DATA = "jabber:x:data";
				String TEXT_SINGLE = "text-single";

				/**
				 * Same literal as Param.Value.MUC_ROOM_CONFIG, so either constant gives the same
				 * namespace.
				 */
				String MUC_ROOM_CONFIG = "http://jabber.org/protocol/muc#roomconfig";
				/** 创建房间时修改最大人数 */
				String MUC_ROOMCONFIG_MAXUSERS = "muc#roomconfig_maxusers";
				/** 是否所有用户修改群名 */
				String X_MUC_ROOMCONFIG_CANCHANGENICK = "x-muc#roomconfig_canchangenick";
				String MUC_ROOMCONFIG_ROOMSECRET = "muc#roomconfig_roomsecret";
				/** 是否记录成员变更 */
				String MUC_ROOMCONFIG_PERSISTENTROOM = "muc#roomconfig_persistentroom";
				/** 房间名 */
				String MUC_ROOMCONFIG_ROOMNAME = "muc#roomconfig_roomname";
				String MUC_ROOMCONFIG_PASSWORDPROTECTEDROOM = "muc#roomconfig_passwordprotectedroom";
				/** 是否使用房间内用户invite其他人进入房间 */
				String MUC_ROOMCONFIG_ALLOWINVITES = "muc#roomconfig_allowinvites";
				/** 房间成员是否自动进入房间，不需要申请，邀请确认 */
				String MUC_ROOMCONFIG_MEMBERSONLY = "muc#roomconfig_membersonly";
				/** 成员是否可见房间,必须设置为false，否则无法用匹配查找房间 */
				String MUC_ROOMCONFIG_PUBLICROOM = "muc#roomconfig_publicroom";

				/**
				 * FORM_TYPE is the hidden field naming a data form's type, and "submit" is the
				 * form type used when sending a filled form back.
				 */
				String FORM_TYPE = "FORM_TYPE";
				String SUBMIT = "submit";
				/** 自定义扩展协议时用到 */
				String PAIC_MSG_STATE = "paic:msg:state";
				/** 上层封装的消息体，文本消息或其他消息，会被序列化base64 */
				String EXT_BODY = "paic:msg:extbody";
				/** 删除好友用到 */
				String REMOVE = "remove";
				/** in muc，被踢出去用到 */
				String MUC_USER = "http://jabber.org/protocol/muc#user";
			}
		}

		/** 协议所用到的 值 */
		interface Value {
			/** 单聊 */
			String ROOM_TYPE_TALK = "0";
			/**
			 * Room types travel as strings: "0" for one-to-one talk and "1" for the default type.
			 */
			String ROOM_TYPE_DEFAULT = "1";
			/**
			 * Commands are upper case with underscores, while values further down spell things
			 * differently (LEAVE_ROOM is "leaveRoom", KICK_OUT is "kick out"), so each must match
			 * its own exact wire text.
			 */
			String COMMAND_JOIN_ROOM = "JOIN_ROOM";
			/** 修改群名 */
			String COMMAND_UPDATE_ROOMNAME = "UPDATE_ROOMNAME";
			/** 修改群头像 */
			String COMMAND_UPDATE_ROOM_PORTRAIT = "UPDATE_ROOM_PORTRAIT";
			String COMMAND_LEAVE_ROOM = "LEAVE_ROOM";
			String COMMAND_KICK_ROOM = "KICK_ROOM";

			String AGREE = "agree";
			String ASK = "ask";
			String BLACKLIST = "blacklist";
			String DENY = "deny";
			String FRIENDS = "friends";
			String STRANGERS = "strangers";
			String SUBSCRIBE = "subscribe";
			String UNSUBSCRIBE = "unsubscribe";
			String INVITE_YOU = "invite you";
			String KICK_OUT = "kick out";
			String LEAVE_ROOM = "leaveRoom";
			String IS_AGREE_DEFAULT = "Y";
			/**
			 * A single value holding three names joined by semicolons, not three separate
			 * constants.
			 */
			String MOBILE_PHONE_AND_ALBUM_URL = "MobilePhone;AlbumUrl;UserType";
			String MOSYS = "mosys";
			String MUC_ROOM_CONFIG = "http://jabber.org/protocol/muc#roomconfig";
			String NORMAL = "normal";
			String NOTIFY = "notify";
			String NO_DISCUSS = "1";
			String OPTYPE_LOGOUT = "1";
			String OP_TYPE_DEFAULE = "0";
			String PINGAN = "pingan";
			String QUERY = "query";
			String RECIPT_SUCCESS = "0";
			String REQUEST_CODE = "requestCode";
			String RESPONSE_RECIPT = "1";
			String RN_DEFAULT = "84641";
			/**
			 * SOURCESYS codes have different lengths and are compared as strings, so "06" does not
			 * equal "6" and leading zeros must be kept.
			 */
			String SOURCESYS_DEFAULT = "10000";
			String SOURCESYS_HEART = "06";
			String SOURCESYS_LOGIN_TOKEN = "08";
			String SOURCESYS_MO = "10004";
			String SOURCESYS_PHONE = "05";
			String USER_TYPE_DEFAULT = "0";
		}
	}

	/**
	 * protocol中用到的xml tag扩展协议用到（非标准）。
	 */
	interface PAPacketExtension {
		/**
		 * Element names used in extension packets; X is the generic "x" child used by many XMPP
		 * extensions.
		 */
		String X = "x";
		String NOTIFY="notify";
		
		interface NameSpace {
			/**
			 * MUC_AND_USER holds the same namespace as Param.Attribute.Value.MUC_USER.
			 */
			String MUC = "http://jabber.org/protocol/muc";
			String MUC_AND_USER = "http://jabber.org/protocol/muc#user";
			// xmpp扩展，需要sdk的人处理 为用户加入房间。
			String JABBER_X_CONFERENCE = "jabber:x:conference";
			/** 自定义扩展协议时用到 */
			String PAIC_MSG_NOTE = "paic:msg:note";
		}
	}

    /** iq 的query type */
    interface QueryType {
        /**
         * Names of IQ child elements, the kind of value PingProvider stores through setQueryType
         * from the parser's element name; mixed-case entries such as "ReqToken" and "MUCPortrait"
         * must match exactly.
         */
        String QUERY = "query";
        String ERROR = "error";
        String REQTOKEN = "ReqToken";
        String MESSAGES_WITCH = "messageswitch";
        String MUC_LIST_QUERY = "MucListQuery";
        String MUC_INFO_QUERY = "MucInfoQuery";
        String LINK = "link";
        String NODE_REQUEST = "nodeRequest";
        /** heartbeat */
        String PING = "ping";
        String MUC_PORTRAIT = "MUCPortrait";
    }
}
