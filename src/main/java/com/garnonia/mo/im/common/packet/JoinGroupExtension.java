/*
 * Serializes the MUC join element by hand in toXML, taking its tag and namespace from
 * getElementName and getNamespace. The optional password is the only content it carries.
 */
package com.garnonia.mo.im.common.packet;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 加入群时的扩展：&lt;x xmlns="http://jabber.org/protocol/muc"&gt;&lt;password&gt;...&lt;/password&gt;&lt;/x&gt;
 * <p>密码为空时不带password节点。</p>
 */
public class JoinGroupExtension implements PacketExtension {

	private String password;

	public JoinGroupExtension(String password) {
		this.password = password;
	}

	@Override
	public String getElementName() {
		return "x";
	}

	@Override
	public String getNamespace() {
		return "http://jabber.org/protocol/muc";
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
		if (!TextUtils.isEmpty(password)) {
			// Escaped so characters such as < or & in the password cannot break the element.
			buf.append("<password>").append(StringUtils.escapeForXML(password)).append("</password>");
		}
		buf.append("</").append(getElementName()).append(">");
		return buf.toString();
	}
}
