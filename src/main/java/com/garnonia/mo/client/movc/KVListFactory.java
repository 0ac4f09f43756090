/*
 * Builds the key-value list that the SIP stack registers with, from the user's RpadInfo and a
 * display name. MeetingStausProxy.registed passes the same list to both the config update and the
 * register call. Every value is set as a string, including the flags, and the list is filled only
 * when every input is present.
 */
package com.garnonia.mo.client.movc;

import com.garnonia.mo.client.net.pojo.RpadInfo;
import com.rallavex.mfw.sdk.PLCM_MFW_CoreHandle;
import com.rallavex.mfw.sdk.PLCM_MFW_KVList;
import com.rallavex.mfw.sdk.PLCM_MFW_Key;

public class KVListFactory {

	/**
	 * 生成SIP注册用的kvList，任一注册信息为空时返回null
	 * 
	 * @param rpadInfo
	 * @param displayName
	 * @return
	 */
	public static PLCM_MFW_KVList getKVList4Regi(RpadInfo rpadInfo, String displayName) {
		PLCM_MFW_KVList kvList = PLCM_MFW_CoreHandle.CreateKVList();
		
		String address = rpadInfo.getAddress(); 
		String cornet = rpadInfo.getCornet();
		String userName = rpadInfo.getUserName();
		String pwd = rpadInfo.getPwd();
		
		String domain = "sip-domain.example";
		// A null address, cornet, user name, password or display name gives null rather than a
		// partial list; an empty display name still passes.
		if(address != null && cornet != null && userName != null && pwd != null && domain != null && displayName != null) {
			kvList.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_UserName,cornet);
			kvList.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_AuthorizationName, userName);
			kvList.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_Password, pwd);
			
			kvList.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_ProxyServer, address);//地址
			
			kvList.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_Domain, domain);
			kvList.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_ServerType, "STANDARD");
			// The registration ID is cornet@address, e.g. cornet "8001" and address "proxy" give
			// "8001@proxy"; MeetingStausProxy.getRegisterID rebuilds the same string for
			// unregistering.
			kvList.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_REG_ID, new StringBuilder(cornet).append("@").append(address).toString());//注册名称
			kvList.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_AnonymousToken_Cred, "");
			kvList.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_Anonymous_Cred, "");
			kvList.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_Transport, "TCP");
			kvList.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_DISPLAY_NAME,displayName);
			
			kvList.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_BFCP_CONTENT_Enable,"true");
			kvList.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_SUPPORT_PORTRAIT_MODE,"true");
			return kvList;
		}
		
		return null;
	}

}
