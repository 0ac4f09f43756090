/*
 * Gathers the string constants used as setting keys, grouped by area such as SIP, media ports,
 * QoS, ICE, CMA login, certificates, HTTP proxy and TLS offload, plus a table that maps integer
 * indexes from PLCM_MFW_Key to some of those strings. The static block fills the table once when
 * the class is initialised, and getString reads it with a bounds check. Many constants get no
 * index and are only names for other code to use.
 */
package com.zennevio.nst.movc.utils;

import com.rallavex.mfw.sdk.PLCM_MFW_Key;

public class SettingUtil {

	public static final String PROV_SUFFIX = "_prov";
	// SIP server settings
	public static final String SETTING_SIP_TRANSPORT = "sip_transport";
	/**
	 * The server type key, like the transport key above and the proxy server key below, gets a
	 * StringKey slot; the registrar server key on the next line does not.
	 */
	public static final String SETTING_SIP_SERVER_TYPE = "sip_server_type";
	public static final String SETTING_SIP_REGISTAR_SERVER = "sip_registar_server";
	public static final String SETTING_SIP_PROXY_SERVER = "sip_proxy_server";

	public static final String SETTING_SIP_DOMAIN = "sip_domain";
	public static final String SETTING_SIP_REGISTER_EXPIRES_INTERVAL = "sip_register_expires_interval";
	/**
	 * Auth name, cookie head and base auth head each get an index in the static block,
	 * SETTING_SIP_BASEAUTHHEAD under the SIP_Base_Cred index.
	 */
	public static final String SETTING_SIP_AUTHNAME = "sip_authorizationname";
	public static final String SETTING_SIP_COOKIEHEAD = "sip_cookiehead";
	public static final String SETTING_SIP_BASEAUTHHEAD = "sip_baseauthhead";
	/**
	 * The two anonymous credential keys map to separate indexes, AnonymousToken_Cred and
	 * Anonymous_Cred.
	 */
	public static final String SETTING_ANONYMOUSTOKEN_CRED = "anonymoustoken_cred";
	public static final String SETTING_ANONYMOUS_CRED = "anonymous_cred";

	public static final String SETTING_SIP_USERNAME = "sip_username";
	public static final String SETTING_SIP_PASSWORD = "sip_password";
	/**
	 * The static block places this key at the User_Agent index, not at a display-name index.
	 */
	public static final String SETTINGS_DISPLAY_NAME = "cmad_display_name";

	/**
	 * The inbound and outbound call rate keys have no StringKey index.
	 */
	public static final String SETTING_SIP_IN_BOUNT_CALL_RATE = "sip_inboundCallRate";
	public static final String SETTING_SIP_OUT_BOUNT_CALL_RATE = "sip_outBoundCallRate";

	/**
	 * These camel-case listening port values differ from the lowercase literals the static block
	 * puts at the listening port indexes, so getString does not return these values for those
	 * indexes.
	 */
	public static final String SETTING_SIP_CLIENT_TCP_PORT = "sipClientListeningPort";
	public static final String SETTING_SIP_CLIENT_TLS_PORT = "sipClientListeningTLSPort";

	// Media--network call rate
	public static final String SETTING_NETWORK_WIFI = "network_wifi";

	// Keepalive
	public static final String WAKEUP_PERIODICALLY = "wakeup_periodically";
	/**
	 * EXPIRE_TIME and WAKEUP_PERIODICALLY have no StringKey index.
	 */
	public static final String EXPIRE_TIME = "expireTime";
	// Ringtone
	public static final String SOUND_INCOMING = "incoming_sound";
	/**
	 * The four ringtone keys (incoming, dialing, closed, hold) are plain names outside the index
	 * table.
	 */
	public static final String SOUND_DIALING = "dialing_sound";
	public static final String SOUND_CLOSED = "closed_sound";
	public static final String SOUND_HOLD = "hold_sound";

	// wifi media call rate
	public static final String WIFI_CALL_RATE = "wifiCallRate";
	// 3g media call rate
	public static final String CELLULAR_CALL_RATE = "cellularCallRate";

	// wifi & 3g switch configuration
	public static final String SETTING_NETWORK_3G = "network_3g";

