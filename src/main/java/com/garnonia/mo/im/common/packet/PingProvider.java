/*
 * Parses a ping IQ child element for Smack: it logs the call, requires the parser to be on a start
 * tag, and copies that element's name and namespace into a new PAIQ before the method returns.
 */
package com.garnonia.mo.im.common.packet;

import android.util.Log;

import com.garnonia.smack.packet.PAIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * ping心跳解析。
 * <p>解析ping后返回null。</p>
 */
public class PingProvider implements IQProvider {

	
	private static final String TAG = "Im";

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {

		Log.i(TAG, "ping message parser");
		// Any other parser position means the stanza cannot be read from here, so the method fails
		// at once rather than guessing.
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException(
					"Parser not in proper position, or bad XML.");
		}
		final PAIQ iq = new PAIQ();
		iq.setQueryType(parser.getName());
		iq.setNameSpace(parser.getNamespace());
		return null;
	}
}
