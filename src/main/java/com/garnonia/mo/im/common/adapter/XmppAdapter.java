/*
 * Contract for pulling an upload token out of a server reply packet.
 */
package com.garnonia.mo.im.common.adapter;

import com.garnonia.mo.im.common.entity.UploadToken;
import com.garnonia.smack.packet.PAIQ;

public interface XmppAdapter {

    UploadToken changeUploadToken(PAIQ pa);
	
}