	/**
	 * The keys from here to FORMER_PROVISION_MODE, and ENABLE_AUTO_STARTUP below, are names only;
	 * none has a StringKey index.
	 */
	public static final String SETTING_DEFAULTTYPE = "default_calltype";
	public static final String FIRST_ENTER = "first_enter";
	public static final String VERSION_NUMBER = "app_version_number";
	public static final String FORMER_PROVISION_MODE = "provisionMode";

	// Auto-startup
	public static final String ENABLE_AUTO_STARTUP = "enable_auto_startup";
	// Media min / max port
	public static final String AUDIO_PORT_START = "audioPortStart";
	/**
	 * The four media port keys map to the CallSettings default audio and video start and end port
	 * indexes.
	 */
	public static final String AUDIO_PORT_END = "audioPortEnd";
	public static final String VIDEO_PORT_START = "videoPortStart";
	public static final String VIDEO_PORT_END = "videoPortEnd";

	// Share content
	public static final String ENABLE_CONTENT = "enable_content";
	/**
	 * LPR, SVC, DBA and the five QoS keys all get indexes in the static block; ENABLE_CONTENT and
	 * MAX_STREAM_NUM do not.
	 */
	public static final String LPR_ENABLE = "lpr_enable";
	public static final String ENABLE_SVC = "enable_svc";
	public static final String DBA_ENABLE = "dba_enable";
	public static final String QOS_SERVICE_TYPE = "qos_service_type";
	public static final String QOS_FECC = "qos_fecc";
	public static final String QOS_VIDEO = "qos_video";
	public static final String QOS_AUDIO = "qos_audio";
	public static final String QOS_ENABLE = "qos_enable";

	// Max stream
	public static final String MAX_STREAM_NUM = "max_stream_num";

	// Log level
	public static final String SETTINGS_LOG_LEVEL = "log_level";

	// ICE
	public static final String ICE_ENABLE = "ice_enable";
	public static final String ICE_USERNAME = "ice_username";
	public static final String ICE_PASSWORD = "ice_password";
	public static final String ICE_TCP_SERVER = "ice_tcp_server";
	public static final String ICE_UDP_SERVER = "ice_udp_server";
	public static final String ICE_TLS_SERVER = "ice_tls_server";
	public static final String ICE_RTO = "ice_rto";
	public static final String ICE_RC = "ice_rc";
	public static final String ICE_RM = "ice_rm";

	public static final String ICE_AUTHTOKEN_ENABLE = "ice_authtoken_enable";
	public static final String ICE_INIT_AUTHTOKEN = "ice_init_authtoken";
	/**
	 * Unlike the init token and the enable flag above, ICE_AUTHTOKEN has no StringKey index.
	 */
	public static final String ICE_AUTHTOKEN = "ice_authtoken";

	// for CMA login
	public static final String CMA_LOGIN_ENABLE = "enable_cma_login";
	/**
	 * The CMA login keys, including the address fallback and automatic search flags, have no
	 * StringKey index.
	 */
	public static final String CMA_LOGIN_PASSWORD = "login_password";
	public static final String CMA_LOGIN_USER_NAME = "login_username";
	public static final String CMA_LOGIN_SERVER_ADDR = "server_address";
	public static final String CMA_LOGIN_EMAIL = "email_address";
	public static final String CMA_LOGIN_TRY_CMA_ADDR_IF_SEARCH_FAIL = "try_cma_addr";
	public static final String CMA_LOGIN_AUTO_SEARCH = "automatic_search";

	/**
	 * SUTLITE_ENABLE and SRTP_KEY have no index in the table.
	 */
	public static final String SUTLITE_ENABLE = "sutlite_enable";
	public static final String SRTP_KEY = "srtp_key";

	/**
	 * Mapped in the static block to the CallSettings_AesEcription index.
	 */
	public static final String AES_ENCRYPTION = "aes_encrytion";

	// for certificate
	public static final String CERT_PATH = "cert_path";
	/**
	 * Both certificate keys have indexes in the table.
	 */
	public static final String CERT_CHECK_FQDN = "cert_check_fqdn";

