/* Stand-in for the Rallavex MFW video-call SDK (native library, not on any Maven registry): the keys of a
 * PLCM_MFW_KVList. Only the names the app uses; the numbers are this stand-in's own, one per key, and
 * PLCM_MFW_KVLIST_KEY_MAXSYS is above every key (SettingUtil sizes an array with it). */
package com.rallavex.mfw.sdk;

public final class PLCM_MFW_Key {

    private PLCM_MFW_Key() {
    }

    // SIP account and server
    public static final int PLCM_MFW_KVLIST_KEY_SIP_ProxyServer = 1;
    public static final int PLCM_MFW_KVLIST_KEY_SIP_Transport = 2;
    public static final int PLCM_MFW_KVLIST_KEY_SIP_ServerType = 3;
    public static final int PLCM_MFW_KVLIST_KEY_SIP_UserName = 4;
    public static final int PLCM_MFW_KVLIST_KEY_SIP_Domain = 5;
    public static final int PLCM_MFW_KVLIST_KEY_SIP_Register_Expires_Interval = 6;
    public static final int PLCM_MFW_KVLIST_KEY_SIP_AuthorizationName = 7;
    public static final int PLCM_MFW_KVLIST_KEY_SIP_CookieHead = 8;
    public static final int PLCM_MFW_KVLIST_KEY_SIP_Base_Cred = 9;
    public static final int PLCM_MFW_KVLIST_KEY_SIP_AnonymousToken_Cred = 10;
    public static final int PLCM_MFW_KVLIST_KEY_SIP_Anonymous_Cred = 11;
    public static final int PLCM_MFW_KVLIST_KEY_SIP_Password = 12;
    public static final int PLCM_MFW_KVLIST_KEY_REG_ID = 13;
    public static final int PLCM_MFW_KVLIST_KEY_User_Agent = 14;
    public static final int PLCM_MFW_KVLIST_DISPLAY_NAME = 15;

    // call settings
    public static final int PLCM_MFW_KVLIST_KEY_CallSettings_DefaultAudioStartPort = 16;
    public static final int PLCM_MFW_KVLIST_KEY_CallSettings_DefaultAudioEndPort = 17;
    public static final int PLCM_MFW_KVLIST_KEY_CallSettings_DefaultVideoStartPort = 18;
    public static final int PLCM_MFW_KVLIST_KEY_CallSettings_DefaultVideoEndPort = 19;
    public static final int PLCM_MFW_KVLIST_KEY_CallSettings_NetworkCallRate = 20;
    public static final int PLCM_MFW_KVLIST_KEY_CallSettings_SIPClientListeningPort = 21;
    public static final int PLCM_MFW_KVLIST_KEY_CallSettings_SIPClientListeningTLSPort = 22;
    public static final int PLCM_MFW_KVLIST_KEY_CallSettings_MaxCallNum = 23;
    public static final int PLCM_MFW_KVLIST_KEY_CallSettings_AesEcription = 24;
    public static final int PLCM_MFW_KVLIST_KEY_LogLevel = 25;
    public static final int PLCM_MFW_KVLIST_KEY_EnableSVC = 26;
    public static final int PLCM_MFW_KVLIST_PRODUCT = 27;
    public static final int PLCM_MFW_KVLIST_BFCP_CONTENT_Enable = 28;
    public static final int PLCM_MFW_KVLIST_SUPPORT_PORTRAIT_MODE = 29;
    public static final int PLCM_MFW_KVLIST_AutoZoom_Enable = 30;

    // ICE
    public static final int PLCM_MFW_KVLIST_ICE_Enable = 31;
    public static final int PLCM_MFW_KVLIST_ICE_UserName = 32;
    public static final int PLCM_MFW_KVLIST_ICE_Password = 33;
    public static final int PLCM_MFW_KVLIST_ICE_TCPServer = 34;
    public static final int PLCM_MFW_KVLIST_ICE_UDPServer = 35;
    public static final int PLCM_MFW_KVLIST_ICE_TLSServer = 36;
    public static final int PLCM_MFW_KVLIST_ICE_RTO = 37;
    public static final int PLCM_MFW_KVLIST_ICE_RC = 38;
    public static final int PLCM_MFW_KVLIST_ICE_RM = 39;
    public static final int PLCM_MFW_KVLIST_ICE_AUTHTOKEN_Enable = 40;
    public static final int PLCM_MFW_KVLIST_ICE_INIT_AUTHTOKEN = 41;
    public static final int PLCM_MFW_KVLIST_ICE_HttpProxyServer = 42;

    // QoS
    public static final int PLCM_MFW_KVLIST_QOS_ServiceType = 43;
    public static final int PLCM_MFW_KVLIST_QOS_Audio = 44;
    public static final int PLCM_MFW_KVLIST_QOS_Video = 45;
    public static final int PLCM_MFW_KVLIST_QOS_Fecc = 46;
    public static final int PLCM_MFW_KVLIST_QOS_Enable = 47;
    public static final int PLCM_MFW_KVLIST_DBA_Enable = 48;
    public static final int PLCM_MFW_KVLIST_LPR_Enable = 49;

    // certificates, HTTP proxy, TLS offload
    public static final int PLCM_MFW_KVLIST_CERT_PATH = 50;
    public static final int PLCM_MFW_KVLIST_CERT_CHECKFQDN = 51;
    public static final int PLCM_MFW_KVLIST_HttpConnect_Enable = 52;
    public static final int PLCM_MFW_KVLIST_SIP_HttpProxyServer = 53;
    public static final int PLCM_MFW_KVLIST_SIP_HttpProxyPort = 54;
    public static final int PLCM_MFW_KVLIST_SIP_HttpProxyUserName = 55;
    public static final int PLCM_MFW_KVLIST_SIP_HttpPassword = 56;
    public static final int PLCM_MFW_KVLIST_TLSOffLoad_Enable = 57;
    public static final int PLCM_MFW_KVLIST_TLSOffLoad_Host = 58;
    public static final int PLCM_MFW_KVLIST_TLSOffLoad_Port = 59;
    public static final int PLCM_MFW_KVLIST_ICE_HttpProxyPort = 60;
    public static final int PLCM_MFW_KVLIST_ICE_HttpProxyUserName = 61;
    public static final int PLCM_MFW_KVLIST_ICE_HttpPassword = 62;

    public static final int PLCM_MFW_KVLIST_KEY_MAXSYS = 63;
}
