/*
 * Builds an UploadToken from the top-level values of an IQ reply. The "Etc" value becomes the
 * server URL, alongside the token, random number and timestamp.
 */
package com.garnonia.mo.im.common.adapter.impl;

import com.garnonia.mo.im.common.adapter.XmppAdapter;
import com.garnonia.mo.im.common.entity.UploadToken;
import com.garnonia.smack.packet.PAIQ;

public class XmppAdapterImpl implements XmppAdapter{
	@Override
	public UploadToken changeUploadToken(PAIQ iq) {
		UploadToken  ut= new UploadToken();
		ut.setServerUrl(iq.getValue("Etc"));
		ut.setToken(iq.getValue("Token"));
		ut.setRandomNum(iq.getValue("Rnum"));
		ut.setTimeStamp(iq.getValue("Timestamp"));
		return ut;
	}
	
}