	// for HTTP proxy
	public static final String HTTP_CONNECT_ENABLE = "http_connect_enable";

	/**
	 * The SIP and ICE proxy keys differ only in prefix and each of the eight gets its own index;
	 * the password values drop the word Proxy (sipHttpPassword, iceHttpPassword), matching the
	 * index names SIP_HttpPassword and ICE_HttpPassword.
	 */
	public static final String SIP_HTTP_PROXY_SERVER = "sipHttpProxyServer";
	public static final String SIP_HTTP_PROXY_PORT = "sipHttpProxyPort";
	public static final String SIP_HTTP_PROXY_USERNAME = "sipHttpProxyUserName";
	public static final String SIP_HTTP_PROXY_PASSWORD = "sipHttpPassword";

	public static final String ICE_HTTP_PROXY_SERVER = "iceHttpProxyServer";
	public static final String ICE_HTTP_PROXY_PORT = "iceHttpProxyPort";
	public static final String ICE_HTTP_PROXY_USERNAME = "iceHttpProxyUserName";
	public static final String ICE_HTTP_PROXY_PASSWORD = "iceHttpPassword";

	/**
	 * AUTO_POPUP_NOTIFICATION, CRYPTO_SUITE_TYPE and GATEKEEPER_KIND are not in the table.
	 */
	public static final String AUTO_POPUP_NOTIFICATION = "auto_popup_notification";

	public static final String CRYPTO_SUITE_TYPE = "crypto_suite_type";

	public static final String GATEKEEPER_KIND = "gatekeeper_kind";

	public static final String GATEKEEPER_KNID_INTERNAL = "INTERNAL";

	public static final String GATEKEEPER_KNID_EXTERNAL = "EXTERNAL";

	/**
	 * False stands for off and true for a specified gatekeeper, so DEFAULT_GATEKEEPER_SPECIFY
	 * resolves to false.
	 */
	public static final boolean GATEKEEPER_KIND_OFF = false;

	public static final boolean GATEKEEPER_KIND_SPECIFY = true;

	public static final boolean DEFAULT_GATEKEEPER_SPECIFY = GATEKEEPER_KIND_OFF;

	public static final boolean DEFAULT_H323_ENABLE = true;

	/**
	 * AUTOZOOM_ENABLE and the three TLS offload keys are the last entries the static block fills.
	 */
	public static final String AUTOZOOM_ENABLE = "autozoom_enable";

	public static final String TLS_OFFLOAD_ENABLE = "tls_offload_enable";
	public static final String TLS_OFFLOAD_HOST = "tls_offload_host";
	public static final String TLS_OFFLOAD_PORT = "tls_offload_port";

	/**
	 * Unlike the constants above, this field is not final, so its value can be reassigned at run
	 * time.
	 */
	public static String MAGIC_PREFIX = "!#$@";

	// preference key for each SDK key-value list index
	public static String[] StringKey = new String[PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_MAXSYS];

