/*
 * Holds the slots of one grammar recognition result and reads them from an XML string. parserXml
 * walks the document with an XmlPullParser and fills fields from the elements whose names it
 * knows. The hasOpera methods and isErrorCommand then report which slots came back non-empty. The
 * flag field has a setter, but parserXml never fills it.
 */
package com.garnonia.mo.client.net.pojo;

import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 语法识别结果，由 XML 解析而来
 */
public class GrammerBean {
	private String rawtext;
	private String flag;
	private String name;
	private String operaPhone;
	private String operaCompany;
	private String operaSms;
	private String operaEmail;
	private String operaReply;
	private String operaFind;
	private String operaMenu;

	public String getRawtext() {
		return rawtext;
	}

	public void setRawtext(String rawtext) {
		this.rawtext = rawtext;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOperaPhone() {
		return operaPhone;
	}

	public void setOperaPhone(String operaPhone) {
		this.operaPhone = operaPhone;
	}

	public String getOperaCompany() {
		return operaCompany;
	}

	public void setOperaCompany(String operaCompany) {
		this.operaCompany = operaCompany;
	}

	public String getOperaSms() {
		return operaSms;
	}

	public void setOperaSms(String operaSms) {
		this.operaSms = operaSms;
	}

	public String getOperaEmail() {
		return operaEmail;
	}

	public void setOperaEmail(String operaEmail) {
		this.operaEmail = operaEmail;
	}

	public String getOperaReply() {
		return operaReply;
	}

	public void setOperaReply(String operaReply) {
		this.operaReply = operaReply;
	}

	public String getOperaFind() {
		return operaFind;
	}

	public void setOperaFind(String operaFind) {
		this.operaFind = operaFind;
	}

	public String getOperaMenu() {
		return operaMenu;
	}

	public void setOperaMenu(String operaMenu) {
		this.operaMenu = operaMenu;
	}

	@Override
	public String toString() {
		return "GrammerBean [rawtext=" + rawtext + ", flag=" + flag + ", name=" + name + ", operaPhone=" + operaPhone
				+ ", operaCompany=" + operaCompany + ", operaSms=" + operaSms + ", operaEmail=" + operaEmail
				+ ", operaReply=" + operaReply + ", operaFind=" + operaFind + ", operaMenu=" + operaMenu + "]";
	}

	/**
	 * True only when all six of phone, company, sms, email, find and menu are null or empty.
	 * operaReply, rawtext and name are not checked, so a result with only operaReply set still
	 * counts as an error command.
	 */
	public boolean isErrorCommand() {
		return TextUtils.isEmpty(operaPhone) && TextUtils.isEmpty(operaCompany) && TextUtils.isEmpty(operaSms) && TextUtils.isEmpty(operaEmail)
				&& TextUtils.isEmpty(operaFind) && TextUtils.isEmpty(operaMenu);
	}

	public boolean hasOperaPhone() {
		return !TextUtils.isEmpty(operaPhone);
	}

	public boolean hasOperaCompany() {
		return !TextUtils.isEmpty(operaCompany);
	}

	public boolean hasOperaSms() {
		return !TextUtils.isEmpty(operaSms);
	}

	public boolean hasOperaEmail() {
		return !TextUtils.isEmpty(operaEmail);
	}

	public boolean hasOperaFind() {
		return !TextUtils.isEmpty(operaFind);
	}

	public boolean hasOperaMenu() {
		return !TextUtils.isEmpty(operaMenu);
	}

	/**
	 * Builds a fresh parser on each call and returns a bean even for XML with none of the known
	 * elements; in that case every field stays null and isErrorCommand is true. Element names
	 * match case-insensitively at any depth, and a repeated element overwrites the earlier value.
	 */
	public static GrammerBean parserXml(String xml) throws XmlPullParserException, IOException {
		XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser pullParser = parserFactory.newPullParser();
		pullParser.setInput(new StringReader(xml));
		int eventCode = pullParser.getEventType();
		String nodeName;
		GrammerBean grammerBean = new GrammerBean();
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			// getName is null for text and other non-tag events, but it is only dereferenced
			// inside the START_TAG case.
			nodeName = pullParser.getName();
			switch (eventCode) {
			case XmlPullParser.START_TAG:
				/** 基本内容 */
				if (nodeName.equalsIgnoreCase("rawtext")) {
					// nextText reads the element's text and leaves the parser on its END_TAG, so
					// the next() below moves past the element. An element with child tags makes
					// nextText throw XmlPullParserException.
					grammerBean.setRawtext(pullParser.nextText());
				} else if (nodeName.equalsIgnoreCase("name")) {
					grammerBean.setName(pullParser.nextText());
				}
				/** 电话号码 */
				else if (nodeName.equalsIgnoreCase("opera_phone")) {
					grammerBean.setOperaPhone(pullParser.nextText());
				}
				/** 机构信息 */
				else if (nodeName.equalsIgnoreCase("opera_company")) {
					grammerBean.setOperaCompany(pullParser.nextText());
				}
				/** 短信号码信息 */
				else if (nodeName.equalsIgnoreCase("opera_sms")) {
					grammerBean.setOperaSms(pullParser.nextText());
				}
				/** 邮件 */
				else if (nodeName.equalsIgnoreCase("opera_email")) {
					grammerBean.setOperaEmail(pullParser.nextText());
				}
				/** 回复 */
				else if (nodeName.equalsIgnoreCase("opera_reply")) {
					grammerBean.setOperaReply(pullParser.nextText());
				}
				/** 查找 */
				else if (nodeName.equalsIgnoreCase("opera_find")) {
					grammerBean.setOperaFind(pullParser.nextText());
				}
				/** 选择菜单 */
				else if (nodeName.equalsIgnoreCase("opera_menu")) {
					grammerBean.setOperaMenu(pullParser.nextText());
				}
				break;
			}
			// For example, an opera_phone element containing 123 sets operaPhone to "123" on its
			// START_TAG, then next() keeps advancing until END_DOCUMENT ends the loop.
			eventCode = pullParser.next();
		}
		return grammerBean;
	}

	
}