	static {
		// Runs once at class initialisation. Slots not assigned here stay null, so an in-range
		// index with no mapping reads back as null. If an index constant were equal to or above
		// PLCM_MFW_KVLIST_KEY_MAXSYS, the assignment would throw and the class would fail with
		// ExceptionInInitializerError; if two index constants shared a value, the later line would
		// win. Slot 0 gets an empty string, the same value getString returns out of range.
		StringKey[0] = "";
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_ProxyServer] = SettingUtil.SETTING_SIP_PROXY_SERVER;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_Transport] = SettingUtil.SETTING_SIP_TRANSPORT;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_ServerType] = SettingUtil.SETTING_SIP_SERVER_TYPE;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_UserName] = SettingUtil.SETTING_SIP_USERNAME;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_Domain] = SettingUtil.SETTING_SIP_DOMAIN;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_Register_Expires_Interval] = SETTING_SIP_REGISTER_EXPIRES_INTERVAL;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_AuthorizationName] = SETTING_SIP_AUTHNAME;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_CookieHead] = SETTING_SIP_COOKIEHEAD;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_Base_Cred] = SettingUtil.SETTING_SIP_BASEAUTHHEAD;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_AnonymousToken_Cred] = SettingUtil.SETTING_ANONYMOUSTOKEN_CRED;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_Anonymous_Cred] = SettingUtil.SETTING_ANONYMOUS_CRED;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_Password] = SettingUtil.SETTING_SIP_PASSWORD;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_DefaultAudioStartPort] = AUDIO_PORT_START;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_DefaultAudioEndPort] = AUDIO_PORT_END;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_DefaultVideoStartPort] = VIDEO_PORT_START;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_DefaultVideoEndPort] = VIDEO_PORT_END;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_User_Agent] = SettingUtil.SETTINGS_DISPLAY_NAME;
		// The general NetworkCallRate index takes the Wi-Fi key; WIFI_CALL_RATE,
		// CELLULAR_CALL_RATE and SETTING_NETWORK_3G are not mapped.
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_NetworkCallRate] = SETTING_NETWORK_WIFI;
		// These three slots take inline literals rather than class constants, so their key strings
		// exist only here.
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_SIPClientListeningPort] = "sip_clientlisteningport";
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_SIPClientListeningTLSPort] = "sip_clientlisteningtlsport";
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_MaxCallNum] = "max_call_num";
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_LogLevel] = SETTINGS_LOG_LEVEL;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_EnableSVC] = ENABLE_SVC;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_Enable] = ICE_ENABLE;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_UserName] = ICE_USERNAME;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_Password] = ICE_PASSWORD;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_TCPServer] = ICE_TCP_SERVER;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_UDPServer] = ICE_UDP_SERVER;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_TLSServer] = ICE_TLS_SERVER;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_RTO] = ICE_RTO;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_RC] = ICE_RC;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_RM] = ICE_RM;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_AUTHTOKEN_Enable] = ICE_AUTHTOKEN_ENABLE;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_INIT_AUTHTOKEN] = ICE_INIT_AUTHTOKEN;

		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_QOS_ServiceType] = QOS_SERVICE_TYPE;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_QOS_Audio] = QOS_AUDIO;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_QOS_Video] = QOS_VIDEO;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_QOS_Fecc] = QOS_FECC;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_QOS_Enable] = QOS_ENABLE;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_DBA_Enable] = DBA_ENABLE;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_LPR_Enable] = LPR_ENABLE;

		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_AesEcription] = AES_ENCRYPTION;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_CERT_PATH] = CERT_PATH;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_CERT_CHECKFQDN] = CERT_CHECK_FQDN;

		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_HttpConnect_Enable] = HTTP_CONNECT_ENABLE;

		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_SIP_HttpProxyServer] = SIP_HTTP_PROXY_SERVER;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_SIP_HttpProxyPort] = SIP_HTTP_PROXY_PORT;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_SIP_HttpProxyUserName] = SIP_HTTP_PROXY_USERNAME;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_SIP_HttpPassword] = SIP_HTTP_PROXY_PASSWORD;

		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_HttpProxyServer] = ICE_HTTP_PROXY_SERVER;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_HttpProxyPort] = ICE_HTTP_PROXY_PORT;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_HttpProxyUserName] = ICE_HTTP_PROXY_USERNAME;
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_HttpPassword] = ICE_HTTP_PROXY_PASSWORD;

		// autozoom
		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_AutoZoom_Enable] = AUTOZOOM_ENABLE;

		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_TLSOffLoad_Enable] = TLS_OFFLOAD_ENABLE;

		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_TLSOffLoad_Host] = TLS_OFFLOAD_HOST;

		StringKey[PLCM_MFW_Key.PLCM_MFW_KVLIST_TLSOffLoad_Port] = TLS_OFFLOAD_PORT;

	}

	/**
	 * Bounds-checked read of StringKey: getString(-1) and getString(StringKey.length) both return
	 * an empty string, the SIP_Domain index returns sip_domain, and an in-range index the static
	 * block never filled returns null, so callers see both empty and null results.
	 */
	public static String getString(int nIndex) {
		// The check uses the live array length, so it still holds if other code swaps the public,
		// non-final StringKey array for one of another size.
		if (nIndex >= 0 && nIndex < StringKey.length)
			return StringKey[nIndex];

		return "";
	}

}
